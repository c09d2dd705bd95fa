/*
 * Lists parties from the server in a pull-to-refresh list that can be filtered by province and
 * city; the provinces and cities come from a local SQLite database and appear in two dropdown
 * popups. requestData fetches one page and replaces the list and its adapter, while
 * requestMoreData appends later pages to the same itemList. Both methods share page and isMore,
 * and a reply with fewer than 10 entries sets isMore to false. Picking a province clears the city,
 * reloads the list and rebuilds the city popup from the database. A list click records openedIndex
 * before the detail screen opens, and the broadcast receiver later removes that row if the detail
 * screen reports a deletion.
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

public class PartyActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {
    private XListView lv_party;

    /**
     * A new adapter is made by each successful requestData; requestMoreData and the receiver only
     * notify whichever adapter is current.
     */
    private PartyAdapter partyAdapter;

    /**
     * Replaced with a new list on each 200 reply of requestData; requestMoreData appends to it and
     * the receiver removes from it.
     */
    private List<PartyBean> itemList;

    private DBManager dbm;

    /**
     * Opened in onCreate and read by requestProvince and requestCityList.
     */
    private SQLiteDatabase db;

    /**
     * Whether another page may exist; it turns false once a reply holds fewer than 10 entries, and
     * onLoadMore then stops sending requests.
     */
    private boolean isMore = true;

    /**
     * Page index of the latest request; requestData sets it, onLoadMore increments it before
     * requestMoreData, and a failed load-more steps it back.
     */
    private int page = 0;

    private TextView tv_no_message,tv_province,tv_city;

    private RequestQueue queue;

    private LinearLayout ll_back,ll_province,ll_city;
    private RelativeLayout rl_submit;

    private PopupWindow popProvinceWindow,popupWindowCity;

    private ListView lv_province,lv_city;

    /**
     * Always starts with an id 0 "不限" entry, so position 0 clears the province filter.
     */
    private ArrayList<ProvinceBean> provinceList;

    /**
     * Rebuilt for each chosen province and also starts with an id 0 entry, so row 0 clears the
     * city filter.
     */
    private ArrayList<CityBean> cityList;
    private ProvinceBean provinceBean;
    private CityBean cityBean;
    /**
     * Sent as the province parameter; 0 means no province filter and is the starting value.
     */
    private int province_id = 0;
    /**
     * Sent as the city parameter; 0 means no city filter and is reset to 0 whenever the province
     * changes.
     */
    private int city_id = 0;

    private ImageView iv_city,iv_province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party);
        // The database must be open before initDatas, because requestProvince reads the province
        // table through db.
        dbm=new DBManager(this);
        dbm.openDatabase();
        db=dbm.getDatabase();
        queue = Volley.newRequestQueue(this);
        initViews();
        // initDatas must run before initProvincePopWindow, since requestProvince builds the
        // provinceList that the province adapter is given.
        initDatas();
        initProvincePopWindow();
        // The city popup gets no adapter here; requestCityList sets one once a province is picked.
        initCityPop();
        initBroadCastReceiver();
    }
    /**
     * Binds views and listeners. Load-more starts off and is switched on by requestData only after
     * a reply of 10 or more entries.
     */
    private void initViews() {
        // The translucent status and navigation flags are applied only from KitKat on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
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
        lv_party=(XListView) findViewById(R.id.lv_party);
        tv_no_message=(TextView) findViewById(R.id.no_message);
        lv_party.setPullRefreshEnable(true);
        lv_party.setPullLoadEnable(false);
        lv_party.setXListViewListener(this);
        ll_province.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        rl_submit.setOnClickListener(this);
        lv_party.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the XListView header row, so entry n sits at position n+1. Clicks
                // are ignored while isLoading is true, that is, while a fresh list request is
                // outstanding.
                if (position!=0&&!isLoading){
                    openedIndex = position-1;
                    int partyId = itemList.get(position-1).getId();
                    PartyBean bean = itemList.get(position-1);
                    Intent intent = new Intent(PartyActivity.this, PartyDetailActivity.class);
                    intent.putExtra("partyid",partyId);
                    intent.putExtra("partyBean",bean);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the province dropdown once over the provinceList made by requestProvince; its rows do
     * not change after this.
     */
    private void initProvincePopWindow() {
        popProvinceWindow = new PopupWindow();
        popProvinceWindow = new PopupWindow(this);
        View provinceView = LayoutInflater.from(this).inflate(R.layout.popup_area, null);
        lv_province=(ListView) provinceView.findViewById(R.id.lv_area);
        popProvinceWindow.setContentView(provinceView);
        popProvinceWindow.setBackgroundDrawable(new PaintDrawable());
        popProvinceWindow.setFocusable(true);
        // The popup is two thirds of the screen tall and full width, for example 1280 pixels tall
        // on a 1920-pixel screen.
        popProvinceWindow.setHeight(ScreenUtils.getScreenH(PartyActivity.this)*2/3);
        popProvinceWindow.setWidth(ScreenUtils.getScreenW(PartyActivity.this));
        // Any dismissal scrolls the list back to its top and restores the closed look of the arrow
        // and tab that onClick changed when showing it.
        popProvinceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lv_province.setSelection(0);
                iv_province.setBackgroundResource(R.drawable.bg_bottom);
                ll_province.setBackgroundResource(R.drawable.bg_n);
            }
        });
        ProvinceAdapter provinceAdapter = new ProvinceAdapter(PartyActivity.this,provinceList);
        lv_province.setAdapter(provinceAdapter);
        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popProvinceWindow.dismiss();
                iv_province.setBackgroundResource(R.drawable.bg_bottom);
                tv_province.setText(provinceList.get(position).getPro_name());
                // Choosing a province always resets city_id to 0 and reloads page 0 filtered by
                // province only.
                province_id = provinceList.get(position).getPro_id();
                tv_city.setText("城市");
                city_id = 0;
                requestData(province_id,0,0);
                // The city popup is then refilled with this province's cities.
                requestCityList(province_id);
            }
        });
    }

    /**
     * Pull-to-refresh starts again at page 0 with the current filters and replaces the whole list.
     */
    @Override
    public void onRefresh() {
        page = 0;
        requestData(province_id,city_id,page);
    }

    /**
     * If isMore is false, no request is sent; the footer is hidden and a toast says there is
     * nothing more. Otherwise the page is incremented first, and requestMoreData steps it back if
     * that page fails.
     */
    @Override
    public void onLoadMore() {
        if (!isMore){
            lv_party.mFooterView.hide();
            Toast.makeText(this, "没有更多活动信息了！", Toast.LENGTH_SHORT).show();
        }else {
            page++;
            requestMoreData(province_id,city_id,page);
        }
    }
    /**
     * Loads the unfiltered first page and builds provinceList; the network reply arrives later,
     * after the popups have been built.
     */
    private void initDatas() {
        requestData(0,0,0);
        requestProvince();
    }

    /**
     * Reads every row of the province table into provinceList after the leading id 0 entry; _id is
     * read as a string and parsed to int. Any exception ends the loop silently and keeps the
     * entries added so far.
     */
    private void requestProvince() {
        try {
            provinceList = new ArrayList<>();
            String sql="select * from province";
            Cursor cursor = db.rawQuery(sql,null);
            int length = cursor.getCount();
            cursor.moveToFirst();
            provinceBean = new ProvinceBean();
            provinceBean.setPro_id(0);
            provinceBean.setPro_name("不限");
            provinceList.add(provinceBean);
            for(int i = 0; i<length;i++){
                provinceBean = new ProvinceBean();
                String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
                String pro_name = cursor.getString(cursor.getColumnIndex("name"));
                provinceBean.setPro_id(Integer.valueOf(pro_id));
                provinceBean.setPro_name(pro_name);
                provinceList.add(provinceBean);
                cursor.moveToNext();
            }
        }catch (Exception e){

        }
    }
    /**
     * This is true from the start of requestData until a response parses or the request fails. A
     * list click is honoured only when it is false.
     */
    private boolean isLoading = true;
    /**
     * Fetches one page and, on a 200 reply, replaces itemList and the adapter, so it serves the
     * first load, refresh and every filter change. It resets this.page to the page it is given. A
     * reply with a code other than 200 leaves the old list on screen.
     */
    private void requestData(int p_id,int ct_id,int page) {
        this.page = page;
        isLoading = true;
        // Every list request carries the session token from SPUtils along with the province, city
        // and page filters.
        String url = Constant.GETPARTYLIST+"&plum_session_api="+new SPUtils(this).takePlumSession()+
                "&province="+p_id+"&city="+ct_id+"&page="+page;
        System.out.println("聚会"+Constant.GETPARTYLIST+"&province="+p_id+"&city="+ct_id+"&page="+page);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if(object.getInt("ec")==200){
                        // A new list object is made only for a 200 reply. Until then the old
                        // adapter keeps showing the previous list, which itemList still is.
                        itemList=new ArrayList<>();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0;i<array.length();i++){
                            Gson gson = new Gson();
                            PartyBean partyBean = gson.fromJson(array.get(i).toString(),PartyBean.class);
                            itemList.add(partyBean);
                        }
                        // A full page is taken as 10 entries. 0 entries show the empty message and
                        // hide the list, 1 to 9 mark the last page and turn load-more off, and 10
                        // or more turn it on. For example, 7 entries set isMore false, while 10
                        // set it true.
                        if (array.length() == 0){
                            tv_no_message.setVisibility(View.VISIBLE);
                            lv_party.setVisibility(View.GONE);
                        }else if (array.length() < 10&&array.length()>0){
                            tv_no_message.setVisibility(View.GONE);
                            lv_party.setVisibility(View.VISIBLE);
                            isMore = false;
                            lv_party.mFooterView.hide();
                            lv_party.setPullLoadEnable(false);
                        }else if (array.length() >= 10){
                            tv_no_message.setVisibility(View.GONE);
                            lv_party.setVisibility(View.VISIBLE);
                            isMore = true;
                            lv_party.setPullLoadEnable(true);
                        }
                        // A new adapter over the new list is needed here, because requestMoreData
                        // and the receiver notify whatever partyAdapter currently holds.
                        partyAdapter = new PartyAdapter(PartyActivity.this,itemList);
                        lv_party.setAdapter(partyAdapter);
                    }
                    // isLoading is cleared for any reply that parses, with a 200 code or not, so
                    // list clicks work again.
                    isLoading = false;
                    lv_party.setRefreshTime(Tools.getCurrentTime());
                    lv_party.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    lv_party.setRefreshTime(Tools.getCurrentTime());
                    lv_party.stopRefresh();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoading = false;
                lv_party.setRefreshTime(Tools.getCurrentTime());
                lv_party.stopRefresh();
            }
        });
        queue.add(request);
    }
    /**
     * Fetches the given page, appends its entries to itemList and notifies the current adapter
     * instead of replacing it. It expects partyAdapter to be set already, which requestData does
     * before load-more is switched on.
     */
    private void requestMoreData(int p_id,int ct_id,int pages) {
        String url = Constant.GETPARTYLIST+"&plum_session_api="+new SPUtils(this).takePlumSession()+
                "&province="+p_id+"&city="+ct_id+"&page="+pages;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if(object.getInt("ec")==200){
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0;i<array.length();i++){
                            Gson gson = new Gson();
                            PartyBean partyBean = gson.fromJson(array.get(i).toString(),PartyBean.class);
                            itemList.add(partyBean);
                        }
                        // A page of fewer than 10 entries ends paging; for example, 4 entries set
                        // isMore false, so the next onLoadMore only shows the toast.
                        if (array.length() < 10){
                            isMore = false;
                            lv_party.stopLoadMore();
                        }
                        partyAdapter.notifyDataSetChanged();
                    }else {
                        // The page was not loaded, so the next load-more asks for it again.
                        page--;
                    }
                    lv_party.stopLoadMore();
                    lv_party.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    lv_party.stopLoadMore();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the page counter steps back, so the next load-more asks for
                // the same page again.
                Toast.makeText(PartyActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                page--;
                lv_party.stopLoadMore();
            }
        });
        queue.add(request);
    }

    /**
     * Back finishes the screen and the submit area opens PublishActivity. Each of the two tabs
     * toggles its own popup and shows the tab as open while the popup is visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_submit:
                Intent intent = new Intent(PartyActivity.this,PublishActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_province:
                if (popProvinceWindow.isShowing()){
                    popProvinceWindow.dismiss();
                }else {
                    popProvinceWindow.showAsDropDown(ll_province);
                    // -1 selects the popup window's default animation.
                    popProvinceWindow.setAnimationStyle(-1);
                    iv_province.setBackgroundResource(R.drawable.bg_top);
                    ll_province.setBackgroundResource(R.drawable.bg_b);
                }
                break;
            case R.id.ll_city:
                if (popupWindowCity.isShowing()){
                    popupWindowCity.dismiss();
                }else {
                    popupWindowCity.showAsDropDown(ll_city);
                    popupWindowCity.setAnimationStyle(-1);
                    iv_city.setBackgroundResource(R.drawable.bg_top);
                    ll_city.setBackgroundResource(R.drawable.bg_b);
                }
                break;
        }
    }
    /**
     * Builds the city dropdown without an adapter, so its list stays empty until requestCityList
     * runs after a province is picked.
     */
    private void initCityPop() {
        popupWindowCity = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.popup_area, null);
        lv_city=(ListView) view.findViewById(R.id.lv_area);
        popupWindowCity.setContentView(view);
        popupWindowCity.setBackgroundDrawable(new PaintDrawable());
        popupWindowCity.setFocusable(true);
        popupWindowCity.setHeight(ScreenUtils.getScreenH(this)*2/3);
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
                CityAdapter adapter = (CityAdapter) parent.getAdapter();
                // Picking the row that is already selected only closes the popup. A different row
                // updates the label, sets city_id and reloads page 0 with both filters. Row 0
                // carries id 0, which drops the city filter.
                if (adapter.getSelectedPosition() != position) {
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    tv_city.setText(cityList.get(position).getCity_name());
                    city_id = cityList.get(position).getCity_id();
                    requestData(province_id,city_id,0);
                }
            }
        });
    }
    /**
     * Builds cityList for one province from the city table, after a leading id 0 entry, and gives
     * lv_city a new CityAdapter over it. Any exception is swallowed, and in that case this call
     * sets no adapter.
     */
    private void requestCityList(int pro_id) {
        try {
            String sql="select * from city where pro_id="+ pro_id;
            Cursor cursor = db.rawQuery(sql,null);
            cursor.moveToFirst();
            int length = cursor.getCount();
            cityList = new ArrayList<>();
            cityBean = new CityBean();
            cityBean.setCity_id(0);
            cityBean.setCity_name("不限");
            cityList.add(cityBean);
            cursor.moveToFirst();
            for (int i = 0;i<length;i++){
                cityBean = new CityBean();
                String city_id = cursor.getString(cursor.getColumnIndex("_id"));
                String city_name = cursor.getString(cursor.getColumnIndex("name"));
                cityBean.setCity_id(Integer.valueOf(city_id));
                cityBean.setCity_name(city_name);
                cityList.add(cityBean);
                cursor.moveToNext();
            }
            CityAdapter cityAdapter = new CityAdapter(PartyActivity.this,cityList);
            lv_city.setAdapter(cityAdapter);
        }catch (Exception e){
        }
    }
    /**
     * The receiver is registered once for this activity, listens only for the "deletepartyinfo"
     * action and is unregistered in onDestroy.
     */
    private RecruitBroderCastRecever receiver;
    private void initBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("deletepartyinfo");
        receiver = new RecruitBroderCastRecever();
        registerReceiver(receiver,filter);
    }
    /**
     * The itemList index of the row last opened by a list click; the receiver removes the entry at
     * this index.
     */
    private int openedIndex;
    /**
     * When PartyDetailActivity broadcasts deletepartyinfo after a successful delete, removes the
     * opened row locally without asking the server again.
     */
    public class RecruitBroderCastRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("deletepartyinfo")){
                itemList.remove(openedIndex);
                partyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadCastReceiver, so the receiver lives only as long
        // as this activity.
        unregisterReceiver(receiver);
    }
}
