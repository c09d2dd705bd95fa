/*
 * Changes the account phone number in three server steps, each run through the get helper:
 * CHECKPHONE for the new number, then an SMS code request, then REVISEPHONE on submit. Each step's
 * ec 200 callback drives the next. The SMS reply's mobile, timestamp and signature stay in fields
 * so the typed code can be checked with Tools.encrypt before the final request. Non-200 replies
 * show em, and 408 also exits through Tools.exitApp.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.utils.MD5Util;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号：新号码先校验未被注册，再用短信验证码确认
 */
public class ReviseNumber extends Activity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;
    private Button btnGetCode;
    private RequestQueue queue;
    /**
     * Null until getCode gets a reply with data; the submit check depends on this.
     */
    private String mobile;
    private String timestamp;
    private String signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_revise_number);
        ((TextView) findViewById(R.id.top_title)).setText("修改手机号");
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        queue = Volley.newRequestQueue(this);
        findViewById(R.id.top_back).setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, the back button included, so submit uses whatever the field holds
        // at that moment.
        final String phone = etPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_get_code:
                if (Tools.judgePhoneNums(phone, this)) {
                    get(Constant.CHECKPHONE + new SPUtils(this).takePlumSession() + "&mobile=" + phone, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            // There is no countdown on this screen, so once disabled the button
                            // stays disabled until the screen is left.
                            btnGetCode.setEnabled(false);
                            btnGetCode.setText(R.string.again);
                            getCode(phone);
                        }
                    });
                }
                break;
            case R.id.btn_submit:
                String code = etCode.getText().toString().trim();
                if (code.length() == 0) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if (signature == null || !phone.equals(mobile) || !Tools.encrypt(mobile, timestamp, code).equals(signature)) {
                    Toast.makeText(this, "验证码输入错误！", Toast.LENGTH_SHORT).show();
                } else {
                    // The signature is TwoMD5 of this millisecond time string followed by the new
                    // phone, and the same time is sent as timestamp.
                    String now = String.valueOf(System.currentTimeMillis());
                    get(Constant.REVISEPHONE + new SPUtils(this).takePlumSession() + "&mobile=" + phone
                            + "&timestamp=" + now + "&signature=" + MD5Util.TwoMD5(now + phone), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            Toast.makeText(ReviseNumber.this, R.string.revise_success, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void getCode(String phone) {
        get(Constant.MESSAGE + phone, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    // A reply without the expected data only prints the error, and the previous
                    // mobile, timestamp and signature stay in place.
                    JSONObject data = object.getJSONObject("data");
                    mobile = data.getString("mobile");
                    timestamp = data.getString("timestamp");
                    signature = data.getString("signature");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** GET a map; ec 200 goes to onOk, 408 logs out, other codes show em */
    private void get(String url, final Response.Listener<JSONObject> onOk) {
        // Volley delivers these callbacks on the main thread, so onOk may touch views directly.
        queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        onOk.onResponse(object);
                    } else {
                        Toast.makeText(ReviseNumber.this, object.getString("em"), Toast.LENGTH_SHORT).show();
                        // The toast shows first and the app then exits through Tools.exitApp.
                        if (ec == 408) {
                            Tools.exitApp(ReviseNumber.this);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that isn't JSON is only printed, and onOk is never called.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ReviseNumber.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
