/*
 * Shows the members of a group in a list and opens a member's detail screen when a row is tapped.
 * onCreate sets up the title bar and row clicks, then calls requestData, which fetches the members
 * by GET using the stored session and the "group_id" extra. When the response's "ec" is 200, each
 * array entry is parsed with Gson into the shared persons list and a PersonAdapter is attached.
 * That same list is read by the adapter and by the click handler. Any other "ec" shows the
 * server's "em" text in a toast.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.GroupPersonBean;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员列表
 */
public class GroupPersonsActivity extends Activity {

    private ListView lv_persons;
    /**
     * Filled only by the success path of requestData and read by both PersonAdapter and the row
     * click handler, so a list position is always an index into this list.
     */
    private List<GroupPersonBean> persons = new ArrayList<GroupPersonBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_group_persons);
        ((TextView) findViewById(R.id.top_title)).setText("群成员");
        ((ImageView) findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_persons = (ListView) findViewById(R.id.lv_persons);
        lv_persons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GroupPersonsActivity.this, PeopleDetailActivity.class);
                // The member's mid goes to the detail screen as an Integer extra under "mid",
                // taken from the row's position in persons.
                intent.putExtra("mid", Integer.valueOf(persons.get(position).getMid()));
                startActivity(intent);
            }
        });
        // No adapter is set before the response arrives, so the list shows nothing until the
        // request succeeds.
        requestData();
    }

    private void requestData() {
        // The URL is the endpoint constant, then the stored session, then the gid query; the group
        // id extra is appended without URL encoding.
        String url = Constant.GROUPUSERS + new SPUtils(this).takePlumSession() + "&gid=" + getIntent().getStringExtra("group_id");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Only an "ec" of 200 counts as success; every other code falls through to
                    // showing the server's "em" message.
                    if (object.getInt("ec") == 200) {
                        JSONArray data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            // Each element is turned back into a string and parsed by a new Gson
                            // into a GroupPersonBean; the list is not cleared first, so entries
                            // are appended to whatever it already holds.
                            persons.add(new Gson().fromJson(data.get(i).toString(), GroupPersonBean.class));
                        }
                        // The adapter is created only after the list is filled, so the ListView
                        // reads the complete data on its first layout.
                        lv_persons.setAdapter(new PersonAdapter());
                    } else {
                        Toast.makeText(GroupPersonsActivity.this, object.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing "ec", "data" or "em" key is only printed to
                    // the log, and the list keeps its previous state.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(GroupPersonsActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        // A new request queue is created just for this one request.
        Volley.newRequestQueue(this).add(request);
    }

    private class PersonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Only new rows are inflated; recycled rows are reused, and every field is set again
            // below, so no data from an earlier row remains.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_group_person, null);
            }
            GroupPersonBean bean = persons.get(position);
            // 群名片优先，其次备注，最后昵称
            String name = bean.getGroup_card() != null && !bean.getGroup_card().equals("") ? bean.getGroup_card()
                    : bean.getNickname_note() != null && !bean.getNickname_note().equals("") ? bean.getNickname_note() : bean.getNickname();
            ((TextView) view.findViewById(R.id.person_name)).setText(name);
            ((TextView) view.findViewById(R.id.person_company)).setText(bean.getCompany());
            ((TextView) view.findViewById(R.id.person_owner)).setVisibility("1".equals(bean.getIdentity()) ? View.VISIBLE : View.GONE);
            // Avatars load through the global ImageLoader, which MyApplication.onCreate
            // initialises at process start.
            ImageLoader.getInstance().displayImage(bean.getAvatar(), (CircleImageView) view.findViewById(R.id.person_avatar));
            return view;
        }
    }
}
