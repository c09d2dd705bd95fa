/*
 * Login screen that can open with a timeout toast or a blocking "logged in elsewhere" dialog,
 * chosen by the "again" and "other" intent flags. One onClick switch serves the login, register,
 * guest and find-password views. A login sends a Volley POST with the account in the query string
 * and the password as form field "pwd". A reply with ec 200 stores the returned session through
 * SPUtils and opens AlreadyMainActivity; any other ec shows the server's "em" text and restores
 * the button. onStop empties both input fields.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener{

	private TextView title;
	private TextView go_register;
	private TextView tvGetPwd;
	private EditText et_account;
	private EditText et_pwd;
	private Button btn_see;
	private Button btn_login;
	//是否是再次登录，如果是则给出提示，有操作超时 
	private boolean againLogin;
	//是否是其他设备登录，是则给出提示
	private boolean isOther;
	/**
	 * Assigned in onCreate, so it holds the login screen created most recently.
	 */
	public static Activity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		instance=this;
		// Both extras default to false, so a plain launch shows neither the toast nor the dialog.
		againLogin=getIntent().getBooleanExtra("again", false);
		isOther=getIntent().getBooleanExtra("other", false);

		if(againLogin==true){
			Toast.makeText(this, R.string.login_time_out, Toast.LENGTH_SHORT).show();
		}
		if(isOther==true){
			new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("该账号在另外一台设备进行了登录，请您重新登录！")
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					
					// The only button does nothing beyond closing the dialog, and
					// setCancelable(false) stops the back key from dismissing it.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.setCancelable(false)
				.show();
		}
		initView();
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout.
	 */
	public void initView(){
		title=(TextView) findViewById(R.id.top_title);
		go_register=(TextView) findViewById(R.id.go_register);
		title.setText(R.string.login);
		btn_see=(Button) findViewById(R.id.seesee);
		et_account=(EditText) findViewById(R.id.account);
		et_pwd=(EditText) findViewById(R.id.pwd);
		btn_login=(Button) findViewById(R.id.login);
		tvGetPwd=(TextView) findViewById(R.id.findpwd);
		
		btn_login.setOnClickListener(this);
		go_register.setOnClickListener(this);
		btn_see.setOnClickListener(this);
		tvGetPwd.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			String account=et_account.getText().toString();
			// Declared final because the anonymous request's getParams reads it later.
			final String password=et_pwd.getText().toString();
			// encode the query value so characters like & or + survive; the password goes in the POST body
			final String url=Constant.LOGIN+Uri.encode(account);
			// Only an empty field is rejected; input made of spaces passes and is sent.
			if(account.length()<=0){
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}else if(password.length()<=0){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				//改变登录按钮样式
				btn_login.setBackgroundResource(R.drawable.btn_login_press_shape);
				btn_login.setText("登录中...");
				Tools.ShowProgressDialog("登录中...", LoginActivity.this);
				// A new request queue is built on each login click.
				RequestQueue queue=Volley.newRequestQueue(this);
				System.out.println("url:"+Constant.LOGIN+Uri.encode(account));
				StringRequest request=new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// A success reply must hold data.plum_session_api and
								// data.login_msg, and a failure reply must hold em; a missing key
								// throws JSONException and skips the rest of the block.
								try {
									JSONObject object=new JSONObject(response);
									int ec=object.getInt("ec");
									if(ec==200){
										JSONObject data=object.getJSONObject("data");
										String session_api=data.getString("plum_session_api");
										new SPUtils(LoginActivity.this).savePlumSession(session_api);
										System.out.println("---------------saveSession");
										String msg=data.getString("login_msg");
										Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
										
										Intent intent=new Intent(LoginActivity.this,AlreadyMainActivity.class);
										startActivity(intent);
										// Finishing removes the login screen from the back stack,
										// so pressing back from the main screen does not return
										// here.
										finish();
									}else{
										String em=object.getString("em");
										btn_login.setBackgroundResource(R.drawable.btn_login_shape);
										btn_login.setText("登录");
										Toast.makeText(LoginActivity.this, em, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Sits after the try/catch, so the progress dialog closes on
								// success, on an error code, and when parsing throws.
								Tools.DissmisProgressDialog();
							}
						}, 
						new Response.ErrorListener() {
	
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// Reached on network failure or an HTTP error status; the button
								// is reset so the user can retry.
								Tools.DissmisProgressDialog();
								Toast.makeText(LoginActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
								//恢复登录按钮样式
								btn_login.setBackgroundResource(R.drawable.btn_login_shape);
								btn_login.setText("登录");
							}
						}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map=new HashMap<String, String>();
						map.put("pwd", password);
						return map;
					}
				};
				queue.add(request);
			}
			break;
		// The login screen stays on the back stack, so back from registration returns here.
		case R.id.go_register:
			Intent intent=new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
			
		case R.id.seesee:
			Intent guestIntent=new Intent(this,NoLoginActivity.class);
			startActivity(guestIntent);
			// Guest mode replaces the login screen rather than stacking on it.
			finish();
			break;
		case R.id.findpwd:
			Intent getPwdIntent=new Intent(LoginActivity.this,GetPwdActivity.class);
			startActivity(getPwdIntent);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		et_pwd.setText("");
		et_account.setText("");
	}
}
