/*
 * Shows a paged list of chat groups from the server, filtered by province, city, company category
 * and a typed keyword. Province and city choices come from the local SQLite database opened
 * through DBManager, and category choices from a server request. Each filter pick, search or
 * pull-refresh calls requestData, which resets page to 0 and replaces groupList and its adapter.
 * Load-more increments page and requestMoreData appends to that same list, so requestData must
 * have produced groupList and groupAdapter first. The flag isMoreData, set from each response's
 * row count, decides whether load-more sends a request at all.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.adapter.GroupAdapter;
import com.quareto.oillv.adapter.PopupAdapter;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.GroupBean;
import com.quareto.oillv.db.DBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.PopupButton;
import com.quareto.oillv.views.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IXListViewListener lets the XListView call onRefresh on pull-down and onLoadMore on
 * pull-up.
 */
public class GroupList extends Activity implements XListView.IXListViewListener {
	private RequestQueue queue;
	private LinearLayout ll_back;
	private XListView lv_groups;
	private EditText search;
	private Button goSearch;
	private SQLiteDatabase db;
	private DBManager dbm;
	/**
	 * Starts false and is set only from response sizes, so onLoadMore refuses to load until a
	 * first page of 10 rows has arrived.
	 */
	private boolean isMoreData;

	private PopupButton pb_province, pb_city, pb_type;
	private ListView lv_pro, lv_city, lv_type;
	private View pro_view, city_view, type_view;

	private List<String> list_province = new ArrayList<String>();
	private List<String> list_city = new ArrayList<String>();
	private List<String> list_type = new ArrayList<String>();

	/**
	 * Each id list runs in step with the label list above it: index i of pro_list is the id for
	 * label i of list_province, and index 0 holds id 0 for "不限".
	 */
	private List<Integer> pro_list = new ArrayList<Integer>();
	private List<Integer> city_list = new ArrayList<Integer>();
	private List<Integer> type_list = new ArrayList<Integer>();

	private PopupAdapter pro_adapter = null;
	private PopupAdapter city_adapter = null;
	private PopupAdapter type_adapter = null;

