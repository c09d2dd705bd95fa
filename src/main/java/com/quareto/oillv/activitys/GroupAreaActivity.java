/*
 * Lets the user pick a province and then a city from a local SQLite database and hands the choice
 * back to the caller. Province and city names and their _id values are kept in parallel lists
 * indexed by list position, shown in popups attached to two PopupButton views. Choosing a province
 * resets the city selection and reloads cities for that province. Saving requires both ids to be
 * nonzero and returns them with the names under result code 1226; values passed in the starting
 * intent prefill the selection.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.quareto.oillv.R;
import com.quareto.oillv.adapter.PopupAdapter;
import com.quareto.oillv.db.DBManager;
import com.quareto.oillv.views.PopupButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群组地区
 * 
 */
public class GroupAreaActivity extends Activity
{
	private PopupButton pb_province,pb_city;
	private ImageView back;
	private Button btn_save;
	private TextView title;
	private ListView lv_pro, lv_city;
	private List<String> list_province = new ArrayList<String>();
	private List<String> list_city = new ArrayList<String>();
	/**
	 * Holds the _id for each entry of list_province at the same index, so a clicked position maps
	 * to both name and id.
	 */
	private List<Integer> pro_list = new ArrayList<Integer>();
	/**
	 * Same index pairing as pro_list, but for list_city.
	 */
	private List<Integer> city_list = new ArrayList<Integer>();
	private PopupAdapter pro_adapter = null;
	private PopupAdapter city_adapter = null;
	private View pro_view, city_view;
	private LayoutInflater inflater;
	private DBManager dbm;
	private SQLiteDatabase db;
	/**
	 * 0 means not chosen; saveArea refuses to return while either id is 0.
	 */
	private int pro_id,city_id;
	private String proStr,cityStr;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_group_area);
		// Translucent status and navigation bars are requested only on KitKat and later.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		title = (TextView)findViewById(R.id.top_title);
		back = (ImageView)findViewById(R.id.top_back);
		btn_save = (Button)findViewById(R.id.img_right);
		pb_province = (PopupButton)findViewById(R.id.province);
		pb_city = (PopupButton)findViewById(R.id.city);
		title.setText("群组地区");
		if (getIntent() != null){
			String proname = getIntent().getStringExtra("pro_name");
			String cityname = getIntent().getStringExtra("city_name");
			proStr = proname;
			cityStr = cityname;
			// Missing extras default to 0, which saveArea treats as no selection.
			pro_id = getIntent().getIntExtra("pro_id",0);
			city_id = getIntent().getIntExtra("city_id",0);
			// Button labels are replaced only when both names are present; otherwise the layout's
			// defaults stay.
			if (!TextUtils.isEmpty(proname) && !TextUtils.isEmpty(cityname)){
				pb_province.setText(proname);
				pb_city.setText(cityname);
			}
		}
		btn_save.setText(R.string.save);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveArea();
			}
		});
		// The database must be open before requestProList runs, since that method queries db
		// directly.
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		// initPopupList must run before the province query because requestProList sets an adapter
		// on lv_pro, which initPopupList creates.
		initPopupList();
		requestProList();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public void initPopupList()
	{
		inflater = LayoutInflater.from(this);

		// 加载省列表
		pro_view = inflater.inflate(R.layout.popup_province, null);
		lv_pro = (ListView) pro_view.findViewById(R.id.lv_province);
		lv_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				pro_adapter.setPressPostion(position);
				pro_adapter.notifyDataSetChanged();
				pb_province.setText(list_province.get(position));
				pro_id = pro_list.get(position);
				proStr = list_province.get(position);
				// Drops the previous province's city ids and adapter entries before the new query
				// appends; on the first pick the adapter is still null.
				if (city_adapter != null){
					city_adapter.clear();
					city_list.clear();
				}
				// Resets the city so a save cannot pair the new province with a city from the old
				// one.
				city_id = 0;
				pb_city.setText(R.string.register_city);
				requestCityList(pro_id);
				pb_province.hidePopup();
			}
		});
		// 加载市列表
		city_view = inflater.inflate(R.layout.popup_city, null);
		lv_city = (ListView) city_view.findViewById(R.id.lv_city);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				city_adapter.setPressPostion(position);
				city_adapter.notifyDataSetChanged();
				pb_city.setText(list_city.get(position));
				city_id = city_list.get(position);
				cityStr = list_city.get(position);
				pb_city.hidePopup();
			}
		});
	}

	/**
	 * 请求省列表
	 */
	private void requestProList() {
		try {
			String sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			// Walks the cursor by its row count from the first row, adding each row's _id and name
			// at the same index.
			int length = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
				pro_list.add(Integer.valueOf(pro_id));
				String pro_name = cursor.getString(cursor.getColumnIndex("name"));
				list_province.add(pro_name);
				cursor.moveToNext();
			}
			pro_adapter = new PopupAdapter(this, R.layout.popup_item,
					list_province, R.drawable.normal, R.drawable.press);
			lv_pro.setAdapter(pro_adapter);
			// The popup is attached only after the lists are filled; if the query throws, the
			// exception is swallowed and the province button gets no popup.
			pb_province.setPopupView(pro_view);
		} catch (Exception e) {

		}
	}

	/**
	 * 根据省ID ，去请求城市列表
	 */
	private void requestCityList(int pro_id) {
		try {
			// pro_id is an int, so it is concatenated straight into the query.
			String sql = "select * from city where pro_id=" + pro_id;
			Cursor cursor = db.rawQuery(sql, null);

			cursor.moveToFirst();
			int length = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				String city_id = cursor.getString(cursor.getColumnIndex("_id"));
				city_list.add(Integer.valueOf(city_id));
				String city_name = cursor.getString(cursor.getColumnIndex("name"));
				list_city.add(city_name);

				System.out.println("---------proName:" + city_name);
				cursor.moveToNext();
			}
			// A new adapter is built for each province and replaces the previous one on lv_city.
			city_adapter = new PopupAdapter(this, R.layout.popup_item,
					list_city, R.drawable.normal, R.drawable.press);
			lv_city.setAdapter(city_adapter);
			pb_city.setPopupView(city_view);
		} catch (Exception e) {
		}
	}

	/**
	 * 保存地区信息
	 */
	private void saveArea(){
		// Example: a province picked but no city leaves city_id at 0, so the toast shows and
		// nothing is returned.
		if (pro_id == 0 || city_id == 0){
			Toast.makeText(this,"请选择完整的省市信息",Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this,CreateGroup.class);
		intent.putExtra("pro_name",proStr);
		intent.putExtra("city_name",cityStr);
		intent.putExtra("pro_id",pro_id);
		intent.putExtra("city_id",city_id);
		// The caller must match result code 1226; the intent carries both names and both ids.
		setResult(1226,intent);
		finish();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same slide-out animation as the back icon, and super
		// still receives the event.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

}
