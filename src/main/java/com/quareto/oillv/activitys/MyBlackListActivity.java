/*
 * Lists the users the current user has blocked; tapping a row opens that person's detail screen,
 * where the block can be lifted. The adapter is bound to peopleList once in onCreate.
 * loadBlackList, called from every onResume, refills that same list in place and notifies the
 * adapter, so returning from the detail screen shows fresh data. An "ec" of 408 shows the message
 * and calls Tools.exitApp, and an empty result shows the tip text.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
 * 我的黑名单：点一行进详情页，在那里取消拉黑
 */
public class MyBlackListActivity extends Activity {
    private ListView blackList;
    private TextView tipText;
    /**
     * Shared by reference with CheckPeopleBeanAdapter, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<SortModel> peopleList = new ArrayList<SortModel>();
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_black_list);
        // Created in onCreate, which always runs before onResume, so loadBlackList has a queue on
        // its first call.
        queue = Volley.newRequestQueue(this);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.my_black_list);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        tipText = (TextView) findViewById(R.id.tipText);
        blackList = (ListView) findViewById(R.id.black_list);
        blackList.setAdapter(new CheckPeopleBeanAdapter(this, peopleList));
        blackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyBlackListActivity.this, PeopleDetailActivity.class);
                // Both the mid and the whole SortModel are passed; putExtra accepts the model only
                // because it is Serializable or Parcelable.
                intent.putExtra("mid", peopleList.get(position).getMid());
                intent.putExtra("modelbean", peopleList.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 详情页取消拉黑后会关闭，回到这里时重新加载
        loadBlackList();
    }

    private void loadBlackList() {
        String url = Constant.MYBLACKNAMELIST + new SPUtils(this).takePlumSession();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    if (ec == 200) {
                        JSONArray data = object.getJSONArray("data");
                        // Cleared just before refilling, so repeated onResume calls don't
                        // duplicate rows. Because "data" is read before the clear, a missing
                        // "data" key leaves the old rows in place.
                        peopleList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            peopleList.add(new Gson().fromJson(data.get(i).toString(), SortModel.class));
                        }
                        ((CheckPeopleBeanAdapter) blackList.getAdapter()).notifyDataSetChanged();
                        // The tip shows only for an empty result: 0 entries make it visible, 3
                        // entries hide it.
                        tipText.setVisibility(peopleList.size() > 0 ? View.GONE : View.VISIBLE);
                    } else if (ec == 408) {
                        Toast.makeText(MyBlackListActivity.this, em, Toast.LENGTH_SHORT).show();
                        // Code 408 gets its own branch: after the message is shown, Tools.exitApp
                        // is called with this activity.
                        Tools.exitApp(MyBlackListActivity.this);
                    } else {
                        Toast.makeText(MyBlackListActivity.this, em, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MyBlackListActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }
}
