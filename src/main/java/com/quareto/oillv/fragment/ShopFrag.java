/*
 * Shows a pageable list of spot sellers that can be filtered by category, factory and region, with
 * one drop-down popup per filter. The provinces and cities come from a local SQLite database,
 * while the categories, factories and seller pages come as JSON over Volley. The fields
 * category_id, factory_id, province_id and city_id hold the current filter, and each pick in a
 * popup writes its field and reloads page 0 through requestData. Pull-to-refresh reloads page 0.
 * Load-more appends the next page through requestMoreData, for as long as isMore says the last
 * page was full.
 */
package com.quareto.oillv.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.quareto.oillv.adapter.SecondClassAdapter;
import com.quareto.oillv.adapter.SpotAdapter;
import com.quareto.oillv.adapter.TypeAdapter;
import com.quareto.oillv.beans.CityBean;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.FirstClassItem;
import com.quareto.oillv.beans.ProvinceBean;
import com.quareto.oillv.beans.SecondClassItem;
import com.quareto.oillv.beans.SpotItemBean;
import com.quareto.oillv.beans.SpotTypeBean;
import com.quareto.oillv.db.DBManager;
import com.quareto.oillv.utils.ScreenUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFrag extends Fragment implements View.OnClickListener, XListView.IXListViewListener{

    private LinearLayout ll_category;
    private LinearLayout ll_factory;
    private LinearLayout ll_place;
    private List<FirstClassItem> firstList;
    private ListView lv_type;

    private List<ProvinceBean> provinceList;
    private List<SecondClassItem> secondList;
    private List<CityBean> cityList;
    private SpotAdapter spotAdapter;
    private ListView leftLV;
    private ListView rightLV;
    private PopupWindow popupWindowFactory;
    private PopupWindow popupWindowType;
    private PopupWindow popupWindowCity;
    private ProvinceBean provinceBean;
    private CityBean cityBean;
    private SQLiteDatabase db;
    private DBManager dbm;
    private int first;

    private TextView tv_category;
    private ImageView iv_category;
    private TextView tv_factory;
    private ImageView iv_factory;
    private TextView tv_place;
    private ImageView iv_place;
    private ListView leftCityLV;
    private List<ProvinceBean> provinceSpotList;
    /**
     * Index of the last page asked for. 0 is the first page, onLoadMore raises it before asking,
     * and a failed load-more lowers it again.
     */
    private int page = 0;
    /**
     * The four filter ids go into every list URL. Each starts at 0, which is also the id the
     * placeholder rows in the province and city lists carry.
     */
    private int category_id = 0;
    private int factory_id = 0;
    private int province_id = 0;
    private int city_id = 0;
    /**
     * Rows on screen. requestData swaps in a new list and requestMoreData appends to whichever
     * list spotAdapter was built on.
     */
    private List<SpotItemBean> itemList;
    private RequestQueue queue;
    /**
     * Set from the size of the last page received. A page of 10 or more rows counts as full, so
     * another may follow.
     */
    private boolean isMore = true;
    private ListView rightCityLV;
    private ArrayList<SpotTypeBean> typeLists;
    private XListView lv_spot;
    private LinearLayout ll_back;
    /**
     * yLast and yDistance are written only by the touch listener on lv_spot, to track how far a
     * drag has gone.
     */
    private float yLast;
    private float yDistance;
    private float starty;
    private LinearLayout ll_hint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database and queue are set up before initData, because requestProList and
        // requestSpotProList read db and requestType adds to queue.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_spot,null);
        dbm = new DBManager(getActivity());
        dbm.openDatabase();
        db = dbm.getDatabase();
        queue = Volley.newRequestQueue(getActivity());
        // The order matters. initData builds provinceList, provinceSpotList and typeLists, and the
        // three popup builders then hand those lists to their adapters.
        initViews(view);
        initData();
        initPopup();
        initCityPop();
        initTypePop();
        return view;
    }

    private void initViews(View view) {
        ll_category =(LinearLayout) view.findViewById(R.id.ll_category);
        iv_category =(ImageView) view.findViewById(R.id.iv_category);
        tv_category =(TextView) view.findViewById(R.id.tv_category);

        ll_factory =(LinearLayout) view.findViewById(R.id.ll_factory);
        iv_factory =(ImageView) view.findViewById(R.id.iv_factory);
        tv_factory =(TextView) view.findViewById(R.id.tv_factory);

        ll_place =(LinearLayout) view.findViewById(R.id.ll_place);
        iv_place =(ImageView) view.findViewById(R.id.iv_place);
        tv_place =(TextView) view.findViewById(R.id.tv_place);

        lv_spot = (XListView) view.findViewById(R.id.lv_spot);
        // Load-more stays off until requestData gets a full page back.
        lv_spot.setPullRefreshEnable(true);
        lv_spot.setPullLoadEnable(false);
        lv_spot.setXListViewListener(this);
        ll_hint = (LinearLayout) view.findViewById(R.id.ll_hint);

        ll_category.setOnClickListener(this);
        ll_factory.setOnClickListener(this);
        ll_place.setOnClickListener(this);
        // Tracks the vertical drag since the last touch-down to show or hide ll_hint. For example,
        // a finger down at y=500 that moves through 560, 650 and 720 sums to 220, which is past
        // 200, so the hint appears. Dragging the other way by more than 200 hides it.
        lv_spot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        yDistance = 0;
                        yLast = event.getY();//y的值就是到控件的距离,这是点击时的坐标值
                        break;
                    case MotionEvent.ACTION_MOVE:                      //移动时坐标值跟上次点击时的坐标值差值存到yDistance
                        float curY = event.getY();
                        yDistance += curY - yLast;
                        yLast = curY;

                        if (yDistance > 200) {
                            ll_hint.setVisibility(View.VISIBLE);
                        } else if (yDistance < -200) {
                            ll_hint.setVisibility(View.GONE);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so XListView still scrolls and
                // handles its own pull gestures.
                return false;
            }
        });
    }

    private void initData() {
        requestProList();
        requestSpotProList();
        requestType();
    }

    /**
     * Loads one page of sellers for the given filter into a fresh list and a new SpotAdapter,
     * replacing what is shown. Every filter change and every refresh comes through here.
     */
    private void requestData(int sc_id,int sm_id,int p_id,int ct_id,int page) {
        this.page = page;
        // An earlier first-page request still unanswered is dropped, so its rows don't land in the
        // new list.
        queue.cancelAll(this);
        itemList = new ArrayList<>();
        // The filter ids and the page are appended as query parameters after Constant.SPOTLIST.
        String url = Constant.SPOTLIST + "&sc_id=" + sc_id + "&sm_id=" + sm_id + "&province=" + p_id + "&city=" + ct_id + "&page=" + page;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // When ec is anything other than 200, the old adapter stays on screen, but the
                    // refresh spinner is still stopped below.
                    if (object.getInt("ec") == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i =0 ;i<array.length();i++) {
                            Gson gson = new Gson();
                            SpotItemBean itemBean = gson.fromJson(array.get(i).toString(), SpotItemBean.class);
                            itemList.add(itemBean);
                        }
                        // For example, 7 rows means this is the last page, so the footer is hidden
                        // and load-more is turned off. 10 rows turns load-more on.
                        if (array.length() < 10) {
                            isMore = false;
                            lv_spot.mFooterView.hide();
                            lv_spot.setPullLoadEnable(false);
                        } else if(array.length() >= 10) {
                            isMore = true;
                            lv_spot.setPullLoadEnable(true);
                        }
                        spotAdapter = new SpotAdapter(getActivity(), itemList);
                        lv_spot.setAdapter(spotAdapter);
                    }
                    lv_spot.setRefreshTime(Tools.getCurrentTime());
                    lv_spot.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    lv_spot.stopRefresh();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(),R.string.network_is_wrong,Toast.LENGTH_SHORT).show();
                lv_spot.stopRefresh();
            }
        });
        // The tag is what lets the cancelAll(this) call above find this request.
        request.setTag(this);
        queue.add(request);
    }

    /**
     * Appends one more page to itemList and notifies spotAdapter, so it relies on requestData
     * having built both first. It is reached only through onLoadMore, which needs load-more to
     * have been turned on by a full first page. This request carries no tag, so the cancelAll in
     * requestData does not cancel it.
     */
    private void requestMoreData(int sc_id,int sm_id,int p_id,int ct_id,int pages) {
        String url = Constant.SPOTLIST + "&sc_id=" + sc_id + "&sm_id=" + sm_id + "&province=" + p_id + "&city=" + ct_id + "&page=" + pages;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i =0 ;i<array.length();i++) {
                            Gson gson = new Gson();
                            SpotItemBean itemBean = gson.fromJson(array.get(i).toString(), SpotItemBean.class);
                            itemList.add(itemBean);
                        }
                        // A short page ends paging: onLoadMore will then only hide the footer and
                        // show a toast.
                        if (array.length() < 10) {
                            isMore = false;
                            lv_spot.stopLoadMore();
                        }
                        spotAdapter.notifyDataSetChanged();
                    }
                    lv_spot.stopLoadMore();
                    lv_spot.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(),R.string.network_is_wrong,Toast.LENGTH_SHORT).show();
                // the same page is asked again on the next load-more
                page--;
                lv_spot.stopLoadMore();
            }
        });
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        // Each filter bar toggles its own popup. While a popup is open its arrow and bar switch to
        // the open backgrounds, and the popup's dismiss listener switches them back.
        switch(v.getId()) {
            case R.id.ll_category:
                if (popupWindowType.isShowing()) {
                    popupWindowType.dismiss();
                }
                else
                {
                    popupWindowType.showAsDropDown(ll_category);
                    popupWindowFactory.setAnimationStyle(-1);
                    iv_category.setBackgroundResource(R.drawable.bg_top);
                    ll_category.setBackgroundResource(R.drawable.bg_b);
                }
                break;
            case R.id.ll_factory:
                if (popupWindowFactory.isShowing()) {
                    popupWindowFactory.dismiss();
                }
                else
                {
                    popupWindowFactory.showAsDropDown(ll_factory);
                    popupWindowFactory.setAnimationStyle(-1);
                    iv_factory.setBackgroundResource(R.drawable.bg_top);
                    ll_factory.setBackgroundResource(R.drawable.bg_b);
                }
                break;
            case R.id.ll_place:
                if (popupWindowCity.isShowing()) {
                    popupWindowCity.dismiss();
                }
                else
                {
                    popupWindowCity.showAsDropDown(ll_place);
                    popupWindowCity.setAnimationStyle(-1);
                    iv_place.setBackgroundResource(R.drawable.bg_top);
                    ll_place.setBackgroundResource(R.drawable.bg_b);
                }
                break;

        }
    }

    //选择厂家地区省份
    private void initPopup()
    {
        popupWindowFactory = new PopupWindow(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_layout, null);
        leftLV = (ListView) view.findViewById(R.id.pop_listview_left);
        rightLV = (ListView) view.findViewById(R.id.pop_listview_right);
        popupWindowFactory.setContentView(view);
        popupWindowFactory.setFocusable(true);
        // The popup is two thirds of the screen high and the full screen wide.
        popupWindowFactory.setHeight(ScreenUtils.getScreenH(getActivity())*2/3);
        popupWindowFactory.setWidth(ScreenUtils.getScreenW(getActivity()));
        popupWindowFactory.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The dismiss listener scrolls both lists back to the top, so the popup opens at
                // the start next time.
                leftLV.setSelection(0);
                rightLV.setSelection(0);
                iv_factory.setBackgroundResource(R.drawable.bg_bottom);
                ll_factory.setBackgroundResource(R.drawable.bg_n);
            }
        });


        final ProvinceAdapter provinceAdapter = new ProvinceAdapter(getActivity(), provinceList);
        leftLV.setAdapter(provinceAdapter);
        // Fills the right list for province id 1 before any province has been tapped.
        requestFactoryList(1);
        leftLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProvinceAdapter provinceAdapter = (ProvinceAdapter) parent.getAdapter();
                provinceAdapter.setSelectedPosition(position);// 刷新一级列表背景色
                provinceAdapter.notifyDataSetChanged();
                // The id is read from provinceList by the adapter's selected position. That works
                // because the adapter was built on this same list, with the placeholder at index
                // 0.
                requestFactoryList(provinceList.get(provinceAdapter.getSelectedPosition()).getPro_id());

            }
        });

        rightLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindowFactory.dismiss();
                tv_factory.setText(secondList.get(position).getSm_name());
                iv_factory.setBackgroundResource(R.drawable.bg_bottom);
                // factory_id is taken by the tapped position in secondList, which is the list
                // behind rightLV's current adapter.
                factory_id = secondList.get(position).getSm_id();
                requestData(category_id,factory_id,province_id,city_id,0);
            }
        });
    }

    /**
     * Asks for the factories of one province, filtered by the category_id in force when the
     * request is made. A failed or non-200 reply leaves the previous factory list in place.
     */
    private void requestFactoryList(int id) {
        // The new list replaces secondList together with rightLV's adapter when a successful reply
        // arrives, so a tap before then reads the list that is shown.
        final List<SecondClassItem> list = new ArrayList<>();
        String url = Constant.GETFACTORYLIST + "&sc_id=" + category_id + "&province="+ id;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        JSONArray array = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            SecondClassItem bean = gson.fromJson(array.get(i).toString(), SecondClassItem.class);
                            list.add(bean);
                        }
                        secondList = list;
                        SecondClassAdapter adapter = new SecondClassAdapter(getActivity(), secondList);
                        rightLV.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        queue.add(request);
    }

    //选择地区省份和城市
    private void initCityPop()
    {
        popupWindowCity = new PopupWindow(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_layout, null);
        leftCityLV = (ListView) view.findViewById(R.id.pop_listview_left);
        rightCityLV = (ListView) view.findViewById(R.id.pop_listview_right);
        popupWindowCity.setContentView(view);
        popupWindowCity.setBackgroundDrawable(new PaintDrawable());
        popupWindowCity.setFocusable(true);
        popupWindowCity.setHeight(ScreenUtils.getScreenH(getActivity())*2/3);
        popupWindowCity.setWidth(ScreenUtils.getScreenW(getActivity()));
        popupWindowCity.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                leftCityLV.setSelection(0);
                rightCityLV.setSelection(0);
                iv_place.setBackgroundResource(R.drawable.bg_bottom);
                ll_place.setBackgroundResource(R.drawable.bg_n);
            }
        });


        final ProvinceAdapter provinceAdapter = new ProvinceAdapter(getActivity(), provinceSpotList);
        leftCityLV.setAdapter(provinceAdapter);
        // Fills the right list with the cities of province id 1 before any province is tapped.
        requestCityList(1);
        leftCityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProvinceAdapter provinceAdapter = (ProvinceAdapter) parent.getAdapter();
                provinceAdapter.setSelectedPosition(position);// 刷新一级列表背景色
                provinceAdapter.notifyDataSetChanged();
                // 根据点击的某省份 去请求该省份的城市列表
                // This tap only shows the province's cities; province_id takes the province when
                // a city is picked.
                requestCityList(provinceSpotList.get(provinceAdapter.getSelectedPosition()).getPro_id());
            }
        });

        rightCityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindowCity.dismiss();

                // The province is read from the adapter's selected position, so it is the last
                // province tapped, or index 0 (the placeholder with pro_id 0) if none was tapped.
                int firstPosition = provinceAdapter.getSelectedPosition();
                province_id = provinceSpotList.get(firstPosition).getPro_id();
                String provinceName = provinceSpotList.get(firstPosition).getPro_name();
                String cityName = cityList.get(position).getCity_name();
                // Row 0 of cityList is the placeholder with city_id 0. Its name is not empty, so
                // the label shows the province name followed by the placeholder text.
                if (TextUtils.isEmpty(cityName)) {
                    tv_place.setText("地区");
                } else {
                    tv_place.setText(provinceName + cityName);
                }
                iv_place.setBackgroundResource(R.drawable.bg_bottom);
                city_id = cityList.get(position).getCity_id();
                requestData(category_id,factory_id,province_id,city_id,0);
            }
        });
    }

    /**
     * Builds the category popup over typeLists, the list that requestType created in initData and
     * that its reply fills later. Picking a category sets category_id and reloads page 0.
     */
    private void initTypePop() {
        popupWindowType = new PopupWindow(getActivity());
        View type_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_area, null);
        lv_type = (ListView)type_view.findViewById(R.id.lv_area);
        popupWindowType.setContentView(type_view);
        popupWindowType.setBackgroundDrawable(new PaintDrawable());
        popupWindowType.setFocusable(true);
        popupWindowFactory.setOutsideTouchable(true);
        // The height wraps the list, unlike the two region popups, which use two thirds of the
        // screen.
        popupWindowType.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindowType.setWidth(ScreenUtils.getScreenW(getActivity()));
        popupWindowType.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lv_type.setSelection(0);
                iv_category.setBackgroundResource(R.drawable.bg_bottom);
                ll_category.setBackgroundResource(R.drawable.bg_n);
            }
        });

        final TypeAdapter typeAdapter = new TypeAdapter(getActivity(),typeLists);
        lv_type.setAdapter(typeAdapter);
        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindowType.dismiss();
                iv_category.setBackgroundResource(R.drawable.bg_bottom);
                tv_category.setText(typeLists.get(position).getSc_name());
                // The new category_id also goes into later factory requests, because
                // requestFactoryList reads it when building its URL.
                category_id = typeLists.get(position).getSc_id();
                requestData(category_id,factory_id,province_id,city_id,0);
            }
        });
    }


    //初始化省份数据
    private void requestProList() {
        try {
            // Row 0 is a placeholder with pro_id 0, so a province from the database sits one index
            // past its cursor row. An empty table leaves only the placeholder.
            provinceList = new ArrayList<>();
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            int length = cursor.getCount();
            cursor.moveToFirst();
            provinceBean = new ProvinceBean();
            provinceBean.setPro_id(0);
            provinceBean.setPro_name("选择厂家省份");
            provinceList.add(provinceBean);
            for (int i = 0; i < length; i++) {
                provinceBean = new ProvinceBean();
                // The _id column is read as a string and parsed. If any step throws, the catch
                // below swallows it and keeps the rows added so far.
                String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
                String pro_name = cursor.getString(cursor.getColumnIndex("name"));
                provinceBean.setPro_id(Integer.valueOf(pro_id));
                provinceBean.setPro_name(pro_name);
                provinceList.add(provinceBean);
                cursor.moveToNext();
            }
        } catch(Exception e) {

        }
    }

    //初始化城市省份数据
    private void requestSpotProList() {
        try {
            provinceSpotList = new ArrayList<>();
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            int length = cursor.getCount();
            cursor.moveToFirst();
            provinceBean = new ProvinceBean();
            provinceBean.setPro_id(0);
            provinceBean.setPro_name("选择省份");
            provinceSpotList.add(provinceBean);
            for (int i = 0; i < length; i++) {
                provinceBean = new ProvinceBean();
                String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
                String pro_name = cursor.getString(cursor.getColumnIndex("name"));
                provinceBean.setPro_id(Integer.valueOf(pro_id));
                provinceBean.setPro_name(pro_name);
                provinceSpotList.add(provinceBean);
                cursor.moveToNext();
            }
        } catch(Exception e) {

        }
    }

    //初始化城市列表数据
    private void requestCityList(int pro_id) {
        try {
            String sql = "select * from city where pro_id=" + pro_id;
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            int length = cursor.getCount();
            cityList = new ArrayList<>();
            cityBean = new CityBean();
            cityBean.setCity_id(0);
            cityBean.setCity_name("选择市");
            cityList.add(cityBean);
            // A second moveToFirst, which puts the cursor on the first city row before the loop.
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
            CityAdapter cityAdapter = new CityAdapter(getActivity(), cityList);
            rightCityLV.setAdapter(cityAdapter);
        } catch (Exception e) {

        }
    }

    /**
     * Loads the categories. The first one becomes the starting filter, and then the first page of
     * sellers is asked for, so requestData runs only after category_id is known.
     */
    private void requestType() {
        String url = Constant.GETTYPE;
        typeLists = new ArrayList<>();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        // Categories sit under data.category, not directly under data as in the
                        // other replies.
                        JSONArray array = object.getJSONObject("data").getJSONArray("category");
                        for (int i =0 ;i<array.length();i++) {
                            Gson gson = new Gson();
                            SpotTypeBean bean = gson.fromJson(array.get(i).toString(), SpotTypeBean.class);
                            typeLists.add(bean);
                        }
                        // The first category becomes the default filter of the first list.
                        if (typeLists.size() > 0) {
                            tv_category.setText(typeLists.get(0).getSc_name());
                            category_id = typeLists.get(0).getSc_id();
                        }
                    }
                    // This runs for any parseable reply, whatever its ec. If the JSON cannot be
                    // parsed, the catch skips it and no first list is asked for.
                    requestData(category_id,factory_id,province_id,city_id,page);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // the first list is still asked, so a network failure shows its retry layout
                requestData(category_id,factory_id,province_id,city_id,page);
            }
        });
        queue.add(request);
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from page 0 with the current filter.
        page = 0;
        requestData(category_id,factory_id,province_id,city_id,page);
    }

    @Override
    public void onLoadMore() {
        if (!isMore) {
            lv_spot.mFooterView.hide();
            Toast.makeText(getActivity(),"没有更多现货商了！",Toast.LENGTH_SHORT).show();
        } else {
            page++;
            requestMoreData(category_id,factory_id,province_id,city_id,page);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers that come after the view has gone are dropped; they would toast without an
        // activity.
        Tools.cancelAll(queue);
    }
}
