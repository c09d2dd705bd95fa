/*
 * Shows a price list that the user narrows with seven popup filters: city, category, time, product
 * name, norm, material and factory. requestRequire loads the city, category and time choices.
 * requestNewCategory reloads categories for a picked city. updaterequire reloads the other four
 * filters for the current category and city. requestData fetches page 0 into a fresh list and
 * adapter, and requestMoreData appends later pages to that same list. The chosen ids, page, noMore
 * and priceBeanList are shared fields, so a city pick runs requestNewCategory, then requestData,
 * then updaterequire, which calls requestData again with the new sub-filter ids.
 */
package com.quareto.oillv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.quareto.oillv.adapter.PriceAdapter;
import com.quareto.oillv.adapter.PriceCaizhiPopAdapter;
import com.quareto.oillv.adapter.PriceCategPopAdapter;
import com.quareto.oillv.adapter.PriceDatePopAdapter;
import com.quareto.oillv.adapter.PriceFactoryPopAdapter;
import com.quareto.oillv.adapter.PriceProNamePopAdapter;
import com.quareto.oillv.adapter.PriceSpacePopAdapter;
import com.quareto.oillv.adapter.PricenormPopAdapter;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.NewRequireBean;
import com.quareto.oillv.beans.PriceItemBean;
import com.quareto.oillv.beans.PriceRequireBean;
import com.quareto.oillv.beans.caizhi;
import com.quareto.oillv.beans.factory;
import com.quareto.oillv.beans.norm;
import com.quareto.oillv.beans.produname;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.PopupButton;
import com.quareto.oillv.views.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself with lv_hangqing, so pulling down calls onRefresh and pulling up
 * calls onLoadMore.
 */
