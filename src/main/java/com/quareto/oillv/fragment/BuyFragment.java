/*
 * Lists purchase requests fetched from a server with Volley, filtered by a province and a city
 * chosen in two drop-down popups. The popups are filled from a local SQLite database. requestData
 * loads page 0 into a fresh itemList and a new adapter, and requestMoreData appends the next page
 * to that same list. A page of fewer than 10 rows clears isMore, which stops further paging. The
 * filters province_id and city_id and the page counter are shared by refresh, load-more and the
 * popups. onCreateView must open the database and create the request queue before initDatas, and
 * initDatas fills provinceList before initProvincePopWindow builds its adapter. A broadcast
 * receiver registered there deletes the last opened row or reloads the list.
 */
package com.quareto.oillv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.BuyDetailActivity;
import com.quareto.oillv.activitys.PublicProviderNeedsActivity;
import com.quareto.oillv.adapter.BuyAdapter;
import com.quareto.oillv.adapter.CityAdapter;
import com.quareto.oillv.adapter.ProvinceAdapter;
import com.quareto.oillv.beans.BuyItemBean;
import com.quareto.oillv.beans.CityBean;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.ProvinceBean;
import com.quareto.oillv.db.DBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.ScreenUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    private LinearLayout ll_back, ll_province, ll_city;
    private RelativeLayout rl_submit;
    private ListView lv_province, lv_city;
    private ImageView iv_province, iv_city;
    private TextView tv_province, tv_city, tv_no_message, tv_sub;
    private ArrayList<ProvinceBean> provinceList;
    private ArrayList<CityBean> cityList;
    /**
     * Shared by the adapter, the row-tap handler, load-more and the receiver. requestData replaces
     * it, and requestMoreData appends to it.
     */
    private List<BuyItemBean> itemList;

    private BuyAdapter buyAdapter;
    private RequestQueue queue;
    private CityBean cityBean;
    private ProvinceBean provinceBean;
    /**
     * 0 means no filter, matching the "不限" entries with id 0. Refresh and load-more reuse the
     * current values.
     */
    private int province_id = 0, city_id = 0;
    private PopupWindow popupWindowCity, popProvinceWindow;
    private XListView lv_buy;
    private SQLiteDatabase db;
    private DBManager dbm;
    /**
     * Set from the size of the last page. onLoadMore checks it before asking for another page.
     */
    private boolean isMore = true;
    /**
     * The last page asked for. requestData sets it to its argument, onLoadMore increments it, and
     * a failed load-more decrements it.
     */
    private int page = 0;
    private boolean isLoading = true; // 防止快速点击

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_buy, null);
        dbm = new DBManager(getActivity());
        dbm.openDatabase();
        // This database handle is the source of both the province and the city queries.
        db = dbm.getDatabase();
        // The request queue must exist before initDatas, which sends the first request right away.
        queue = Volley.newRequestQueue(getActivity());
        initViews(view);
        initDatas();
        initProvincePopWindow();
        initCityPop();
        initBroadCastReceiver();
        return view;
    }

    /**
     * 初始化View&控件的点击事件
     */
    private void initViews(View view) {
        ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
        rl_submit = (RelativeLayout) view.findViewById(R.id.rl_submit);
        ll_province = (LinearLayout) view.findViewById(R.id.ll_province);
        iv_province = (ImageView) view.findViewById(R.id.iv_province);
        tv_province = (TextView) view.findViewById(R.id.tv_province);
        ll_city = (LinearLayout) view.findViewById(R.id.ll_city);
        iv_city = (ImageView) view.findViewById(R.id.iv_city);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_no_message = (TextView) view.findViewById(R.id.no_message);
        tv_sub = (TextView) view.findViewById(R.id.tv_sub);
        lv_buy = (XListView) view.findViewById(R.id.lv_buy);
        lv_buy.setPullRefreshEnable(true);
        // Load-more stays off until a first page brings 10 or more rows.
        lv_buy.setPullLoadEnable(false);
        lv_buy.setXListViewListener(this);
        ll_province.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        rl_submit.setOnClickListener(this);
        tv_sub.setOnClickListener(this);

        lv_buy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the XListView header, so rows are shifted by one: position 3 is
                // itemList index 2. Taps are ignored while isLoading is true, that is, from a
                // first-page request until it succeeds.
                if (position != 0 && !isLoading) {
                    BuyItemBean bean = itemList.get(position - 1);
                    int psid = itemList.get(position - 1).getId();
                    Intent intent = new Intent(getActivity(), BuyDetailActivity.class);
                    intent.putExtra("itembean", bean);
                    startActivity(intent);
                    // Remembers the itemList index of the opened row, so a later "deletebuyinfo"
                    // broadcast removes that row.
                    item = position - 1;
                }
            }
        });
    }

    /**
     * 选择省份，弹出PopuWindow（初始化数据）
     */
    private void initProvincePopWindow() {
        View type_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_area, null);
        lv_province = (ListView) type_view.findViewById(R.id.lv_area);
        popProvinceWindow = new PopupWindow(type_view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        popProvinceWindow.setBackgroundDrawable(cd);
        popProvinceWindow.setFocusable(true);
        popProvinceWindow.setOutsideTouchable(true);
        // The popup takes two thirds of the screen height and the full screen width.
        popProvinceWindow.setHeight(ScreenUtils.getScreenH(getActivity()) * 2 / 3);
        popProvinceWindow.setWidth(ScreenUtils.getScreenW(getActivity()));
        popProvinceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs however the popup closes: it scrolls back to the top and resets the arrow
                // and highlight to their closed look.
                lv_province.setSelection(0);
                iv_province.setBackgroundResource(R.drawable.bg_bottom);
                ll_province.setBackgroundResource(R.drawable.bg_n);
            }
        });

        // requestProvince creates provinceList before its query, so the list is non-null here even
        // if the query failed.
        ProvinceAdapter provinceAdapter = new ProvinceAdapter(getActivity(), provinceList);
        lv_province.setAdapter(provinceAdapter);
        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popProvinceWindow.dismiss();
                iv_province.setBackgroundResource(R.drawable.bg_bottom);
                // The province list has no header, so position indexes provinceList directly;
                // position 0 is "不限".
                tv_province.setText(provinceList.get(position).getPro_name());
                province_id = provinceList.get(position).getPro_id();
                // A new province resets the city label and filter and queries city 0, page 0,
                // before the matching city list is loaded.
                tv_city.setText("城市");
                city_id = 0;
                requestData(province_id, 0, 0);
                requestCityList(province_id);
            }

        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes back to page 0 with the current filters and replaces the whole
        // list.
        page = 0;
        requestData(province_id, city_id, page);

    }

    @Override
    public void onLoadMore() {
        // With no more pages, the footer is hidden and a toast is shown instead of sending a
        // request.
        if (!isMore) {
            lv_buy.mFooterView.hide();
            Toast.makeText(getActivity(), "没有更多求购信息了！", Toast.LENGTH_SHORT).show();
        } else {
            // The counter is advanced before the request; a network error in requestMoreData steps
            // it back.
            page++;
            requestMoreData(province_id, city_id, page);
        }
    }

    /**
     * 初始化数据（省份，城市，商源）
     */
    private void initDatas() {
        // The first load ignores both filters. The province list is read afterwards, from the
        // database rather than the network.
        requestData(0, 0, 0); // 默认都是“不限”
        requestProvince();
    }

    /**
     * 请求获取省份数据
     */
    private void requestProvince() {
        try {
            provinceList = new ArrayList<ProvinceBean>();
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            int length = cursor.getCount();
            cursor.moveToFirst();
            // A "不限" entry with id 0 goes first, so database rows start at index 1; a table of 30
            // rows gives 31 entries.
            provinceBean = new ProvinceBean();
            provinceBean.setPro_id(0);
            provinceBean.setPro_name("不限");
            provinceList.add(provinceBean);
            // The loop walks getCount rows and parses each _id string to an int. An empty table
            // leaves only "不限", and an exception keeps the rows added so far.
            for (int i = 0; i < length; i++) {
                provinceBean = new ProvinceBean();
                String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
                String pro_name = cursor.getString(cursor.getColumnIndex("name"));
                provinceBean.setPro_id(Integer.valueOf(pro_id));
                provinceBean.setPro_name(pro_name);
                provinceList.add(provinceBean);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        }

    }

    /**
     * 根据不同省份，获取所有的商源
     */
    private void requestData(int p_id, int ct_id, int page) {
        // The field follows the requested page, so onLoadMore continues from here.
        this.page = page;
        isLoading = true;
        // An earlier first-page request still unanswered is dropped, so its rows don't land in
        // the new list.
        queue.cancelAll(this);
        // itemList is replaced before the response arrives, while the adapter still shows the old
        // list; setting isLoading first keeps taps from indexing the new, empty list.
        itemList = new ArrayList<BuyItemBean>();
        // The session from SPUtils and the three filters are appended as query parameters;
        // province 5, city 0, page 0 ends in "&province=5&city=0&page=0".
        String url = Constant.GETBUYLIST + "&plum_session_api=" + new SPUtils(getActivity()).takePlumSession()
                + "&province=" + p_id + "&city=" + ct_id + "&page=" + page;
        System.out.println("求购的URL" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Only ec 200 fills the list. Any other code leaves itemList empty while the
                    // old adapter stays on screen.
                    if (object.getInt("ec") == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            // Each array element is turned back into a JSON string and mapped by
                            // Gson onto BuyItemBean.
                            BuyItemBean buyItemBean = gson.fromJson(array.get(i).toString(), BuyItemBean.class);
                            itemList.add(buyItemBean);
                        }
                        //如果没有求购信息则显示无商源提示
                        if (array.length() == 0) {
                            // Zero rows swap the list for the no-message text, and isMore keeps
                            // its earlier value.
                            tv_no_message.setVisibility(View.VISIBLE);
                            lv_buy.setVisibility(View.GONE);
                        } else if (array.length() < 10 && array.length() > 0) {
                            tv_no_message.setVisibility(View.GONE);
                            lv_buy.setVisibility(View.VISIBLE);
                            // A short page, for example 7 rows, counts as the last one, so
                            // load-more is switched off.
                            isMore = false;
                            lv_buy.mFooterView.hide();
                            lv_buy.setPullLoadEnable(false);

                        } else if (array.length() >= 10) {
                            tv_no_message.setVisibility(View.GONE);
                            lv_buy.setVisibility(View.VISIBLE);
                            // A full page of 10 or more rows allows load-more, which asks for page
                            // + 1.
                            isMore = true;
                            lv_buy.setPullLoadEnable(true);
                        }

                        // A new adapter is bound because itemList is a new object, not the one the
                        // old adapter holds.
                        buyAdapter = new BuyAdapter(getActivity(), itemList);
                        lv_buy.setAdapter(buyAdapter);
                        // Only a list that is shown re-enables taps; after another ec, a network
                        // error or a JSON exception, isLoading stays true until a later request
                        // succeeds.
                        isLoading = false;
                    }
                    // The refresh header is stopped on every outcome: success, another code, a
                    // JSON error, or a network error below.
                    lv_buy.setRefreshTime(Tools.getCurrentTime());
                    lv_buy.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    lv_buy.setRefreshTime(Tools.getCurrentTime());
                    lv_buy.stopRefresh();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                lv_buy.setRefreshTime(Tools.getCurrentTime());
                lv_buy.stopRefresh();
            }
        });
        // The tag lets the next requestData drop this request through cancelAll(this).
        request.setTag(this);
        queue.add(request);

    }

    /**
     * 根据不同省份，获取所有的商源
     */
    private void requestMoreData(int p_id, int ct_id, int pages) {
        // Builds the same URL as requestData, but the rows are appended to the current itemList
        // instead of a new one.
        String url = Constant.GETBUYLIST + "&plum_session_api=" + new SPUtils(getActivity()).takePlumSession()
                + "&province=" + p_id + "&city=" + ct_id + "&page=" + pages;
        System.out.println("求购列表" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            BuyItemBean buyItemBean = gson.fromJson(array.get(i).toString(), BuyItemBean.class);
                            itemList.add(buyItemBean);
                        }
                        // A page of fewer than 10 rows, say 4, clears isMore, so the next
                        // load-more only shows the toast.
                        if (array.length() < 10) {
                            isMore = false;
                            lv_buy.stopLoadMore();
                            lv_buy.mFooterView.hide();
                        }
                        // The adapter already holds this same list, so a notify is enough to show
                        // the appended rows.
                        buyAdapter.notifyDataSetChanged();
                    }
                    lv_buy.stopLoadMore();
                    lv_buy.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    lv_buy.stopLoadMore();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // the same page is asked again on the next load-more
                page--;
                lv_buy.stopLoadMore();
            }
        });
        // This request carries no tag, so cancelAll in requestData leaves it running.
        queue.add(request);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_province:
                // Each header works as a toggle: a tap on an open popup closes it. Opening shows
                // it below the header and switches to the open arrow and highlight, which the
                // dismiss listener later resets.
                if (popProvinceWindow.isShowing()) {
                    popProvinceWindow.dismiss();
                } else {
                    popProvinceWindow.showAsDropDown(ll_province);
                    popProvinceWindow.setAnimationStyle(-1);
                    iv_province.setBackgroundResource(R.drawable.bg_top);
                    ll_province.setBackgroundResource(R.drawable.bg_b);
                }
                break;
            case R.id.ll_city:
                if (popupWindowCity.isShowing()) {
                    popupWindowCity.dismiss();
                } else {
                    popupWindowCity.showAsDropDown(ll_city);
                    popupWindowCity.setAnimationStyle(-1);
                    iv_city.setBackgroundResource(R.drawable.bg_top);
                    ll_city.setBackgroundResource(R.drawable.bg_b);
                }
                break;

            case R.id.tv_sub:
                Intent intent = new Intent(getActivity(), PublicProviderNeedsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化城市PopuWindow
     */
    private void initCityPop() {
        // The city popup starts with no adapter; requestCityList binds one only after a province
        // is chosen.
        popupWindowCity = new PopupWindow(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_area, null);
        lv_city = (ListView) view.findViewById(R.id.lv_area);
        popupWindowCity.setContentView(view);
        popupWindowCity.setBackgroundDrawable(new PaintDrawable());
        popupWindowCity.setFocusable(true);
        popupWindowCity.setHeight(ScreenUtils.getScreenH(getActivity()) * 2 / 3);
        popupWindowCity.setWidth(ScreenUtils.getScreenW(getActivity()));
        popupWindowCity.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lv_city.setSelection(0);
                iv_city.setBackgroundResource(R.drawable.bg_bottom);
                ll_city.setBackgroundResource(R.drawable.bg_n);
            }
        });

        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindowCity.dismiss();
                // CityAdapter tracks the selected row. Tapping the row already selected just
                // closes the popup and sends no request.
                CityAdapter adapter = (CityAdapter) parent.getAdapter();
                if (adapter.getSelectedPosition() != position) {
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    // Like the province list, the city list has no header, so position indexes
                    // cityList directly.
                    tv_city.setText(cityList.get(position).getCity_name());
                    city_id = cityList.get(position).getCity_id();
                    //获取商源
                    requestData(province_id, city_id, 0);
                }
            }
        });

    }

    /**
     * 请求所有城市数据
     */
    private void requestCityList(int pro_id) {
        try {
            // The province id is inserted into the SQL as an int; pro_id 5 gives "select * from
            // city where pro_id=5". If no rows match, only "不限" is listed.
            String sql = "select * from city where pro_id=" + pro_id;
            Cursor cursor = db.rawQuery(sql, null);

            cursor.moveToFirst();
            int length = cursor.getCount();
            cityList = new ArrayList<CityBean>();
            cityBean = new CityBean();
            cityBean.setCity_id(0);
            cityBean.setCity_name("不限");
            cityList.add(cityBean);
            cursor.moveToFirst();
            for (int i = 0; i < length; i++) {
                cityBean = new CityBean();
                String city_id = cursor.getString(cursor.getColumnIndex("_id"));
                String city_name = cursor.getString(cursor.getColumnIndex("name"));
                cityBean.setCity_id(Integer.valueOf(city_id));
                cityBean.setCity_name(city_name);
                cityList.add(cityBean);
                cursor.moveToNext();
            }

            // Each province gets a new adapter, so the remembered city selection starts over.
            CityAdapter cityAdapter = new CityAdapter(getActivity(), cityList);
            lv_city.setAdapter(cityAdapter);
        } catch (Exception e) {
        }

    }

    /**
     * A new receiver is registered each time the view is created and unregistered when it is
     * destroyed; "deletebuyinfo" removes the last opened row and "refreshbuyinfo" reloads page 0.
     */
    private void initBroadCastReceiver() { // 注册广播接收者 删除求购信息 刷新
        IntentFilter filter = new IntentFilter();
        filter.addAction("deletebuyinfo");
        filter.addAction("refreshbuyinfo");
        // The receiver is kept in a field so that onDestroyView can unregister this same instance.
        receiver = new BuyBroderCastRecever();
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so each view lifetime holds exactly one
        // receiver.
        getActivity().unregisterReceiver(receiver);
    }

    public class BuyBroderCastRecever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("deletebuyinfo")) {
                // Removes the index saved by the last row tap; the rows after it move up by one.
                itemList.remove(item);
                buyAdapter.notifyDataSetChanged();
            }
            if (action.equals("refreshbuyinfo")) {
                // Does the same as a pull-to-refresh: page 0 with the current filters.
                onRefresh();
            }

        }

    }

    /**
     * itemList index of the last row opened; it is 0 until a row is tapped.
     */
    private int item;
    private BuyBroderCastRecever receiver;


}
