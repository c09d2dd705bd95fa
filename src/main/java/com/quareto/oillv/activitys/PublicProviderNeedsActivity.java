/*
 * Builds and sends a supply/demand post made of a title, contact name, phone, description and a
 * province/city pair. The place lists come from the province and city tables of a local SQLite
 * database opened through DBManager. Choosing a province clears the city lists and reloads them
 * for that province; choosing a city stores its id in cityId. Submit checks that title, contact
 * and phone are filled in, then publishNeeds POSTs every field to Constant.FABUNEEDS with the
 * session appended. On an "ec" of 200 it broadcasts "refreshbuyinfo" and closes. The ids and text
 * fields are shared state: the listeners write them and getParams reads them when the request body
 * is built.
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

public class PublicProviderNeedsActivity extends Activity {
    private LinearLayout ll_back;
    private TextView tvTitle;
    private EditText etTitle, etContact, etPhone, etDes;
    private Spinner proSpinner, citySpinner;
    private Button btnSubmit;

    private DBManager dbm;
    private SQLiteDatabase db;
    private ArrayAdapter<String> proAdapter, cityAdapter;
    /**
     * proListName and proListId are parallel lists: entry i of each describes the same province
     * row, and a spinner position indexes both.
     */
    private List<String> proListName = new ArrayList<String>();
    /**
     * cityListName and cityListId follow the same index pairing for the cities of the current
     * province; cityListName is the list behind the city spinner's adapter.
     */
    private List<String> cityListName = new ArrayList<String>();
    private List<Integer> proListId = new ArrayList<Integer>();
    private List<Integer> cityListId = new ArrayList<Integer>();
    private int proId = 0;//保存用户所选择省份编号
    /**
     * Reset to 0 on every province change so a city from the previous province is never sent; it
     * stays 0 when the new province has no city rows, because the empty city spinner selects
     * nothing.
     */
    private int cityId = 0;//保存用户所选择城市编号
    /**
     * Filled from the edit boxes on each submit click, and read later when Volley asks getParams
     * for the POST body.
     */
    private String strTitle, strContact, strTel, strRequire;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pub_provider_needs);
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The database has to be open before requestProList runs, because that method queries db
        // right away.
        dbm = new DBManager(this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        // initView must come before requestProList, which sets an adapter on the proSpinner found
        // here.
        initView();
        requestProList();
    }

    private void initView(){
        etTitle = (EditText) findViewById(R.id.et_title);
        etContact = (EditText) findViewById(R.id.et_contact);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etDes = (EditText) findViewById(R.id.et_des);
        proSpinner = (Spinner) findViewById(R.id.spinner_province);
        citySpinner = (Spinner) findViewById(R.id.spinner_city);
        btnSubmit = (Button) findViewById(R.id.btn_fabu);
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
                strTitle = etTitle.getText().toString().trim();//获取标题的内容
                strContact = etContact.getText().toString().trim();//获取联系人的内容
                strTel = etPhone.getText().toString().trim();//获取联系电话的内容
                strRequire = etDes.getText().toString().trim();//获取供求简要的内容
                // The text is trimmed first, so whitespace-only input counts as empty. Only the
                // first missing field is reported, in the order title, contact, phone; the
                // description may be left blank.
                if(strTitle.equals("") || strTitle.length()<=0) {//判断输入框中是否为空
                    Toast.makeText(PublicProviderNeedsActivity.this,
                            "标题不能为空！", Toast.LENGTH_SHORT).show();
                } else if(strContact.equals("") || strContact.length()<=0) {
                    Toast.makeText(PublicProviderNeedsActivity.this,
                            "联系人不能为空！", Toast.LENGTH_SHORT).show();
                } else if(strTel.equals("") || strTel.length()<=0) {
                    Toast.makeText(PublicProviderNeedsActivity.this,
                            "联系电话不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    publishNeeds();
                }

            }
        });
    }

    //省份操作
    private void requestProList(){
        // Any exception while querying or filling the list is caught and ignored, so the province
        // spinner can be left without an adapter.
        try {
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            // The loop runs getCount times from the first row, reading each row once. An empty
            // table gives an empty spinner.
            int length = cursor.getCount();//返回这个结果集中有多少行
            cursor.moveToFirst();
            for (int i = 0; i < length; i++) {
                String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
                // The "_id" column is read as text and parsed; a non-numeric value throws
                // NumberFormatException, which the surrounding catch absorbs.
                proListId.add(Integer.valueOf(pro_id));//获取id,并添加到proListId中
                String pro_name = cursor.getString(cursor.getColumnIndex("name"));//获取省份名字
                proListName.add(pro_name);//添加到proListName()的末尾
                cursor.moveToNext();
            }
            proAdapter = new ArrayAdapter<>(this,
                    R.layout.spinnerlayout, proListName);//spinnerlayout为自定义布局
            // Setting the adapter lets the Spinner select position 0 on layout, which fires
            // onItemSelected, so the first province's cities load without a tap.
            proSpinner.setAdapter(proAdapter);
            proSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // The spinner position maps straight to the id list; for example,
                            // position 2 gives the _id of the third province row.
                            proId = proListId.get(position);
                            // Both city lists are cleared before the reload; otherwise cities of
                            // every province picked so far would pile up in the spinner.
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
            // pro_id is an int, so the query gets a plain numeric literal, for example "select *
            // from city where pro_id=5".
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
            // A new adapter and a new selection listener are attached on every province change,
            // each over the freshly filled lists.
            citySpinner.setAdapter(cityAdapter);
            citySpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // The position indexes cityListId, which matches the adapter's
                            // cityListName order.
                            cityId = cityListId.get(position);
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
        } catch (Exception e) {
        }
    }

    //向服务器发送为求数据
    private void publishNeeds(){
        RequestQueue queue= Volley.newRequestQueue(PublicProviderNeedsActivity.this);
        // The progress dialog opened here is closed in both the success and the error listener.
        Tools.ShowProgressDialog("发布中...", PublicProviderNeedsActivity.this);
        // Only the session goes in the URL; the form fields travel in the POST body built by
        // getParams.
        String url = Constant.FABUNEEDS + new SPUtils(this).takePlumSession();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        System.out.println("---------------object:" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("ec") == 200) {
                                Intent intent = new Intent();
                                // Receivers registered for the "refreshbuyinfo" action get this
                                // broadcast once the post has been accepted.
                                intent.setAction("refreshbuyinfo");
                                sendBroadcast(intent);//发布成功后发送刷新广播
                                Toast.makeText(PublicProviderNeedsActivity.this, R.string.publish_success, Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                String em = object.getString("em");
                                Toast.makeText(PublicProviderNeedsActivity.this, em, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This sits outside the try, so the dialog closes even when the reply is
                        // not valid JSON.
                        Tools.DissmisProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network or HTTP failure closes the dialog and shows a generic message;
                        // the form stays open for another try.
                        Tools.DissmisProgressDialog();
                        Toast.makeText(PublicProviderNeedsActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("pro",String.valueOf(proId));
                map.put("city",String.valueOf(cityId));
                map.put("title",strTitle);
                map.put("name",strContact);
                map.put("mobile",strTel);
                map.put("des",strRequire);
                return map;
            }
        };
        // Adding the request to the queue starts it in the background; publishNeeds returns at
        // once.
        queue.add(request);
    }
}
