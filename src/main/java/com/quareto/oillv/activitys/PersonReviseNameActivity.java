/*
 * Lets the user change the nickname of a PersonBean passed in the launching intent, and saves the
 * change with a GET request. onCreate puts the current nickname in the edit box. The save button
 * trims the input, stops if the name is unchanged, URL-encodes it and sends it together with the
 * stored session. When the reply's "ec" is 200, the nickname is written to the bean and to the
 * local database, the server's "msg" is shown, and the screen closes with a slide-out animation.
 * Any other code shows the "em" text instead.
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

public class PersonReviseNameActivity extends Activity {
    private TextView title;
    private ImageView back;
    private Button btn_save;
    private EditText name;
    private PersonBean person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_revise_name);
        // Both translucent flags exist from API 19 on, so older devices keep the default system
        // bars.
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The caller must supply a "person" extra, because the bean is dereferenced right after
        // this to fill the edit box.
        person = (PersonBean) getIntent().getSerializableExtra("person");
        title = (TextView) findViewById(R.id.top_title);
        back = (ImageView) findViewById(R.id.top_back);
        btn_save = (Button) findViewById(R.id.img_right);
        name  = (EditText) findViewById(R.id.name);
        name.setText(person.getNickname());
        // Puts the cursor after the last character; for a nickname of "Tom" the selection index is
        // 3.
        name.setSelection(name.getText().length());
        title.setText(R.string.revise_name);
        btn_save.setText(R.string.save);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        //网络提交修改
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newName = name.getText().toString().trim();
                // The check uses the trimmed text, so " Tom " typed over the nickname "Tom" counts
                // as unchanged and sends no request.
                if (newName.equals(person.getNickname())) {
                    Toast.makeText(PersonReviseNameActivity.this, "您还没有做修改", Toast.LENGTH_SHORT).show();
                    return;
                }
                String encodedName = null;
                try {
                    // Encodes the name as UTF-8 form data so it is safe in a query string; for
                    // example "A B" becomes "A+B", and each non-ASCII character becomes %XX
                    // escapes.
                    encodedName = URLEncoder.encode(newName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The session token goes right after Constant.REVISEPERSON, and the new name
                // follows as a separate "name" query parameter.
                String url = Constant.REVISEPERSON + new SPUtils(PersonReviseNameActivity.this).takePlumSession() + "&name=" + encodedName;
                // A new Volley queue is created on each save click.
                RequestQueue queue = Volley.newRequestQueue(PersonReviseNameActivity.this);
                StringRequest request = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    JSONObject object = new JSONObject(s);
                                    // A reply without an integer "ec" makes getInt throw a
                                    // JSONException, which the catch below only prints, so the
                                    // screen stays open.
                                    if (object.getInt("ec") == 200) {
                                        // The bean and the database row change only after the
                                        // server accepts the name, so a rejected request leaves
                                        // both with the old nickname.
                                        person.setNickname(newName);
                                        PersonDBManager dbManager = new PersonDBManager(PersonReviseNameActivity.this);
                                        dbManager.updatePerson(person);
                                        String msg = object.getString("msg");
                                        Toast.makeText(PersonReviseNameActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        // overridePendingTransition is called right after finish
                                        // so the slide-out animation applies to this closing.
                                        finish();
                                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                    }else {
                                        String em = object.getString("em");
                                        Toast.makeText(PersonReviseNameActivity.this, em, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        });
                // The request runs in the background, and Volley delivers the listener callbacks
                // on the main thread.
                queue.add(request);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back plays the same slide-out animation as the back arrow
        // before the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        // The superclass result is returned, so keys other than Back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
