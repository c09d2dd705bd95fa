/*
 * Shows a login form with account and password fields, plus links to the password-recovery and
 * registration screens. A single onClick handles all three controls by view id. A login tap trims
 * both fields and requires each to be non-empty, then changes the button to its in-progress look.
 * It POSTs the URL-encoded account in the URL and the password as a form parameter. On ec 200 it
 * stores the returned plum_session_api through SPUtils, shows login_msg, opens AlreadyMainActivity
 * and finishes the host activity; any other ec or a network error puts the button back and shows a
 * message.
 */
package com.quareto.oillv.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.GetPwdActivity;
import com.quareto.oillv.activitys.RegisterActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 未登陆的fragment
 *
 */
public class NoLoginMeFrag extends Fragment implements View.OnClickListener {

    private TextView tv_findpwd;
    private TextView tv_nowregister;
    private EditText et_account;
    private EditText et_pwd;
    private Button btn_login;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_frag_login, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_findpwd = (TextView) view.findViewById(R.id.findpwd);
        tv_nowregister = (TextView) view.findViewById(R.id.register);
        et_account = (EditText) view.findViewById(R.id.nologin_account);
        et_pwd = (EditText) view.findViewById(R.id.nologin_pwd);
        btn_login = (Button) view.findViewById(R.id.btn_login);

        // All three controls share this fragment's onClick, which dispatches on the view id.
        btn_login.setOnClickListener(this);
        tv_findpwd.setOnClickListener(this);
        tv_nowregister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.findpwd:
                Intent findPwdIntent = new Intent(getActivity(), GetPwdActivity.class);
                startActivity(findPwdIntent);
                break;
            case R.id.register:
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:

                // Both values are trimmed, so input made only of spaces counts as empty.
                final String account = et_account.getText().toString().trim();
                final String password = et_pwd.getText().toString().trim();
                if (account.length() > 0 && account != null) {
                    if (password.length() > 0 && password != null) {


                        // The in-progress look is undone in the non-200 branch and in the error
                        // listener.
                        btn_login.setBackgroundResource(R.drawable.btn_login_press_shape);
                        btn_login.setText("登录中...");

                        // The account travels URL-encoded in the query, while the password goes in
                        // the request body through getParams.
                        String url = Constant.LOGIN + Uri.encode(account);
                        System.out.println("loginurl:" + Constant.LOGIN + Uri.encode(account));
                        // A fresh request queue is created for every login tap.
                        RequestQueue queue = Volley.newRequestQueue(getActivity());

                        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                // The response can arrive after the fragment has been detached,
                                // when getActivity() would be null, so nothing is done in that
                                // case.
                                if (!isAdded()) return;
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    if (jsonObject.getInt("ec") == 200) {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        // The session is saved so that later requests that read it
                                        // back through takePlumSession, such as the news list in
                                        // NewsFragment, can send it.
                                        String session_api = data.getString("plum_session_api");
                                        new SPUtils(getActivity()).savePlumSession(session_api);
                                        // The value is discarded, but getInt throws JSONException
                                        // if uid is missing, which skips the rest of the success
                                        // path.
                                        data.getInt("uid");
                                        String msg = data.getString("login_msg");
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                                        Intent mainIntent = new Intent(getActivity(), AlreadyMainActivity.class);
                                        startActivity(mainIntent);
                                        // Finishing the host activity removes the login screen
                                        // from the back stack.
                                        getActivity().finish();

                                    } else {

                                        btn_login.setBackgroundResource(R.drawable.btn_login_shape);
                                        btn_login.setText("登录");
                                        // The server's em message is shown as the failure reason.
                                        String em = jsonObject.getString("em");
                                        Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    // A response that cannot be parsed is only logged, so the
                                    // button keeps its in-progress text.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Same detached-fragment guard as in onResponse.
                                if (!isAdded()) return;
                                btn_login.setBackgroundResource(R.drawable.btn_login_shape);
                                btn_login.setText("登录");
                                Toast.makeText(getActivity(), R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("pwd", password);
                                return map;
                            }
                        };
                        queue.add(request);
                    } else {
                        // The password is checked only after the account has passed its own check.
                        Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    Toast.makeText(getActivity(), "用户名不能为空", Toast.LENGTH_SHORT).show();

                }

                break;
        }
    }
}
