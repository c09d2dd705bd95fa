/*
 * Job-posting form screen that lists provinces from a local SQLite database in one spinner and,
 * whenever a province is picked, reloads that province's cities into a second spinner. Tapping
 * publish trims the text fields and checks the required ones in order. If all pass, it POSTs the
 * form with the selected province and city ids through Volley to a URL built from
 * Constant.PUBLISHZHAOPIN plus the stored session value. The selection listeners and the click
 * handler fill the proId, cityId and str fields, which getParams later reads when the request body
 * is built. On a server code of 200 it broadcasts "refreshrecruitinfo" and closes.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.quareto.oillv.db.DBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘发布页面，将输入的信息post到后台，省市信息从本地数据库读取后放在spinner下拉列表中
 */
public class PublishZhaoPinActivity extends Activity {
    private Spinner spinner_city, spinner_pro;
    private EditText et_tel, et_address, et_company, et_title, et_salary, et_des;
    private LinearLayout ll_back;
    private Button btn_fabu;
    private TextView tvTitle;
    private DBManager dbm;
    private SQLiteDatabase db;
    /**
     * Database "_id" values of the current province and city; both stay 0 until a selection
     * listener stores one, and cityId is set back to 0 whenever the province changes.
     */
    private int proId;
    private int cityId;
    private ArrayAdapter<String> proAdapter;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Name and id lists are parallel: the spinner position i shows name i and maps to id i, so
     * both lists must always be filled and cleared together.
     */
    private List<String> proListName = new ArrayList<>();
    private List<String> cityListName = new ArrayList<>();
    private List<Integer> proListId = new ArrayList<>();
    private List<Integer> cityListId = new ArrayList<>();
    /**
     * Trimmed form values copied on each publish tap and read later, when Volley asks for the
     * request parameters.
     */
    private String strTitle;
    private String strAddress;
    private String strTel;
    private String strCompany;
    private String strSalary;
    private String strRequire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal has to be requested before setContentView adds content, so these two calls
        // cannot swap places.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pubzhaopin);
        // Translucent status and navigation bars are only requested on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);}

        // The database must be open before requestProList runs, because that method queries db
        // directly.
        dbm = new DBManager(this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        initView();
        // Runs after initView because it attaches its adapter and listener to spinner_pro.
        requestProList();
    }

