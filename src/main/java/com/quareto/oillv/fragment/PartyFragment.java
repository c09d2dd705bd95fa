/*
 * Shows a paged list of parties fetched from a web API with Volley, filtered by a province and a
 * city chosen in two popup lists that are filled from local SQLite tables. A full reload (first
 * load, pull-to-refresh, a new filter, a refresh broadcast) goes through requestData, which swaps
 * in a fresh itemList and adapter. Load-more goes through requestMoreData, which appends to that
 * same list. The fields page, province_id, city_id, isMore, isLoading and item are shared by these
 * paths. A broadcast receiver, registered in onCreateView and unregistered in onDestroyView,
 * either removes the row last opened or triggers a refresh.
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
import com.quareto.oillv.activitys.PartyDetailActivity;
import com.quareto.oillv.activitys.PublishActivity;
import com.quareto.oillv.adapter.CityAdapter;
import com.quareto.oillv.adapter.PartyAdapter;
import com.quareto.oillv.adapter.ProvinceAdapter;
import com.quareto.oillv.beans.CityBean;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.PartyBean;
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

/**
 * 活动界面
 */
public class PartyFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Set by requestData, raised by onLoadMore before each load-more request, and lowered again by
     * requestMoreData's error handler.
     */
    private int page = 0;// 记录页数


    /**
     * Decides whether onLoadMore sends a request or only shows the "no more" toast. Set from the
     * size of the last page received: 10 or more rows keeps it true.
     */
    private boolean isMore = true;

    private XListView lv_party;
    private List<PartyBean> itemList;//活动的列表
    private PartyAdapter partyAdapter;
    private LinearLayout ll_province;
    private ImageView iv_province;
    private TextView tv_province;
    private LinearLayout ll_city;
    private ImageView iv_city;
    private TextView tv_city;
    private ListView lv_province;
    private PopupWindow popProvinceWindow;
    //省
    private ArrayList<ProvinceBean> provinceList;
    private ProvinceBean provinceBean;
    private CityBean cityBean;
    private LinearLayout ll_back;
    private RelativeLayout rl_submit;
    // 网络请求
    private RequestQueue queue;
    private DBManager dbm;
    private SQLiteDatabase db;

    /**
     * The id 0 belongs to the leading "不限" entry of each popup list, and it is sent as such in the
     * request URL.
     */
    private int province_id = 0;
    private int city_id = 0;
    private PopupWindow popupWindowCity;
    private ArrayList<CityBean> cityList;
    private ListView lv_city;
    private TextView tv_no_message;
    /**
     * True from a full reload until it succeeds, which blocks item taps.
     */
    private boolean isLoading = true;
    /**
     * Index into itemList of the party opened last. The delete broadcast removes the row at this
     * index.
     */
    private int item;
    private RecruitBroderCastRecever receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the database must be open before initDatas reads the province table.
        // The queue must exist before requestData runs. initDatas must fill provinceList before
        // initProvincePopWindow hands it to the adapter.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_party, null);
        dbm = new DBManager(getActivity());
        dbm.openDatabase();
        db = dbm.getDatabase();
        queue = Volley.newRequestQueue(getActivity());
        //初始化布局
        initViews(view);
        initDatas();
        //初始化省份窗口
        initProvincePopWindow();
        initCityPop();
        initBroadCastReceiver();
        return view;
    }

    private void initViews(View view) {
        ll_province = (LinearLayout) view.findViewById(R.id.ll_province);
        iv_province = (ImageView) view.findViewById(R.id.iv_province);
        tv_province = (TextView) view.findViewById(R.id.tv_province);
        ll_city = (LinearLayout) view.findViewById(R.id.ll_city);
        iv_city = (ImageView) view.findViewById(R.id.iv_city);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        lv_party = (XListView) view.findViewById(R.id.lv_party);
        tv_no_message = (TextView) view.findViewById(R.id.no_message);
        lv_party.setPullRefreshEnable(true);
        // Load-more stays off until requestData receives a page of 10 or more rows.
        lv_party.setPullLoadEnable(false);
        lv_party.setXListViewListener(this);

        ll_province.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        rl_submit = (RelativeLayout) view.findViewById(R.id.rl_submit);
        rl_submit.setOnClickListener(this);
        lv_party.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the XListView header, so row n maps to itemList index n-1. Taps
                // are ignored while isLoading is true, because requestData has already swapped in a
                // new, empty itemList that no longer matches the rows on screen.
                if (position != 0 && !isLoading) {
                    // Saved so that a later "deletepartyinfo" broadcast removes the row that was
                    // opened.
                    item = position - 1;
                    int partyId = itemList.get(position - 1).getId();
                    PartyBean partyBean = itemList.get(position - 1);
                    Intent intent = new Intent(getActivity(), PartyDetailActivity.class);
                    intent.putExtra("partyid", partyId);
                    intent.putExtra("partyBean", partyBean);
                    startActivity(intent);
                }
            }
        });
    }

    //省份选择窗口
    private void initProvincePopWindow() {
        popProvinceWindow = new PopupWindow();
        popProvinceWindow = new PopupWindow(getActivity());
        View type_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_area, null);
        lv_province = (ListView) type_view.findViewById(R.id.lv_area);
        popProvinceWindow.setContentView(type_view);
        popProvinceWindow.setBackgroundDrawable(new PaintDrawable());
        popProvinceWindow.setFocusable(true);
        // Two thirds of the screen height. For example, a 1920-pixel screen gives 1920 * 2 / 3 =
        // 1280.
        popProvinceWindow.setHeight(ScreenUtils.getScreenH(getActivity()) * 2 / 3);
        popProvinceWindow.setWidth(ScreenUtils.getScreenW(getActivity()));
        popProvinceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Scrolls back to the top and restores the closed arrow and background that
                // onClick switched when it opened the popup.
                lv_province.setSelection(0);
                iv_province.setBackgroundResource(R.drawable.bg_bottom);
                ll_province.setBackgroundResource(R.drawable.bg_n);
            }
        });
        // No header row here, so a tap at list position n reads provinceList index n, and position
        // 0 is the "不限" entry.
        ProvinceAdapter provinceAdapter = new ProvinceAdapter(getActivity(), provinceList);
        lv_province.setAdapter(provinceAdapter);
        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //刷新数据
                popProvinceWindow.dismiss();
                iv_province.setBackgroundResource(R.drawable.bg_bottom);
                tv_province.setText(provinceList.get(position).getPro_name());
                province_id = provinceList.get(position).getPro_id();
                // A new province clears the city filter, reloads page 0 with city 0, then rebuilds
                // the city list for that province.
                tv_city.setText("城市");
                city_id = 0;
                requestData(province_id, 0, 0);
                requestCityList(province_id);
            }
        });
    }

    //刷新
    @Override
    public void onRefresh() {
        //刷新到达后回调
        page = 0;
        requestData(province_id, city_id, page);
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // Once the last page is known, the footer is hidden and no request is sent.
        if (!isMore) {
            lv_party.mFooterView.hide();
            Toast.makeText(getActivity(), "没有更多活动信息了！", Toast.LENGTH_SHORT).show();
        } else {
            //加载到达后回调
            page++;
            requestMoreData(province_id, city_id, page);
        }
    }

    //初始化数据
    private void initDatas() {

        // The first load uses no filter: province 0, city 0, page 0.
        requestData(0, 0, 0);
        requestProvince();
    }

    private void requestProvince() {
        try {
            // Rebuilt on each call. The "不限" entry with id 0 comes first, so the database row at
            // cursor position i lands at list index i + 1. An exception ends the loop and keeps
            // the entries added so far.
            provinceList = new ArrayList<>();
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
                // The _id column is read as text and parsed with Integer.valueOf.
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

    private void requestData(int p_id, int ct_id, int page) {
        // Stored so that onLoadMore counts on from the page that was reloaded.
        this.page = page;
        isLoading = true;
        // An earlier reload still unanswered is dropped, so its rows don't land in the new list.
        queue.cancelAll(this);
        itemList = new ArrayList<>();
        // For example, province 3, city 0 and page 0 give "&province=3&city=0&page=0" after the
        // session value.
        String url = Constant.GETPARTYLIST + "&plum_session_api=" + new SPUtils(getActivity()).takePlumSession() +
                "&province=" + p_id + "&city=" + ct_id +
                "&page=" + page;
        System.out.println("聚会" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only ec 200 fills and shows the list. For any other code, the screen
                            // keeps its previous adapter.
                            if (object.getInt("ec") == 200) {
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    Gson gson = new Gson();
                                    // Each array element is turned back into text and mapped to a
                                    // PartyBean with Gson.
                                    PartyBean partyBean = gson.fromJson(array.get(i).toString(), PartyBean.class);
                                    itemList.add(partyBean);
                                }
                                // A page holds 10 rows when more may follow. 0 rows shows the
                                // empty message. 1 to 9 rows, for example 7, marks the last page
                                // and turns load-more off. 10 or more rows turns it on.
                                if (array.length() == 0) {
                                    tv_no_message.setVisibility(View.VISIBLE);
                                    lv_party.setVisibility(View.GONE);
                                } else if (array.length() < 10 && array.length() > 0) {
                                    tv_no_message.setVisibility(View.GONE);
                                    lv_party.setVisibility(View.VISIBLE);
                                    isMore = false;
                                    lv_party.mFooterView.hide();
                                    lv_party.setPullLoadEnable(false);
                                } else if (array.length() >= 10) {
                                    tv_no_message.setVisibility(View.GONE);
                                    lv_party.setVisibility(View.VISIBLE);
                                    isMore = true;
                                    lv_party.setPullLoadEnable(true);
                                }
                                // A new adapter on each reload, bound to the new itemList.
                                // requestMoreData appends to that list and only notifies this
                                // adapter.
                                partyAdapter = new PartyAdapter(getActivity(), itemList);
                                lv_party.setAdapter(partyAdapter);
                                // Taps are allowed again once the new list is shown. Another ec,
                                // a network error or a JSON failure leaves isLoading true, so taps
                                // stay blocked until the next reload succeeds.
                                isLoading = false;
                            }
                            // The refresh header is stopped on every outcome: success, another ec,
                            // a bad JSON body or a network error.
                            lv_party.setRefreshTime(Tools.getCurrentTime());
                            lv_party.stopRefresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lv_party.setRefreshTime(Tools.getCurrentTime());
                            lv_party.stopRefresh();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        lv_party.setRefreshTime(Tools.getCurrentTime());
                        lv_party.stopRefresh();
                    }
                });
        request.setTag(this);
        queue.add(request);

    }

    private void requestMoreData(int p_id, int ct_id, int pages) {

        // Builds the same URL as requestData. No new list is made, so rows are appended to the
        // current itemList. The request carries no tag, so requestData's cancelAll(this) does not
        // drop it.
        String url = Constant.GETPARTYLIST + "&plum_session_api=" + new SPUtils(getActivity()).takePlumSession() +
                "&province=" + p_id + "&city=" + ct_id +
                "&page=" + pages;

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("ec") == 200) {
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    Gson gson = new Gson();
                                    PartyBean partyBean = gson.fromJson(array.get(i).toString(), PartyBean.class);
                                    itemList.add(partyBean);
                                }
                                // Fewer than 10 rows marks the last page. For example, if page 2
                                // returns 4 rows, isMore becomes false and the next onLoadMore
                                // only shows the toast.
                                if (array.length() < 10) {
                                    isMore = false;
                                    lv_party.stopLoadMore();
                                }
                                // The rows were appended to the list the adapter already holds, so
                                // a notify is enough.
                                partyAdapter.notifyDataSetChanged();
                            }
                            lv_party.stopLoadMore();
                            lv_party.stopRefresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lv_party.stopLoadMore();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // page was raised in onLoadMore before this request.
                        Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                        // the same page is asked again on the next load-more
                        page--;
                        lv_party.stopLoadMore();
                    }
                });
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_province: {
                // Each tap toggles the popup. Opening it switches the arrow and background to the
                // open look, which onDismiss undoes.
                if (popProvinceWindow.isShowing()) {
                    popProvinceWindow.dismiss();
                } else {
                    popProvinceWindow.showAsDropDown(ll_province);
                    popProvinceWindow.setAnimationStyle(-1);
                    iv_province.setBackgroundResource(R.drawable.bg_top);
                    ll_province.setBackgroundResource(R.drawable.bg_b);
                }
            }
            break;
            case R.id.ll_city: {
                // Before any province is picked, lv_city has no adapter, so the popup opens with
                // an empty list.
                if (popupWindowCity.isShowing()) {
                    popupWindowCity.dismiss();
                } else {
                    popupWindowCity.showAsDropDown(ll_city);
                    popupWindowCity.setAnimationStyle(-1);
                    iv_city.setBackgroundResource(R.drawable.bg_top);
                    ll_city.setBackgroundResource(R.drawable.bg_b);
                }
            }
            break;
            case R.id.rl_submit:
                // Opens the screen for publishing a new party.
                startActivity(new Intent(getActivity(), PublishActivity.class));
                break;
            default:
                break;
        }
    }

    //初始化市的窗口
    private void initCityPop() {
        // Built like the province popup. Its list gets an adapter only when requestCityList runs
        // after a province is picked.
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
                //刷新数据
                popupWindowCity.dismiss();
                // The adapter remembers the selected position. Tapping the city already selected
                // just closes the popup, with no reload.
                CityAdapter adapter = (CityAdapter) parent.getAdapter();
                if (adapter.getSelectedPosition() != position) {
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    // Position maps straight to the cityList index, and position 0 is "不限" with id
                    // 0.
                    tv_city.setText(cityList.get(position).getCity_name());
                    city_id = cityList.get(position).getCity_id();
                    requestData(province_id, city_id, 0);
                }
            }
        });
    }


    /**
     * 根据省id获取对应的市数据
     */
    private void requestCityList(int pro_id) {
        try {
            // Selects the cities whose pro_id matches the chosen province. Choosing "不限" passes 0.
            String sql = "select * from city where pro_id=" + pro_id;
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            int length = cursor.getCount();
            cityList = new ArrayList<>();
            cityBean = new CityBean();
            cityBean.setCity_id(0);
            cityBean.setCity_name("不限");
            cityList.add(cityBean);
            // The "不限" entry goes first, so the city at cursor position i is at list index i + 1.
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
            // A new adapter replaces the city list of the previous province.
            CityAdapter cityAdapter = new CityAdapter(getActivity(), cityList);
            lv_city.setAdapter(cityAdapter);
        } catch (Exception e) {
        }

    }

    /**
     * Handles two actions. "deletepartyinfo" removes the row at item, the index of the party
     * tapped last. "refreshpartyinfo" reloads page 0 with the current province and city.
     */
    public class RecruitBroderCastRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("deletepartyinfo")) {
                itemList.remove(item);
                partyAdapter.notifyDataSetChanged();
            }
            if (action.equals("refreshpartyinfo")) {
                onRefresh();
            }
        }
    }

    /**
     * Listens for the two actions handled by RecruitBroderCastRecever, until the view is destroyed.
     */
    private void initBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("deletepartyinfo");
        filter.addAction("refreshpartyinfo");
        receiver = new RecruitBroderCastRecever();
        // Registered on the hosting activity, so it must be unregistered there too, which
        // onDestroyView does.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers that come after the view has gone are dropped; they would toast without an
        // activity.
        Tools.cancelAll(queue);
        // Pairs with the registration in initBroadCastReceiver, so the receiver no longer touches
        // this fragment's list after the view is gone.
        getActivity().unregisterReceiver(receiver);
    }
}
