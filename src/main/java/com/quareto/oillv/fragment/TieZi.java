/*
 * Shows a pull-to-refresh, paged list of posts that it loads with Volley, and its "type" argument
 * picks which server query it uses. onCreateView builds the views, registers a broadcast receiver
 * and loads page 0. requestData replaces the list and its adapter, while onLoadMore pages forward
 * through requestMoreData, which appends to the same tieziList. In type 3, filter popups take
 * provinces and cities from a local SQLite database and categories from the server, and any pick
 * reloads from page 0. Tapping a row opens a detail screen; broadcasts received meanwhile set
 * flags that onActivityResult applies to the tapped row.
 */
package com.quareto.oillv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.quareto.oillv.activitys.FaTieActivity;
import com.quareto.oillv.activitys.TieZiDetailActivity;
import com.quareto.oillv.adapter.PopupAdapter;
import com.quareto.oillv.adapter.TieZiListAdapder;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.TieZiBean;
import com.quareto.oillv.db.DBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.PopupButton;
import com.quareto.oillv.views.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All callbacks run on the main thread and share the fields below: the paging state (page, noMore,
 * isLoading), the current list, and the tapped-row state (item, itemComment, isLike, isdelete)
 * that lives between a tap and onActivityResult.
 */
public class TieZi extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener {

