/*
 * Second step of group creation: it lists the user's friends from the local database for multiple
 * selection, then posts a create-group request. The group's name, brief, avatar, province, city
 * and category arrive as intent extras from the previous step. createGroup combines them with the
 * comma-joined mids of the checked rows. On success it returns to MyGroupActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群的第二步：选择要拉进群的好友，然后创建群
 */
public class JoinGroupFriends extends Activity {

    private ListView lv_friends;
    /**
     * The names list is built from friends in the same order, so a checked list position is
     * directly an index into friends.
     */
    private List<SortModel> friends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_friends);
        ((TextView) findViewById(R.id.top_title)).setText("邀请好友入群");
        ((ImageView) findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        friends = new PersonDBManager(this).findFriends();
        List<String> names = new ArrayList<String>();
        for (SortModel model : friends) {
            // A non-empty nickname note takes priority; an empty or null note falls back to the
            // nickname.
            names.add(model.getNickname_note() != null && !model.getNickname_note().equals("") ? model.getNickname_note() : model.getNickname());
        }
        lv_friends = (ListView) findViewById(R.id.lv_friends);
        // Multiple-choice mode makes the ListView track checked positions itself; createGroup
        // reads them back with getCheckedItemPositions.
        lv_friends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_friends.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));

        Button sure = (Button) findViewById(R.id.btn_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
    }

    //创建群
    private void createGroup() {
        StringBuilder ids = new StringBuilder();
        SparseBooleanArray checked = lv_friends.getCheckedItemPositions();
        // Every friend index is checked against the SparseBooleanArray, and positions never
        // touched read as false. Example: rows 0 and 2 checked, with mids 5 and 9, give ids "5,9".
        for (int i = 0; i < friends.size(); i++) {
            if (checked.get(i)) {
                // The comma is added only when ids already has content, so there is never a
                // leading or trailing comma; with no friend checked, ids stays empty and "&ids="
                // is sent blank.
                ids.append(ids.length() > 0 ? "," : "").append(friends.get(i).getMid());
            }
        }
        Intent data = getIntent();
        String url = null;
        try {
            // The previous step must supply "name" and "brief", because URLEncoder.encode throws
            // NullPointerException on null. A missing avatar is sent as an empty img, and missing
            // numeric extras default to 0.
            url = Constant.CREATGROUP + new SPUtils(this).takePlumSession()
                    + "&name=" + URLEncoder.encode(data.getStringExtra("name"), "utf-8")
                    + "&brief=" + URLEncoder.encode(data.getStringExtra("brief"), "utf-8")
                    + "&img=" + URLEncoder.encode(data.getStringExtra("avatar") == null ? "" : data.getStringExtra("avatar"), "utf-8")
                    + "&pro=" + data.getIntExtra("pro_id", 0) + "&city=" + data.getIntExtra("city_id", 0)
                    + "&category=" + data.getIntExtra("category_id", 0) + "&ids=" + ids;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The progress dialog opened here is dismissed in both the success and the error listener.
        Tools.ShowProgressDialog("创建中...", this);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Tools.DissmisProgressDialog();
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        Toast.makeText(JoinGroupFriends.this, "创建成功", Toast.LENGTH_SHORT).show();
                        // 回到我的群组（关闭创建群的两个界面）并刷新
                        Intent intent = new Intent(JoinGroupFriends.this, MyGroupActivity.class);
                        // If MyGroupActivity is already in the back stack, CLEAR_TOP finishes
                        // every activity above it and brings that instance forward; otherwise a
                        // new one starts.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Finishing here closes this screen even when MyGroupActivity was not in
                        // the stack to clear.
                        finish();
                    } else {
                        // On failure the checked rows stay as they are, so the user can try again.
                        Toast.makeText(JoinGroupFriends.this, object.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Tools.DissmisProgressDialog();
                Toast.makeText(JoinGroupFriends.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        Volley.newRequestQueue(this).add(request);
    }
}
