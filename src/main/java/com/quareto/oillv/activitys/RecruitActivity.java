/*
 * Shows a filterable, paged list of recruitment posts fetched from a web API, with province and
 * city filters read from a local SQLite database. onCreate opens the database and a Volley queue,
 * then loads the first page and the province list before building the two dropdown popups, because
 * the province popup's adapter is built from provinceList. Choosing a province resets the city to
 * 0, reloads page 0 and fills the city popup from the database; choosing a city reloads page 0 for
 * that pair. Pull-to-refresh replaces itemList through requestData, while load-more appends the
 * next page through requestMoreData, and the fields page, isMore and isLoading carry the paging
 * state between them. A broadcast with action "deleterecruitinfo" removes the row that was last
 * opened.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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

/**
 * Serves as both the list's pull listener (onRefresh, onLoadMore) and the click handler for back,
 * publish and the two filter bars.
 */
public class RecruitActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {


    private PopupWindow popProvinceWindow;
    private PopupWindow popupWindowCity;
    private LinearLayout ll_back;
    private RelativeLayout rl_submit;
    private LinearLayout ll_province;
    private LinearLayout ll_city;
    private ListView lv_province;
    private ListView lv_city;
    private ImageView iv_province;
    private ImageView iv_city;
    private RequestQueue queue;
    private XListView lv_recruit;
    private TextView tv_province;
    private TextView tv_city;
    private List<RecruitItemBean> itemList;
    private RecruitAdapter recruitAdapter;
    private TextView tv_no_message;
    private ArrayList<ProvinceBean> provinceList;
    private ProvinceBean provinceBean;
    private ArrayList<CityBean> cityList;
    private CityBean cityBean;
    private SQLiteDatabase db;
    /**
     * City filter sent to the server; 0 is the id of the hand-added first row of the city list.
     */
    private int city_id = 0;
    /**
     * Province filter; 0 is the id of the hand-added first province row and the value initDatas
     * starts with.
     */
    private int province_id = 0;
    /**
     * Whether another page may exist, set from the size of the last page received: fewer than 10
     * items ends paging.
     */
    private boolean isMore = true;
    /**
     * Zero-based page last asked for; requestData sets it, and onLoadMore increments it before
     * asking.
     */
    private int page = 0;
    private DBManager dbm;
    /**
     * Starts true so rows can't be opened before the first reply arrives.
     */
    private boolean isLoading = true;
    /**
     * Index into itemList of the row last tapped, which the receiver removes after a delete
     * broadcast.
     */
    private int openedIndex;
    private RecruitBroderCastRecever recruitReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit);
        // The database and request queue must exist before initDatas, which queries province rows
        // and sends the first list request.
        dbm = new DBManager(this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        queue = Volley.newRequestQueue(this);

        // Order matters: initDatas fills provinceList, which initProvincePopWindow hands to its
        // adapter, and lv_city is created in initCityPop before any province pick calls
        // requestCityList.
        initViews();
        initDatas();
        initProvincePopWindow();
        initCityPop();
        initBroadCastReceiver();

    }


    private void initViews() {
        // Translucent status and navigation bars exist only from API 19 on, so older devices skip
        // them.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
        ll_province = (LinearLayout) findViewById(R.id.ll_province);
        iv_province = (ImageView) findViewById(R.id.iv_province);
        tv_province = (TextView) findViewById(R.id.tv_province);
        ll_city = (LinearLayout) findViewById(R.id.ll_city);
        iv_city = (ImageView) findViewById(R.id.iv_city);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_no_message = (TextView) findViewById(R.id.no_message);
        lv_recruit = (XListView) findViewById(R.id.lv_recruit);
        lv_recruit.setPullRefreshEnable(true);
        // Load-more stays off until requestData receives a first page of 10 or more items.
        lv_recruit.setPullLoadEnable(false);
        lv_recruit.setXListViewListener(this);
        ll_province.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        rl_submit.setOnClickListener(this);
        lv_recruit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list's refresh header, so post rows start at 1 and map to
                // itemList[position - 1]. isLoading is true while requestData waits for a reply,
                // which blocks taps on rows of a list that is about to be replaced.
                if (position != 0&&!isLoading) {
                    RecruitItemBean bean = itemList.get(position - 1);
                    openedIndex=position-1;
                    int recruitId = itemList.get(position - 1).getId();
                    Intent intent = new Intent(RecruitActivity.this, RecruitDetailActivity.class);
                    intent.putExtra("recruitid", recruitId);
                    intent.putExtra("recruitBean", bean);
                    startActivity(intent);
                }
            }
        });
    }

    private void initProvincePopWindow() {
        popProvinceWindow = new PopupWindow();
        popProvinceWindow = new PopupWindow(RecruitActivity.this);
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_area, null);
        lv_province = (ListView) popupView.findViewById(R.id.lv_area);
        popProvinceWindow.setContentView(popupView);

        popProvinceWindow.setBackgroundDrawable(new PaintDrawable());
        popProvinceWindow.setFocusable(true);
        // Two thirds of the screen tall and full width, e.g. a 1920 px tall screen gives a 1280 px
        // popup.
        popProvinceWindow.setHeight(ScreenUtils.getScreenH(this) * 2 / 3);
        popProvinceWindow.setWidth(ScreenUtils.getScreenW(this));

        // On every dismissal the list scrolls back to its top and the arrow and bar return to the
        // closed look that onClick changed.
        popProvinceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lv_province.setSelection(0);
                iv_province.setBackgroundResource(R.drawable.bg_bottom);
                ll_province.setBackgroundResource(R.drawable.bg_n);
            }
        });


        ProvinceAdapter provinceAdapter = new ProvinceAdapter(this, provinceList);

        lv_province.setAdapter(provinceAdapter);

        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a province clears the city label and city_id, reloads page 0 for the
                // province alone, then rebuilds the city list for it.
                popProvinceWindow.dismiss();
                iv_province.setBackgroundResource(R.drawable.bg_bottom);
                tv_province.setText(provinceList.get(position).getPro_name());
                // The city label is reset because a city from the previous province no longer
                // applies.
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
        // Pull-down restarts at page 0 with the current filters; the reply replaces the whole
        // list.
        page = 0;
        requestData(province_id, city_id, page);
    }

    @Override
    public void onLoadMore() {
        // isMore is false after a page of fewer than 10 items, so no request is sent and only the
        // footer is hidden.
        if (!isMore) {
            lv_recruit.mFooterView.hide();
            Toast.makeText(this, "没有更多招聘信息了！", Toast.LENGTH_SHORT).show();
        } else {
            // page is advanced before the request, e.g. from 0 to 1; requestMoreData steps it back
            // if that page fails to load.
            page++;
            requestMoreData(province_id, city_id, page);
        }


    }


    private void initDatas() {

        // requestProvince runs synchronously here, while the list request is answered later
        // through the queue.
        requestData(0, 0, 0);
        requestProvince();

    }

    /**
     * Builds provinceList from every row of the province table, with a hand-made entry of id 0
     * first so index 0 in the popup means no province filter. Any exception ends the loop, leaving
     * the rows read so far.
     */
    private void requestProvince() {
        try {
            provinceList = new ArrayList<ProvinceBean>();
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            int length = cursor.getCount();
            // On an empty table the loop runs zero times, so the list holds only the first entry.
            cursor.moveToFirst();
            provinceBean = new ProvinceBean();
            provinceBean.setPro_id(0);
            provinceBean.setPro_name("不限");
            provinceList.add(provinceBean);
            for (int i = 0; i < length; i++) {
                provinceBean = new ProvinceBean();
                String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
                String pro_name = cursor.getString(cursor.getColumnIndex("name"));
                // The _id column is read as a string and parsed to the int id.
                provinceBean.setPro_id(Integer.valueOf(pro_id));
                provinceBean.setPro_name(pro_name);
                provinceList.add(provinceBean);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Fetches one page and, on a 200 reply, replaces itemList and the adapter; used for the first
     * load, refresh and every filter change. The page argument also becomes the current page, so a
     * later load-more continues from it.
     */
    private void requestData(int p_id, int ct_id, int page) {
        this.page = page;
        isLoading = true;
        // The session from SPUtils and the filters go in as query parameters, e.g. province=3,
        // city=0, page=0 asks for the first page of province 3 in any city.
        String url = Constant.GETRECRUITlIST + "&plum_session_api=" + new SPUtils(this).takePlumSession() + "&province=" + p_id + "&city=" + ct_id + "&page=" + page;
        System.out.println("招聘列表" + "&province=" + p_id + "&city=" + ct_id + "&page=" + page);
        StringRequest request = new StringRequest(Request.Method.GET, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        // The list is replaced only by a 200 reply, which sets a new adapter on it,
                        // so until then itemList stays the list shown.
                        itemList = new ArrayList<RecruitItemBean>();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            // Each element of data is turned back into a string and mapped onto
                            // RecruitItemBean by Gson.
                            RecruitItemBean itemBean = gson.fromJson(array.get(i).toString(), RecruitItemBean.class);
                            itemList.add(itemBean);
                        }
                        // An empty page hides the list and shows the empty-message view instead.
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

                        // A new adapter is set rather than notifying the old one, because itemList
                        // is now a different list object.
                        recruitAdapter = new RecruitAdapter(RecruitActivity.this, itemList);
                        lv_recruit.setAdapter(recruitAdapter);
                    }
                    // Rows become tappable again after a parsed reply, even when "ec" is not 200,
                    // or after a failed request.
                    isLoading=false;
                    lv_recruit.setRefreshTime(Tools.getCurrentTime());
                    lv_recruit.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On network failure the list on screen is left as it was.
                Toast.makeText(RecruitActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                isLoading=false;
                lv_recruit.setRefreshTime(Tools.getCurrentTime());
                lv_recruit.stopRefresh();
            }
        });
        queue.add(request);
    }

    /**
     * Fetches pageNumber and appends its items to the current itemList, then notifies the existing
     * adapter. Load-more is enabled only in the branch of requestData that also sets
     * recruitAdapter, so an adapter exists whenever this runs.
     */
    private void requestMoreData(int p_id, int ct_id, int pageNumber) {
        String url = Constant.GETRECRUITlIST + "&plum_session_api=" + new SPUtils(this).takePlumSession() + "&province=" + p_id + "&city=" + ct_id + "&page=" + pageNumber;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            RecruitItemBean itemBean = gson.fromJson(array.get(i).toString(), RecruitItemBean.class);
                            itemList.add(itemBean);
                        }
                        // A short page, e.g. 4 items, marks the end, so the next onLoadMore only
                        // shows a toast.
                        if (array.length() < 10) {
                            isMore = false;
                            lv_recruit.stopLoadMore();
                        }
                        // Notifying is enough here because items were added to the list the
                        // adapter already holds.
                        recruitAdapter.notifyDataSetChanged();

                    } else {
                        // The page was not loaded, so the next load-more asks for it again.
                        page--;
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
                Toast.makeText(RecruitActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                // Undoes the increment from onLoadMore so a retry asks for the same page.
                page--;
                lv_recruit.stopLoadMore();
            }
        });
        queue.add(request);

    }

    @Override
    public void onClick(View v) {
        // Each filter bar toggles its popup; opening it also switches the arrow and bar to their
        // open look, which the popup's dismiss listener reverts.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_submit:
                Intent intent = new Intent(this, PublishZhaoPinActivity.class);
                startActivity(intent);

                break;
            case R.id.ll_province:
                if (popProvinceWindow.isShowing()) {
                    popProvinceWindow.dismiss();
                } else {
                    popProvinceWindow.showAsDropDown(ll_province);
                    popProvinceWindow.setAnimationStyle(-1);//动画
                    iv_province.setBackgroundResource(R.drawable.bg_top);
                    ll_province.setBackgroundResource(R.drawable.bg_b);
                }


                break;
            case R.id.ll_city:
                if (popupWindowCity.isShowing()) {
                    popupWindowCity.dismiss();
                } else {
                    popupWindowCity.showAsDropDown(ll_city);
                    popupWindowCity.setAnimationStyle(-1);//动画
                    iv_city.setBackgroundResource(R.drawable.bg_top);
                    ll_city.setBackgroundResource(R.drawable.bg_b);
                }


                break;
        }
    }

    /**
     * Builds the city popup with no adapter; lv_city is filled only by requestCityList after a
     * province is chosen.
     */
    private void initCityPop() {
        popupWindowCity = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.popup_area, null);
        lv_city = (ListView) view.findViewById(R.id.lv_area);
        popupWindowCity.setContentView(view);
        popupWindowCity.setBackgroundDrawable(new PaintDrawable());
        popupWindowCity.setFocusable(true);
        popupWindowCity.setHeight(ScreenUtils.getScreenH(this) * 2 / 3);
        popupWindowCity.setWidth(ScreenUtils.getScreenW(this));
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
                // The adapter tracks the chosen row, so tapping the city already chosen closes the
                // popup without a new request.
                CityAdapter adapter = (CityAdapter) parent.getAdapter();
                if (adapter.getSelectedPosition() != position) {
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    tv_city.setText(cityList.get(position).getCity_name());
                    city_id = cityList.get(position).getCity_id();
                    // A new city restarts at page 0, keeping the chosen province.
                    requestData(province_id, city_id, 0);
                }


            }
        });
    }

    /**
     * Reads the cities of one province from the city table into cityList, with a hand-made id-0
     * row first, and sets a new CityAdapter, replacing the previous province's adapter and its
     * chosen row.
     */
    private void requestCityList(int pro_id) {

        try {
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
                // Same row layout as the province table: an _id and a name column read for each
                // row.
                String city_id = cursor.getString(cursor.getColumnIndex("_id"));
                String city_name = cursor.getString(cursor.getColumnIndex("name"));
                cityBean.setCity_id(Integer.valueOf(city_id));
                cityBean.setCity_name(city_name);
                cityList.add(cityBean);
                cursor.moveToNext();
            }

            CityAdapter cityAdapter = new CityAdapter(this, cityList);
            lv_city.setAdapter(cityAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so the broadcast is received even
     * while another screen is in front.
     */
    private void initBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("deleterecruitinfo");
        recruitReceiver = new RecruitBroderCastRecever();
        registerReceiver(recruitReceiver, filter);
    }

    public class RecruitBroderCastRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("deleterecruitinfo")) {
                // Removes the row at openedIndex, the one last tapped, and redraws the list.
                itemList.remove(openedIndex);
                recruitAdapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep unregisterReceiver from running twice for the same
        // receiver.
        if (recruitReceiver != null) {
            unregisterReceiver(recruitReceiver);
            recruitReceiver = null;
        }
    }
}