public class PriceFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Each button shows the current choice of one filter, and its popup is attached only after
     * that filter's choices have arrived through setPopupView.
     */
    private PopupButton pb_space;
    private PopupButton pb_category;
    private PopupButton pb_time;
    private PopupButton pb_name;
    private PopupButton pb_guige;
    private PopupButton pb_caizhi;
    private PopupButton pb_factory;


    private ListView lv_space;
    private RequestQueue queue;
    private PriceRequireBean priceRequireBean;
    /**
     * The filter lists start empty and are replaced by new list objects when a reply arrives, not
     * filled in place, so each replacement is followed by building a new adapter over the new
     * list.
     */
    private ArrayList<PriceRequireBean.space> spaceLists = new ArrayList<PriceRequireBean.space>();

    private ArrayList<PriceRequireBean.catego> categoryLists = new ArrayList<PriceRequireBean.catego>();
    private ArrayList<PriceRequireBean.date> dateLists = new ArrayList<PriceRequireBean.date>();
    private ArrayList<produname> produnameList = new ArrayList<produname>();
    private ArrayList<norm> normList = new ArrayList<norm>();
    private ArrayList<caizhi> caizhiList = new ArrayList<caizhi>();
    private ArrayList<factory> factoryList = new ArrayList<factory>();

    /**
     * These adapters are rebuilt whenever their list is replaced, because an old adapter would
     * still point at the old list.
     */
    private PriceSpacePopAdapter spaceAdapter;
    private PriceProNamePopAdapter proNameAdapter;
    private PriceCategPopAdapter cateAdapter;
    private PriceDatePopAdapter dateAdapter;
    private PricenormPopAdapter normAdapter;
    private PriceCaizhiPopAdapter caizhiAdapter;
    private PriceFactoryPopAdapter factoryAdapter;
    private ListView lv_caizhi;
    private ListView lv_date;
    private ListView lv_factory;
    private ListView lv_category;
    private ListView lv_productname;
    private ListView lv_norm;
    private PriceAdapter priceAdapter;
    /**
     * These ids are concatenated straight into the list URL, so an id that was never set is sent
     * as the text "null".
     */
    private String city_id;//城市id
    private ArrayList<PriceItemBean> priceBeanList;
    private String category_id;//分类id
    private String date_id;//时间id
    private String product_id;//产品id
    private String norm_id;//规格id
    private String caizhi_id;//材质id
    private String factory_id;//厂家id
    private XListView lv_hangqing;
    /**
     * Page 0 is the first page. onLoadMore increments it, and onRefresh and every filter pick
     * reset it to 0. The retry click also reads it to choose between requestData and
     * requestMoreData.
     */
    private int page = 0;
    private NewRequireBean newRequireBean;
    /**
     * This view is shown when a successful reply has no rows or a non-200 code.
     */
    private TextView no_content;
    /**
     * This layout is shown after a network error and doubles as the retry button.
     */
    private LinearLayout wangluo_layout;

    /**
     * Each popup view is inflated from the same layout and holds its own ListView, so every filter
     * gets its own list and click handler.
     */
    private View space_view, category_view, date_view, productname_view, norm_view, caizhi_view, factory_view;
    private LinearLayout ll_fore, find_top_bar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the returned view becomes the fragment's
        // root.
        View view = inflater.inflate(R.layout.fragment_price, null);
        // The queue belongs to this view's lifetime. onDestroyView cancels and stops it.
        queue = Volley.newRequestQueue(getActivity());
        // initViews must run before initData, because it restores the saved city and category ids
        // that the first list URL uses and looks up every view the reply callbacks touch.
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // answers still on their way are dropped with the view, and the queue's threads end
        Tools.cancelAll(queue);
        queue.stop();
    }

    private void initViews(View view) {
        pb_space = (PopupButton) view.findViewById(R.id.space);
        pb_category = (PopupButton) view.findViewById(R.id.category);
        pb_time = (PopupButton) view.findViewById(R.id.time);
        pb_name = (PopupButton) view.findViewById(R.id.name);
        pb_guige = (PopupButton) view.findViewById(R.id.guige);
        pb_caizhi = (PopupButton) view.findViewById(R.id.caizhi);
        pb_factory = (PopupButton) view.findViewById(R.id.factory);
        no_content = (TextView) view.findViewById(R.id.no_content);
        wangluo_layout = (LinearLayout) view.findViewById(R.id.wangluo_layout);
        wangluo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry layout replays whichever request failed. onLoadMore has already
                // advanced page before calling requestMoreData, so a nonzero page re-requests that
                // same page rather than skipping it. onRefresh and every filter pick reset page to
                // 0, which sends a retry through requestData instead. Filters that never came are
                // asked again as well.
                if (priceRequireBean == null) {
                    requestRequire();
                }
                if (page == 0) {
                    requestData();
                } else {
                    requestMoreData();
                }
            }
        });
        ll_fore = (LinearLayout) view.findViewById(R.id.ll_fore);
        find_top_bar = (LinearLayout) view.findViewById(R.id.find_top_bar);
        // The last saved city and category are restored from SPUtils, so the first list request
        // and the button labels match the previous choice. An empty saved value leaves the id null
        // and the button's default label.
        if (!TextUtils.isEmpty(new SPUtils(getActivity()).getCityId())) {
            city_id = new SPUtils(getActivity()).getCityId();
            pb_space.setText(new SPUtils(getActivity()).getCityName());
        }
        if (!TextUtils.isEmpty(new SPUtils(getActivity()).getCategoryId())) {
            category_id = new SPUtils(getActivity()).getCategoryId();
            pb_category.setText(new SPUtils(getActivity()).getCategoryName());
        }
        // Pull-to-refresh is on from the start, but load-more stays off until requestData receives
        // a full page of at least ten rows.
        lv_hangqing = (XListView) view.findViewById(R.id.lv_hangqing);
        lv_hangqing.setXListViewListener(this);
        lv_hangqing.setPullRefreshEnable(true);
        lv_hangqing.setPullLoadEnable(false);

        // The seven popup lists get no adapter here. The request callbacks attach adapters when
        // the filter data arrives.
        space_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_province, null);
        lv_space = (ListView) space_view.findViewById(R.id.lv_province);

        category_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_province, null);
        lv_category = (ListView) category_view.findViewById(R.id.lv_province);

        date_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_province, null);
        lv_date = (ListView) date_view.findViewById(R.id.lv_province);

        productname_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_province, null);
        lv_productname = (ListView) productname_view.findViewById(R.id.lv_province);

        norm_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_province, null);
        lv_norm = (ListView) norm_view.findViewById(R.id.lv_province);

        caizhi_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_province, null);
        lv_caizhi = (ListView) caizhi_view.findViewById(R.id.lv_province);

        factory_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_province, null);
        lv_factory = (ListView) factory_view.findViewById(R.id.lv_province);


        //城市选择
        lv_space.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a city starts a new result set, so paging restarts at 0.
                page = 0;
                pb_space.setText(spaceLists.get(position).getName());
                pb_space.hidePopup();
                // The city is saved for the next launch. The list is not requested here:
                // requestNewCategory reloads the categories first, then requests the list and the
                // sub-filters for the new city.
                city_id = spaceLists.get(position).getId();
                new SPUtils(getActivity()).saveCityId(city_id);
                new SPUtils(getActivity()).saveCityName(spaceLists.get(position).getName());
                requestNewCategory(city_id);

            }
        });
