/*
 * Shows a paged list of spot items from the server, filtered by category, factory, province and
 * city, with a popup picker for each filter. onCreate opens the local database and builds both
 * province lists from it, then requests the categories. The category reply, or its failure,
 * triggers the first list request. Each pick in a popup, and each pull-to-refresh, resets page to
 * 0 and replaces the list, while load-more appends the next page. The filter ids, page, isMore,
 * itemList and spotAdapter are shared by all these paths, and the init calls in onCreate must keep
 * their order because the popups bind adapters to lists that initData creates.
 */
package com.quareto.oillv.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

/**
 * Handles clicks on the back button and the three filter headers, and takes XListView's
 * pull-to-refresh and load-more callbacks through onRefresh and onLoadMore.
 */
public class SpotActivity extends Activity implements View.OnClickListener,
        XListView.IXListViewListener {
    /**
     * Each filter header has a layout, an arrow image and a label: opening its popup switches the
     * arrow and layout backgrounds, and that popup's dismiss listener switches them back. ll_hint
     * is the bar that the list's touch listener shows or hides.
     */
    private LinearLayout ll_back, ll_category, ll_factory, ll_place, ll_hint;
    private ImageView iv_category, iv_factory, iv_place;
    private TextView tv_category, tv_factory, tv_place;
    private XListView lv_spot;
    /**
     * Created empty in requestType before its request is sent, so the TypeAdapter built later in
     * initTypePop holds this same instance, which the reply fills in place.
     */
    private ArrayList<SpotTypeBean> typeLists;
    private ListView lv_type;
    /**
     * Replaced by requestData on each 200 reply and appended to by requestMoreData; spotAdapter is
     * always built over the current instance.
     */
    private List<SpotItemBean> itemList;
    private SpotAdapter spotAdapter;
    /**
     * One Volley queue for every request on this screen; Volley delivers replies on the main
     * thread, so the listeners can touch views directly.
     */
    private RequestQueue queue;
    // 厂家数据
    private ListView leftLV, rightLV;
    private PopupWindow popupWindow, popupWindowCity, popupWindowType;
    private List<FirstClassItem> firstList;
    /**
     * Factories of the province last chosen in the factory popup; a click position in rightLV is
     * used as an index into this list.
     */
    private List<SecondClassItem> secondList;
    // 地区数据
    private List<ProvinceBean> provinceList;
    /**
     * Scratch object reused while the province lists are built.
     */
    private ProvinceBean provinceBean;
    private List<ProvinceBean> provinceSpotList;
    // 地级市
    private List<CityBean> cityList;
    private CityBean cityBean;
    /**
     * The page number and the filter ids below belong to this screen, like the labels that show
     * them. A filter id of 0 sends the unfiltered query.
     */
    private int page = 0;
    /**
     * Set by the page-size check in requestData and requestMoreData; onLoadMore only asks for the
     * next page while it is true.
     */
    private boolean isMore = true;
    private ListView leftCityLV, rightCityLV;
    /**
     * dbm is opened in onCreate, and db is its database, read by the province and city queries.
     */
    private DBManager dbm;
    private SQLiteDatabase db;
    /**
     * The filters sent with every list request; each popup writes one of them and the others keep
     * their earlier values.
     */
    private int category_id = 0, factory_id = 0, province_id = 0,
            city_id = 0;
    private int first;

    /**
     * Running state of the list's touch listener: the last y position and the vertical distance
     * dragged since the finger went down.
     */
    private float yLast;
    private float yDistance;
    private float starty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws. The database
        // must be open before initData reads it, and initData must run before the popup setup,
        // which binds adapters to provinceList, provinceSpotList and typeLists.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_spot);
        dbm = new DBManager(this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        queue = Volley.newRequestQueue(this);
        initViews();
        initData();
        initPopup();
        initCityPop();
        initTypePop();
    }

    @SuppressLint("InlinedApi")
    private void initViews() {
        // Translucent status and navigation bars exist from KitKat on, so older devices skip the
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_category = (LinearLayout) findViewById(R.id.ll_category);
        iv_category = (ImageView) findViewById(R.id.iv_category);
        tv_category = (TextView) findViewById(R.id.tv_category);
        ll_factory = (LinearLayout) findViewById(R.id.ll_factory);
        iv_factory = (ImageView) findViewById(R.id.iv_factory);
        tv_factory = (TextView) findViewById(R.id.tv_factory);
        ll_place = (LinearLayout) findViewById(R.id.ll_place);
        iv_place = (ImageView) findViewById(R.id.iv_place);
        tv_place = (TextView) findViewById(R.id.tv_place);
        lv_spot = (XListView) findViewById(R.id.lv_spot);
        lv_spot.setPullRefreshEnable(true);
        // Load-more stays off until requestData sees a full page of at least 10 items.
        lv_spot.setPullLoadEnable(false);
        lv_spot.setXListViewListener(this);
        ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
        ll_back.setOnClickListener(this);
        ll_category.setOnClickListener(this);
        ll_factory.setOnClickListener(this);
        ll_place.setOnClickListener(this);
        // 上下滑动超过阈值时显示或隐藏提示栏
        lv_spot.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // yDistance sums the finger's movement since ACTION_DOWN, positive when dragging
                // down. For example, moves of 120 and then 100 pixels down give 220, which is past
                // 200, so the hint bar shows; a total of -250 hides it. Returning false leaves the
                // event to XListView, so scrolling and pulling still work.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        yDistance = 0;
                        yLast = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float curY = event.getY();
                        yDistance += curY - yLast;
                        yLast = curY;
                        if (yDistance>200){
                            ll_hint.setVisibility(View.VISIBLE);
                        }else if (yDistance<-200){
                            ll_hint.setVisibility(View.GONE);
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void initData() {
        // The two province lists are read from the database right away; the categories arrive
        // later, and their reply starts the first list request.
        requestProList();
        requestSpotProList();
        requestType();

    }

    @SuppressWarnings("deprecation")
    private void requestData(int sc_id, int sm_id, int p_id, int ct_id, int page) {
        String url = Constant.SPOTLIST + "&sc_id=" + sc_id + "&sm_id=" + sm_id
                + "&province=" + p_id + "&city=" + ct_id + "&page=" + page;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("ec");
                            if (code == 200) {
                                // The list is replaced on every 200 reply, so a refresh or a filter
                                // change drops earlier pages. requestMoreData appends to this same
                                // list and relies on spotAdapter built below, so it must only run
                                // after this method has had a successful response.
                                itemList = new ArrayList<SpotItemBean>();
                                // 能过获取数据然后更新数据
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    Gson gson = new Gson();
                                    SpotItemBean itemBean = gson.fromJson(
                                            array.get(i).toString(),
                                            SpotItemBean.class);
                                    itemList.add(itemBean);
                                }
                                // 10 is the page size the check uses. A reply of 7 items ends
                                // paging and hides the footer; a reply of exactly 10 turns
                                // load-more on, and if no more exist the next page comes back
                                // short and ends paging there.
                                if (array.length() < 10) {
                                    isMore = false;
                                    lv_spot.mFooterView.hide();
                                    lv_spot.setPullLoadEnable(false);
                                } else if (array.length() >= 10) {
                                    isMore = true;
                                    lv_spot.setPullLoadEnable(true);
                                }
                                // A new adapter is set instead of being notified, so the list view
                                // starts again from its first row.
                                spotAdapter = new SpotAdapter(SpotActivity.this,
                                        itemList);
                                lv_spot.setAdapter(spotAdapter);
                            }
                            // Refresh time and stopRefresh run for any parsed response, whatever
                            // its ec code, and for a network error. A JSONException skips them.
                            lv_spot.setRefreshTime(Tools.getCurrentTime());
                            lv_spot.stopRefresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SpotActivity.this,R.string.network_is_wrong,Toast.LENGTH_SHORT).show();
                        lv_spot.setRefreshTime(Tools.getCurrentTime());
                        lv_spot.stopRefresh();
                    }
                });
        queue.add(request);
    }

    @SuppressWarnings("deprecation")
    private void requestMoreData(int sc_id, int sm_id, int p_id, int ct_id,
                                 int pageNumber) {
        String url = Constant.SPOTLIST + "&sc_id=" + sc_id + "&sm_id=" + sm_id
                + "&province=" + p_id + "&city=" + ct_id + "&page=" + pageNumber;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("ec");
                            if (code == 200) {
                                // 能过获取数据然后更新数据
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    Gson gson = new Gson();
                                    SpotItemBean itemBean = gson.fromJson(
                                            array.get(i).toString(),
                                            SpotItemBean.class);
                                    itemList.add(itemBean);
                                }
                                // A short page marks the end, so the next onLoadMore shows the
                                // no-more notice instead of sending a request. When the total is a
                                // multiple of 10, the end is found by a following page with 0
                                // items.
                                if (array.length() < 10) {
                                    isMore = false;
                                    lv_spot.stopLoadMore();
                                }
                                spotAdapter.notifyDataSetChanged();
                            } else {
                                // The page was not loaded, so the next load-more asks for it again.
                                page--;
                            }
                            // Both loading indicators are stopped for any parsed reply, whether it
                            // was 200 or not.
                            lv_spot.stopLoadMore();
                            lv_spot.stopRefresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SpotActivity.this,R.string.network_is_wrong,Toast.LENGTH_SHORT).show();
                        // Same rollback as a non-200 reply. For example, with page 2 loaded,
                        // onLoadMore raises it to 3; a failure puts it back to 2, so the next
                        // attempt asks for 3 again.
                        page--;
                        lv_spot.stopLoadMore();
                    }
                });
        queue.add(request);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onClick(View v) {
        // Each header toggles its own popup: a tap while it shows dismisses it, otherwise it opens
        // and the header takes its open look, which the dismiss listener undoes.
        switch (v.getId()) {
            case R.id.ll_back:
                // Leaves with the slide transition that onKeyDown also uses for the back key.
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.ll_category:
                if (popupWindowType.isShowing()) {
                    popupWindowType.dismiss();
                } else {
                    popupWindowType.showAsDropDown(ll_category);
                    popupWindow.setAnimationStyle(-1);
                    iv_category.setBackgroundResource(R.drawable.bg_top);
                    ll_category.setBackgroundResource(R.drawable.bg_b);
                }
                break;
            case R.id.ll_factory:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(ll_factory);
                    popupWindow.setAnimationStyle(-1);
                    iv_factory.setBackgroundResource(R.drawable.bg_top);
                    ll_factory.setBackgroundResource(R.drawable.bg_b);
                }
                break;
            case R.id.ll_place:
                if (popupWindowCity.isShowing()) {
                    popupWindowCity.dismiss();
                } else {
                    // Anchored under the header, so the popup drops down from the tapped header.
                    popupWindowCity.showAsDropDown(ll_place);
                    popupWindowCity.setAnimationStyle(-1);
                    iv_place.setBackgroundResource(R.drawable.bg_top);
                    ll_place.setBackgroundResource(R.drawable.bg_b);
                }
                break;
        }
    }

    /**
     * Builds the factory popup: provinces on the left and the factories of the chosen province on
     * the right. Only the factory picked on the right changes the list query; the province picked
     * here only narrows the factory list and never sets province_id.
     */
    private void initPopup() {
        popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.popup_layout,
                null);
        // 找到listview
        leftLV = (ListView) view.findViewById(R.id.pop_listview_left);
        rightLV = (ListView) view.findViewById(R.id.pop_listview_right);
        // 设置view为popupWindow的内容
        popupWindow.setContentView(view);
        // A background plus focusable lets a touch outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setFocusable(true);
        // Two thirds of the screen height, so for a 1920-pixel screen the popup is 1280 pixels
        // tall and full width.
        popupWindow.setHeight(ScreenUtils.getScreenH(this) * 2 / 3);
        popupWindow.setWidth(ScreenUtils.getScreenW(this));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Puts the activity window back to full opacity whenever this popup closes.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                // Scrolls both lists back to the top, so the next opening starts from the first
                // rows.
                leftLV.setSelection(0);
                rightLV.setSelection(0);
                iv_factory.setBackgroundResource(R.drawable.bg_bottom);
                ll_factory.setBackgroundResource(R.drawable.bg_n);
            }
        });
        ProvinceAdapter provinceAdapter = new ProvinceAdapter(
                getApplicationContext(), provinceList);
        leftLV.setAdapter(provinceAdapter);
        // Fills the right list with the factories of province id 1 before any province is tapped.
        requestFactoryList(1);
        leftLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Marks the tapped row in the adapter, then loads the factories of its province
                // id; the placeholder row sends province 0.
                ProvinceAdapter adapter = (ProvinceAdapter) parent.getAdapter();
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                requestFactoryList(provinceList.get(
                        adapter.getSelectedPosition()).getPro_id());
            }
        });
        rightLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popupWindow.dismiss();
                // Label and id come from the same entry of secondList, so the label always names
                // the factory being filtered on.
                tv_factory.setText(secondList.get(position).getSm_name());
                iv_factory.setBackgroundResource(R.drawable.bg_bottom);
                // The list is re-queried from page 0, as onRefresh does; onLoadMore increments it.
                factory_id = secondList.get(position).getSm_id();
                page = 0;
                requestData(category_id, factory_id, province_id, city_id, page);
            }
        });

    }

    // 获取绑定厂家数据
    private void requestFactoryList(int provinceId) {
        // secondList is replaced, together with the right list's adapter, only when a 200
        // response arrives, and errors are ignored.
        // Uses category_id at the time of the call, so factories are listed for the category
        // chosen before the popup opened.
        String url = Constant.GETFACTORYLIST + "&sc_id=" + category_id
                + "&province=" + provinceId;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("ec");
                            if (code == 200) {
                                secondList = new ArrayList<SecondClassItem>();
                                JSONArray array = object.getJSONArray("data");
                                // One Gson instance parses every element of the array.
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++) {
                                    SecondClassItem bean = gson.fromJson(
                                            array.get(i).toString(),
                                            SecondClassItem.class);
                                    secondList.add(bean);
                                }
                                // Only a new adapter makes the right list show the new secondList,
                                // so click positions and rows stay matched.
                                SecondClassAdapter adapter = new SecondClassAdapter(
                                        SpotActivity.this, secondList);
                                rightLV.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        queue.add(request);
    }

    // 显示地区数据
    private void initCityPop() {
        // Builds the place popup from the same two-list layout as the factory popup, but the
        // cities on the right come from the local database, so they show at once without a network
        // request.
        popupWindowCity = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.popup_layout,
                null);
        // 找到listview
        leftCityLV = (ListView) view.findViewById(R.id.pop_listview_left);
        rightCityLV = (ListView) view.findViewById(R.id.pop_listview_right);
        // 设置view为popupWindow的内容
        popupWindowCity.setContentView(view);
        popupWindowCity.setBackgroundDrawable(new PaintDrawable());
        popupWindowCity.setFocusable(true);
        popupWindowCity.setHeight(ScreenUtils.getScreenH(this) * 2 / 3);
        popupWindowCity.setWidth(ScreenUtils.getScreenW(this));
        // Unlike the factory popup, this dismiss listener leaves the window alpha alone.
        popupWindowCity.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                leftCityLV.setSelection(0);
                rightCityLV.setSelection(0);
                iv_place.setBackgroundResource(R.drawable.bg_bottom);
                ll_place.setBackgroundResource(R.drawable.bg_n);
            }
        });
        // Final so the city click listener can read which province row is marked.
        final ProvinceAdapter provinceAdapter = new ProvinceAdapter(getApplicationContext(),
                provinceSpotList);
        leftCityLV.setAdapter(provinceAdapter);
        // Shows the cities of province id 1 before any province is tapped.
        requestCityList(1);
        // 给listview加点击事件
        leftCityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ProvinceAdapter adapter = (ProvinceAdapter) parent.getAdapter();
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                // province_id is set on the province tap, but the list is not requested again
                // until a city is picked; until then the new province is still sent with any later
                // query, such as a refresh or a category pick.
                province_id = provinceSpotList.get(
                        provinceAdapter.getSelectedPosition()).getPro_id();
                requestCityList(province_id);
            }
        });
        rightCityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popupWindowCity.dismiss();
                // The label uses the province row marked in the adapter together with the tapped
                // city.
                int firstPosition = provinceAdapter.getSelectedPosition();
                int selectedId = provinceSpotList.get(firstPosition).getPro_id();
                String provinceName = provinceSpotList.get(firstPosition).getPro_name();
                String cityName = cityList.get(position).getCity_name();
                // Only a city with an empty name gets the fixed default label. The placeholder row
                // has a non-empty name, so choosing it shows the province name followed by that
                // placeholder text and sets city_id to 0, filtering by province alone.
                if (TextUtils.isEmpty(cityName)) {
                    tv_place.setText("现货商地区");
                } else {
                    tv_place.setText(provinceName + cityName);
                }
                iv_place.setBackgroundResource(R.drawable.bg_bottom);
                city_id = cityList.get(position).getCity_id();
                page = 0;
                requestData(category_id, factory_id, province_id, city_id, page);
            }
        });
    }

    /**
     * Builds the category popup, a single list bound to typeLists, whose entries may still be
     * arriving from requestType.
     */
    private void initTypePop() {
        popupWindowType = new PopupWindow(this);
        View type_view = LayoutInflater.from(this).inflate(R.layout.popup_area,
                null);
        lv_type = (ListView) type_view.findViewById(R.id.lv_area);
        popupWindowType.setContentView(type_view);
        popupWindowType.setBackgroundDrawable(new PaintDrawable());
        popupWindowType.setFocusable(true);
        popupWindowType.setHeight(ScreenUtils.getScreenH(this) * 2 / 3);
        popupWindowType.setWidth(ScreenUtils.getScreenW(this));
        popupWindowType.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Scrolls the list back to the top for the next opening.
                lv_type.setSelection(0);
                iv_category.setBackgroundResource(R.drawable.bg_bottom);
                ll_category.setBackgroundResource(R.drawable.bg_n);
            }
        });
        TypeAdapter typeAdapter = new TypeAdapter(this, typeLists);
        lv_type.setAdapter(typeAdapter);
        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popupWindowType.dismiss();
                iv_category.setBackgroundResource(R.drawable.bg_bottom);
                // Only the category changes; the factory and place filters keep their values for
                // the new query.
                tv_category.setText(typeLists.get(position).getSc_name());
                category_id = typeLists.get(position).getSc_id();
                page = 0;
                requestData(category_id, factory_id, province_id, city_id, page);
            }
        });
    }

    /**
     * Reads every row of the province table into provinceList, after the id-0 placeholder. The _id
     * column is read as text and parsed to an int. Any exception ends the loop and is ignored,
     * leaving the entries added up to that point.
     */
    private void requestProList() {
        try {
            provinceList = new ArrayList<ProvinceBean>();
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            int length = cursor.getCount();
            // The loop runs getCount times, one row per pass, so an empty table leaves only the
            // placeholder.
            cursor.moveToFirst();
            provinceBean = new ProvinceBean();
            provinceBean.setPro_id(0);
            provinceBean.setPro_name("选择钢厂省份");
            provinceList.add(provinceBean);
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
     * Same query as requestProList, but it fills a separate list with its own placeholder, so each
     * popup keeps its own row selection.
     */
    private void requestSpotProList() {
        try {
            provinceSpotList = new ArrayList<ProvinceBean>();
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            int length = cursor.getCount();
            cursor.moveToFirst();
            provinceBean = new ProvinceBean();
            provinceBean.setPro_id(0);
            provinceBean.setPro_name("选择现货商省份");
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
        } catch (Exception e) {

        }
    }

    // 获取地级市数据
    private void requestCityList(int pro_id) {
        try {
            String sql = "select * from city where pro_id=" + pro_id;
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            int length = cursor.getCount();
            cityList = new ArrayList<CityBean>();
            cityBean = new CityBean();
            cityBean.setCity_id(0);
            cityBean.setCity_name("选择现货商市");
            cityList.add(cityBean);
            cursor.moveToFirst();
            for (int i = 0; i < length; i++) {
                cityBean = new CityBean();
                String city_id = cursor.getString(cursor.getColumnIndex("_id"));
                String city_name = cursor.getString(cursor
                        .getColumnIndex("name"));
                cityBean.setCity_id(Integer.valueOf(city_id));
                cityBean.setCity_name(city_name);
                cityList.add(cityBean);
                cursor.moveToNext();
            }
            // A new adapter over the new cityList keeps click positions in step with the rows
            // shown.
            CityAdapter cityAdapter = new CityAdapter(this, cityList);
            rightCityLV.setAdapter(cityAdapter);
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the categories. Whatever the outcome, it starts the first list request, so that
     * request carries the default category when the reply has one.
     */
    private void requestType() {
        String url = Constant.GETTYPE;
        typeLists = new ArrayList<SpotTypeBean>();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("ec");
                            if (code == 200) {
                                // The categories sit under data.category, one level deeper than in
                                // the list replies.
                                JSONArray array = object.getJSONObject("data")
                                        .getJSONArray("category");
                                for (int i = 0; i < array.length(); i++) {
                                    Gson gson = new Gson();
                                    SpotTypeBean bean = gson.fromJson(array
                                                    .get(i).toString(),
                                            SpotTypeBean.class);
                                    typeLists.add(bean);
                                }
                                // The first category becomes the default filter of the first list.
                                tv_category.setText(typeLists.get(0).getSc_name());
                                category_id = typeLists.get(0).getSc_id();
                            }
                            // Runs for any reply that parses. A reply that is not 200 leaves
                            // category_id at 0, which asks for the list with no category filter.
                            requestData(category_id, factory_id, province_id, city_id, page);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // the first list is still asked, so a network failure shows its notice
                        requestData(category_id, factory_id, province_id, city_id, page);
                    }
                });
        queue.add(request);
    }

    @Override
    public void onRefresh() {

        page = 0;
        requestData(category_id, factory_id, province_id, city_id, page);

    }

    @Override
    public void onLoadMore() {
        if (!isMore) {
            lv_spot.mFooterView.hide();
            Toast.makeText(this, "没有更多现货商了！", Toast.LENGTH_SHORT).show();
        } else {
            page++;
            requestMoreData(category_id, factory_id, province_id, city_id, page);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }


}
