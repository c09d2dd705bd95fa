/*
 * Changes the password. Old, new and confirmation fields are checked locally, then the old and new
 * passwords go Uri-encoded with the session in a GET request. ec 200 closes the screen; other
 * codes show em, and 408 also exits the app.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.quareto.oillv.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class RevisePwd extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_revise_pwd);
        ((TextView) findViewById(R.id.top_title)).setText("修改密码");
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private String text(int id) {
        // Looks the field up on each call and trims it, so leading or trailing spaces are never
        // part of a password.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void submit() {
        String oldPwd = text(R.id.et_old_pwd);
        String pwd = text(R.id.et_new_pwd);
        // Checks run in order, and only the first failure shows a toast.
        if (oldPwd.length() == 0 || pwd.length() == 0) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!pwd.matches(".{6,20}")) {
            Toast.makeText(this, "密码长度为6-20位", Toast.LENGTH_SHORT).show();
        } else if (!pwd.equals(text(R.id.et_confirm_pwd))) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            // Each submit builds its own request queue.
            String url = Constant.REVISEPWD + new SPUtils(this).takePlumSession() + "&oldpwd=" + Uri.encode(oldPwd) + "&pwd=" + Uri.encode(pwd);
            Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject object = new JSONObject(s);
                        int ec = object.getInt("ec");
                        if (ec == 200) {
                            Toast.makeText(RevisePwd.this, R.string.revise_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(RevisePwd.this, object.getString("em"), Toast.LENGTH_SHORT).show();
                            // The server's em text shows before the app exits.
                            if (ec == 408) {
                                Tools.exitApp(RevisePwd.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(RevisePwd.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                }
            }));
        }
    }
}
