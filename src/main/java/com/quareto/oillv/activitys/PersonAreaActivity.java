/*
 * Lets the user pick a new province, city and area from three cascading popup lists read from a
 * local SQLite database, then sends the chosen ids to the server. onCreate opens the database
 * through DBManager, builds the popups in initPopupList and fills the province list with
 * requestProList. Picking a province resets the lower levels and calls requestCityList, and
 * picking a city calls requestAreaList. saveArea checks the selection and sends a GET request. On
 * success it writes the new ids and names into the PersonBean and the local person store.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.DBManager;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.PopupButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料修改界面
 */
public class PersonAreaActivity extends Activity {

	/**
	 * Created in initPopupList and used only by saveArea, so initPopupList must run before any
	 * save.
	 */
	private RequestQueue queue;
	private DBManager dbm;
	private SQLiteDatabase db;
	private LayoutInflater inflater;
	/**
	 * The popup content views are inflated once and reused. Each is attached to its PopupButton
	 * only after its list query succeeds.
	 */
	private View pro_view, city_view, area_view;
	private PopupButton pb_province, pb_city, pb_area;
	private ImageView back;
	private TextView title;
	private Button btn_save;
	private ListView lv_pro, lv_city, lv_area;
	/**
	 * Names and ids are parallel lists: position i of list_province names the province whose id is
	 * pro_list.get(i). The click handlers depend on this, so both lists of a pair must always be
	 * filled and cleared together.
	 */
	private List<String> list_province = new ArrayList<String>();
	private List<String> list_city = new ArrayList<String>();
	private List<String> list_area = new ArrayList<String>();
	private List<Integer> pro_list = new ArrayList<Integer>();
	private List<Integer> city_list = new ArrayList<Integer>();
	private List<Integer> area_list = new ArrayList<Integer>();
	/**
	 * The ids stay 0 until a list item is clicked. saveArea treats 0 as not chosen.
	 */
	private int pro_id, city_id, area_id;
	/**
	 * The chosen names are kept so they can be copied into person once the server accepts the
	 * change.
	 */
	private String proStr, cityStr, areaStr;
	private PopupAdapter pro_adapter = null;
	private PopupAdapter city_adapter = null;
	private PopupAdapter area_adapter = null;
	private PersonBean person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_person_area);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// The caller must pass a PersonBean as the serializable extra "person". Its names label
		// the three buttons, and saveArea compares against its ids.
		person = (PersonBean) getIntent().getSerializableExtra("person");

		title = (TextView) findViewById(R.id.top_title);
		back = (ImageView) findViewById(R.id.top_back);
		btn_save = (Button) findViewById(R.id.img_right);
		pb_province = (PopupButton) findViewById(R.id.province);
		pb_city = (PopupButton) findViewById(R.id.city);
		pb_area = (PopupButton) findViewById(R.id.area);
		pb_province.setText(person.getP_name());
		pb_area.setText(person.getA_name());
		pb_city.setText(person.getC_name());
		title.setText(R.string.revise_area);
		btn_save.setText(R.string.save);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveArea();
			}
		});

		// The database must be open before initPopupList and requestProList, because both the
		// queries and the click handlers read the db field.
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		initPopupList();
		requestProList();
	}

	protected void onResume() {
		super.onResume();

	}

	/**
	 * Adapters are still null here. The listeners use them only on a click, and a click can only
	 * come from a list that already has an adapter.
	 */
	public void initPopupList() {
		queue = Volley.newRequestQueue(this);
		inflater = LayoutInflater.from(this);
		pro_view = inflater.inflate(R.layout.popup_province, null);
		lv_pro = (ListView) pro_view.findViewById(R.id.lv_province);
		lv_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pro_adapter.setPressPostion(position);
				pro_adapter.notifyDataSetChanged();
				pb_province.setText(list_province.get(position));
				pro_id = pro_list.get(position);
				proStr = list_province.get(position);
				// A new province makes the earlier city and area invalid, so both ids drop to 0
				// and saveArea refuses until they are picked again.
				city_id = area_id = 0;
				// The null check skips clearing before the first city query. Clearing names
				// through the adapter and ids through city_list keeps the pair aligned.
				if (city_adapter != null) {
					city_adapter.clear();
					city_list.clear();
				}
				pb_city.setText(R.string.register_city);
				if (area_adapter != null) {
					area_adapter.clear();
					area_list.clear();
				}
				pb_area.setText(R.string.register_area);
				// requestCityList appends to list_city and city_list, so without the clear above
				// the previous province's cities would stay in the list.
				requestCityList(pro_id);
				pb_province.hidePopup();

			}
		});

		city_view = inflater.inflate(R.layout.popup_city, null);
		lv_city = (ListView) city_view.findViewById(R.id.lv_city);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				city_adapter.setPressPostion(position);
				city_adapter.notifyDataSetChanged();
				pb_city.setText(list_city.get(position));
				city_id = city_list.get(position);
				cityStr = list_city.get(position);
				// Only the area level is reset; the chosen province and its id are kept.
				area_id = 0;
				if (area_adapter != null) {
					area_adapter.clear();
					area_list.clear();
					pb_area.setText(R.string.register_area);
				}
				requestAreaList(city_id);
				pb_city.hidePopup();

			}
		});

		area_view = inflater.inflate(R.layout.popup_area, null);
		lv_area = (ListView) area_view.findViewById(R.id.lv_area);
		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				area_adapter.setPressPostion(position);
				area_adapter.notifyDataSetChanged();
				pb_area.setText(list_area.get(position));
				area_id = area_list.get(position);
				areaStr = list_area.get(position);
				pb_area.hidePopup();

			}
		});

	}

	/**
	 * Reads every row of the province table, parsing _id as an Integer next to name. It then wraps
	 * the names in a PopupAdapter with normal and pressed drawables. Any exception is swallowed,
	 * leaving the province popup without a view.
	 */
	private void requestProList() {
		try {
			String sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			int length = cursor.getCount();
			cursor.moveToFirst();
			// Loops by getCount, so an empty table skips the loop and produces an empty adapter.
			for (int i = 0; i < length; i++) {
				String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
				// A non-numeric _id makes Integer.valueOf throw, which ends the loop and skips the
				// adapter setup below.
				pro_list.add(Integer.valueOf(pro_id));
				String pro_name = cursor.getString(cursor.getColumnIndex("name"));
				list_province.add(pro_name);
				System.out.println("---------proName:" + pro_name);
				cursor.moveToNext();
			}

			pro_adapter = new PopupAdapter(this, R.layout.popup_item,
					list_province, R.drawable.normal, R.drawable.press);

			lv_pro.setAdapter(pro_adapter);
			pb_province.setPopupView(pro_view);

		} catch (Exception e) {
		}

	}

	// 根据省份的id查询其所拥有的城市
	private void requestCityList(int pro_id) {
		try {

			String sql = "select * from city where pro_id=" + pro_id;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int length = cursor.getCount();

			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				String city_id = cursor.getString(cursor
						.getColumnIndex("_id"));
				city_list.add(Integer.valueOf(city_id));
				String city_name = cursor.getString(cursor
						.getColumnIndex("name"));
				list_city.add(city_name);
				System.out.println("---------proName:" + city_name);
				cursor.moveToNext();
			}

			// A new adapter is built on each call over the same list_city object that the province
			// handler cleared.
			city_adapter = new PopupAdapter(this, R.layout.popup_item,
					list_city, R.drawable.normal, R.drawable.press);

			lv_city.setAdapter(city_adapter);
			pb_city.setPopupView(city_view);

		} catch (Exception e) {
		}
	}

	// 根据城市id查询地区和县区
	private void requestAreaList(int city_id) {
		try {
			String sql = "select * from area where pro_id=" + city_id;
			Cursor cursor = db.rawQuery(sql, null);
			int length = cursor.getCount();

			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				String area_id = cursor.getString(cursor
						.getColumnIndex("_id"));
				area_list.add(Integer.valueOf(area_id));
				String area_name = cursor.getString(cursor
						.getColumnIndex("name"));
				list_area.add(area_name);
				cursor.moveToNext();
			}

			area_adapter = new PopupAdapter(this, R.layout.popup_item, list_area,
					R.drawable.normal, R.drawable.press);

			lv_area.setAdapter(area_adapter);
			pb_area.setPopupView(area_view);

		} catch (Exception e) {
		}
	}
	
	private void saveArea(){
		// The stored ids are strings parsed with Integer.valueOf. This branch is taken only when
		// all three current ids equal them; for example, a stored province "11" still matches only
		// if pro_id is 11.
		if(pro_id==Integer.valueOf(person.getPro())
				&&city_id==Integer.valueOf(person.getCity())
				&&area_id==Integer.valueOf(person.getArea())){
			Toast.makeText(this, "您还未做任何修改", Toast.LENGTH_SHORT).show();
			return ;
		}
		// A 0 at any level means that level was reset by a higher change or was never picked.
		if(pro_id==0||city_id==0||area_id==0){
			Toast.makeText(this, "请填写完整的省市区信息", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// The session token is appended directly after Constant.REVISEAREA, with the three ids
		// following as query parameters.
		String token = new SPUtils(this).takePlumSession();
		String url = Constant.REVISEAREA+token+"&pro="+pro_id+"&city="+city_id+"&area="+area_id;
		// the url carries the session token, so only the parameters are logged
		System.out.println("pro:"+pro_id+" city:"+city_id+" area:"+area_id);
		// The dialog is shown before the request is queued. Every later path dismisses it:
		// success, another ec, a JSON error or a network error.
		Tools.ShowProgressDialog("提交中...", this);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {

				// Only an ec of 200 gives the in-memory person the new names and ids, writes it to
				// the local store through PersonDBManager and closes the screen.
				try {
					JSONObject object = new JSONObject(s);
					if(object.getInt("ec")==200){
						person.setP_name(proStr);
						person.setC_name(cityStr);
						person.setA_name(areaStr);
						person.setPro(pro_id);
						person.setCity(city_id);
						person.setArea(area_id);
						PersonDBManager manager = new PersonDBManager(PersonAreaActivity.this);
						manager.updatePerson(person);
						Toast.makeText(PersonAreaActivity.this,"修改成功", Toast.LENGTH_SHORT).show();
						finish();
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}else {
						// For any ec other than 200, the server's "em" text is shown and the
						// screen stays open for another try. A missing "em" throws and is handled
						// by the catch below.
						String em = object.getString("em");
						Toast.makeText(PersonAreaActivity.this,em, Toast.LENGTH_SHORT).show();
					}
					Tools.DissmisProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					Tools.DissmisProgressDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network failure only closes the dialog; no message is shown.
				Tools.DissmisProgressDialog();
			}
		});
		queue.add(stringRequest);
	}
	
	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide animation as the top back arrow, and
		// super still receives the event.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