	/**
	 * An id of 0 means no filter on that field; it is sent to the server unchanged.
	 */
	private int pro_id, city_id, type_id;
	/**
	 * requestData sets this to 0, onLoadMore increments it before requestMoreData, and a failed
	 * load-more decrements it again.
	 */
	private int page = 0; // 当前页数
	/**
	 * The adapter holds this same list, so rows appended by requestMoreData show up after
	 * notifyDataSetChanged without a new adapter.
	 */
	private ArrayList<GroupBean> groupList;
	private GroupAdapter groupAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_list);
		// 使状态栏透明
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// The database is opened before requestProList runs, because that method reads the
		// province table through db.
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();

		queue = Volley.newRequestQueue(this);
		// initViews must run before any request, because the callbacks use lv_groups and
		// requestData reads the search field's text.
		initViews();
		requestData();
		requestProList();
		requestCompanyList();
	}

	private void initViews() {
		View headview = LayoutInflater.from(this).inflate(R.layout.add_group_headview, null);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		lv_groups = (XListView) findViewById(R.id.lv_groups);
		lv_groups.setXListViewListener(this);
		lv_groups.setPullRefreshEnable(true);
		lv_groups.setPullLoadEnable(true);
		// The header holds the search box, so every list position is shifted by one header row.
		lv_groups.addHeaderView(headview); // 添加headerView

		search = (EditText) headview.findViewById(R.id.etSearch);
		goSearch = (Button) headview.findViewById(R.id.btnSearch);
		pb_province = (PopupButton) findViewById(R.id.province);
		pb_city = (PopupButton) findViewById(R.id.city);
		pb_type = (PopupButton) findViewById(R.id.company);

		// 初始化省份框
		pro_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_province, null);
		lv_pro = (ListView) pro_view.findViewById(R.id.lv_province);
		lv_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pro_adapter.setPressPostion(position);
				pro_adapter.notifyDataSetChanged();
				pb_province.setText(list_province.get(position));
				// Position 0 yields id 0 ("不限"), which sends no province filter and skips the city
				// lookup below.
				pro_id = pro_list.get(position);
				// The city is reset before requestData so the query goes out with city=0 rather
				// than a city from the previously chosen province.
				city_id = 0;
				requestData();

				pb_city.setText("不限");
				// city_list is emptied so the ids rebuilt by requestCityList start again at index
				// 0, in step with the new labels.
				if (city_adapter != null) {
					city_adapter.clear();
					city_list.clear();
				}
				if (pro_id != 0) {
					requestCityList(pro_id); // 根据省份查询城市列表
				}
				pb_province.hidePopup();
			}
		});

		// 初始化city框
		city_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_city, null);
		lv_city = (ListView) city_view.findViewById(R.id.lv_city);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				city_adapter.setPressPostion(position);
				city_adapter.notifyDataSetChanged();
				pb_city.setText(list_city.get(position));
				// The position indexes city_list as built by the last requestCityList call, where
				// 0 again means no city filter.
				city_id = city_list.get(position);

				requestData();

				pb_city.hidePopup();
			}
		});

		// 初始化公司类型框
		type_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_area, null);
		lv_type = (ListView) type_view.findViewById(R.id.lv_area);
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				type_adapter.setPressPostion(position);
				type_adapter.notifyDataSetChanged();
				pb_type.setText(list_type.get(position));
				type_id = type_list.get(position);

				requestData();

				pb_type.hidePopup();
			}
		});

		// 根据关键词搜索
		goSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchStr = search.getText().toString().trim();
				// Only the search button rejects an empty keyword; filter picks and refresh still
				// call requestData with an empty keyword.
				if (TextUtils.isEmpty(searchStr)) {
					Toast.makeText(getApplicationContext(), "请输入检索条件", Toast.LENGTH_SHORT).show();
				} else {
					requestData();
				}
			}
		});

		// 触摸列表时隐藏软键盘
		lv_groups.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// receives item clicks after the keyboard is hidden.
				return false;
			}
		});

		lv_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has header views, so the position includes the headers. The search row is
				// no group and opens nothing. Reading through lv_groups.getAdapter() resolves the
				// rest against the header-wrapping adapter rather than groupList.
				if (position < lv_groups.getHeaderViewsCount()) return;
				GroupBean bean = (GroupBean) lv_groups.getAdapter().getItem(position);
				// 跳转到群聊详情
				String groupId = bean.getId();
				Intent intent = new Intent(GroupList.this, GroupDetail.class);
				intent.putExtra("groupId", groupId);
				startActivity(intent);
			}
		});

		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 根据输入的条件查询相关的数据
	 */
	private void requestData() {
		String finalSearchStr = null;// 编码后的查询条件
		try {
			// The keyword is URL-encoded before it goes into the query string, e.g. "a b" becomes
			// "a+b".
			finalSearchStr = URLEncoder.encode(search.getText().toString().trim(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A new query always starts again from the first page.
		page = 0;
		// The session value from SPUtils is appended straight after Constant.GROUPLIST, followed
		// by the filter ids, the keyword and the page number.
		String url = Constant.GROUPLIST + new SPUtils(this).takePlumSession() + "&pro=" + pro_id + "&city=" + city_id
				+ "&category=" + type_id + "&keyword=" + finalSearchStr + "&page=" + page;
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject object = new JSONObject(s);
					int ec = object.getInt("ec");
					// The value is discarded, but getString throws if "em" is missing, which skips
					// everything below up to the catch.
					object.getString("em");
					// A fresh list is created so results for a new filter never mix with rows from
					// the previous query.
					groupList = new ArrayList<GroupBean>();
					if (ec == 200) {
						JSONArray data = object.getJSONArray("data");
						int length = data.length();

						for (int i = 0; i < length; i++) {
							Gson gson = new Gson();
							GroupBean bean = gson.fromJson(data.get(i).toString(), GroupBean.class);
							groupList.add(bean);
						}
						// 看有无更多（如果返回条数小于10，说明没有更多数据了）
						if (length < 10 && length > 0) {
							isMoreData = false;
							lv_groups.setPullLoadEnable(false); // 设置该属性来禁用加载更多
							lv_groups.mFooterView.hide();
						} else if (length == 10) { // 返回的是整页数据
							lv_groups.setPullLoadEnable(true); // 设置该属性来启用加载更多
							isMoreData = true;
						}
						// 为listview添加适配器
						groupAdapter = new GroupAdapter(GroupList.this, groupList);
						lv_groups.setAdapter(groupAdapter);
						Tools.DissmisProgressDialog();
					} else if (ec == 400) { // 没有数据
						// groupList was just created empty, so this shows an empty list in place
						// of the old results.
						groupAdapter = new GroupAdapter(GroupList.this, groupList);
						lv_groups.setAdapter(groupAdapter);
					}
					lv_groups.setRefreshTime(Tools.getCurrentTime());
					lv_groups.stopRefresh();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This also runs after a JSON failure, so the pull-refresh header stops spinning
				// in every case.
				lv_groups.setRefreshTime(Tools.getCurrentTime());
				lv_groups.stopRefresh();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Both indicators are stopped so that no refresh or load-more animation is left
				// running after a network failure.
				lv_groups.stopRefresh();
				lv_groups.stopLoadMore();
				Toast.makeText(GroupList.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
			}
		});
		// In Volley the first argument is the initial timeout in milliseconds, here 500000, used
		// with the default retry count and backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	@Override
	public void onRefresh() {
		requestData();
	}

	@Override
	public void onLoadMore() {
		// Here the footer is hidden and a toast is shown, and no request is sent.
		if (!isMoreData) {
			lv_groups.setPullLoadEnable(false);
			lv_groups.mFooterView.hide();
			Toast.makeText(GroupList.this, "没有更多群聊信息了！", Toast.LENGTH_SHORT).show();
		} else {
			// After the first page (page 0), the first load-more asks for page=1.
			page++;
			requestMoreData();
		}
	}

	/**
	 * 请求更多群聊吧
	 */
	private void requestMoreData() {
		String finalSearchStr = null;// 编码后的查询条件
		try {
			finalSearchStr = URLEncoder.encode(search.getText().toString().trim(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The same filter and keyword values as requestData are used, so the new page continues
		// that query; changing a filter goes through requestData and starts again at page 0.
		String url = Constant.GROUPLIST + new SPUtils(this).takePlumSession() + "&pro=" + pro_id + "&city=" + city_id
				+ "&category=" + type_id + "&keyword=" + finalSearchStr + "&page=" + page;
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject object = new JSONObject(s);
					int ec = object.getInt("ec");
					if (ec == 200) {
						JSONArray data = object.getJSONArray("data");
						int length = data.length();
						for (int i = 0; i < length; i++) {
							Gson gson = new Gson();
							GroupBean bean = gson.fromJson(data.get(i).toString(), GroupBean.class);
							// Rows are appended to the list that requestData created, which the
							// current groupAdapter displays.
							groupList.add(bean);
						}
						// 看有无更多（如果返回条数小于10，说明没有更多数据了）
						if (length < 10) {
							isMoreData = false;
							lv_groups.setPullLoadEnable(false); // 设置该属性来禁用加载更多
							lv_groups.mFooterView.hide();
							lv_groups.stopLoadMore();
						} else if (length >= 10) {
							lv_groups.setPullLoadEnable(true); // 设置该属性来启用加载更多
							isMoreData = true;
						}
						groupAdapter.notifyDataSetChanged();
					}
					lv_groups.setRefreshTime(Tools.getCurrentTime());
					lv_groups.stopRefresh();
					lv_groups.stopLoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lv_groups.stopRefresh();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The page that failed is asked again by the next load-more.
				page--;
				lv_groups.stopRefresh();
				lv_groups.stopLoadMore();
				Toast.makeText(GroupList.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(request);
	}

	/**
	 * 给Province的PopupButton填充数据
	 */
	private void requestProList() {
		try {
			// Each row's _id is parsed to an Integer for pro_list, and its name is used as the
			// popup label.
			String sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			int length = cursor.getCount();
			cursor.moveToFirst();

			// Id 0 with "不限" goes first so that choosing position 0 clears the province filter.
			pro_list.add(0);
			list_province.add("不限");
			for (int i = 0; i < length; i++) {
				String pro_id = cursor.getString(cursor.getColumnIndex("_id"));
				pro_list.add(Integer.valueOf(pro_id));
				String pro_name = cursor.getString(cursor.getColumnIndex("name"));
				list_province.add(pro_name);
				cursor.moveToNext();
			}

			// The normal and press drawables let setPressPostion, called from the click listener,
			// mark the chosen row.
			pro_adapter = new PopupAdapter(this, R.layout.popup_item, list_province, R.drawable.normal, R.drawable.press);
			lv_pro.setAdapter(pro_adapter);

			// 为省份按钮设置布局
			pb_province.setPopupView(pro_view);

		} catch (Exception e) {
		}
	}

	/**
	 * 给City的PopupButton填充数据
	 */
	private void requestCityList(int pro_id) {
		try {
			// pro_id is an int, so only its decimal digits are placed into the SQL text.
			String sql = "select * from city where pro_id=" + pro_id;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int length = cursor.getCount();

			// The "不限" entry is placed first, as for provinces, so city position 0 maps to id 0.
			city_list.add(0);
			list_city.add("不限");
			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				String city_id = cursor.getString(cursor.getColumnIndex("_id"));
				city_list.add(Integer.valueOf(city_id));
				String city_name = cursor.getString(cursor.getColumnIndex("name"));
				list_city.add(city_name);
				cursor.moveToNext();
			}

			city_adapter = new PopupAdapter(this, R.layout.popup_item, list_city, R.drawable.normal, R.drawable.press);
			lv_city.setAdapter(city_adapter);

			// 为城市按钮设置布局
			pb_city.setPopupView(city_view);

		} catch (Exception e) {
		}
	}

	/**
	 * 请求公司类型
	 */
	public void requestCompanyList() {
		// Categories come from the server rather than the local database and arrive
		// asynchronously, so pb_type has no popup view until this response succeeds.
		String url = Constant.COMPANYTYPE;
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					int ec = jsonObject.getInt("ec");
					if (ec == 200) {
						JSONObject data = jsonObject.getJSONObject("data");
						// Each key of the data object is a category id and its value is the label;
						// the ids and labels are added in the same order to keep the two lists in
						// step.
						Iterator<String> keys = data.keys();
						type_list.add(0);
						list_type.add("不限");
						while (keys.hasNext()) {
							String key = keys.next();
							list_type.add(data.getString(key));
							type_list.add(Integer.valueOf(key));
						}
						type_adapter = new PopupAdapter(GroupList.this, R.layout.popup_item, list_type, R.drawable.normal,
								R.drawable.press);
						lv_type.setAdapter(type_adapter);
						// 为公司类型按钮设置布局
						pb_type.setPopupView(type_view);

					} else {
						// For any code other than 200, the server's own message is shown and the
						// category popup stays unset.
						String em = jsonObject.getString("em");
						Toast.makeText(GroupList.this, em, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(GroupList.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(request);
	}
}
