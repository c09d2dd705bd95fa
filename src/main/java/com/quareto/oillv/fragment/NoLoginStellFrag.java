/*
 * Shows a pull-to-refresh list of posts to visitors who are not logged in, paged from a Volley
 * GET. requestData is the single entry point: first load, pull refresh, the retry button and load
 * more all call it, and page remembers the last page requested. Responses fill the shared
 * tieziList that the adapter reads, then notify it; errors show the retry layout. Tapping a row
 * opens the detail screen with that post as a Serializable extra.
 */
package com.quareto.oillv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.quareto.oillv.activitys.TieZiDetailActivity;
import com.quareto.oillv.adapter.TieZiListAdapder;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.TieZiBean;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 未登录时的钢芯圈动态列表
 */
public class NoLoginStellFrag extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private XListView tiezi_list;
    private TextView tvNoTieZi;
    private LinearLayout wangluoLayout;
    private View circleProgress;
    /**
     * The adapter is built on this same list object, so it is cleared and appended in place, never
     * replaced.
     */
    private List<TieZiBean> tieziList = new ArrayList<TieZiBean>();
    private TieZiListAdapder adapter;
    private RequestQueue queue;
    /**
     * page is set when a request starts, before its result is known.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tie_zi, null);
        queue = Volley.newRequestQueue(getActivity());
        tiezi_list = (XListView) view.findViewById(R.id.tiezi_list_layout);
        tvNoTieZi = (TextView) view.findViewById(R.id.no_tiezi);
        wangluoLayout = (LinearLayout) view.findViewById(R.id.wangluo_layout);
        circleProgress = view.findViewById(R.id.circle_progressbar);
        view.findViewById(R.id.again_load).setOnClickListener(this);
        adapter = new TieZiListAdapder(getActivity(), tieziList, true);
        tiezi_list.setAdapter(adapter);
        tiezi_list.setPullRefreshEnable(true);
        // Load more stays off until a response brings a full page.
        tiezi_list.setPullLoadEnable(false);
        tiezi_list.setXListViewListener(this);
        tiezi_list.setOnItemClickListener(this);
        requestData(0);
        return view;
    }

    /**
     * 获取动态，page从0开始，每页10条
     */
    private void requestData(final int pages) {
        page = pages;
        // The retry layout is hidden before each request and shown again only by the error
        // listener.
        wangluoLayout.setVisibility(View.GONE);
        // Constant.ALLTIEZI must already contain a query string, since the page is appended with
        // &.
        StringRequest request = new StringRequest(Request.Method.GET, Constant.ALLTIEZI + "&page=" + pages, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The progress view is hidden after the first response and never shown again by
                // later requests.
                circleProgress.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Clearing happens after any response arrives and before the ec check, so a
                    // refresh answered with a non-200 ec still empties the list and shows the
                    // empty text.
                    if (pages == 0) {
                        tieziList.clear();
                    }
                    if (jsonObject.getInt("ec") == 200) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is turned back into a JSON string and parsed into
                            // a TieZiBean by a new Gson.
                            tieziList.add(new Gson().fromJson(array.getJSONObject(i).toString(), TieZiBean.class));
                        }
                        // Ten or more items turn load more on; e.g. 7 items mean the last page, so
                        // pull-up is turned off.
                        tiezi_list.setPullLoadEnable(array.length() >= 10);
                    } else {
                        tiezi_list.setPullLoadEnable(false);
                        // A non-200 ec on a later page is read as the end of the list and shown as
                        // a toast; page 0 shows no toast.
                        if (pages > 0) {
                            Toast.makeText(getActivity(), "没有更多帖子了！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    tvNoTieZi.setText("暂无动态！");
                    // The empty text shows only when the list holds no posts after this response.
                    tvNoTieZi.setVisibility(tieziList.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A JSON error skips the list update, but the spinners are still stopped
                    // below.
                    e.printStackTrace();
                }
                tiezi_list.setRefreshTime(Tools.getCurrentTime());
                tiezi_list.stopRefresh();
                tiezi_list.stopLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error the list keeps its current posts; only the retry layout and a toast
                // appear.
                circleProgress.setVisibility(View.GONE);
                wangluoLayout.setVisibility(View.VISIBLE);
                tiezi_list.stopRefresh();
                tiezi_list.stopLoadMore();
                Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }

    @Override
    public void onRefresh() {
        requestData(0);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one requested.
        requestData(page + 1);
    }

    @Override
    public void onClick(View v) {
        requestData(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表自带下拉刷新的头部，位置要减1
        Intent intent = new Intent(getActivity(), TieZiDetailActivity.class);
        // position 0 is the refresh header, so position 1 maps to tieziList index 0; the extra key
        // is spelled "tizibean", and the receiver must read the same key.
        intent.putExtra("tizibean", tieziList.get(position - 1));
        intent.putExtra("type", 3);
        startActivity(intent);
    }
}
