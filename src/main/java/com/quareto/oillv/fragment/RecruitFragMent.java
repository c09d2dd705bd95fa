/*
 * Shows a paged list of recruitment posts fetched over HTTP with Volley and filtered by a province
 * and a city picked from two drop-down popups, whose entries are read from a local SQLite
 * database. Picking a province or city, pulling to refresh, or a refresh broadcast goes through
 * requestData, which starts again at page 0 with a fresh itemList and a new adapter. Pulling up
 * goes through requestMoreData, which appends the next page to that same list. The fields
 * province_id, city_id, page and isMore are the state both paths read and update. Tapping a row
 * opens a detail screen and records its index, so a later delete broadcast can remove that row.
 */
package com.quareto.oillv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.quareto.oillv.activitys.PublishZhaoPinActivity;
import com.quareto.oillv.activitys.RecruitDetailActivity;
import com.quareto.oillv.adapter.CityAdapter;
import com.quareto.oillv.adapter.ProvinceAdapter;
import com.quareto.oillv.adapter.RecruitAdapter;
import com.quareto.oillv.beans.CityBean;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.ProvinceBean;
import com.quareto.oillv.beans.RecruitItemBean;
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

public class RecruitFragMent extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    private LinearLayout ll_back;
    private RelativeLayout rl_submit;
    /**
     * Zero means no city filter; the placeholder first entry of the city list carries id 0.
     */
    private int city_id = 0;
    /**
     * Zero means no province filter, matching the id of the placeholder first province entry.
     */
    private int province_id = 0;
    /**
     * Whether onLoadMore may fetch another page; the last page answer that held fewer than 10 rows
     * sets it false.
     */
    private boolean isMore = true;
    /**
     * Page number sent in the next request: 0 for the first page, raised by one for each
     * load-more.
     */
    private int page = 0;
    //获取省份列表所用到的变量
    private PopupWindow popProvinceWindow;
    private LinearLayout ll_province;
    private ImageView iv_province;
    private TextView tv_province;
    private ListView lv_province;
    private SQLiteDatabase db;
    private DBManager dbm;
    private ArrayList<ProvinceBean> provinceList;
    private ProvinceBean provinceBean;
    //城市列表所用到的变量
    private ImageView iv_city;
    private ListView lv_city;
    private TextView tv_city;
    private LinearLayout ll_city;
    private LinearLayout ll_sub;
    private PopupWindow popupWindowCity;
    private CityBean cityBean;
    private TextView tv_no_message;
    private ArrayList<CityBean> cityList;
    private RequestQueue queue;
    private RecruitAdapter recruitAdapter;
    private XListView lv_recruit;
    private List<RecruitItemBean> itemList;
    /**
     * Index in itemList of the row last opened, used by the delete broadcast to know which row to
     * remove.
     */
    private int item;
    private RecruitBroderCastRecever receiver;
    /**
     * Blocks row clicks while requestData is in flight: set true when a request starts, set false
     * once its list is shown.
     */
    private boolean isLoading=true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of the calls below matters: the database must be open before initDatas reads
        // provinces, and the queue must exist before requestData uses it. initDatas must also run
        // before initProvincePopWindow, because that method hands provinceList to its adapter.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_recruit, null);
        dbm = new DBManager(getActivity());
        dbm.openDatabase();
        db = dbm.getDatabase();
        queue = Volley.newRequestQueue(getActivity());
        initViews(view);
        initDatas();
        initProvincePopWindow();
        initCityPop();
        initBroadCastReceiver();
        return view;
    }

    private void initViews(View view) {
        ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
        rl_submit = (RelativeLayout) view.findViewById(R.id.rl_submit);

        ll_province = (LinearLayout) view.findViewById(R.id.ll_province);
        iv_province = (ImageView) view.findViewById(R.id.iv_province);
        tv_province = (TextView) view.findViewById(R.id.tv_province);
        ll_city = (LinearLayout) view.findViewById(R.id.ll_city);
        iv_city = (ImageView) view.findViewById(R.id.iv_city);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        ll_sub = (LinearLayout) view.findViewById(R.id.ll_sub);

        tv_no_message = (TextView) view.findViewById(R.id.no_message);
        lv_recruit = (XListView) view.findViewById(R.id.lv_recruit);
        lv_recruit.setPullRefreshEnable(true);
        lv_recruit.setPullLoadEnable(false);
        lv_recruit.setXListViewListener(this);

        ll_province.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        rl_submit.setOnClickListener(this);
        ll_sub.setOnClickListener(this);


        lv_recruit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats position 0 as a non-data row, so position N maps to itemList
                // index N-1 (position 3 opens item 2). While isLoading is true, itemList has
                // already been replaced by a new list, so indexing it could miss.
                if(position==0||isLoading){
                    return;
                }
                RecruitItemBean recruitItemBean=itemList.get(position-1);
                item=position-1;
                int recruitId = itemList.get(position - 1).getId();
                Intent intent=new Intent(getActivity(),RecruitDetailActivity.class);
                intent.putExtra("recruitid",recruitId);
                intent.putExtra("recruitBean",recruitItemBean);
                startActivity(intent);
            }
        });
    }

    private void initProvincePopWindow() {
        popProvinceWindow = new PopupWindow();
        popProvinceWindow = new PopupWindow(getActivity());
        View type_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_area, null);
        lv_province = (ListView) type_view.findViewById(R.id.lv_area);
        popProvinceWindow.setContentView(type_view);
        popProvinceWindow.setBackgroundDrawable(new PaintDrawable());
        popProvinceWindow.setFocusable(true);
        popProvinceWindow.setHeight(ScreenUtils.getScreenH(getActivity()) * 2 / 3);
        popProvinceWindow.setWidth(ScreenUtils.getScreenW(getActivity()));
        popProvinceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lv_province.setSelection(0);
                iv_province.setBackgroundResource(R.drawable.bg_bottom);
                ll_province.setBackgroundResource(R.drawable.bg_n);
            }

        });

        ProvinceAdapter provinceAdapter = new ProvinceAdapter(getActivity(), provinceList);
        lv_province.setAdapter(provinceAdapter);
        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Choosing a province clears the city choice (label and city_id) and loads page 0
                // for that province alone. It also reloads the city list from that province's
                // rows. Choosing the first entry sends province 0, which is the unfiltered list.
                popProvinceWindow.dismiss();
                iv_province.setBackgroundResource(R.drawable.bg_bottom);
                tv_province.setText(provinceList.get(position).getPro_name());
                tv_city.setText("城市");
                province_id = provinceList.get(position).getPro_id();
                city_id = 0;
                requestData(province_id, 0, 0);
                requestCityList(province_id);

            }
        });
    }

    @Override
    public void onRefresh() {
        // Restarts from the first page with the current filters; requestData sets page again, so
        // the two assignments agree.
        page=0;
        requestData(province_id, city_id, page);
    }

    @Override
    public void onLoadMore() {
        // Once a short page has arrived, no request is sent: the footer is hidden and a toast
        // shows instead.
        if (!isMore) {
            lv_recruit.mFooterView.hide();
            Toast.makeText(getActivity(), "没有更多招聘信息了！", Toast.LENGTH_SHORT).show();
            return;
        }
        // page is advanced before the request and stepped back if it fails.
        page++;
        requestMoreData(province_id, city_id, page);
    }

    private void initDatas() {
        // Loads the unfiltered first page and fills provinceList; provinceList must be ready
        // before initProvincePopWindow builds its adapter.
        requestData(0, 0, 0);
        requestProvince();

    }

    //先加入“不限”选项，再加入数据库中的省份
    private void requestProvince() {

        try {
            // The list is created before the query, so it is non-null even if the query throws; in
            // that case it may be empty or only partly filled.
            provinceList = new ArrayList<ProvinceBean>();
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            int length = cursor.getCount();
            cursor.moveToFirst();
            provinceBean = new ProvinceBean();
            provinceBean.setPro_id(0);
            provinceBean.setPro_name("不限");
            provinceList.add(provinceBean);
            for (int i = 0; i < length; i++) {
                provinceBean = new ProvinceBean();
                String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
                String pro_name = cursor.getString(cursor.getColumnIndex("name"));
                // The _id column is read as a string and parsed to int; a value that fails to
                // parse ends the loop through the catch below.
                provinceBean.setPro_id(Integer.valueOf(pro_id));
                provinceBean.setPro_name(pro_name);
                provinceList.add(provinceBean);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            return;
        }

    }

    private void requestData(int p_id, int ct_id, int page) {
        // Clears the row-click guard's state first. itemList is replaced right away, but the list
        // view keeps its old adapter until the answer builds a new one over this list.
        this.page = page;
        isLoading=true;
        // An earlier first-page request still unanswered is dropped, so its rows don't land in the
        // new list.
        queue.cancelAll(this);
        itemList = new ArrayList<RecruitItemBean>();
        // The query string carries the stored session plus province, city and page. For example,
        // province 5 and city 0 on page 0 asks for the first page of that whole province.
        String url = Constant.GETRECRUITlIST + "&plum_session_api=" + new SPUtils(getActivity()).takePlumSession() + "&province=" + p_id + "&city=" + ct_id + "&page=" + page;
        System.out.println("招聘列表" + "&province=" + p_id + "&city=" + ct_id + "&page=" + page);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is turned back into JSON text and mapped onto
                            // RecruitItemBean by field name.
                            Gson gson = new Gson();
                            RecruitItemBean itemBean = gson.fromJson(array.get(i).toString(), RecruitItemBean.class);
                            itemList.add(itemBean);
                        }
                        //判断招聘信息列表数据是否为空
                        if (array.length() == 0) {
                            tv_no_message.setVisibility(View.VISIBLE);
                            lv_recruit.setVisibility(View.GONE);
                        } else if (array.length() < 10 && array.length() > 0) {
                            tv_no_message.setVisibility(View.GONE);
                            lv_recruit.setVisibility(View.VISIBLE);
                            isMore = false;
                            lv_recruit.mFooterView.hide();
                            lv_recruit.setPullLoadEnable(false);
                        } else if (array.length() >= 10) {
                            tv_no_message.setVisibility(View.GONE);
                            lv_recruit.setVisibility(View.VISIBLE);
                            isMore = true;
                            lv_recruit.setPullLoadEnable(true);
                        }
                        // A new adapter over the new itemList; requestMoreData later appends to
                        // this same list and only notifies this adapter.
                        recruitAdapter = new RecruitAdapter(getActivity(), itemList);
                        lv_recruit.setAdapter(recruitAdapter);
                        isLoading=false;
                    }
                    // Reached for any parsed response, even when ec is not 200, so the refresh
                    // spinner stops.
                    lv_recruit.setRefreshTime(Tools.getCurrentTime());
                    lv_recruit.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                // A failed first-page request leaves isLoading true and the previous adapter on
                // screen.
                lv_recruit.stopRefresh();
            }
        });
        // The tag lets the cancelAll(this) at the top of this method find this request on the next
        // call.
        request.setTag(this);
        queue.add(request);
    }

    private void requestMoreData(int p_id, int ct_id, int pages) {
        // Builds the same query as requestData, with the page number already advanced by
        // onLoadMore.
        String url = Constant.GETRECRUITlIST + "&plum_session_api=" + new SPUtils(getActivity()).takePlumSession() + "&province=" + p_id + "&city=" + ct_id + "&page=" + pages;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            RecruitItemBean itemBean = gson.fromJson(array.get(i).toString(), RecruitItemBean.class);
                            // Rows are appended to the itemList that recruitAdapter already holds,
                            // so notifyDataSetChanged below is enough to show them.
                            itemList.add(itemBean);
                        }
                        // A page shorter than 10 rows marks the end, so the next onLoadMore shows
                        // the toast instead of asking again. For example, a third page of 4 rows
                        // stops paging.
                        if (array.length() < 10) {
                            isMore = false;
                            lv_recruit.stopLoadMore();
                        }
                        recruitAdapter.notifyDataSetChanged();
                    }
                    lv_recruit.stopLoadMore();
                    lv_recruit.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                // Steps page back to undo the increment made in onLoadMore, so a retry asks for
                // the same page again.
                page--;
                lv_recruit.stopLoadMore();
            }
        });
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_province:
                // Each bar acts as a toggle: a tap while its popup is open only closes it.
                // Otherwise the popup opens below the bar and the arrow and bar backgrounds switch
                // to their open look. The popup's dismiss listener restores them.
                if (popProvinceWindow.isShowing()) {
                    popProvinceWindow.dismiss();
                    return;
                }
                popProvinceWindow.showAsDropDown(ll_province);
                // Per the PopupWindow API, -1 selects the default animation style; it applies to
                // later showings and updates.
                popProvinceWindow.setAnimationStyle(-1);

                iv_province.setBackgroundResource(R.drawable.bg_top);
                ll_province.setBackgroundResource(R.drawable.bg_b);
                break;
            case R.id.ll_city:
                if (popupWindowCity.isShowing()) {
                    popupWindowCity.dismiss();
                    return;
                }
                popupWindowCity.showAsDropDown(ll_city);
                popupWindowCity.setAnimationStyle(-1);
                iv_city.setBackgroundResource(R.drawable.bg_top);
                ll_city.setBackgroundResource(R.drawable.bg_b);
                break;
            case R.id.ll_sub:
                Intent intent = new Intent(getActivity(), PublishZhaoPinActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void initCityPop() {
        // The city list has no adapter until requestCityList runs after a province is picked, so
        // before that this popup opens empty.
        popupWindowCity = new PopupWindow(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_area, null);
        lv_city = (ListView) view.findViewById(R.id.lv_area);
        popupWindowCity.setContentView(view);
        popupWindowCity.setBackgroundDrawable(new PaintDrawable());
        popupWindowCity.setFocusable(true);
        popupWindowCity.setHeight(ScreenUtils.getScreenH(getActivity()) * 2 / 3);
        popupWindowCity.setWidth(ScreenUtils.getScreenW(getActivity()));
        // Scrolls back to the top and restores the closed look of the city bar, however the popup
        // was closed.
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popupWindowCity.dismiss();
                CityAdapter adapter = (CityAdapter) parent.getAdapter();
                // Tapping the row that the adapter already marks as selected only closes the
                // popup. A different row updates the mark, label and city_id, then reloads page 0
                // for the province and city. Row 0 is the placeholder with id 0, which means the
                // whole province.
                if (adapter.getSelectedPosition() != position) {
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    tv_city.setText(cityList.get(position).getCity_name());
                    city_id = cityList.get(position).getCity_id();
                    requestData(province_id, city_id, 0);
                }
            }
        });
    }

    private void requestCityList(int pro_id) {
        try {
            // pro_id is an int, so it goes into the SQL text as digits only.
            String sql = "select * from city where pro_id=" + pro_id;
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            int length = cursor.getCount();
            cityList = new ArrayList<CityBean>();
            // As with provinces, a placeholder entry with id 0 goes first, so row N of the popup
            // is cityList index N.
            cityBean = new CityBean();
            cityBean.setCity_id(0);
            cityBean.setCity_name("不限");
            cityList.add(cityBean);
            cursor.moveToFirst();
            for (int i = 0; i < length; i++) {
                cityBean = new CityBean();
                String city_id = cursor.getString(cursor
                        .getColumnIndex("_id"));
                String city_name = cursor.getString(cursor
                        .getColumnIndex("name"));

                cityBean.setCity_id(Integer.valueOf(city_id));
                cityBean.setCity_name(city_name);
                cityList.add(cityBean);
                cursor.moveToNext();
            }
            // A new adapter is built on every province change, so the city popup always shows the
            // current province's cities.
            CityAdapter cityAdapter = new CityAdapter(getActivity(), cityList);
            lv_city.setAdapter(cityAdapter);
        } catch (Exception e) {
            return;
        }

    }

    //注册广播
    private void initBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("deleterecruitinfo");
        filter.addAction("refreshrecruitinfo");
        // Registered on the host activity, so other screens can trigger a delete or a refresh of
        // this list, until the view is destroyed.
        receiver = new RecruitBroderCastRecever();
        // This receiver is registered each time the view is created and unregistered in
        // onDestroyView, so registrations stay paired with views.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers that come after the view has gone are dropped; they would toast without an
        // activity.
        Tools.cancelAll(queue);
        // Unregisters the receiver registered in initBroadCastReceiver for this view.
        getActivity().unregisterReceiver(receiver);
    }
    //接收删除和刷新招聘信息的广播
    public class RecruitBroderCastRecever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Removes the row at item, the one last opened from this list, and redraws the list
            // without it.
            if (action.equals("deleterecruitinfo")) {
                itemList.remove(item);
                recruitAdapter.notifyDataSetChanged();
            }
            // A refresh broadcast reloads page 0 with the current province and city filters.
            if (action.equals("refreshrecruitinfo")) {
                onRefresh();
            }
        }
    }

}
