/*
 * Builds and sends an event with a title, organizer, address, phone, description, date and time,
 * and a province/city pair. The place lists come from the province and city tables of a local
 * SQLite database opened through DBManager. Choosing a province clears the city lists and reloads
 * them for that province, while cityId tracks the chosen city. The time field is filled only
 * through a DateTimeDialog. Submit requires title, address, phone and organizer, then publishEvent
 * POSTs the fields to Constant.FABUACTIVITY with the session appended. On an "ec" of 200 it
 * broadcasts "refreshpartyinfo" and closes.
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
import com.quareto.oillv.demo.DateTimeDialog;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends Activity {
    private LinearLayout ll_back;
    private TextView tvTitle;
    private EditText etTitle, etWho, etAddress, etPhone, etDes;
    private Spinner proSpinner, citySpinner;
    private Button btnSubmit;
    private TextView etTime;
    private DBManager dbm;
    private SQLiteDatabase db;
    private ArrayAdapter<String> proAdapter, cityAdapter;
    /**
     * proListName and proListId are parallel lists: entry i of each is the same province row, and
     * a spinner position indexes both.
     */
    private List<String> proListName = new ArrayList<String>();
    /**
     * cityListName and cityListId use the same pairing for the current province's cities;
     * cityListName is the list behind the city spinner's adapter.
     */
    private List<String> cityListName = new ArrayList<String>();
    private List<Integer> proListId = new ArrayList<Integer>();
    private List<Integer> cityListId = new ArrayList<Integer>();
    /**
     * Without an initializer the field starts at 0, and 0 is what gets sent if no province is ever
     * selected.
     */
    private int proId;//保存用户所选择省份编号
    /**
     * Starts at 0 and is reset to 0 on each province change, so it stays 0 when the chosen
     * province has no city rows.
     */
    private int cityId;//保存用户所选择城市编号
    /**
     * Filled from the fields on each submit click and read later by getParams when Volley builds
     * the body.
     */
    private String strTitle, strWho, strAddress, strTel, strRequire, strTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_publish_activity);
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // The database must be open before requestProList, which queries db at once.
        dbm = new DBManager(this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        // initView must run first because requestProList sets an adapter on proSpinner.
        initView();
        requestProList();
    }

    private void initView(){
        etTitle = (EditText) findViewById(R.id.et_title);//标题
        etAddress = (EditText) findViewById(R.id.et_address);//地址
        etPhone = (EditText) findViewById(R.id.et_phone);//电话
        etDes = (EditText) findViewById(R.id.et_des);//内容
        proSpinner = (Spinner) findViewById(R.id.spinner_province);//省份
        citySpinner = (Spinner) findViewById(R.id.spinner_city);//城市
        btnSubmit = (Button) findViewById(R.id.btn_fabu);//发布
        // This is a TextView, not an EditText, so its text only changes through the date/time
        // dialog callback.
        etTime = (TextView) findViewById(R.id.et_time);//举办时间
        etWho = (EditText) findViewById(R.id.et_who);//组织者
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strTitle = etTitle.getText().toString().trim();//获取标题
                strAddress = etAddress.getText().toString().trim();//获取地址
                strTel = etPhone.getText().toString().trim();//获取联系电话
                strRequire = etDes.getText().toString().trim();//获取内容
                // The time is not checked below, so an empty string is sent as "date" when no time
                // was chosen.
                strTime = etTime.getText().toString().trim();//获取举办时间
                strWho = etWho.getText().toString().trim();//获取组织者
                // The checks run in the order title, address, phone, organizer and report only the
                // first empty one; trimming makes whitespace-only input count as empty.
                if(strTitle.equals("") || strTitle.length()<=0) {//判断输入框中是否为空
                    Toast.makeText(PublishActivity.this,
                            "标题不能为空！", Toast.LENGTH_SHORT).show();
                } else if(strAddress.equals("") || strAddress.length()<=0) {//判断输入框中是否为空
                    Toast.makeText(PublishActivity.this,
                            "地址不能为空！", Toast.LENGTH_SHORT).show();
                } else if(strTel.equals("") || strTel.length()<=0) {
                    Toast.makeText(PublishActivity.this,
                            "联系电话不能为空！", Toast.LENGTH_SHORT).show();
                } else if(strWho.equals("") || strWho == null) {//判断输入框中是否为空
                    Toast.makeText(PublishActivity.this,
                            "请填写组织者!", Toast.LENGTH_SHORT).show();
                } else {
                    publishEvent();
                }
            }
        });

        // Tapping the time field opens a new dialog each time.
        etTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTime();
            }
        });
    }

    //省份操作
    private void requestProList(){
        // Any exception while querying or filling the list is caught and ignored, which can leave
        // the province spinner without an adapter.
        try {
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            // The loop runs getCount times from the first row, reading each row once; an empty
            // table gives an empty spinner.
            int length = cursor.getCount();//返回这个结果集中有多少行
            cursor.moveToFirst();
            for (int i = 0; i < length; i++) {
                String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
                proListId.add(Integer.valueOf(pro_id));//获取id,并添加到proListId中
                String pro_name = cursor.getString(cursor.getColumnIndex("name"));//获取省份名字
                proListName.add(pro_name);//添加到proListName()的末尾
                cursor.moveToNext();
            }
            proAdapter = new ArrayAdapter<>(this,
                    R.layout.spinnerlayout, proListName);
            // Setting the adapter lets the Spinner select position 0 on layout, firing
            // onItemSelected, so the first province's cities load on their own.
            proSpinner.setAdapter(proAdapter);
            proSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // The position maps directly into proListId; for example, position 0
                            // gives the first province row's _id.
                            proId = proListId.get(position);
                            // Both city lists are cleared before the reload so cities of earlier
                            // provinces do not pile up.
                            cityListName.clear();
                            cityListId.clear();//每次重新获取市，要清空市的数据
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

    //市操作
    private void requestCityList(int pro_id) {
        try {
            // pro_id is an int, so the query ends in a numeric literal such as "pro_id=5".
            String sql = "select * from city where pro_id=" + pro_id;
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            int length = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < length; i++) {
                String city_id = cursor.getString(cursor.getColumnIndex("_id"));
                cityListId.add(Integer.valueOf(city_id));//得到市的id，并添加到cityListId中
                String city_name = cursor
                        .getString(cursor.getColumnIndex("name"));
                cityListName.add(city_name);//得到市区名字，并添加到cityListName中
                cursor.moveToNext();
            }
            cityAdapter = new ArrayAdapter<>(this,
                    R.layout.spinnerlayout, cityListName);
            // A fresh adapter and listener are attached on each province change, over the lists
            // just refilled.
            citySpinner.setAdapter(cityAdapter);
            citySpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // The position indexes cityListId, which matches the order of
                            // cityListName in the adapter.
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
     * Opens a date/time picker. Its listener writes each chosen value into etTime, replacing
     * whatever text was there.
     */
    private void showDateTime(){
        DateTimeDialog dateTimeDialog = new DateTimeDialog(PublishActivity.this);
        dateTimeDialog.init(null);
        dateTimeDialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {
            @Override
            public void onDateTimeChange(String dateTime) {
                etTime.setText(dateTime);
            }
        });
    }

    //向服务器发送活动数据
    private void publishEvent(){
        RequestQueue queue= Volley.newRequestQueue(PublishActivity.this);
        // The progress dialog opened here is closed in both the success and the error listener.
        Tools.ShowProgressDialog("发布中...", PublishActivity.this);
        // Only the session is in the URL; the event fields go in the POST body built by getParams.
        String url = Constant.FABUACTIVITY + new SPUtils(this).takePlumSession();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        System.out.println("---------------object:" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("ec") == 200) {
                                Intent intent = new Intent();
                                // Receivers registered for the "refreshpartyinfo" action get this
                                // broadcast once the event has been accepted.
                                intent.setAction("refreshpartyinfo");
                                sendBroadcast(intent);//发布成功后发送刷新广播
                                Toast.makeText(PublishActivity.this, R.string.publish_success, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                String em = object.getString("em");
                                Toast.makeText(PublishActivity.this, em, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the dialog closes even if the reply fails to parse
                        // as JSON.
                        Tools.DissmisProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error only the progress dialog is closed; no message is
                        // shown, and the form stays open for another submit.
                        Tools.DissmisProgressDialog();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("pro",String.valueOf(proId));
                map.put("city",String.valueOf(cityId));
                map.put("title",strTitle);
                map.put("date",strTime);
                map.put("mobile",strTel);
                map.put("address",strAddress);
                map.put("des",strRequire);
                map.put("company",strWho);
                return map;
            }
        };
        // Adding the request to the queue starts it in the background, so publishEvent returns
        // immediately.
        queue.add(request);
    }
}
