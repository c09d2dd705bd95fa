/*
 * Shows a paged list of users fetched over HTTP with Volley and opens a user's detail screen when
 * a row is tapped. onCreateView wires the pull-to-refresh list to an adapter that holds the same
 * peopleList instance, then loads page 0. onRefresh reloads page 0 and onLoadMore asks for the
 * page after the last one requested. Each response is parsed into SortModel objects that are
 * appended to peopleList before the adapter is notified. The page field is the only state shared
 * between the refresh and load-more paths.
 */
package com.quareto.oillv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.adapter.CheckPeopleBeanAdapter;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 未登录时的圈友列表
 */
public class UserListFrag extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Pull-to-refresh list; its header row shifts item positions by one, which onItemClick allows
     * for.
     */
    private XListView lv_people;
    /**
     * Backing data shared by reference with the adapter, so changing it and then calling
     * notifyDataSetChanged is how rows update.
     */
    private List<SortModel> peopleList = new ArrayList<SortModel>();
    private CheckPeopleBeanAdapter adapter;
    private RequestQueue queue;
    /**
     * Last page requested, starting at 0; onLoadMore adds one to it.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_userlist, null);
        queue = Volley.newRequestQueue(getActivity());
        lv_people = (XListView) view.findViewById(R.id.friend_list);
        adapter = new CheckPeopleBeanAdapter(getActivity(), peopleList);
        lv_people.setAdapter(adapter);
        lv_people.setPullRefreshEnable(true);
        // Load-more stays off until a response brings back a full page.
        lv_people.setPullLoadEnable(false);
        lv_people.setXListViewListener(this);
        lv_people.setOnItemClickListener(this);
        // The first load is page 0, the same request a pull-to-refresh sends.
        requestData(0);
        return view;
    }

    /**
     * 未登录情况下匹配用户，page从0开始，每页10条
     */
    private void requestData(final int pages) {
        // The page is recorded when the request is sent, not when it succeeds, so the next
        // onLoadMore continues from this number.
        page = pages;
        String url = Constant.NOLOGINCHECK + "&page=" + pages;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A page-0 response replaces the list, and it is cleared before the result
                    // code is checked, so a page-0 reply with a non-200 code leaves the list
                    // empty.
                    if (pages == 0) {
                        peopleList.clear();
                    }
                    if (jsonObject.getInt("ec") == 200) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            peopleList.add(new Gson().fromJson(array.getJSONObject(i).toString(), SortModel.class));
                        }
                        // Load-more is enabled only when a full page of 10 came back: 10 items
                        // turn it on, 7 items turn it off because no further page is expected.
                        lv_people.setPullLoadEnable(array.length() >= 10);
                    } else {
                        lv_people.setPullLoadEnable(false);
                        // On the first page the message is the local "nothing found" string; on
                        // later pages it is the server's "em" text.
                        Toast.makeText(getActivity(), pages == 0 ? getString(R.string.no_sousuo) : jsonObject.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These lines run after the try/catch, so the refresh and load-more indicators
                // stop even when the JSON fails to parse.
                lv_people.setRefreshTime(Tools.getCurrentTime());
                lv_people.stopRefresh();
                lv_people.stopLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error path stops both indicators but leaves the refresh time unchanged.
                lv_people.stopRefresh();
                lv_people.stopLoadMore();
                Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 0, which also clears the list when the response
        // arrives.
        requestData(0);
    }

    @Override
    public void onLoadMore() {
        // For example, after pages 0 and 1 have been requested this asks for page 2.
        requestData(page + 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表自带下拉刷新的头部，位置要减1
        SortModel bean = peopleList.get(position - 1);
        // The user's id and the whole SortModel are both passed to the detail screen.
        Intent intent = new Intent(getActivity(), PeopleDetailActivity.class);
        intent.putExtra("mid", bean.getMid());
        intent.putExtra("modelbean", bean);
        startActivity(intent);
    }
}
