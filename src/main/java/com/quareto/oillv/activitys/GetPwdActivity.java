/*
 * Lets a user reset a password through SMS verification in two stages. Tapping the SMS button
 * checks the phone number, asks the server to send a code, and starts a background thread that
 * counts secondsLeft down once per second. That thread posts messages to the handler, so the
 * button label changes on the main thread and the button is re-enabled at zero. The SMS reply
 * supplies mobile, timestamp and signature, which the next-button branch later uses to check the
 * entered code locally before requestGetPwd sends the new password. Both requests go through the
 * single Volley queue created in onCreate.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.utils.MD5Util;
import com.quareto.oillv.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPwdActivity extends Activity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    private Button btn_next,btn_getSMS;
    private EditText et_phone,et_code,et_pwd;
    /**
     * Phone number last read from the input; it is re-read on each SMS tap and each submit, and is
     * sent as keyword in the reset request.
     */
    private String phoneNums;
    private String pwd;
    /**
     * Filled from the SMS reply's data object together with signature and mobile; the submit
     * branch compares Tools.encrypt(mobile, timestamp, code) against signature, so a correct code
     * can match only after a successful SMS reply.
     */
    private String timestamp;
    private String signature;
    private RequestQueue queue;
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_getpwd);
        // One queue serves both the SMS request and the reset request.
        queue = Volley.newRequestQueue(this);
        initView();
    }

    private void initView()
    {
        title = (TextView)findViewById(R.id.top_title);
        title.setText(R.string.getpwd);
        back = (ImageView)findViewById(R.id.top_back);
        btn_next = (Button)findViewById(R.id.register_next);
        et_phone = (EditText)findViewById(R.id.phone);
        et_code = (EditText)findViewById(R.id.code);
        btn_getSMS = (Button)findViewById(R.id.getSMS);
        et_pwd = (EditText)findViewById(R.id.register_pwd);
        back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_getSMS.setOnClickListener(this);
    }

    /**
     * 修改密码
     */
    private void requestGetPwd()
    {
        String urlSignature = null;
        // This local timestamp shadows the field set by the SMS reply, so the reset signature is
        // built from the current clock time followed by phoneNums, passed through MD5Util.TwoMD5.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String signSource = timestamp+phoneNums;
        urlSignature = MD5Util.TwoMD5(signSource);
        // Password and code are escaped with Uri.encode because they are free user text; the phone
        // number is appended as trimmed.
        String URL = Constant.GETPWD+"&signature="+urlSignature+"&timestamp="+timestamp+"&pwd="+Uri.encode(pwd)+"&keyword="+phoneNums+"&code="+Uri.encode(verification_code);
        Tools.ShowProgressDialog("修改中...",this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null,new Response.Listener<JSONObject>()
        {
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Only ec 200 counts as success and closes the screen; any other value keeps
                    // it open so the user can retry.
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        Toast.makeText(GetPwdActivity.this, R.string.revise_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(GetPwdActivity.this, R.string.revise_lose,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch so the progress dialog closes even when the reply has no
                // ec field.
                Tools.DissmisProgressDialog();
            }
        },new Response.ErrorListener()
        {
            public void onErrorResponse(VolleyError volleyError)
            {
                // Network failures also close the dialog before telling the user.
                Tools.DissmisProgressDialog();
                Toast.makeText(GetPwdActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(jsonObjectRequest);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.top_back:
                finish();
                break;
            case R.id.getSMS://点击获取验证码
                phoneNums = et_phone.getText().toString().trim();
                // Tools.judgePhoneNums decides validity; nothing in this branch runs for a
                // rejected number.
                if (Tools.judgePhoneNums(phoneNums, GetPwdActivity.this))
                {
                    // Stays disabled until the handler receives -8 at the end of the countdown,
                    // which keeps a second tap from sending another SMS request and starting a
                    // second countdown thread.
                    btn_getSMS.setClickable(false);
                    btn_getSMS.setText(getResources().getString(R.string.again)+"("+secondsLeft+")");//重新发送
                    getMsgFromService(phoneNums);
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Trace from 30: post -9 so the label shows 30, sleep one second, drop
                            // to 29, and so on until secondsLeft reaches 0 after 30 ticks; then -8
                            // is posted. secondsLeft is shared with the handler, which reads it
                            // for the label and resets it to 30.
                            for (;secondsLeft > 0;)
                            {
                                handler.sendEmptyMessage(-9);
                                if (secondsLeft <= 0)
                                {
                                    break;
                                }
                                try
                                {
                                    Thread.sleep(1000);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                secondsLeft--;
                            }
                            handler.sendEmptyMessage(-8);
                        }
                    }).start();
                }
                break;
           case R.id.register_next:
               // Fields are re-read on submit, so the phone may differ from the one used for the
               // SMS; the equals check against mobile below catches that.
               phoneNums = et_phone.getText().toString().trim();
               verification_code = et_code.getText().toString();
               pwd = et_pwd.getText().toString().trim();
               if (verification_code == null || verification_code.length() <= 0)
               {
                   Toast.makeText(this,"验证码不能为空！",Toast.LENGTH_SHORT).show();
                   break;
               }
               if (phoneNums == null || phoneNums.length() <= 0)
               {
                   Toast.makeText(this,"手机号不能为空！",Toast.LENGTH_SHORT).show();
                   break;
               }
               // The regex must match the whole trimmed string, so 6 to 20 characters pass; for
               // example 5 or 21 characters fail.
               if (!pwd.matches(".{6,20}"))
               {// 密码位数
                   Toast.makeText(this, "密码必须是6-20位", Toast.LENGTH_SHORT).show();
                   break;
               }
               String codeSignature = Tools.encrypt(mobile, timestamp, verification_code);
               // Both the number and the code must match what the SMS reply returned; only then is
               // the reset request sent.
               if (phoneNums.equals(mobile) && codeSignature.equals(signature))
               {//验证输入的验证码
                   requestGetPwd();
               }else {
                   Toast.makeText(this,"验证码输入错误！",Toast.LENGTH_SHORT).show();
               }

               break;

            default:
                break;
        }
    }

    /**
     * 30秒倒计时后允许用户重新发送
     */
    int secondsLeft = 30;
    /**
     * Runs on the main thread where it was created, so the worker thread changes the button only
     * through messages: -9 refreshes the count, -8 restores the label, re-enables the button and
     * rearms the counter.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == -9)
            {
                btn_getSMS.setText("重新发送(" + secondsLeft + ")");
            } else if (msg.what == -8)
            {
                btn_getSMS.setText(R.string.get_yanzhengma);
                btn_getSMS.setClickable(true);
                secondsLeft = 30;
            }
        }
    };
    private String mobile;
    private String verification_code;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }

    /**
     * 从服务端获取短信验证码
     */
    private void getMsgFromService(String phoneNumber)
    {
        String str_url = Constant.MESSAGE + phoneNumber;
        StringRequest request = new StringRequest(Request.Method.GET, str_url,new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                try {
                    JSONObject object = new JSONObject(s);
                    int ec = object.getInt("ec");
                    // On success the data fields are stored for the later submit check; on failure
                    // they keep any earlier values.
                    if (ec == 200){
                        Toast.makeText(GetPwdActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
                        JSONObject data = object.getJSONObject("data");

                        mobile = data.getString("mobile");
                        timestamp = data.getString("timestamp");
                        signature = data.getString("signature");
                    }else{
                        Toast.makeText(GetPwdActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged, leaving mobile, timestamp and signature as
                    // they were.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            // Network errors produce no message here; the countdown already started in onClick
            // keeps running regardless.
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {

            }
        });
        queue.add(request);
    }
}
