/*
 * Add-friends hub with five entry rows, each opening another screen with a right-to-left slide,
 * above a list of people recommended by the server. Recommendations reload on every onResume.
 * loadSomePeople clears and refills peopleList, which is the same list object the adapter was
 * built with, so notifyDataSetChanged picks up the new rows. Tapping a recommendation opens
 * PeopleDetailActivity with that person's mid and the whole SortModel. A 408 status shows the
 * server message and calls Tools.exitApp.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.quareto.oillv.adapter.CheckPeopleBeanAdapter;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友：手机通讯录、发现老乡、搜索好友和推荐的人
 */
public class AddNewFriends extends Activity implements View.OnClickListener {
    private ListView recommendList;
    private TextView tipText;
    /**
     * Shared with the CheckPeopleBeanAdapter created in onCreate. It is cleared and refilled,
     * never reassigned, so the adapter keeps seeing the current rows.
     */
    private List<SortModel> peopleList = new ArrayList<SortModel>();
    /**
     * Created in onCreate, which runs before the first onResume uses it in loadSomePeople.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_new_friends);
        queue = Volley.newRequestQueue(this);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.add_friends);
        ImageView back = (ImageView) findViewById(R.id.top_back);
        back.setOnClickListener(this);
        findViewById(R.id.ll_phone_friends).setOnClickListener(this);
        findViewById(R.id.ll_nation_friends).setOnClickListener(this);
        findViewById(R.id.ll_sousuo_friends).setOnClickListener(this);
        findViewById(R.id.ll_my_group).setOnClickListener(this);
        findViewById(R.id.ll_mul_send).setOnClickListener(this);
        tipText = (TextView) findViewById(R.id.tipText);
        recommendList = (ListView) findViewById(R.id.recommend_list);
        recommendList.setAdapter(new CheckPeopleBeanAdapter(this, peopleList));
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddNewFriends.this, PeopleDetailActivity.class);
                intent.putExtra("mid", peopleList.get(position).getMid());
                // Passing SortModel as an extra compiles only because it is Serializable or
                // Parcelable; the detail screen gets both the mid and the full object.
                intent.putExtra("modelbean", peopleList.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到这里都重新推荐，刚加过的人不再出现
        loadSomePeople();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                // Returns early so closing uses the left-to-right animation instead of the forward
                // transition at the end of the method.
                return;
            case R.id.ll_phone_friends:
                startActivity(new Intent(this, NewPhoneNumber.class));
                break;
            case R.id.ll_nation_friends:
                startActivity(new Intent(this, NationFriendActivity.class));
                break;
            case R.id.ll_sousuo_friends:
                startActivity(new Intent(this, SouSuoActivity.class));
                break;
            case R.id.ll_my_group:
                startActivity(new Intent(this, MyGroupActivity.class));
                break;
            case R.id.ll_mul_send:
                startActivity(new Intent(this, MulSendMsg.class));
                break;
        }
        // Every forward navigation from the five entry rows shares this right-to-left transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 获取推荐的人
     */
    private void loadSomePeople() {
        // The session token from SPUtils is appended as-is to the GETSOMEPEOPLE prefix.
        String url = Constant.GETSOMEPEOPLE + new SPUtils(this).takePlumSession();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // The reply is an envelope with ec, em and data. If em is absent, getString
                    // throws JSONException and even a 200 reply is dropped.
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    if (ec == 200) {
                        JSONArray data = object.getJSONArray("data");
                        // The list is cleared only after a 200 reply, so a failed request keeps
                        // the previous recommendations on screen.
                        peopleList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            peopleList.add(new Gson().fromJson(data.get(i).toString(), SortModel.class));
                        }
                        ((CheckPeopleBeanAdapter) recommendList.getAdapter()).notifyDataSetChanged();
                        // The empty-state tip shows when the server returns no one; for example,
                        // data = [] gives size 0, so tipText is VISIBLE.
                        tipText.setVisibility(peopleList.size() > 0 ? View.GONE : View.VISIBLE);
                    } else if (ec == 408) {
                        Toast.makeText(AddNewFriends.this, em, Toast.LENGTH_SHORT).show();
                        // On 408 the server's message is shown, then Tools.exitApp is called with
                        // this activity.
                        Tools.exitApp(AddNewFriends.this);
                    } else {
                        Toast.makeText(AddNewFriends.this, em, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the list and the tip stay as they were.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures only show a toast; the current list is untouched.
                Toast.makeText(AddNewFriends.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }
}