//lv_category
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A category pick is saved like the city, and updaterequire then reloads product,
                // norm, material and factory for it before requesting the list.
                page = 0;
                pb_category.setText(categoryLists.get(position).getName());
                category_id = categoryLists.get(position).getId();
                pb_category.hidePopup();
                new SPUtils(getActivity()).saveCategoryId(category_id);
                new SPUtils(getActivity()).saveCategoryName(categoryLists.get(position).getName());
                updaterequire();
            }
        });
        //date_id
        lv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The time choice is neither saved nor used to reload other filters; only the list
                // is requested again.
                page = 0;
                pb_time.setText(dateLists.get(position).getValue());
                pb_time.hidePopup();
                date_id = dateLists.get(position).getId();
                requestData();
            }
        });
        //product_id
        lv_productname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                page = 0;
                // The entry named "全部" restores the button's default label. Its id is still sent
                // as product_id like any other entry.
                if (produnameList.get(position).getName().equals("全部")) {
                    pb_name.setText("品名");
                } else {
                    pb_name.setText(produnameList.get(position).getName());
                }

                pb_name.hidePopup();
                product_id = produnameList.get(position).getId();
                requestData();
            }
        });
//norm_id
        lv_norm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                page = 0;
                // The norm, material and factory handlers follow the product handler: the "全部"
                // entry shows the default label, and the entry's id goes into the list URL.
                if (normList.get(position).getName().equals("全部")) {
                    pb_guige.setText("规格");
                } else {
                    pb_guige.setText(normList.get(position).getName());
                }
                pb_guige.hidePopup();
                norm_id = normList.get(position).getId();
                requestData();
            }
        });
        //caizhiList
        lv_caizhi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                page = 0;
                if (caizhiList.get(position).getName().equals("全部")) {
                    pb_caizhi.setText("材质");
                } else {
                    pb_caizhi.setText(caizhiList.get(position).getName());
                }
                pb_caizhi.hidePopup();
                caizhi_id = caizhiList.get(position).getId();
                requestData();
            }
        });
        //factory_id
        lv_factory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                page = 0;
                if (factoryList.get(position).getName().equals("全部")) {
                    pb_factory.setText("钢厂");
                } else {
                    pb_factory.setText(factoryList.get(position).getName());
                }
                pb_factory.hidePopup();
                factory_id = factoryList.get(position).getId();
                requestData();
            }
        });

    }

    /**
     * Both requests are queued at once. The list uses whatever ids initViews restored, while the
     * city, category and time choices load independently.
     */
    private void initData() {
        requestData();
        requestRequire();
    }

    /**
     * Loads page 0, or the current page after a reset, into a new list and a new adapter, which
     * replaces every row already shown.
     */
    private void requestData() {
        // All seven ids and page are joined with plain string concatenation and are not
        // URL-encoded.
        String url = Constant.PRICELIST + "&city=" + city_id + "&category=" + category_id + "&time=" + date_id + "&product=" + product_id + "&norms=" + norm_id
                + "&material=" + caizhi_id + "&company=" + factory_id + "&page=" + page;
        System.out.println("初始行情列表" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A city pick sends two list requests; each reply starts its own list so their rows
                // are not added together.
                priceBeanList = new ArrayList<PriceItemBean>();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only an ec of 200 in the reply body counts as success. Any other code shows
                    // an empty list with no_content.
                    if (jsonObject.getInt("ec") == 200) {
                        lv_hangqing.setVisibility(View.VISIBLE);
                        ll_fore.setVisibility(View.VISIBLE);
                        find_top_bar.setVisibility(View.VISIBLE);
                        wangluo_layout.setVisibility(View.GONE);
                        no_content.setVisibility(View.GONE);
                        JSONArray array = jsonObject.getJSONArray("data");
                        int length = array.length();
                        // Each row of the data array is turned into a PriceItemBean through its
                        // JSON text.
                        for (int i = 0; i < length; i++) {
                            JSONObject arrayBean = array.getJSONObject(i);
                            Gson gson = new Gson();
                            PriceItemBean priceItemBean = gson.fromJson(arrayBean.toString(), PriceItemBean.class);
                            priceBeanList.add(priceItemBean);
                        }
                        // Ten rows are treated as a full page. With 10 rows load-more is enabled,
                        // with 7 rows noMore is set and the footer hidden, and with 0 rows the
                        // list is hidden and no_content shown.
                        if (length >= 10) {
                            noMore = false;
                            lv_hangqing.setVisibility(View.VISIBLE);
                            no_content.setVisibility(View.GONE);
                            lv_hangqing.setPullLoadEnable(true);
                        } else if (length > 0 && length < 10) {
                            noMore = true;
                            lv_hangqing.setVisibility(View.VISIBLE);
                            no_content.setVisibility(View.GONE);
                            lv_hangqing.mFooterView.hide();
                            lv_hangqing.setPullLoadEnable(false);
                        } else if (length == 0) {
                            noMore = true;
                            lv_hangqing.setVisibility(View.GONE);
                            no_content.setVisibility(View.VISIBLE);
                        }
                        // A new adapter is set over the new list, so later appends by
                        // requestMoreData go into this list.
                        priceAdapter = new PriceAdapter(getActivity(), priceBeanList);
                        lv_hangqing.setAdapter(priceAdapter);
                        lv_hangqing.mFooterView.setVisibility(View.VISIBLE);

                    } else {
                        // On a non-200 code the list is cleared with an empty adapter, and the
                        // footer is hidden so load-more cannot be triggered.
                        lv_hangqing.setVisibility(View.VISIBLE);
                        ll_fore.setVisibility(View.VISIBLE);
                        find_top_bar.setVisibility(View.VISIBLE);
                        wangluo_layout.setVisibility(View.GONE);
                        no_content.setVisibility(View.GONE);
                        priceBeanList = new ArrayList<PriceItemBean>();
                        priceAdapter = new PriceAdapter(getActivity(), priceBeanList);
                        lv_hangqing.setAdapter(priceAdapter);
                        no_content.setVisibility(View.VISIBLE);
                        lv_hangqing.mFooterView.setVisibility(View.GONE);
                    }
                    // The refresh header is stopped on every reply path so that a pull-to-refresh
                    // never stays spinning.
                    lv_hangqing.setRefreshTime(Tools.getCurrentTime());
                    lv_hangqing.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ll_fore.setVisibility(View.VISIBLE);
                    find_top_bar.setVisibility(View.VISIBLE);
                    wangluo_layout.setVisibility(View.GONE);
                    no_content.setVisibility(View.GONE);
                    lv_hangqing.setRefreshTime(Tools.getCurrentTime());
                    lv_hangqing.stopRefresh();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the filter bars and the list are hidden and the retry layout
                // is shown. Clicking it re-sends the request.
                ll_fore.setVisibility(View.GONE);
                find_top_bar.setVisibility(View.GONE);
                wangluo_layout.setVisibility(View.VISIBLE);
                no_content.setVisibility(View.GONE);
                lv_hangqing.setVisibility(View.GONE);
                lv_hangqing.setRefreshTime(Tools.getCurrentTime());
                lv_hangqing.stopRefresh();
                Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }
    //更新规格材质厂家
    private void updaterequire() {
        // The category id is appended right after the constant and the city follows as a named
        // parameter, so the sub-filters depend on both choices.
        String url = Constant.UPDATEREQUEST + category_id + "&city=" + city_id;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On 200 all four sub-filter lists are replaced from the reply. Otherwise they
                    // keep their previous contents.
                    if (jsonObject.getInt("ec") == 200) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        newRequireBean = gson.fromJson(object.toString(), NewRequireBean.class);
                        System.out.println("列表" + priceRequireBean.toString());
                        produnameList = newRequireBean.getProduct();
                        normList = newRequireBean.getNorms();
                        caizhiList = newRequireBean.getMaterial();
                        factoryList = newRequireBean.getCompany();

                    }
                    // The first entry of each non-empty list becomes the selected id and the
                    // button falls back to its default label. After a non-200 reply this picks the
                    // first entry of the old lists again.
                    if (produnameList.size() > 0) {
                        pb_name.setText("品名");
                        product_id = produnameList.get(0).getId();
                    }
                    if (normList.size() > 0) {
                        pb_guige.setText("规格");
                        norm_id = normList.get(0).getId();
                    }
                    if (caizhiList.size() > 0) {
                        pb_caizhi.setText("材质");
                        caizhi_id = caizhiList.get(0).getId();
                    }
                    if (factoryList.size() > 0) {
                        pb_factory.setText("钢厂");
                        factory_id = factoryList.get(0).getId();
                    }
                    // The list is requested as soon as the four ids are set. The adapters are
                    // rebuilt afterwards, which is possible because this callback runs on the main
                    // thread before any reply can.
                    requestData();
                    // A new adapter is needed because the list fields now point at new objects
                    // from newRequireBean.
                    proNameAdapter = new PriceProNamePopAdapter(getActivity(), R.layout.popup_item, produnameList, R.drawable.normal, R.drawable.press);
                    lv_productname.setAdapter(proNameAdapter);
                    pb_name.setPopupView(productname_view);
                    normAdapter = new PricenormPopAdapter(getActivity(), R.layout.popup_item, normList, R.drawable.normal, R.drawable.press);
                    lv_norm.setAdapter(normAdapter);
                    pb_guige.setPopupView(norm_view);
                    caizhiAdapter = new PriceCaizhiPopAdapter(getActivity(), R.layout.popup_item, caizhiList, R.drawable.normal, R.drawable.press);
                    lv_caizhi.setAdapter(caizhiAdapter);
                    pb_caizhi.setPopupView(caizhi_view);
                    factoryAdapter = new PriceFactoryPopAdapter(getActivity(), R.layout.popup_item, factoryList, R.drawable.normal, R.drawable.press);
                    lv_factory.setAdapter(factoryAdapter);
                    pb_factory.setPopupView(factory_view);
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

    /**
     * Loads the city, category and time choices. A successful reply sets priceRequireBean, and the
     * retry click tests it for null to decide whether to ask again.
     */
    private void requestRequire() {
        String url = Constant.PRICEREQUESTLIST;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("ec") == 200) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        priceRequireBean = gson.fromJson(object.toString(), PriceRequireBean.class);
                        spaceLists = priceRequireBean.getCity();
                        categoryLists = priceRequireBean.getCategory();
                        dateLists = priceRequireBean.getTime();
                    }
                    // The three adapters are built even after a non-200 reply, over the previous
                    // lists, which are still empty on the first load.
                    spaceAdapter = new PriceSpacePopAdapter(getActivity(), R.layout.popup_item, spaceLists, R.drawable.normal, R.drawable.press);
                    lv_space.setAdapter(spaceAdapter);

                    pb_space.setPopupView(space_view);

                    cateAdapter = new PriceCategPopAdapter(getActivity(), R.layout.popup_item, categoryLists, R.drawable.normal, R.drawable.press);
                    lv_category.setAdapter(cateAdapter);
                    pb_category.setPopupView(category_view);

                    dateAdapter = new PriceDatePopAdapter(getActivity(), R.layout.popup_item, dateLists, R.drawable.normal, R.drawable.press);
                    lv_date.setAdapter(dateAdapter);
                    pb_time.setPopupView(date_view);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the retry layout is shown. priceRequireBean stays null, so
                // the retry click requests these choices again.
                ll_fore.setVisibility(View.GONE);
                find_top_bar.setVisibility(View.GONE);
                wangluo_layout.setVisibility(View.VISIBLE);
                no_content.setVisibility(View.GONE);
                lv_hangqing.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }

    //重新请求分类、规格
    private void requestNewCategory(String cityid) {
        // Only the city is sent, and the reply is a bare array of categories for that city.
        String url = Constant.UPDATECATEGORY + "&city=" + cityid;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The list is replaced when the reply comes, together with the popup's adapter. If
                // the reply is not 200 it stays empty, the category button and category_id keep
                // their old values, and requestData and updaterequire still run.
                categoryLists = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        // Each array element is parsed into a catego through its JSON text.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson gson = new Gson();
                            PriceRequireBean.catego category = gson.fromJson(jsonArray.get(i).toString(), PriceRequireBean.catego.class);
                            categoryLists.add(category);
                        }
                    }
                    // The first category of the new city is picked automatically and saved, so
                    // category_id always matches a category offered for that city when the reply
                    // has any.
                    if (categoryLists.size() > 0) {
                        pb_category.setText(categoryLists.get(0).getName());
                        category_id = categoryLists.get(0).getId();
                        new SPUtils(getActivity()).saveCategoryId(category_id);
                        new SPUtils(getActivity()).saveCategoryName(categoryLists.get(0).getName());
                    }
                    // The list is requested here with the new category but the old sub-filter ids.
                    // updaterequire requests it again once those ids are replaced.
                    requestData();
                    cateAdapter = new PriceCategPopAdapter(getActivity(), R.layout.popup_item, categoryLists, R.drawable.normal, R.drawable.press);
                    lv_category.setAdapter(cateAdapter);
                    pb_category.setPopupView(category_view);
                    // updaterequire runs after the category adapter is rebuilt and uses the
                    // category_id just set.
                    updaterequire();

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

    @Override
    public void onRefresh() {
        // A refresh always goes back to page 0 and rebuilds the list through requestData.
        page = 0;
        requestData();
    }

    /**
     * True means the last page has already arrived. onLoadMore then only hides
     * the footer and shows a toast instead of asking for page + 1.
     */
    private boolean noMore;

    @Override
    public void onLoadMore() {
        // noMore comes from the row count of the last page received, so no request is sent once a
        // short page has arrived.
        if (noMore) {
            lv_hangqing.mFooterView.hide();
            Toast.makeText(getActivity(), "没有更多行情信息", Toast.LENGTH_SHORT).show();
        } else {
            // page is advanced before the request, so the retry click, which sees a nonzero page,
            // asks for this same page again.
            page++;
            requestMoreData();
        }
    }

    /**
     * Uses the same URL as requestData with the advanced page, and adds the rows to the existing
     * list instead of replacing it.
     */
    private void requestMoreData() {
        String url = Constant.PRICELIST + "&city=" + city_id + "&category=" + category_id + "&time=" + date_id + "&product=" + product_id + "&norms=" + norm_id
                + "&material=" + caizhi_id + "&company=" + factory_id + "&page=" + page;
        System.out.println("加载更多" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A non-200 code adds nothing and changes no view, so the footer and noMore
                    // keep their values.
                    if (jsonObject.getInt("ec") == 200) {
                        wangluo_layout.setVisibility(View.GONE);
                        no_content.setVisibility(View.GONE);
                        lv_hangqing.setVisibility(View.VISIBLE);
                        ll_fore.setVisibility(View.VISIBLE);
                        find_top_bar.setVisibility(View.VISIBLE);
                        JSONArray array = jsonObject.getJSONArray("data");
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject arrayBean = array.getJSONObject(i);
                            Gson gson = new Gson();
                            PriceItemBean priceItemBean = gson.fromJson(arrayBean.toString(), PriceItemBean.class);
                            // Rows are appended to the list that requestData handed to
                            // priceAdapter, so this method depends on requestData having
                            // succeeded since the last reset. Page 0 is never fetched here.
                            priceBeanList.add(priceItemBean);
                        }
                        // This is the same ten-row rule as in requestData. A short page, such as 4
                        // rows on page 2, sets noMore, so page 3 is never requested.
                        if (length >= 10) {
                            noMore = false;
                            lv_hangqing.setPullLoadEnable(true);
                        } else {
                            noMore = true;
                            lv_hangqing.setPullLoadEnable(false);
                            lv_hangqing.mFooterView.hide();
                        }
                        // The adapter is notified instead of replaced, which keeps the rows from
                        // earlier pages on screen.
                        priceAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the list is hidden behind the retry layout. page is not
                // decreased, and unlike requestData no toast is shown and no refresh time is set.
                wangluo_layout.setVisibility(View.VISIBLE);
                no_content.setVisibility(View.GONE);
                lv_hangqing.setVisibility(View.GONE);
                ll_fore.setVisibility(View.GONE);
                find_top_bar.setVisibility(View.GONE);
            }
        });
        queue.add(request);
    }
}
