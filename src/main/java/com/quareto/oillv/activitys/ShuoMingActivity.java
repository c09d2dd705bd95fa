/*
 * Edits the current user's description. The PersonBean comes in through the "person" intent extra
 * and fills the text box. On submit, a changed text is URL-encoded and sent by GET together with
 * the stored session value. Only after the server answers with ec 200 are the bean and the local
 * PersonDBManager record updated and the screen closed.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShuoMingActivity extends Activity {

    private ImageView back;
    private TextView title;
    private EditText inputShuoming;
    private Button btnSubmitShuo;
    private PersonBean person;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_shuoming);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.shuoming);
        back = (ImageView) findViewById(R.id.top_back);
        inputShuoming = (EditText) findViewById(R.id.et_shuoming);
        btnSubmitShuo = (Button) findViewById(R.id.save_shuoming);
        // The "person" extra is required: its description fills the box, and the same object is
        // modified and saved on success.
        person = (PersonBean) getIntent().getSerializableExtra("person");
        inputShuoming.setText(person.getDes());
        // Places the cursor after the existing text.
        inputShuoming.setSelection(inputShuoming.getText().length());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        btnSubmitShuo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The input is trimmed before comparison, so an original "abc" and an input " abc
                // " count as unchanged and no request is sent.
                final String shuoming = inputShuoming.getText().toString().trim();
                if (shuoming.equals(person.getDes())) {
                    Toast.makeText(ShuoMingActivity.this, R.string.no_revise_shuoming, Toast.LENGTH_SHORT).show();
                } else {
                    String encodedShuoming = null;
                    try {
                        // Encoding keeps spaces, '&' and Chinese characters intact in the query
                        // string; for example "a b&c" becomes "a+b%26c".
                        encodedShuoming = URLEncoder.encode(shuoming,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The session value from SPUtils is appended directly after
                    // Constant.REVISEPERSON, followed by the des parameter.
                    String url = Constant.REVISEPERSON + new SPUtils(ShuoMingActivity.this).takePlumSession() + "&des=" + encodedShuoming;
                    System.out.println("url:"+url);
                    RequestQueue queue = Volley.newRequestQueue(ShuoMingActivity.this);
                    StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject object = new JSONObject(s);
                                int ec = object.getInt("ec");
                                // The local bean and database record change only after the server
                                // accepts, so a failed request leaves the stored profile as it
                                // was.
                                if (ec == 200) {
                                    person.setDes(shuoming);
                                    PersonDBManager manager = new PersonDBManager(ShuoMingActivity.this);
                                    manager.updatePerson(person);
                                    String msg = object.getString("msg");
                                    Toast.makeText(ShuoMingActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    finish();
                                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                } else {
                                    // Any other ec shows the server's "em" text and keeps the
                                    // screen open so the user can retry.
                                    String em = object.getString("em");
                                    Toast.makeText(ShuoMingActivity.this, em, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A transport failure shows the VolleyError's string form.
                            Toast.makeText(ShuoMingActivity.this, volleyError.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    queue.add(request);
                }

            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}
