/*
 * Registers a new account from a phone number, an SMS code, a password, a nickname, sex, company,
 * company category and a province/city/area location. onCreate creates one Volley queue that every
 * request here shares, loads provinces from the local SQLite database and fetches company
 * categories from the server. A successful SMS request stores the server's mobile, timestamp and
 * signature. On submit, Tools.encrypt over those values and the typed code must equal the
 * signature before requestRegister sends the form as GET query parameters. A Handler counts 30
 * seconds before the SMS button works again, and the region pickers cascade from province to city
 * to area.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.quareto.oillv.adapter.PopupAdapter;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.db.DBManager;
import com.quareto.oillv.utils.MD5Util;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.PopupButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 注册：手机号、短信验证码、密码和个人资料
 */
public class RegisterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView title;
    private ImageView back;
    private Button btn_next, btn_getSMS;
    private EditText et_phone, et_code, et_pwd, et_name, et_company;
    private RadioButton rb_man;
    private TextView tv_category;
    private RequestQueue queue;
    /**
     * Filled only by a successful getMsgFromService response and overwritten by each later one, so
     * only the latest code can pass; all three stay null until then.
     */
    private String mobile;
    private String timestamp;
    private String signature;
    //公司类别
    private List<String> list_company = new ArrayList<String>();
    /**
     * Parallel to list_company: the id at index i belongs to the name at index i, as filled by
     * requestCompanyList.
     */
    private List<Integer> com_list = new ArrayList<Integer>();
    /**
     * Stays 0 and is sent as 0 if the user never picks a category.
     */
    private int category;
    //所在地：省、市、区县
    private PopupButton pb_province, pb_city, pb_area;
    private ListView lv_pro, lv_city, lv_area;
    private List<String> list_province = new ArrayList<String>(), list_city = new ArrayList<String>(), list_area = new ArrayList<String>();
    /**
     * Each id list runs parallel to the name list beside it, kept in step by queryRegion.
     */
    private List<Integer> pro_list = new ArrayList<Integer>(), city_list = new ArrayList<Integer>(), area_list = new ArrayList<Integer>();
    private PopupAdapter pro_adapter, city_adapter, area_adapter;
    /**
     * 0 means nothing is chosen at that level, and that 0 is sent to the server as is.
     */
    private int pro_id, city_id, area_id;
    private SQLiteDatabase db;

    /**
     * requestWindowFeature must run before setContentView, and the queue must exist before
     * requestCompanyList adds to it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        queue = Volley.newRequestQueue(this);
        initView();
        initRegion();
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
                    // Blocks repeat taps until the handler's countdown ends and makes the button
                    // clickable again.
                    btn_getSMS.setClickable(false);
                    // The first label shows the full 30 seconds; the handler lowers the number
                    // once per second after that.
                    btn_getSMS.setText(getResources().getString(R.string.again) + "(" + secondsLeft + ")");
                    getMsgFromService(phoneNums);
                    // The message code -9 is not read by the handler; each delivered message is
                    // just one tick of the countdown.
                    handler.sendEmptyMessageDelayed(-9, 1000);
                }
                break;
            case R.id.register_category:
                // If the category request has not returned yet or failed, list_company is empty
                // and the dialog has no items to pick.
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
                // Checks run in this order and only the first failing one shows its toast; unlike
                // the other fields, the code is not trimmed.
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

    private void initRegion() {
        DBManager dbm = new DBManager(this);
        // Opens the region database that queryRegion reads through db for the life of this screen.
        dbm.openDatabase();
        db = dbm.getDatabase();
        pb_province = (PopupButton) findViewById(R.id.province);
        pb_city = (PopupButton) findViewById(R.id.city);
        pb_area = (PopupButton) findViewById(R.id.area);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because each view is handed to a PopupButton as its popup
        // content, not added to the layout.
        View pro_view = inflater.inflate(R.layout.popup_province, null);
        View city_view = inflater.inflate(R.layout.popup_city, null);
        View area_view = inflater.inflate(R.layout.popup_area, null);
        lv_pro = (ListView) pro_view.findViewById(R.id.lv_province);
        lv_city = (ListView) city_view.findViewById(R.id.lv_city);
        lv_area = (ListView) area_view.findViewById(R.id.lv_area);
        pro_adapter = new PopupAdapter(this, R.layout.popup_item, list_province, R.drawable.normal, R.drawable.press);
        city_adapter = new PopupAdapter(this, R.layout.popup_item, list_city, R.drawable.normal, R.drawable.press);
        area_adapter = new PopupAdapter(this, R.layout.popup_item, list_area, R.drawable.normal, R.drawable.press);
        lv_pro.setAdapter(pro_adapter);
        lv_city.setAdapter(city_adapter);
        lv_area.setAdapter(area_adapter);
        lv_pro.setOnItemClickListener(this);
        lv_city.setOnItemClickListener(this);
        lv_area.setOnItemClickListener(this);
        pb_province.setPopupView(pro_view);
        pb_city.setPopupView(city_view);
        pb_area.setPopupView(area_view);
        // Only provinces load at start; city and area lists stay empty until a province is chosen.
        queryRegion("select * from province", list_province, pro_list, pro_adapter);
    }

    /**
     * 选中省份后查询其城市，选中城市后查询其区县
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent list tells which level was tapped; anything that is neither the province nor
        // the city list is handled as the area list.
        if (parent == lv_pro) {
            pro_adapter.setPressPostion(position);
            pro_id = pro_list.get(position);
            pb_province.setText(list_province.get(position));
            pb_province.hidePopup();
            // The old city belongs to the previous province, so its id and label are reset before
            // the new cities load.
            city_id = 0;
            pb_city.setText(R.string.register_city);
            queryRegion("select * from city where pro_id=?", list_city, city_list, city_adapter, String.valueOf(pro_id));
            area_id = 0;
            pb_area.setText(R.string.register_area);
            // Areas are emptied rather than queried because no city is chosen yet under the new
            // province.
            list_area.clear();
            area_list.clear();
            area_adapter.notifyDataSetChanged();
        } else if (parent == lv_city) {
            city_adapter.setPressPostion(position);
            city_id = city_list.get(position);
            pb_city.setText(list_city.get(position));
            pb_city.hidePopup();
            area_id = 0;
            pb_area.setText(R.string.register_area);
            // Loads the rows of the area table whose pro_id column equals the chosen city_id.
            queryRegion("select * from area where pro_id=?", list_area, area_list, area_adapter, String.valueOf(city_id));
        } else {
            area_adapter.setPressPostion(position);
            area_id = area_list.get(position);
            pb_area.setText(list_area.get(position));
            pb_area.hidePopup();
        }
    }

    private void queryRegion(String sql, List<String> names, List<Integer> ids, PopupAdapter adapter, String... args) {
        // Both lists are cleared together so names and ids stay index-aligned with the new rows.
        names.clear();
        ids.clear();
        // The province query passes no args, so the varargs array is empty and the SQL has no
        // placeholders to bind.
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // _id is read as text and parsed, so a non-numeric value would throw
            // NumberFormatException here.
            ids.add(Integer.valueOf(cursor.getString(cursor.getColumnIndex("_id"))));
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        // -1 clears the highlight, since a pressed position from the old rows would point at an
        // unrelated new row.
        adapter.setPressPostion(-1);
        adapter.notifyDataSetChanged();
    }

    /**
     * 注册
     */
    private void requestRegister(String pwd, String name) {
        String time = String.valueOf(System.currentTimeMillis());
        // The signature is TwoMD5 of the millisecond time string followed by the mobile, and the
        // same time goes out as timestamp. The password, nickname and company are Uri-encoded, and
        // sex is 1 only when the man button is checked.
        String url = Constant.REGISTER + "&mobile=" + mobile + "&signature=" + MD5Util.TwoMD5(time + mobile)
                + "&timestamp=" + time + "&pwd=" + Uri.encode(pwd) + "&nickname=" + Uri.encode(name)
                + "&sex=" + (rb_man.isChecked() ? 1 : 0) + "&company=" + Uri.encode(et_company.getText().toString().trim())
                + "&category=" + category + "&pro=" + pro_id + "&city=" + city_id + "&area=" + area_id;
        Tools.ShowProgressDialog("注册中...", this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Dismissed before parsing, so the dialog closes even if the body is not valid
                // JSON.
                Tools.DissmisProgressDialog();
                try {
                    JSONObject object = new JSONObject(s);
                    // ec 200 means success and closes the screen; any other code shows the
                    // server's em text.
                    if (object.getInt("ec") == 200) {
                        Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, object.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, and the user sees no toast.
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
    int secondsLeft = 30;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Trace: ticks one to 29 lower the value to 29 down to 1 and post the next tick. The
            // 30th tick reaches 0 and takes the else branch, so the button is locked for about 30
            // seconds.
            if (--secondsLeft > 0) {
                btn_getSMS.setText(getResources().getString(R.string.again) + "(" + secondsLeft + ")");
                sendEmptyMessageDelayed(-9, 1000);
            } else {
                btn_getSMS.setText(R.string.get_yanzhengma);
                btn_getSMS.setClickable(true);
                secondsLeft = 30;
            }
        }
    };

    /**
     * 从服务端获取短信验证码
     */
    private void getMsgFromService(String phoneNumber) {
        // The phone number is appended straight after Constant.MESSAGE to form the request URL.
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
                        // On failure the stored mobile, timestamp and signature keep their old
                        // values, and the countdown started by the click still runs.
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
        // Keys of the data object are category ids and values are their names; each pair is added
        // at the same index of both lists.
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
            // A failed request leaves the category list empty with no message to the user.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        queue.add(request);
    }
}
