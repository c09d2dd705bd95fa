package com.quareto.oillv.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.quareto.oillv.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 注册：手机号、短信验证码、密码和个人资料
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    private Button btn_next, btn_getSMS;
    private EditText et_phone, et_code, et_pwd, et_name, et_company;
    private RadioButton rb_man;
    private TextView tv_category;
    private RequestQueue queue;
    private String mobile;
    private String timestamp;
    private String signature;
    //公司类别
    private List<String> list_company = new ArrayList<String>();
    private List<Integer> com_list = new ArrayList<Integer>();
    private int category;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        queue = Volley.newRequestQueue(this);
        initView();
        requestCompanyList();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.register);
        back = (ImageView) findViewById(R.id.top_back);
        et_phone = (EditText) findViewById(R.id.phone);
        et_code = (EditText) findViewById(R.id.code);
        btn_getSMS = (Button) findViewById(R.id.getSMS);
        et_pwd = (EditText) findViewById(R.id.register_pwd);
        et_name = (EditText) findViewById(R.id.register_name);
        rb_man = (RadioButton) findViewById(R.id.register_man);
        et_company = (EditText) findViewById(R.id.register_company);
        tv_category = (TextView) findViewById(R.id.register_category);
        btn_next = (Button) findViewById(R.id.register_next);
        back.setOnClickListener(this);
        btn_getSMS.setOnClickListener(this);
        tv_category.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.getSMS://点击获取验证码
                String phoneNums = et_phone.getText().toString().trim();
                if (Tools.judgePhoneNums(phoneNums, this)) {
                    btn_getSMS.setClickable(false);
                    btn_getSMS.setText(getResources().getString(R.string.again) + "(" + i + ")");
                    getMsgFromService(phoneNums);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (; i > 0; i--) {
                                handler.sendEmptyMessage(-9);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            handler.sendEmptyMessage(-8);
                        }
                    }).start();
                }
                break;
            case R.id.register_category:
                new AlertDialog.Builder(this).setItems(list_company.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        category = com_list.get(which);
                        tv_category.setText(list_company.get(which));
                    }
                }).show();
                break;
            case R.id.register_next:
                String phone = et_phone.getText().toString().trim();
                String code = et_code.getText().toString();
                String pwd = et_pwd.getText().toString().trim();
                String name = et_name.getText().toString().trim();
                if (code.length() <= 0) {
                    Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (phone.length() <= 0) {
                    Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                } else if (!pwd.matches(".{6,20}")) {
                    Toast.makeText(this, "密码必须是6-20位", Toast.LENGTH_SHORT).show();
                } else if (name.length() <= 0) {
                    Toast.makeText(this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
                } else if (!phone.equals(mobile) || !Tools.encrypt(mobile, timestamp, code).equals(signature)) {
                    Toast.makeText(this, "验证码输入错误！", Toast.LENGTH_SHORT).show();
                } else {
                    requestRegister(pwd, name);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 注册
     */
    private void requestRegister(String pwd, String name) {
        String time = String.valueOf(System.currentTimeMillis());
        String url = Constant.REGISTER + "&mobile=" + mobile + "&signature=" + MD5Util.TwoMD5(time + mobile)
                + "&timestamp=" + time + "&pwd=" + Uri.encode(pwd) + "&nickname=" + Uri.encode(name)
                + "&sex=" + (rb_man.isChecked() ? 1 : 0) + "&company=" + Uri.encode(et_company.getText().toString().trim())
                + "&category=" + category;
        Tools.ShowProgressDialog("注册中...", this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Tools.DissmisProgressDialog();
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, object.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Tools.DissmisProgressDialog();
                Toast.makeText(RegisterActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }

    /**
     * 30秒倒计时后允许用户重新发送
     */
    int i = 30;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                btn_getSMS.setText(getResources().getString(R.string.again) + "(" + i + ")");
            } else if (msg.what == -8) {
                btn_getSMS.setText(R.string.get_yanzhengma);
                btn_getSMS.setClickable(true);
                i = 30;
            }
        }
    };

    /**
     * 从服务端获取短信验证码
     */
    private void getMsgFromService(String phoneNumber) {
        StringRequest request = new StringRequest(Request.Method.GET, Constant.MESSAGE + phoneNumber, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        Toast.makeText(RegisterActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
                        JSONObject data = object.getJSONObject("data");
                        mobile = data.getString("mobile");
                        timestamp = data.getString("timestamp");
                        signature = data.getString("signature");
                    } else {
                        Toast.makeText(RegisterActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(RegisterActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }

    /**
     * 请求公司类别列表
     */
    private void requestCompanyList() {
        StringRequest request = new StringRequest(Request.Method.GET, Constant.COMPANYTYPE, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            list_company.add(data.getString(key));
                            com_list.add(Integer.valueOf(key));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        queue.add(request);
    }
}
