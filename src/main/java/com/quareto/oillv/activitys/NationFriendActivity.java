/*
 * Shows a filterable, paged list of people fetched from a server, with three popup filters for
 * province, city and industry. Province and city choices come from a local SQLite database opened
 * in initEvent, while industry names and the people themselves come from Volley GET requests on
 * one shared queue. Each filter pick stores its id and calls loadSomePeople, which resets page to
 * 0 and replaces peopleBeanList and its adapter. A pull-up calls onLoadMore, which advances page
 * and has loadMoreData append the next page to that same list using the current filter fields.
 * Each filter keeps a name list and an id list side by side, and index 0 of both is the 不限 entry
 * with id 0.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.adapter.PeopleBeanAdapter;
import com.quareto.oillv.adapter.PopupAdapter;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.db.DBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.PopupButton;
import com.quareto.oillv.views.XListView;
import com.quareto.oillv.views.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现老乡的activity
 */
public class NationFriendActivity extends Activity implements IXListViewListener{
	
	private PopupButton pb_province, pb_city, pb_type;// 自定义城市选择按钮
	private ImageView back;// 返回
	private LayoutInflater inflater; // 获取系统的布局服务
	private ListView lv_pro, lv_city, lv_type; // 城市选择的listview
	private List<String> list_province = new ArrayList<String>(); // 城市选择列表
	private List<String> list_city = new ArrayList<String>(); // 城市选择列表
	private List<String> list_type = new ArrayList<String>(); // 行业选择列表
	private List<Integer> pro_list = new ArrayList<Integer>(); // 省份id列表
	private List<Integer> city_list = new ArrayList<Integer>(); //城市id列表
	private List<Integer> type_list = new ArrayList<Integer>(); //行业id列表
	private View pro_view, city_view, type_view; // 城市选择对话框
	private PopupAdapter pro_adapter = null, city_adapter = null, type_adapter = null;	// 自定义适配器
	private int pro_id, city_id, type_id,page = 0, flag; //省份id， 城市id
	private XListView peopleList; //人员信息
	private PeopleBeanAdapter peopleBeanAdapter;
	private DBManager dbm;
	private SQLiteDatabase db;
	private RequestQueue queue;
	private ArrayList<SortModel> peopleBeanList; 
	private boolean isMoreData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nation_friend);
		
		// The queue must exist before initEvent and loadSomePeople run, because both add requests
		// to it.
		queue = Volley.newRequestQueue(this);
		// android 4.4设置沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// initViews must come first: initEvent uses peopleList, and requestProList, called from
		// initEvent, needs lv_pro and pb_province.
		initViews(); //初始化控件
		initEvent(); //事件监听
		loadSomePeople(); //请求老乡数据
	}


	private void initViews() {
		View headview = LayoutInflater.from(this).inflate(R.layout.lv_header, null);
		back = (ImageView) this.findViewById(R.id.img_back);
		pb_province = (PopupButton) this.findViewById(R.id.province);
		pb_city = (PopupButton) this.findViewById(R.id.city);
		pb_type = (PopupButton) this.findViewById(R.id.company);
		peopleList = (XListView) this.findViewById(R.id.friend_list);
		peopleList.addHeaderView(headview);

		inflater = LayoutInflater.from(NationFriendActivity.this);
		pro_view = inflater.inflate(R.layout.popup_province, null);
		lv_pro = (ListView) pro_view.findViewById(R.id.lv_province);
		lv_pro.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// pro_adapter is set here because pb_province only receives this popup in
				// requestProList, right after that adapter is built.
				pro_adapter.setPressPostion(position);
				pro_adapter.notifyDataSetChanged();
				pb_province.setText(list_province.get(position));

				// 获取省份ID
				pro_id = pro_list.get(position);
				// 重置城市，再加载老乡数据
				city_id = 0;
				// 加载老乡数据
				loadSomePeople();
				
				// The city filter goes back to 不限 to match city_id being reset to 0 above.
				pb_city.setText("不限");

				// 获取城市列表
				if((city_adapter != null)){
					// city_list must be emptied because requestCityList appends to it; without
					// this, ids from the previous province would stay at the front and positions
					// would map to the wrong city ids.
					city_adapter.clear();
					city_list.clear();
				}

				// Picking 不限 (id 0) runs no city query, so the city popup is not rebuilt for it.
				if (pro_id != 0) {
					requestCityList(pro_id);
				}

				pb_province.hidePopup();
			}
		});

		city_view = inflater.inflate(R.layout.popup_city, null);
		lv_city = (ListView) city_view.findViewById(R.id.lv_city);
		lv_city.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				city_adapter.setPressPostion(position);
				city_adapter.notifyDataSetChanged();
				pb_city.setText(list_city.get(position));

				// Positions line up with city_list because requestCityList appends the id and the
				// name in the same loop step; position 0 gives id 0, which sends city=0.
				city_id = city_list.get(position);
				loadSomePeople();
				pb_city.hidePopup();
			}
		});
		type_view = inflater.inflate(R.layout.popup_area, null);
		lv_type = (ListView) type_view.findViewById(R.id.lv_area);
		lv_type.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				type_adapter.setPressPostion(position);
				type_adapter.notifyDataSetChanged();
				pb_type.setText(list_type.get(position));
				
				// type_list holds the server's keys in the order they were added, with 0 at
				// position 0, so picking 不限 sends category=0.
				type_id = type_list.get(position);
				loadSomePeople();
				pb_type.hidePopup();
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initEvent() {
		
		//老乡列表监听
		peopleList.setPullLoadEnable(true); //设置加载更多可用
		peopleList.setPullRefreshEnable(true);//设置刷新可用
		// onRefresh and onLoadMore at the end of this class are the callbacks for pull-down and
		// pull-up.
		peopleList.setXListViewListener(this); //设置刷新及加载更多的监听接口
		//老乡列表子选项的监听
		peopleList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(NationFriendActivity.this, PeopleDetailActivity.class);
				// The list's own pull header and the header view added in initViews come first, so
				// list positions are higher than indexes in peopleBeanList by the header count.
				intent.putExtra("mid",	peopleBeanList.get(position - peopleList.getHeaderViewsCount()).getMid());//通过mid传递哪一个人的信息
				intent.putExtra("modelbean", peopleBeanList.get(position - peopleList.getHeaderViewsCount()));
				startActivity(intent);
			}
		});

		//获取全国城市列表
		dbm = new DBManager(NationFriendActivity.this);
		// The database must be open before requestProList below and before any province click,
		// which calls requestCityList on db.
		dbm.openDatabase();
		db = dbm.getDatabase();
		
		//获取省份列表
		requestProList();

		//获取行业列表
		requestCompanyList();
		
	}

	/**
	 * 请求老乡列表信息
	 */
	private void loadSomePeople() {
		// 判断是否登录
		if(new SPUtils(NationFriendActivity.this).takePlumSession() == null){
			// flag is 0 when no session is stored and 1 otherwise, and is sent as the flag
			// parameter.
			flag = 0;
		}else{
			flag = 1;
		}
		// 搜索老乡的网络请求
		page = 0;
		// With flag 1, pro_id 3, city_id 0 and type_id 0, the query tail reads
		// "&flag=1&pro=3&city=0&category=0&page=0".
		String url = Constant.CHECKPEOPLE + new SPUtils(NationFriendActivity.this).takePlumSession()
				+ "&flag=" + flag + "&pro=" + pro_id + "&city="
				+ city_id + "&category=" + type_id + "&page=" + page;
		
		StringRequest checkPeopleRequest = new StringRequest(Method.GET,
				url, 
				new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int ec = jsonObject.getInt("ec");
					String em = jsonObject.getString("em");

					// Each response builds a new list, so the adapter made below and any later
					// loadMoreData call both use the list from the latest full load.
					peopleBeanList = new ArrayList<SortModel>();
					peopleBeanList.clear();
					
					if (ec == 200) { //请求成功						
						// 将data数组解析为SortModel的集合
	                    JSONArray jsonArray = jsonObject.getJSONArray("data");
	                    int length = jsonArray.length();
	                    for (int i = 0; i < length; i++) {
	                         //解析每个对象
	                         Gson gson = new Gson();
	                         SortModel bean =gson.fromJson(jsonArray.get(i).toString(), SortModel.class);
	                         peopleBeanList.add(bean); 
						}
	                    //判断是否还有更多数据
	                    if(length < 10){
	               			// Fewer than 10 rows is taken as the last page: 7 rows turns
	               			// pull-to-load off and sets isMoreData false, while exactly 10 keeps
	               			// both on.
	               			isMoreData = false;
	               			peopleList.setPullLoadEnable(false);
	               		}else{
	               			peopleList.setPullLoadEnable(true);
	               			isMoreData = true;
	               		}
	                    
	    				// A new adapter is needed instead of notifyDataSetChanged because
	    				// peopleBeanList is a new object on every response.
	    				peopleBeanAdapter = new PeopleBeanAdapter(NationFriendActivity.this, peopleBeanList);
	    				peopleList.setAdapter(peopleBeanAdapter);
	    				Tools.DissmisProgressDialog();
					}else if (ec == 408) { //账号在其他地方登录
						Toast.makeText(NationFriendActivity.this, em, Toast.LENGTH_SHORT).show();
						// Code 408 shows the server's message and then calls Tools.exitApp.
						Tools.exitApp(NationFriendActivity.this);
					}else { //没有数据
						Tools.DissmisProgressDialog();
						// Any other code is shown as no results; the empty list and adapter clear
						// the old rows, and peopleBeanList is still non-null for item clicks.
						peopleBeanList = new ArrayList<SortModel>();
						peopleBeanAdapter = new PeopleBeanAdapter(NationFriendActivity.this, peopleBeanList);
	    				peopleList.setAdapter(peopleBeanAdapter);
						Toast.makeText(NationFriendActivity.this, R.string.no_sousuo, Toast.LENGTH_SHORT).show();
					}
					
					//设置刷新完成时间
					peopleList.setRefreshTime(Tools.getCurrentTime());
					
				} catch (JSONException e) {
					Tools.DissmisProgressDialog();
					e.printStackTrace();
				}
				
				// This runs after success, after any other code and after a parse failure, so the
				// pull-down header is always stopped once a response arrives.
				peopleList.stopRefresh();

			}
		},

		     new Response.ErrorListener() {
		         @Override
		         public void onErrorResponse(VolleyError error) {
		        	 	Tools.DissmisProgressDialog();
		        	 	// Both refresh and load-more are stopped because this error path does not
		        	 	// know which gesture started it.
		        	 	peopleList.stopRefresh();
	               		peopleList.stopLoadMore();
	               		if(peopleBeanAdapter != null && peopleBeanAdapter.getCount() == 0){
	               		}
		                Toast.makeText(NationFriendActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
		         }
		     });
		// The timeout is 500*1000 ms, so each attempt may wait 500 seconds, with Volley's default
		// retry count and backoff multiplier.
		checkPeopleRequest.setRetryPolicy(new DefaultRetryPolicy(500*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
        		DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(checkPeopleRequest);
	}
	
	
	/**
	 * 加载更多数据
	 */
	private void loadMoreData(){
		// 判断是否登录
		if(new SPUtils(NationFriendActivity.this).takePlumSession() == null){
			flag = 0;
		}else{
			flag = 1;
		}
		// page is not reset here; onLoadMore increments it first, so the first load-more after a
		// full load sends page=1.
		String url = Constant.CHECKPEOPLE + new SPUtils(NationFriendActivity.this).takePlumSession()
				+ "&flag=" + flag + "&pro=" + pro_id + "&city="
				+ city_id + "&category=" + type_id + "&page=" + page;
		StringRequest loadMoreRequest = new StringRequest(Method.GET,
				url, 
				new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int ec = jsonObject.getInt("ec");
					if(ec == 200){
						// 将data数组解析为SortModel的集合
	                    JSONArray jsonArray = jsonObject.getJSONArray("data");
	                    int length = jsonArray.length();
	                    for (int i = 0; i < length; i++) {
	                         //解析每个对象
	                         Gson gson = new Gson();
	                         SortModel bean =gson.fromJson(jsonArray.get(i).toString(), SortModel.class);
	                         // Rows are appended to the list from the last loadSomePeople
	                         // response, so this path relies on that response having created
	                         // peopleBeanList and peopleBeanAdapter.
	                         peopleBeanList.add(bean); 
						}
	                    //判断是否还有更多数据
	                    if(length < 10){
	               			// Same rule as the full load: a page with fewer than 10 rows ends
	               			// paging.
	               			isMoreData = false;
	               			peopleList.setPullLoadEnable(false);
	               		}else{
	               			peopleList.setPullLoadEnable(true);
	               			isMoreData = true;
	               		}
	                    
	    				peopleBeanAdapter.notifyDataSetChanged();
	    				
					}else{
						// On any non-200 code the server's em text is shown and the footer is
						// hidden.
						String em = jsonObject.getString("em");
						Toast.makeText(NationFriendActivity.this, em, Toast.LENGTH_SHORT).show();
						peopleList.mFooterView.hide();
						peopleList.stopLoadMore();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Called on every path of this listener, including a parse failure, so the
				// load-more footer stops once a response arrives.
				peopleList.stopLoadMore();
			}
		},

		     new Response.ErrorListener() {
		         @Override
		         public void onErrorResponse(VolleyError error) {
		        	 	Tools.DissmisProgressDialog();
	               		// On a network error the footer is hidden and a toast is shown.
	               		peopleList.mFooterView.hide();
		                Toast.makeText(NationFriendActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
		         }
		     });
		loadMoreRequest.setRetryPolicy(new DefaultRetryPolicy(500*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
        		DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(loadMoreRequest);
	}

	/**
	 * 获取省份信息
	 */
	private void requestProList() {
		try {
			String sql = "select * from province";
			// Every row of the province table is read, in the order the query returns them.
			Cursor cur = db.rawQuery(sql, null);
			int proSize = cur.getCount();
			cur.moveToFirst();

			// Adding id 0 and 不限 first shifts each province one place, so popup position n maps to
			// pro_list index n.
			pro_list.add(0);
			list_province.add("不限");
			
			// 必须先定位到第一行，否则会报CursorIndexOutOfBoundsException
			for (int i = 0; i < proSize; i++) {

				// 省份id的获取
				String proId = cur.getString(cur
						.getColumnIndex("_id"));
				// Any exception from the query or from Integer.valueOf skips the rest of this
				// block, so no adapter is built and pb_province gets no popup.
				pro_list.add(Integer.valueOf(proId));

				// 省份名字的获取
				String proName = cur.getString(cur
						.getColumnIndex("name"));
				list_province.add(proName);
				cur.moveToNext();
			}

			pro_adapter = new PopupAdapter(this,R.layout.popup_item, list_province,R.drawable.normal,
					R.drawable.press);
			lv_pro.setAdapter(pro_adapter);
			pb_province.setPopupView(pro_view);

		} catch (Exception e) {
		}
	}


	/**
	 * 获取城市信息，根据省份ID，初步定时城市后查询相应城市
	 * 
	 * @param pro_id 省份id
	 */
	private void requestCityList(int pro_id) {
		try {
			// pro_id is an int, so the SQL holds only digits; pro_id 5 gives "select * from city
			// where pro_id=5".
			String sql = "select * from city where pro_id=" + pro_id;
			Cursor cur = db.rawQuery(sql, null);
			cur.moveToFirst();
			int size = cur.getCount();
			
			//先加入一个不限
			city_list.add(0);
			list_city.add("不限");
			
			cur.moveToFirst();
			// Each row adds its id and its name at the same index, so row i ends up at position
			// i+1, behind 不限.
			for (int i = 0; i < size; i++) {
				String cityId = cur.getString(cur.getColumnIndex("_id"));
				city_list.add(Integer.valueOf(cityId));

				String cityName = cur.getString(cur.getColumnIndex("name"));
				list_city.add(cityName);

				cur.moveToNext();
			}

			// A new adapter replaces the previous one each time a province with a non-zero id is
			// picked.
			city_adapter = new PopupAdapter(this,
					R.layout.popup_item, list_city,
					R.drawable.normal, R.drawable.press);
			lv_city.setAdapter(city_adapter);
			pb_city.setPopupView(city_view);

		} catch (Exception e) {
		}

	}
	
	
	/**
	 * 刷新行业列表
	 */
	public void requestCompanyList(){
		String url = Constant.COMPANYTYPE;
		StringRequest companyTypeRequest = new StringRequest(Method.GET,
				url, 
				new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int ec = jsonObject.getInt("ec");
					if(ec == 200){
						JSONObject data = jsonObject.getJSONObject("data");
						// data maps id strings to industry names; a key "3" adds 3 to type_list
						// and its name to list_type at the same index.
						Iterator<String> it = data.keys();
						type_list.add(0);
						list_type.add("不限");
						while(it.hasNext()){
							String key = it.next();
							list_type.add(data.getString(key));
							// Keys must be decimal integers; otherwise Integer.valueOf throws
							// NumberFormatException, which the JSONException catch below does not
							// handle.
							type_list.add(Integer.valueOf(key));
						}
						
						type_adapter = new PopupAdapter(NationFriendActivity.this,R.layout.popup_item, 
								list_type,R.drawable.normal, R.drawable.press);
						
						lv_type.setAdapter(type_adapter);
						// The industry popup is attached only after a 200 response, so pb_type has
						// no popup until then.
						pb_type.setPopupView(type_view);
						
					}else{
						String em = jsonObject.getString("em");
						Toast.makeText(NationFriendActivity.this, em, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		},

		     new Response.ErrorListener() {
		         @Override
		         public void onErrorResponse(VolleyError error) {
		                Toast.makeText(NationFriendActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
		         }
		     });
		queue.add(companyTypeRequest);
	}

	@Override
	public void onRefresh() {
		// A pull-down reloads the first page with the current filters and replaces the list.
		page = 0;
		loadSomePeople();
	}


	@Override
	public void onLoadMore() {
		// isMoreData comes from the last response: after a full page of 10 rows, page goes from 0
		// to 1 and loadMoreData requests page=1.
		if(isMoreData){
			page++;
			loadMoreData();
		}else{
			// No request is made once a short page has been seen; only the footer is hidden and a
			// toast is shown.
			peopleList.mFooterView.hide();
			Toast.makeText(this, "没有更多数据！", Toast.LENGTH_SHORT).show();
		}
		
	}


}
