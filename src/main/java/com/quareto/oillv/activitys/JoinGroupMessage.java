/*
 * Lets the user send a request to join the group named by the "group_id" extra, together with a
 * typed message. apply builds a POST URL from the session, the group id and the trimmed,
 * UTF-8-encoded message. The server's "em" text is shown whatever the outcome, and the screen
 * closes only when "ec" is 200.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.utils.SPUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入群：填写验证信息后提交
 */
public class JoinGroupMessage extends Activity {

    private EditText et_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_join_group_message);
        ((TextView) findViewById(R.id.top_title)).setText("申请加入");
        ((ImageView) findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_message = (EditText) findViewById(R.id.et_message);
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    private void apply() {
        String url = null;
        try {
            // The message is trimmed before encoding, so an all-blank entry is sent as an empty
            // msg; the group id is appended without encoding.
            url = Constant.APPLYGROUP + new SPUtils(this).takePlumSession() + "&gid=" + getIntent().getStringExtra("group_id")
                    + "&msg=" + URLEncoder.encode(et_message.getText().toString().trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // The toast is shown before "ec" is checked, so the user sees the server text
                    // on both success and failure; a missing "em" throws JSONException and skips
                    // both the toast and finish.
                    Toast.makeText(JoinGroupMessage.this, object.getString("em"), Toast.LENGTH_SHORT).show();
                    if (object.getInt("ec") == 200) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(JoinGroupMessage.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        // A new queue is created for each submission.
        Volley.newRequestQueue(this).add(request);
    }
}
