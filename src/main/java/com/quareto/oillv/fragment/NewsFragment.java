/*
 * Shows a paged news list that supports pull-to-refresh and load-more, fetching JSON pages with
 * Volley. requestData loads page 0, replaces newsLists and builds a new adapter around it, while
 * requestMoreData appends the next page to that same list and notifies the adapter, so it needs an
 * earlier successful requestData. After every response, a page of fewer than 10 items turns
 * load-more off through isMore. Item clicks are ignored while isLoading is set. Clicking an item
 * opens a detail screen, marks its id as read through SPUtils so its title is greyed, and
 * remembers its index so that a "newnumadd" broadcast can update that item's comment count.
 */
package com.quareto.oillv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.WebviewTwoActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.NewsBean;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements XListView.IXListViewListener {

    private XListView lv_news;
    private ArrayList<NewsBean> newsLists;
    private TextView tv_no_news;
    private NewsAdapter newsAdapter;
    private ImageLoader imageLoader;
    /**
     * Set from the size of the last response page; onLoadMore reads it to decide whether to
     * request another page.
     */
    private boolean isMore = true;
    /**
     * Current page number: onRefresh resets it to 0 and onLoadMore increments it before
     * requesting, so after a failed load-more it still holds the failed page.
     */
    private int page = 0;
    private ImageView iv_progress;
    private RotateAnimation animation;
    private RequestQueue queue;
    private LinearLayout wangluo_layout;
    // 是否可以点击状态标志
    private boolean isLoading = true;
    /**
     * Read news ids as strings; the adapter compares them against String.valueOf(bean.getId()).
     */
    private List<String> readIdList;
    /**
     * Index in newsLists of the last opened item; NewsRecever writes the new comment count there.
     */
    private int item;
    private NewsRecever newsRecever;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newspaper, null);

        imageLoader = ImageLoader.getInstance();
        // A new request queue is created each time this view is created.
        queue = Volley.newRequestQueue(getActivity());

        lv_news = (XListView) view.findViewById(R.id.lv_news);
        lv_news.setXListViewListener(this);
        // Both gestures start enabled; requestData may turn load-more off once the first page
        // arrives.
        lv_news.setPullLoadEnable(true);
        lv_news.setPullRefreshEnable(true);

        tv_no_news = (TextView) view.findViewById(R.id.no_content);

        wangluo_layout = (LinearLayout) view.findViewById(R.id.wangluo_layout);
        wangluo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The retry layout repeats whichever request failed: page 0 reloads from scratch,
                // otherwise the same page number is fetched again (for example, a failed load of
                // page 2 is retried as page 2).
                if (page == 0) {
                    requestData(page);
                } else {
                    requestMoreData(page);
                }
            }
        });
        iv_progress = (ImageView) view.findViewById(R.id.iv_progress);
        // Rotates the progress image one full turn about its own centre over one second.
        animation  = new RotateAnimation( 0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);  // duration in ms
        animation.setFillAfter(false);
        // The first page is requested before readIdList is loaded below; this works because Volley
        // delivers the response later on the main thread, after onCreateView has returned, so
        // getView never runs before readIdList is set.
        requestData(0);

        readIdList = SPUtils.getReadID(getActivity());

        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {


                // Position 0 is skipped and every other position is shifted by one into newsLists,
                // so tapping list position 3 opens newsLists.get(2); clicks do nothing while a
                // first-page load is marked in progress.
                if (!isLoading && position != 0 ) {

                    NewsBean newsbean = newsLists.get(position - 1);
                    Intent intent = new Intent(getActivity(), WebviewTwoActivity.class);
                    // Remembered so that a later "newnumadd" broadcast updates this same item.
                    item = position-1;
                    intent.putExtra("newBean", newsbean);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                    String currentID = String.valueOf(newsLists.get(position - 1).getId());
                    // The id is saved, the list is reloaded from storage, and the adapter is
                    // redrawn so that this title switches to the read grey.
                    SPUtils.saveReadId(getActivity(), currentID);
                    readIdList = SPUtils.getReadID(getActivity());
                    newsAdapter.notifyDataSetChanged();
                }
            }
        });


        // 数量改变的通知
        registerNewsRecever();
        return view;
    }

    /**
     * Loads a page and replaces the whole list; it sets isLoading and starts the spinner, and a
     * successful parse clears isLoading again.
     */
    private void requestData(int pages) {
        isLoading = true;
        String url = Constant.GETNEWSLIST + "&plum_session_api=" + new SPUtils(getActivity()).takePlumSession()
                + "&page=" + pages;

        iv_progress.setAnimation(animation);
        animation.start();

        final StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // For any other ec the current list and adapter are kept, but the
                            // pull-to-refresh and load-more states are still ended below.
                            if (jsonObject.getInt("ec") == 200) {
                                wangluo_layout.setVisibility(View.GONE);
                                newsLists = new ArrayList<NewsBean>();
                                JSONArray array = jsonObject.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    Gson gson = new Gson();
                                    // Each array element is turned back into a JSON string and
                                    // mapped onto NewsBean by Gson.
                                    NewsBean newsBean = gson.fromJson(array.get(i).toString(), NewsBean.class);
                                    newsLists.add(newsBean);
                                }

                                // An empty page hides the list and shows the empty-content text;
                                // isMore and the load-more setting are left as they were.
                                if (array.length() == 0) {
                                    lv_news.setVisibility(View.GONE);
                                    tv_no_news.setVisibility(View.VISIBLE);
                                }
                                // 判断当前条目是否少于10条
                                if (array.length() < 10 && array.length() > 0) {
                                    // 不可以加载更多
                                    isMore = false;
                                    // Page-size rule: 1 to 9 items means this is the last page, so
                                    // load-more is turned off; 10 or more keeps it on (for
                                    // example, 7 items gives isMore = false and 12 gives isMore =
                                    // true).
                                    lv_news.mFooterView.hide();

                                    lv_news.setPullLoadEnable(false);
                                    lv_news.setVisibility(View.VISIBLE);
                                    tv_no_news.setVisibility(View.GONE);

                                } else if (array.length() >= 10) {
                                    // 可以加载更多
                                    isMore = true;
                                    lv_news.setPullLoadEnable(true);
                                    lv_news.setVisibility(View.VISIBLE);
                                    tv_no_news.setVisibility(View.GONE);
                                }

                                iv_progress.clearAnimation();
                                iv_progress.setVisibility(View.GONE);


                                // The new adapter holds the very list object that requestMoreData
                                // later appends to, so notifyDataSetChanged there shows the added
                                // rows.
                                newsAdapter = new NewsAdapter(newsLists);
                                lv_news.setAdapter(newsAdapter);
                            }

                            // Cleared after any response that parses, whatever its ec, so item
                            // clicks work again.
                            isLoading = false;

                            lv_news.setRefreshTime(Tools.getCurrentTime());
                            lv_news.stopRefresh();
                            lv_news.stopLoadMore();

                        } catch (JSONException e) {
                            // If the response cannot be parsed, the spinner and refresh state are
                            // ended, but isLoading stays set, so item clicks stay blocked until a
                            // later load parses.
                            e.printStackTrace();
                            iv_progress.clearAnimation();
                            iv_progress.setVisibility(View.GONE);

                            lv_news.setRefreshTime(Tools.getCurrentTime());
                            lv_news.stopRefresh();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failure: only the retry layout is shown; the list and the empty text are
                // hidden.
                wangluo_layout.setVisibility(View.VISIBLE);
                lv_news.setVisibility(View.GONE);
                tv_no_news.setVisibility(View.GONE);
                iv_progress.clearAnimation();
                iv_progress.setVisibility(View.GONE);

                lv_news.setRefreshTime(Tools.getCurrentTime());
                lv_news.stopRefresh();
            }
        });


        queue.add(request);
    }

    /**
     * Appends the next page to newsLists; it changes neither isLoading nor the spinner.
     */
    private void requestMoreData(int pages) {
        String url = Constant.GETNEWSLIST + "&plum_session_api=" + new SPUtils(getActivity()).takePlumSession()
                + "&page=" + pages;

        final StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("ec") == 200) {
                                wangluo_layout.setVisibility(View.GONE);
                                lv_news.setVisibility(View.VISIBLE);
                                JSONArray array = jsonObject.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    Gson gson = new Gson();
                                    NewsBean newsBean = gson.fromJson(array.get(i).toString(), NewsBean.class);
                                    newsLists.add(newsBean);
                                }

                                // 判断当前条目是否少于10条
                                if (array.length() < 10) {
                                    // 不可以加载更多
                                    isMore = false;
                                    lv_news.mFooterView.hide();
                                    lv_news.setPullLoadEnable(false);
                                } else if (array.length() >= 10) {
                                    // 可以加载更多
                                    isMore = true;
                                    lv_news.setPullLoadEnable(true);
                                }

                                // 刷新ListView
                                newsAdapter.notifyDataSetChanged();
                            }

                            // Ends both gesture states whether or not ec was 200.
                            lv_news.setRefreshTime(Tools.getCurrentTime());
                            lv_news.stopRefresh();
                            lv_news.stopLoadMore();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the list is replaced by the retry layout, and page keeps the
                // requested number so that a retry asks for the same page.
                wangluo_layout.setVisibility(View.VISIBLE);
                lv_news.setVisibility(View.GONE);
            }
        });
        
        // Each attempt waits up to 500000 ms, with one retry and no growth of the timeout between
        // attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(500000,1, 1.0f));
        queue.add(request);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 0, and requestData then discards the previously
        // appended pages.
        page = 0;
        isLoading = true;
        requestData(page);

    }

    @Override
    public void onLoadMore() {

        // When the last page has already arrived, the footer is hidden and page is not advanced,
        // so no request is sent.
        if (!isMore) {
            lv_news.mFooterView.hide();
            Toast.makeText(getActivity(), "没有更多求购信息了！", Toast.LENGTH_SHORT).show();
        } else {
            page++;
            requestMoreData(page);
        }
    }

    /**
     * 新闻列表Adapter
     */
    public class NewsAdapter extends BaseAdapter {

        /**
         * Replaced by the constructor argument, so the adapter shares the caller's list rather
         * than copying it.
         */
        private ArrayList<NewsBean> lists = new ArrayList<NewsBean>();

        public NewsAdapter(ArrayList<NewsBean> list) {
            lists = list;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null and 0 below; the click handler indexes newsLists directly and never
            // uses these.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            // Rows are inflated once and their child views are cached in a ViewHolder tag;
            // recycled rows reuse the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.lv_news_item, null);

                viewHolder.iv_new_header = (ImageView) convertView.findViewById(R.id.iv_news_header);
                viewHolder.tv_news_title = (TextView) convertView.findViewById(R.id.tv_news_title);
                viewHolder.tv_news_date = (TextView) convertView.findViewById(R.id.tv_news_date);
                viewHolder.tv_news_nums = (TextView) convertView.findViewById(R.id.tv_news_nums);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String newsId = String.valueOf(lists.get(position).getId());

            // Read titles are drawn in light grey (153,153,153) and unread ones in darker grey
            // (89,89,89); both branches set a colour, so recycled rows never keep the previous
            // row's colour.
            if(readIdList.contains(newsId)){
                viewHolder.tv_news_title.setTextColor(Color.rgb(153,153,153));
            }else{
                viewHolder.tv_news_title.setTextColor(Color.rgb(89,89,89));
            }

            // Images are cached in memory and on disk as RGB_565, and the view is cleared before
            // loading so that a recycled row does not show the previous row's image.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .build();

            // The image address passed to the loader is the bean's getDesc() value.
            imageLoader.displayImage(lists.get(position).getDesc(), viewHolder.iv_new_header, options);

            viewHolder.tv_news_title.setText(lists.get(position).getTitle());
            viewHolder.tv_news_date.setText(lists.get(position).getTime());
            // Concatenating "" makes this a String; calling setText with an int would look the
            // number up as a string resource id.
            viewHolder.tv_news_nums.setText(lists.get(position).getComment() + "");

            return convertView;
        }
    }

    class ViewHolder {
        ImageView iv_new_header;
        TextView tv_news_title, tv_news_date, tv_news_nums;
    }

    /**
     * 注册一个Recever来接收新闻内的评论数
     */
    private void registerNewsRecever(){
        // Registered on the host activity with the action "newnumadd" and unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter("newnumadd");
        newsRecever = new NewsRecever();
        getActivity().registerReceiver(newsRecever, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The IllegalArgumentException from unregistering a receiver that was never registered is
        // ignored; any other IllegalArgumentException is rethrown.
        try {
            if (newsRecever != null) {
                getActivity().unregisterReceiver(newsRecever);
            }
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

    public class NewsRecever extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // Writes the int extra "coment" (default 0) into the item at index item; for example,
            // after opening list position 3 (item = 2), a broadcast carrying 5 sets newsLists[2]'s
            // comment count to 5 and redraws the list.
            if (intent.getAction().equals("newnumadd")) {
                int num = intent.getIntExtra("coment", 0);
                NewsBean newsItem = newsLists.get(item);
                newsItem.setComment(num);
                newsLists.set(item, newsItem);
                newsAdapter.notifyDataSetChanged();

            }

        }
    }
}