    private void initView() {
        spinner_city = (Spinner) findViewById(R.id.spinner_city);
        spinner_pro = (Spinner) findViewById(R.id.spinner_province);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_address = (EditText) findViewById(R.id.et_address);
        et_company = (EditText) findViewById(R.id.et_company);
        et_title = (EditText) findViewById(R.id.et_title);
        et_salary = (EditText) findViewById(R.id.et_salary);
        et_des = (EditText) findViewById(R.id.et_des);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        btn_fabu = (Button) findViewById(R.id.btn_fabu);

        // Every field is trimmed, then title, phone, address and company are checked in that
        // order; the first empty one gets a toast and nothing is sent, while salary and
        // description may be empty.
        btn_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strTitle = et_title.getText().toString().trim();
                strAddress = et_address.getText().toString().trim();
                strTel = et_tel.getText().toString().trim();
                strTitle = et_title.getText().toString().trim();
                strCompany = et_company.getText().toString().trim();
                strSalary = et_salary.getText().toString().trim();
                strRequire = et_des.getText().toString().trim();
                // Title is judged on its trimmed string; the next three checks use the length of
                // each field's text.
                if (strTitle.equals("") || strTitle.length() <= 0) {
                    Toast.makeText(PublishZhaoPinActivity.this, "标题不能为空！", Toast.LENGTH_SHORT).show();
                }else {
                    if (et_tel.equals("") || et_tel.length() <= 0) {
                        Toast.makeText(PublishZhaoPinActivity.this, "电话不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (et_address.equals("") || et_address.length() <= 0) {
                            Toast.makeText(PublishZhaoPinActivity.this, "地址不能为空！", Toast.LENGTH_SHORT).show();
                        } else {
                            if (et_company.equals("") || et_company.length() <= 0) {
                                Toast.makeText(PublishZhaoPinActivity.this, "公司不能为空！", Toast.LENGTH_SHORT).show();
                            } else {
                                // Reached only when all four required checks pass.
                                publishZhaoPin();
                            }
                        }

                    }
                }
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without sending anything.
                finish();
            }
        });
    }


    /**
     * Walks every row of the province table, parsing "_id" to an Integer and keeping "name" at the
     * same index. Any exception, such as a non-numeric id, ends loading silently, and if it
     * happens before the adapter line the spinner stays empty.
     */
    private void requestProList() {
        try {
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            int length = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < length; i++) {
                String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
                proListId.add(Integer.valueOf(pro_id));
                String pro_name = cursor.getString(cursor.getColumnIndex("name"));
                proListName.add(pro_name);
                cursor.moveToNext();
            }
            proAdapter = new ArrayAdapter<String>(this, R.layout.spinnerlayout, proListName);
            spinner_pro.setAdapter(proAdapter);
            // The spinner reports its first selection once it has items, so the first province's
            // cities load without a tap.
            spinner_pro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Example: with proListId [1, 2, 3], picking position 2 stores proId 3 and
                    // loads cities whose pro_id is 3.
                    proId = proListId.get(position);
                    // Clearing first keeps the previous province's cities from piling up, and
                    // resetting cityId keeps a city from another province from being sent.
                    cityListName.clear();
                    cityListId.clear();
                    cityId = 0;
                    requestCityList(proListId.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Fills the just-cleared city lists from rows whose pro_id matches. A new adapter replaces the
     * old one on each call, and a failing row ends loading silently like the province query.
     */
    private void requestCityList(int pro_id) {
        try {
            // pro_id is an int, so the text becomes, for example, "select * from city where
            // pro_id=5".
            String sql = "select * from city where pro_id=" + pro_id;
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            int length = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < length; i++) {
                String city_id = cursor.getString(cursor.getColumnIndex("_id"));
                cityListId.add(Integer.valueOf(city_id));
                String city_name = cursor.getString(cursor.getColumnIndex("name"));
                cityListName.add(city_name);
                cursor.moveToNext();
            }
            cityAdapter = new ArrayAdapter<String>(this, R.layout.spinnerlayout, cityListName);
            spinner_city.setAdapter(cityAdapter);
            spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The city id is read from the parallel id list at the chosen position.
                    cityId = cityListId.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 发布信息
     */
    private void publishZhaoPin() {
        // A fresh request queue is created on each publish.
        RequestQueue queue = Volley.newRequestQueue(this);
        // The progress dialog shown here is dismissed in both the response and the error listener.
        Tools.ShowProgressDialog("发布中...", this);
        // The session string is appended directly after the constant with no separator added.
        String url = Constant.PUBLISHZHAOPIN + new SPUtils(PublishZhaoPinActivity.this).takePlumSession();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Only an "ec" of 200 counts as success; any other value shows the server's
                    // "em" text and leaves the form open for another try.
                    if (object.getInt("ec") == 200) {
                        Toast.makeText(PublishZhaoPinActivity.this, R.string.publish_success, Toast.LENGTH_SHORT).show();
                        //广播立即刷新界面，显示新发的招聘信息
                        Intent intent = new Intent();
                        // Any receiver registered for this action can reload its list to show the
                        // new posting.
                        intent.setAction("refreshrecruitinfo");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        String em = object.getString("em");
                        Toast.makeText(PublishZhaoPinActivity.this, em, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks "ec", only prints a stack trace, with
                    // no toast.
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog closes on success, on a server error
                // and on a parse failure alike.
                Tools.DissmisProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures land here and show a generic error toast.
                Tools.DissmisProgressDialog();
                Toast.makeText(PublishZhaoPinActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("pro", String.valueOf(proId));
                map.put("city", String.valueOf(cityId));
                map.put("title", strTitle);
                map.put("address", strAddress);
                map.put("mobile", strTel);
                map.put("company", strCompany);
                map.put("wage", strSalary);
                map.put("require", strRequire);
                return map;
            }
        };
        queue.add(request);
    }
}