    private ImageView back;
    private TextView title;
    private RequestQueue queue;
    private TextView tvAgainLoad;
    private ListView lv_pro;
    private ListView lv_city;
    private ListView lv_type;
    private View city_view;
    private View type_view;
    private View pro_view;
    private PopupButton pb_province;
    private PopupButton pb_city;
    private PopupButton pb_type;
    private LayoutInflater inflater;
    /**
     * The label lists and the id lists below are kept parallel, so the label at a popup position
     * pairs with the id at the same index.
     */
    private List<String> list_province = new ArrayList<String>();
    private List<String> list_city = new ArrayList<String>();
    private List<String> list_type = new ArrayList<String>();
    private List<Integer> pro_list = new ArrayList<Integer>();
    private List<Integer> city_list = new ArrayList<Integer>();
    private List<Integer> type_list = new ArrayList<Integer>();
    /**
     * These adapters stay null until their lists are filled, so the city adapter is checked for
     * null before it is cleared.
     */
    private PopupAdapter pro_adapter = null;
    private PopupAdapter city_adapter = null;
    private PopupAdapter type_adapter = null;
    /**
     * Set true on any filter pick and passed to requestMoreData.
     */
    private boolean isFind = false;
    /**
     * Filter ids sent in the type 3 query; 0 means no restriction, matching the entry at index 0
     * of each id list.
     */
    private int type_id;
    private int city_id;
    private int pro_id;
    /**
     * Selects the query: 0, 1 and 2 use the list endpoint with a type parameter, 3 the filtered
     * search, 4 the posts of personId, and 5 a single unpaged list of comment replies.
     */
    private int type;
    private TieZiBean tieZiBean;
    /**
     * Shared with the adapter: requestData swaps in a new list and a new adapter, and
     * requestMoreData appends to it.
     */
    private List<TieZiBean> tieziList;
    /**
     * Index in tieziList of the last tapped row; itemComment holds its comment count and goes up
     * with each comment broadcast.
     */
    private int item;
    private int itemComment;
    private ProgressBar circleProgress;
    private LinearLayout wangluoLayout;
    private XListView tiezi_list;
    private TieZiListAdapder adapter;
    private TextView tvNoTieZi;
    private String noTieZiText;
    /**
     * 0 for no change, 1 after a like broadcast, 2 after an unlike broadcast; onActivityResult
     * reads it and sets it back to 0.
     */
    private int isLike;
    private int likeNums;
    private boolean isdelete = false;
    /**
     * True from the start of requestData until a response is parsed; onItemClick ignores taps
     * while it is set.
     */
    private boolean isLoading = true;
    private SQLiteDatabase db;
    private DBManager dbm;
    /**
     * Zero-based page number sent with paged queries.
     */
    private int page;
    /**
     * Only read in onLoadMore; requestData and requestMoreData set it from the size of each page.
     */
    private boolean noMore;
    private int personId;
    private LinearLayout topLinearlayout;
    private LinearLayout ll_sub;
    private MyBroadCast myBroadCast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tie_zi, container, false);

        // One queue per fragment, cancelled and stopped in onDestroy.
        queue = Volley.newRequestQueue(getActivity());
        // The fragment must be created with an arguments bundle; if getArguments() returns null,
        // these calls throw.
        type = getArguments().getInt("type", 1);
        personId = getArguments().getInt("personId");
        initView(view);
        initBroadCast();
        // First load; initView must run before it, because the response handler uses the views
        // found there.
        requestData(0);
        return view;
    }

    private void initView(View view) {
        back = (ImageView) view.findViewById(R.id.top_back);
        title = (TextView) view.findViewById(R.id.top_title);
        back.setOnClickListener(this);
        circleProgress = (ProgressBar) view.findViewById(R.id.circle_progressbar);
        topLinearlayout = (LinearLayout) view.findViewById(R.id.find_top_bar);
        pb_province = (PopupButton) view.findViewById(R.id.province);
        pb_city = (PopupButton) view.findViewById(R.id.city);
        pb_type = (PopupButton) view.findViewById(R.id.company);
        inflater = LayoutInflater.from(getActivity());
        pro_view = inflater.inflate(R.layout.popup_province, null);
        lv_pro = (ListView) pro_view.findViewById(R.id.lv_province);
        wangluoLayout = (LinearLayout) view.findViewById(R.id.wangluo_layout);
        tvAgainLoad = (TextView) view.findViewById(R.id.again_load);
        tvNoTieZi = (TextView) view.findViewById(R.id.no_tiezi);
        ll_sub = (LinearLayout) view.findViewById(R.id.ll_sub);
        // Sets the empty-list text and the title for each type. Only type 3 shows the filter bar
        // and the new-post button.
        if (type == 1) {
            noTieZiText = "你的朋友圈还空空如也呢！";
        } else if (type == 0) {
            title.setText(R.string.my_tiezi_list);
            noTieZiText = "你还没有发表动态！";
        } else if (type == 3) {
            noTieZiText = "暂无动态！";
            topLinearlayout.setVisibility(View.VISIBLE);
            ll_sub.setVisibility(View.VISIBLE);
            // The database opened here is read by requestProList now and by requestCityList each
            // time a province is picked.
            dbm = new DBManager(getActivity());
            dbm.openDatabase();
            db = dbm.getDatabase();
            requestProList();
            requestCompanyList();
        } else if (type == 2) {
            noTieZiText = "暂无动态！";
            title.setText(R.string.samecity);
        } else if (type == 5) {
            noTieZiText = "暂无评论回复";
            title.setText("评论回复");
        }
        lv_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A province pick resets the city to unrestricted, rebuilds the city popup for
                // that province, reloads page 0 and closes the popup.
                pro_adapter.setPressPostion(position);
                pro_adapter.notifyDataSetChanged();
                pb_province.setText(list_province.get(position));
                pro_id = pro_list.get(position);
                isFind = true;
                city_id = 0;
                pb_city.setText(R.string.buxian);
                if (city_adapter != null) {
                    city_adapter.clear();
                    city_list.clear();
                }
                requestCityList(pro_id);
                requestData(0);
                pb_province.hidePopup();
            }
        });

        city_view = inflater.inflate(R.layout.popup_city, null);
        lv_city = (ListView) city_view.findViewById(R.id.lv_city);
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                city_adapter.setPressPostion(position);
                city_adapter.notifyDataSetChanged();
                pb_city.setText(list_city.get(position));
                // With no province chosen, the city id is forced to 0 whatever row was tapped.
                if (pro_id == 0) {
                    city_id = 0;
                } else {
                    city_id = city_list.get(position);
                }
                isFind = true;
                requestData(0);
                pb_city.hidePopup();
            }
        });

        type_view = inflater.inflate(R.layout.popup_area, null);
        lv_type = (ListView) type_view.findViewById(R.id.lv_area);
        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                type_adapter.setPressPostion(position);
                type_adapter.notifyDataSetChanged();
                pb_type.setText(list_type.get(position));
                // Example: picking position 2 sends the id stored at type_list index 2, which is
                // the second category key read from the server, since index 0 holds the
                // unrestricted 0.
                type_id = type_list.get(position);
                isFind = true;
                requestData(0);
                pb_type.hidePopup();
            }
        });
        // Load-more stays off until a first page returns at least 10 posts.
        tiezi_list = (XListView) view.findViewById(R.id.tiezi_list_layout);
        tiezi_list.setOnItemClickListener(this);
        tiezi_list.setPullRefreshEnable(true);
        tiezi_list.setPullLoadEnable(false);
        tiezi_list.setXListViewListener(this);
        tiezi_list.setFooterDividersEnabled(false);
        tvAgainLoad.setOnClickListener(this);

        // Opens the screen for writing a new post.
        ll_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FaTieActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the adapter class's static field i back to 1 on each resume; being static, it is
        // shared by every adapter instance.
        TieZiListAdapder.i = 1;
    }

    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("comment");
        intentFilter.addAction("like");
        intentFilter.addAction("dontlike");
        intentFilter.addAction("deletetiezi");
        myBroadCast = new MyBroadCast();
        // Registered on the application context so it keeps receiving while the detail activity
        // covers this fragment; onDestroy must unregister it on that same context.
        getActivity().getApplicationContext().registerReceiver(myBroadCast, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // answers still on their way are dropped with the screen, and the queue's threads end
        Tools.cancelAll(queue);
        queue.stop();
        try {
            // The receiver is dropped in a try block so that a receiver that is no longer
            // registered does not crash the teardown; any other IllegalArgumentException is
            // rethrown.
            getActivity().getApplicationContext().unregisterReceiver(myBroadCast);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry text on the network-error layout reloads from page 0.
            case R.id.again_load:
                requestData(0);
                break;
            case R.id.top_back:
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always starts again from the first page.
        page = 0;
        requestData(page);
    }

    @Override
    public void onLoadMore() {
        // noMore: true means the last page has been reached, and no further request is
        // sent. It is set when a page returns fewer than 10 posts, and always in type 5.
        if (noMore) {
            tiezi_list.mFooterView.hide();
            Toast.makeText(getActivity(), "没有更多帖子了！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // page is advanced before the request, so requestMoreData asks for the next page
            // number.
            page++;
        }
        requestMoreData(page, isFind);
    }

    private void requestData(int pages) {
        // Storing the page here lets onLoadMore count on from the value requested.
        page = pages;
        // tieziList is replaced at once, while the old adapter keeps showing the old list until
        // the response arrives; isLoading blocks taps so a row index is never looked up in the new
        // empty list.
        isLoading = true;
        tieziList = new ArrayList<TieZiBean>();
        String url = null;
        // The session from SPUtils goes into each URL. Example for type 3 with category 2 and no
        // region: "...&category=2&pro=0&city=0&flag=1&page=0". Type 5 has no page parameter. For a
        // type with no branch, url stays null.
        if (type == 4) {
            url = Constant.FINDTIEZI + new SPUtils(getActivity()).takePlumSession() + "&mid=" + personId + "&flag=1&page=" + pages;
        } else if (type == 0 || type == 1 || type == 2) {
            url = Constant.TEIZILIST + new SPUtils(getActivity()).takePlumSession() + "&type=" + type + "&page=" + pages;
        } else if (type == 3) {
            url = Constant.FINDTIEZI + new SPUtils(getActivity()).takePlumSession() + "&category=" + type_id + "&pro=" + pro_id
                    + "&city=" + city_id + "&flag=1" + "&page=" + pages;
        } else if (type == 5) {
            url = Constant.DONGTAI + new SPUtils(getActivity()).takePlumSession();
        }

        System.out.println("------------dataUrl:" + url);
        // Hides the error layout from any earlier failure before the new attempt.
        wangluoLayout.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    circleProgress.setVisibility(View.GONE);
                    // ec 200 marks success; each object in the data array is mapped to a TieZiBean
                    // through Gson.
                    if (jsonObject.getInt("ec") == 200) {
                        tvNoTieZi.setVisibility(View.GONE);
                        JSONArray array = jsonObject.getJSONArray("data");
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject arrayBean = array.getJSONObject(i);
                            tieZiBean = new TieZiBean();
                            Gson gson = new Gson();
                            tieZiBean = gson.fromJson(arrayBean.toString(), TieZiBean.class);
                            tieziList.add(tieZiBean);
                        }
                        // A full page is 10 posts. Example: 10 posts keep load-more on with noMore
                        // false; 7 posts set noMore and turn load-more off. Type 5 never pages.
                        if (type == 5) {
                            noMore = true;
                        } else if (length >= 10) {
                            noMore = false;
                            tiezi_list.setPullLoadEnable(true);
                        } else {
                            noMore = true;
                            tiezi_list.setPullLoadEnable(false);

                        }
                        // A new adapter is built around the new tieziList, which requestMoreData
                        // later appends to and refreshes through notifyDataSetChanged.
                        adapter = new TieZiListAdapder(getActivity(), tieziList, new SPUtils(getActivity()).takePlumSession(), type);  //传到适配器时，需要区分type
                        tiezi_list.setAdapter(adapter);
                        tiezi_list.mFooterView.setVisibility(View.VISIBLE);
                    } else {
                        // Any other ec is shown as an empty list: an empty adapter, the type's
                        // empty text, and the footer hidden.
                        tieziList = new ArrayList<TieZiBean>();
                        adapter = new TieZiListAdapder(getActivity(), tieziList, new SPUtils(getActivity()).takePlumSession(), type);  //传到适配器时，需要区分type
                        tiezi_list.setAdapter(adapter);
                        tvNoTieZi.setText(noTieZiText);
                        tvNoTieZi.setVisibility(View.VISIBLE);
                        tiezi_list.mFooterView.setVisibility(View.GONE);
                    }
                    // isLoading is cleared only after a parsed response. After a network error or
                    // a JSON parse failure it stays true, so row taps stay ignored until a later
                    // load succeeds.
                    isLoading = false;
                    tiezi_list.setRefreshTime(Tools.getCurrentTime());
                    tiezi_list.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the retry layout is shown; the list already on screen is
                // kept.
                if (circleProgress != null) {
                    circleProgress.setVisibility(View.GONE);
                }
                wangluoLayout.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();

            }
        });
        queue.add(request);
    }

    /**
     * Builds the same URLs as requestData for types 0 to 4. Type 5 needs no branch, because noMore
     * is always true there and onLoadMore returns before calling this.
     */
    private void requestMoreData(int pages, boolean isFind) {
        String url = null;
        if (type == 4) {
            url = Constant.FINDTIEZI + new SPUtils(getActivity()).takePlumSession() + "&mid=" + personId + "&flag=1&page=" + pages;
        } else if (type == 0 || type == 1 || type == 2) {
            url = Constant.TEIZILIST + new SPUtils(getActivity()).takePlumSession() + "&type=" + type + "&page=" + pages;
        } else if (type == 3) {
            url = Constant.FINDTIEZI + new SPUtils(getActivity()).takePlumSession() + "&category=" + type_id + "&pro=" + pro_id
                    + "&city=" + city_id + "&flag=1" + "&page=" + pages;
        }
        System.out.println("--------moreUrl:" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("ec") == 200) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject arrayBean = array.getJSONObject(i);
                            tieZiBean = new TieZiBean();
                            Gson gson = new Gson();
                            tieZiBean = gson.fromJson(arrayBean.toString(), TieZiBean.class);
                            // Appended to the list the current adapter holds, so
                            // notifyDataSetChanged below shows the new rows.
                            tieziList.add(tieZiBean);
                        }
                        // Only noMore is updated here; load-more stays on, and the next onLoadMore
                        // checks noMore instead.
                        if (length >= 10) {
                            noMore = false;
                        } else {
                            noMore = true;
                        }
                        adapter.notifyDataSetChanged();

                    } else {
                        // A non-200 answer on a later page is taken as the end of the list: the
                        // footer is hidden and a toast shown.
                        tiezi_list.stopLoadMore();
                        tiezi_list.mFooterView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "没有更多帖子了！", Toast.LENGTH_SHORT).show();

                    }
                    // Ends the footer's loading state after either branch.
                    tiezi_list.stopLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed page leaves the rows already loaded and shows the retry layout, which
                // reloads from page 0.
                wangluoLayout.setVisibility(View.VISIBLE);
                tiezi_list.stopLoadMore();
                Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();

            }
        });
        queue.add(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list header, so rows are shifted by one: a tap at position 3 opens
        // tieziList entry 2. Taps are ignored while isLoading is true.
        if (!isLoading && position != 0) {
            tieZiBean = tieziList.get(position - 1);
            // Parses the bean's comment string as the starting count; a non-numeric value throws
            // NumberFormatException.
            itemComment = Integer.valueOf(tieZiBean.getComment());
            // Clears the flags so that only broadcasts sent while this detail screen is open
            // change the row.
            isLike = 0;
            isdelete = false;
            item = position - 1;
            Intent intent = new Intent(getActivity(), TieZiDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("tizibean", tieZiBean);
            bundle.putInt("type", type);
            intent.putExtras(bundle);
            // onActivityResult does not check the request code 1122 or the result code.
            startActivityForResult(intent, 1122);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("--------------------islike:" + isLike);
        // Applies whatever the broadcasts recorded to the row at index item, with the comment
        // count first and the row marked read.
        TieZiBean bean = tieziList.get(item);
        bean.setComment(String.valueOf(itemComment));
        bean.setNo_read(0);       //帖子标记为已读
        // Example: a like count of "5" with isLike 1 becomes "6" with mylike 1. A like count below
        // 0 returns at once, which skips the delete and the refresh below.
        if (isLike == 1) {
            if (Integer.valueOf(bean.getLike()) < 0) return;
            int likes = Integer.valueOf(bean.getLike());
            likes += 1;
            bean.setLike("" + likes);
            isLike = 0;
            bean.setMylike(1);
            tieziList.set(item, bean);
        } else if (isLike == 2) {
            if (Integer.valueOf(bean.getLike()) < 0) return;
            int likes = Integer.valueOf(bean.getLike());
            likes -= 1;
            bean.setLike("" + likes);
            bean.setMylike(0);
            isLike = 0;
            tieziList.set(item, bean);
        }

        // Removal comes after the like update so item still points at the right row while it is
        // changed.
        if (isdelete) {
            tieziList.remove(item);
            isdelete = false;
        }
        // The adapter holds tieziList, so this redraws the changed or removed row.
        adapter.notifyDataSetChanged();
    }

    //遍历省集合
    private void requestProList() {
        // Fills the province popup from the local province table. Index 0 is the unrestricted
        // entry with id 0, so the cursor row n lands at position n + 1. Any exception is
        // swallowed, which leaves the popup without a view.
        try {
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            int length = cursor.getCount();
            cursor.moveToFirst();
            // The unrestricted entry goes in before the loop so that position 0 always means no
            // province.
            pro_list.add(0);
            list_province.add("不限");
            for (int i = 0; i < length; i++) {
                String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
                pro_list.add(Integer.valueOf(pro_id));
                String pro_name = cursor.getString(cursor.getColumnIndex("name"));
                list_province.add(pro_name);
                cursor.moveToNext();
            }
            pro_adapter = new PopupAdapter(getActivity(), R.layout.popup_item, list_province, R.drawable.normal, R.drawable.press);

            lv_pro.setAdapter(pro_adapter);
            pb_province.setPopupView(pro_view);

        } catch (Exception e) {

        }
    }

    /**
     * Called with the chosen province id, an int, and concatenated into the query. Adds an
     * unrestricted entry with id 0 and then the cities of that province, then builds a new adapter
     * and popup for them.
     */
    private void requestCityList(int pro_id) {
        try {
            String sql = "select * from city where pro_id=" + pro_id;
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            int length = cursor.getCount();
            city_list.add(0);
            list_city.add("不限");
            cursor.moveToFirst();
            for (int i = 0; i < length; i++) {
                String city_id = cursor.getString(cursor.getColumnIndex("_id"));
                city_list.add(Integer.valueOf(city_id));
                String city_name = cursor.getString(cursor.getColumnIndex("name"));
                list_city.add(city_name);
                cursor.moveToNext();
            }
            city_adapter = new PopupAdapter(getActivity(), R.layout.popup_item, list_city, R.drawable.normal, R.drawable.press);
            lv_city.setAdapter(city_adapter);
            pb_city.setPopupView(city_view);

        } catch (Exception e) {

        }
    }

    /**
     * Loads the category filter from the server. The data object maps numeric keys to names, and
     * each key is parsed as the id paired with its name, in the order the JSONObject iterator
     * gives.
     */
    public void requestCompanyList() {
        String url = Constant.COMPANYTYPE;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("ec") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Iterator<String> keys = data.keys();
                        // The unrestricted entry at index 0 keeps positions lined up with
                        // requestProList and requestCityList.
                        type_list.add(0);
                        list_type.add("不限");
                        while (keys.hasNext()) {
                            String key = keys.next();
                            list_type.add(data.getString(key));
                            type_list.add(Integer.valueOf(key));

                        }
                        type_adapter = new PopupAdapter(getActivity(), R.layout.popup_item, list_type, R.drawable.normal, R.drawable.press);
                        lv_type.setAdapter(type_adapter);
                        pb_type.setPopupView(type_view);

                    } else {
                        // On failure the server's em message is shown as a toast.
                        String em = jsonObject.getString("em");
                        Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored here, which leaves the category popup without a view.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(request);
    }

    /**
     * Records what the detail screen reports while it is open. It only sets fields and touches no
     * views; onActivityResult applies the changes to the row later.
     */
    class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each comment broadcast adds exactly one to itemComment, so two comments made in the
            // detail screen raise the row's count by two.
            if (action.equals("comment")) {
                itemComment++;
            } else if (action.equals("like")) {
                isLike = 1;
                System.out.println("-----------islike=1");

            } else if (action.equals("dontlike")) {
                System.out.println("-----------islike=1");
                isLike = 2;

            } else if (action.equals("deletetiezi")) {
                // Marks the tapped row for removal when the fragment gets its result back.
                isdelete = true;
            }
        }
    }
}
