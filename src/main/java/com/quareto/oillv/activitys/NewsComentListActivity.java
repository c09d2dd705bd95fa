/*
 * Shows the paged comment list for one news item (type 1) or one flash-news item (type 2), with
 * both values read from the launching Intent and 1 as the default. initData loads a page into a
 * new list and a new adapter, and it serves both the first load and pull-to-refresh with page 0.
 * requestMoreData appends the next page to that same list and notifies the adapter, so it depends
 * on initData having produced an adapter first. page, noMore, comentbeanList and newComentAdapter
 * are shared by these paths, and onLoadMore is the only place that advances page.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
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
import com.quareto.oillv.adapter.NewComentAdapter;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.NewsComentBean;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsComentListActivity extends Activity implements XListView.IXListViewListener {

    private LinearLayout ll_back;
    private XListView lv_coment;
    private TextView tv_title;
    private RequestQueue queue;
    private ArrayList<NewsComentBean> comentbeanList;
    private NewComentAdapter newComentAdapter;
    /**
     * Chooses both the title text and which comment endpoint is queried.
     */
    private int type;// 1 新闻 2 逸快讯
    private int id;
    private TextView tv_no_coment; //没有评论时的提示
    /**
     * Zero-based index of the last page requested; onRefresh resets it to 0 and onLoadMore raises
     * it before each request.
     */
    private int page = 0;
    /**
     * True means no further pages, false means more may follow. onLoadMore
     * only requests the next page while it is false.
     */
    private boolean noMore = true;// true 没有更多  false 有更多
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_coment_list);
        // 状态栏颜色改变
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // One Volley queue per activity; both request paths add to it, and Volley delivers their
        // listeners on the main thread, so they can touch views directly.
        queue = Volley.newRequestQueue(this);
        type = getIntent().getIntExtra("type", 1);
        id = getIntent().getIntExtra("id", 1);

        initViews();
        initData(page);
        initEvent();

    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (type == 1) {
            tv_title.setText("新闻评论列表");
        } else if (type == 2) {
            tv_title.setText("快讯评论列表");
        }
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        lv_coment = (XListView)findViewById(R.id.lv_coment);
        tv_no_coment = (TextView)findViewById(R.id.tv_no_coment);
        
        lv_coment.setPullLoadEnable(true);
        lv_coment.setPullRefreshEnable(true);
        // 设置监听
        lv_coment.setXListViewListener(NewsComentListActivity.this);
    }

    private void initData(int page) {
        // A new list on every call discards pages appended by requestMoreData, so a refresh shows
        // only the page just fetched.
        comentbeanList = new ArrayList<NewsComentBean>();
        String url = null;
        if (type == 1) {
            // The session token, the item id and the page number are appended to the endpoint
            // prefix, e.g. id 5 and page 0 give prefix + token + "&ne_id=5&page=0".
            url = Constant.NEWSCOMMENTLIST + new SPUtils(NewsComentListActivity.this).takePlumSession() + "&ne_id="
                    + id + "&page="+page;
        } else if (type == 2) {
            url = Constant.INFORCOMMENTLIST + new SPUtils(NewsComentListActivity.this).takePlumSession() + "&ne_id="
                    + id+ "&page="+page;
        }
        System.out.println("评论列表" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int ec = object.getInt("ec");
                    JSONArray jsonArray;
                    if(ec == 200){
                            // 数据请求成功
                            jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Gson gson = new Gson();
                                NewsComentBean newsComentBean = gson.fromJson(jsonArray.get(i).toString(), NewsComentBean.class);
                                comentbeanList.add(newsComentBean);
                            }
                            // A page size of 10 is assumed, and fewer entries mean the last page.
                            // For example, 7 entries disable pull-up and set noMore to true; 10
                            // entries keep it enabled and set noMore to false.
                            if(jsonArray.length() == 0){//如果没有评论信息，那么就显示没有评论的文本
                                tv_no_coment.setVisibility(View.VISIBLE);
                                lv_coment.setVisibility(View.GONE);
                            }else if(jsonArray.length() > 0 && jsonArray.length()< 10){//当获取的数据大于零切小于十条时就隐藏加载更多
                                tv_no_coment.setVisibility(View.GONE);
                                lv_coment.setVisibility(View.VISIBLE);
                                noMore = true;
                                lv_coment.setPullLoadEnable(false);
                                lv_coment.stopLoadMore();
                            }else if(jsonArray.length() >= 10){
                                tv_no_coment.setVisibility(View.GONE);
                                lv_coment.setVisibility(View.VISIBLE);
                                noMore = false;
                              //评论数据超过10条就显示加载更多
                                lv_coment.setPullLoadEnable(true);
                            }
                            // A new adapter over the freshly built list replaces the old one, so
                            // the list view shows only this page's entries.
                            newComentAdapter = new NewComentAdapter(NewsComentListActivity.this,comentbeanList);
                            lv_coment.setAdapter(newComentAdapter);
                    }else if(ec == 400){
                        tv_no_coment.setVisibility(View.VISIBLE);
                        lv_coment.setVisibility(View.GONE);
                        noMore = false;
                    }
                    
                    // 刷新
                    lv_coment.setRefreshTime(Tools.getCurrentTime());
                    // Runs for every parsed response and ends the pull-down refresh animation. A
                    // JSON error skips it; a network error ends it in the error listener.
                    lv_coment.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the refresh header is stopped; the previous list and page value are kept.
                lv_coment.stopRefresh();
            }
        });
        queue.add(request);
    }

    /**
     * 加载更多
     * @param page
     */
    private void requestMoreData(int page){
        String url = null;
        if (type == 1) {
            url = Constant.NEWSCOMMENTLIST + new SPUtils(NewsComentListActivity.this).takePlumSession() + "&ne_id="
                    + id + "&page="+page;
        } else if (type == 2) {
            url = Constant.INFORCOMMENTLIST + new SPUtils(NewsComentListActivity.this).takePlumSession() + "&ne_id="
                    + id + "&page="+page;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int ec = object.getInt("ec");
                    // Other ec values add nothing and leave noMore and page as they are, while
                    // stopLoadMore below still ends the footer animation.
                    if(ec == 200){
                        // 数据请求成功
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson gson = new Gson();
                            NewsComentBean newsComentBean = gson.fromJson(jsonArray.get(i).toString(), NewsComentBean.class);
                            comentbeanList.add(newsComentBean);
                        }
                        // A short page is treated as the last one. The footer is hidden, and later
                        // pull-ups only show a toast. A full page of 10 leaves noMore unchanged.
                        if(jsonArray.length() < 10){//当获取的数据小于10条时就隐藏加载更多
                            noMore = true;
                            lv_coment.mFooterView.hide();
                        }
                        
                        // The entries were appended to comentbeanList, the list the current
                        // adapter was built with in initData, so a notify is enough to show them.
                        newComentAdapter.notifyDataSetChanged();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a success, a non-200 code and a JSON error alike, so the footer
                // leaves its loading state whatever the reply held.
                lv_coment.stopLoadMore();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // the page was not loaded, so the next pull-up asks for it again
                NewsComentListActivity.this.page--;
                lv_coment.stopLoadMore();
            }
        });
        queue.add(request);
    }
    private void initEvent() {
        // Back only finishes the activity; no transition animation is set here.
        ll_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Returns to the first page; pull-up then continues from page 1 once initData has set
        // noMore to false.
        page = 0;
        initData(page);
    }

    @Override
    public void onLoadMore() {
        // While noMore is true, including before the first reply arrives because it starts true, a
        // pull-up only shows a toast. Example: after page 0 returned 10 entries, a pull-up raises
        // page to 1 and requests it; if that page has 4 entries, noMore turns true and later
        // pull-ups only toast.
        if(noMore){
            Toast.makeText(NewsComentListActivity.this, "没有更多评论信息了！", Toast.LENGTH_SHORT).show();
        }else{
            page++;
            requestMoreData(page);
        }
        
    }

}
