/*
 * Shows the groups the user created and the groups the user joined, in one ListView with a header
 * row for creating or finding groups. initData sends a Volley GET and parses the "mine" and "join"
 * arrays into two lists, then attaches GroupAdapter. GroupAdapter treats the two lists as one
 * sequence, created groups first. A scroll listener uses that same ordering to label a floating
 * section title. Tapping a group row opens a group conversation, and the header row's buttons open
 * the create and find screens.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.GroupBean;
import com.quareto.oillv.rongyun.ConversationActivity;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.views.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看我加入的和我创建的群组
 */

public class MyGroupActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the most recently created instance, assigned in onCreate; it is never cleared here.
     */
    public static Activity instance;

    private LinearLayout ll_back, ll_creat_group, ll_add_group;
    private ListView lv_group;
    private LinearLayout ll_title;
    private TextView head_group_category;
    private RequestQueue queue;

    private ArrayList<GroupBean> myGroupBeans;// 我创建的
    private ArrayList<GroupBean> joinGroupBeans;// 我加入的

    /**
     * Stays null until the first successful response, because the adapter reads both lists
     * directly and needs them to exist.
     */
    private GroupAdapter groupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_my_group);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Each activity instance gets its own request queue.
        queue = Volley.newRequestQueue(this);

        initViews();
        initData();
    }

    private void initData() {

        // The session token stored by SPUtils is appended to the group-list endpoint.
        String url = Constant.MYGROUPLIST + new SPUtils(MyGroupActivity.this).takePlumSession() + "&key=";

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            // Both lists are replaced before parsing starts, so the scroll
                            // listener's null check on myGroupBeans passes from here on, even if
                            // parsing later fails.
                            myGroupBeans = new ArrayList<GroupBean>();
                            joinGroupBeans = new ArrayList<GroupBean>();

                            JSONObject object = new JSONObject(s);
                            int ec = object.getInt("ec");
                            object.getString("em");
                            if (ec == 200) {
                                JSONObject data = object.getJSONObject("data");
                                JSONArray array = data.getJSONArray("mine");
                                // Each array element is turned back into a JSON string and mapped
                                // onto a GroupBean by Gson, keeping the server's order.
                                for (int i = 0; i < array.length(); i++) {
                                    Gson gson = new Gson();
                                    GroupBean myGroupBean = gson.fromJson(array.get(i).toString(), GroupBean.class);
                                    myGroupBeans.add(myGroupBean);
                                }
                                JSONArray joinarray = data.getJSONArray("join");
                                for (int i = 0; i < joinarray.length(); i++) {
                                    Gson gson = new Gson();
                                    GroupBean joinGroupBean = gson.fromJson(joinarray.get(i).toString(), GroupBean.class);
                                    joinGroupBeans.add(joinGroupBean);
                                }

                                // A fresh adapter is attached rather than notifying an old one, so
                                // the list always reflects the lists just built.
                                groupAdapter = new GroupAdapter();
                                lv_group.setAdapter(groupAdapter);

                            } else if (ec == 400) {
                                // For code 400 both lists are still empty, so getCount is 0 and
                                // only the header row appears.
                                groupAdapter = new GroupAdapter();
                                lv_group.setAdapter(groupAdapter);
                            }
                        } catch (JSONException e) {
                            // A malformed body ends here with no adapter set.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // On a network error nothing changes: no adapter is attached and the list shows only
            // its header view.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        queue.add(stringRequest);

    }


    private void initViews() {

        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        // The floating section title starts hidden and only appears once the header row scrolls
        // away.
        ll_title.setVisibility(View.GONE);
        head_group_category = (TextView) findViewById(R.id.head_group_category);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        lv_group = (ListView) findViewById(R.id.lv_group);

        View headview = LayoutInflater.from(this).inflate(R.layout.group_header_view, null);

        ll_creat_group = (LinearLayout) headview.findViewById(R.id.ll_creat_group);
        ll_add_group = (LinearLayout) headview.findViewById(R.id.ll_add_group);
        // The header takes adapter position 0, so every group row sits one position later than its
        // index in GroupAdapter. It is added before any setAdapter call, which older Android
        // versions require.
        lv_group.addHeaderView(headview);

        ll_back.setOnClickListener(this);
        ll_creat_group.setOnClickListener(this);
        ll_add_group.setOnClickListener(this);

        lv_group.setOnItemClickListener(this);

        lv_group.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (myGroupBeans != null) {// data not loaded yet otherwise

                    // Positions count the header row. For example, with 3 created and 2 joined
                    // groups: position 0 is the header, 1 to 3 are created groups and 4 to 5 are
                    // joined groups.
                    int firstPosition = lv_group.getFirstVisiblePosition();
                    if (firstPosition < 1) {
                        ll_title.setVisibility(View.GONE);
                        head_group_category.setText("我的群聊");
                    }
                    if (firstPosition >= 1 && firstPosition <= myGroupBeans.size()) {
                        ll_title.setVisibility(View.VISIBLE);
                        head_group_category.setText("我的群聊");
                    } else if (firstPosition == (myGroupBeans.size() + 1) && joinGroupBeans.size() > 0) {
                        ll_title.setVisibility(View.VISIBLE);
                        head_group_category.setText("我加入的群聊");
                    }

                }

            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_back://后退
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.ll_creat_group:
                Intent intent = new Intent(MyGroupActivity.this, CreateGroup.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_add_group:
                Intent groupListIntent = new Intent(MyGroupActivity.this, GroupList.class);
                startActivity(groupListIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Position 0 is the create/add header row, which has no GroupBean behind it.
        if (position != 0) {

            // The ListView's adapter wraps GroupAdapter and subtracts the header count. For
            // example, position 4 maps to GroupAdapter index 3, the first joined group when 3
            // groups are created.
            GroupBean bean = (GroupBean) lv_group.getAdapter().getItem(position);


            Intent intent = new Intent(MyGroupActivity.this, ConversationActivity.class);
            intent.putExtra("title", bean.getName());
            intent.putExtra("id", String.valueOf(bean.getId()));
            // The conversation type is passed as the enum's string form, not as the enum itself.
            intent.putExtra("type", "" + Conversation.ConversationType.GROUP);
            startActivity(intent);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes with the same slide-out animation as the on-screen back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

        }
        return super.onKeyDown(keyCode, event);
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Created groups come first and joined groups follow.
            return myGroupBeans.size() + joinGroupBeans.size();
        }

        @Override
        public Object getItem(int position) {

            GroupBean group;

            // For example, with 3 created groups, position 4 is joinGroupBeans index 1.
            if (position < myGroupBeans.size()) {
                group = myGroupBeans.get(position);
            } else {
                group = joinGroupBeans.get(position - myGroupBeans.size());
            }

            return group;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            // Rows are reused by the ListView. The ViewHolder stored as the tag saves repeated
            // findViewById lookups.
            if (view == null) {

                view = getLayoutInflater().inflate(R.layout.list_item_group, null);
                viewHolder = new ViewHolder();

                LinearLayout header = (LinearLayout) view.findViewById(R.id.ll_title);
                TextView group_category = (TextView) view.findViewById(R.id.group_category);
                SelectableRoundedImageView iv_group = (SelectableRoundedImageView) view.findViewById(R.id.iv_group);
                TextView group_name = (TextView) view.findViewById(R.id.group_name);

                viewHolder.header = header;
                viewHolder.group_category = group_category;
                viewHolder.iv_group = iv_group;
                viewHolder.group_name = group_name;

                view.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) view.getTag();

            }

            GroupBean groupBean = null;

            // Same split as getItem: indexes below the created count read myGroupBeans, and the
            // rest are shifted down into joinGroupBeans.
            if (position < myGroupBeans.size() && myGroupBeans.size() > 0) {

                groupBean = myGroupBeans.get(position);

            } else if (joinGroupBeans.size() > 0) {

                groupBean = joinGroupBeans.get(position - myGroupBeans.size());

            }

            // An in-row section header marks the first row of each non-empty section. With 3
            // created and 2 joined groups, rows 0 and 3 show headers. With no created groups, row
            // 0 equals myGroupBeans.size() and gets the joined header.
            if (position == 0 && myGroupBeans.size() > 0) {

                viewHolder.group_category.setText("我的群聊");
                viewHolder.header.setVisibility(View.VISIBLE);

            } else if (position == myGroupBeans.size() && joinGroupBeans.size() > 0) {

                viewHolder.group_category.setText("我加入的群聊");
                viewHolder.header.setVisibility(View.VISIBLE);

            } else {

                // Recycled rows may still have a visible header, so every other row must hide it
                // explicitly.
                viewHolder.header.setVisibility(View.GONE);

            }

            // The group image is loaded from the bean's img value by the shared ImageLoader
            // singleton.
            ImageLoader.getInstance().displayImage(groupBean.getImg(), viewHolder.iv_group);
            viewHolder.group_name.setText(groupBean.getName());

            return view;
        }
    }

    /**
     * Caches one row's views.
     */
    private class ViewHolder {
        public LinearLayout header;
        public TextView group_category;
        public SelectableRoundedImageView iv_group;
        public TextView group_name;
    }

}
