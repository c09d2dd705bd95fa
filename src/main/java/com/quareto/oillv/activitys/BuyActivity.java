/*
 * Shows a paged list of buy entries fetched from the server with Volley, filtered by a province id
 * and a city id chosen from two drop-down popups. The popups are filled from the local province
 * and city tables, and each list starts with an entry whose id 0 means no filter. requestData
 * loads page 0 and replaces the list and adapter. requestMoreData appends the next page. page and
 * isMore track paging, and isLoading ignores row taps while a fresh load is pending. Tapping a row
 * opens BuyDetailActivity and records openedPosition. A "deletebuyinfo" broadcast then removes
 * that row, through a receiver registered in onCreate and unregistered in onDestroy.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.adapter.BuyAdapter;
import com.quareto.oillv.adapter.CityAdapter;
import com.quareto.oillv.adapter.ProvinceAdapter;
import com.quareto.oillv.beans.BuyItemBean;
import com.quareto.oillv.beans.CityBean;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.ProvinceBean;
import com.quareto.oillv.db.DBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.ScreenUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求购页面
 *
 */
public class BuyActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {

	private XListView lv_buy;
	private BuyAdapter buyAdapter;
	/**
	 * Stays null until the first 200 reply from requestData; the item click handler and the
	 * receiver both index into it.
	 */
	private List<BuyItemBean> itemList;
	private LinearLayout ll_back,ll_province,ll_city;
	private RelativeLayout rl_submit;
	private ImageView iv_province,iv_city;
	private TextView tv_province,tv_city,tv_no_message;
	private PopupWindow popProvinceWindow;//省份点击筛选PopWindow
	private ListView lv_province;
	private ListView lv_city;
	/**
	 * provinceBean and cityBean are scratch objects that the loaders overwrite on every row.
	 */
	private ProvinceBean provinceBean;
	private ProvinceAdapter provinceAdapter;
	private CityBean cityBean;
	private CityAdapter cityAdapter;
	private ArrayList<ProvinceBean> provinceList;// 省列表
	private ArrayList<CityBean> cityList;
	/**
	 * The database is opened once in onCreate; db is the handle both rawQuery loaders read from.
	 */
	private DBManager dbm;
	private SQLiteDatabase db;
	private RequestQueue queue;
	private PopupWindow popupWindowCity;
	/**
	 * 0 means no filter for either id, matching the id of the first entry each loader adds.
	 */
	private int province_id = 0, city_id = 0;
	//标记是否还有更多求购数据
	private boolean isMore = true;
	//分页页数
	private int page = 0;
	/**
	 * Index into itemList, already corrected for the header row, of the entry last opened in
	 * BuyDetailActivity.
	 */
	private int openedPosition;
	//点击Item标志变量
	private boolean isLoading = true;
	private BuyBroderCastRecever receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		queue = Volley.newRequestQueue(BuyActivity.this);
		initViews();
		// initDatas must run before initProvincePopWindow: requestProvince fills provinceList
		// synchronously, and initProvincePopWindow passes that list to ProvinceAdapter, which
		// would otherwise receive null.
		initDatas();
		initProvincePopWindow();
		initCityPop();
		initBroadCastReceiver();
	}
	private void initViews() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
		ll_province = (LinearLayout) findViewById(R.id.ll_province);
		iv_province = (ImageView) findViewById(R.id.iv_province);
		tv_province = (TextView) findViewById(R.id.tv_province);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		iv_city = (ImageView) findViewById(R.id.iv_city);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_no_message = (TextView) findViewById(R.id.no_message);
		lv_buy = (XListView) findViewById(R.id.lv_buy);
		// 在ListView回顶部时只开启下拉刷新
		lv_buy.setPullRefreshEnable(true);
		// Load-more stays off until requestData receives a full page of at least 10 entries.
		lv_buy.setPullLoadEnable(false);
		lv_buy.setXListViewListener(this);
		// 添加省级城市点击监听
		ll_province.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		rl_submit.setOnClickListener(this);
		lv_buy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				// 第0项是下拉刷新头部
				if (position != 0 && isLoading==false) {
					// Subtracting 1 skips the header row. Taps are ignored while isLoading is
					// true, so a reload in flight cannot be indexed against a list it is about to
					// replace.
					BuyItemBean bean = itemList.get(position-1);
					itemList.get(position-1).getId();
					Intent intent = new Intent(BuyActivity.this, BuyDetailActivity.class);
					intent.putExtra("itembean",bean);
					startActivity(intent);
					openedPosition = position - 1;
				}
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// requestData also assigns this.page from its argument, so the two always agree after a
		// refresh.
		page = 0;
		requestData(province_id,city_id,page);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		if (isMore == false) {
			// The footer is hidden through the list's public field, so no further load-more prompt
			// stays on screen once the end has been reached.
			lv_buy.mFooterView.hide();
			Toast.makeText(BuyActivity.this, "\u6ca1\u6709\u66f4\u591a\u6c42\u8d2d\u4fe1\u606f\u4e86\uff01", Toast.LENGTH_SHORT).show();
		}else{
			// The page number is advanced before the request and stepped back if that page fails,
			// so page always names the last page loaded or being asked for.
			page++;
			requestMoreData(province_id,city_id,page);
		}
	}

	/**
	 * 获取数据
	 */
	private void initDatas() {
		// The first load uses no province, no city and page 0, matching the initial values of the
		// filter fields.
		requestData(0,0,0);
		requestProvince();
	}

	private void initProvincePopWindow() {

		View province_view = LayoutInflater.from(this).inflate(R.layout.popup_area, null);
		lv_province = (ListView) province_view.findViewById(R.id.lv_area);
		// The WRAP_CONTENT size is replaced below by two thirds of the screen height and the full
		// screen width.
		popProvinceWindow = new PopupWindow(province_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popProvinceWindow.setBackgroundDrawable(cd);
		// 设置popupwindow焦点
		popProvinceWindow.setFocusable(true);
		// 设置popupwindow外部可点击
		popProvinceWindow.setOutsideTouchable(true);
		// 高度为屏幕高度的三分之二，宽度为屏幕宽度
		popProvinceWindow.setHeight(ScreenUtils.getScreenH(this) * 2 / 3);
		popProvinceWindow.setWidth(ScreenUtils.getScreenW(this));
		// 监听popupwindow消失事件
		popProvinceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissing resets the list scroll, restores the collapsed arrow and bar
				// background, and sets window alpha back to 1.
				lv_province.setSelection(0);
				iv_province.setBackgroundResource(R.drawable.bg_bottom);
				ll_province.setBackgroundResource(R.drawable.bg_n);
				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		provinceAdapter = new ProvinceAdapter(this, provinceList);
		lv_province.setAdapter(provinceAdapter);
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				popProvinceWindow.dismiss();
				iv_province.setBackgroundResource(R.drawable.bg_bottom);
				// The popup ListView has no header, so position indexes provinceList directly.
				tv_province.setText(provinceList.get(position).getPro_name());
				// Choosing a province resets the city label and filter and requests with city 0. It
				// then loads that province's cities into the city popup.
				province_id = provinceList.get(position).getPro_id();
				tv_city.setText("\u57ce\u5e02");
				city_id = 0;
				requestData(province_id,0,0);
				// requestCityList builds a fresh cityList and CityAdapter, so any earlier city
				// selection is dropped along with the old adapter.
				requestCityList(province_id);
			}
		});
	}

	/**
	 * 获取省份列表
	 */
	private void requestProvince() {
		try {
			// A new list is built on each call, and any exception leaves only the entries added
			// before it.
			provinceList = new ArrayList<ProvinceBean>();
			//查询数据库添加ListView的值
			String sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			int length = cursor.getCount();
			// The loop reads exactly getCount rows, advancing the cursor after each one; an empty
			// table leaves just the id 0 entry.
			cursor.moveToFirst();
			//添加“不限”
			provinceBean = new ProvinceBean();
			provinceBean.setPro_id(0);
			provinceBean.setPro_name("\u4e0d\u9650");
			provinceList.add(provinceBean);
			for (int i = 0; i < length; i++) {
				provinceBean = new ProvinceBean();
				String pro_id = cursor.getString(cursor
						.getColumnIndex("_id"));
				String pro_name = cursor.getString(cursor
						.getColumnIndex("name"));
				// _id is read as text and parsed, so a non-numeric value throws and ends the loop
				// through the catch below.
				provinceBean.setPro_id(Integer.valueOf(pro_id));
				provinceBean.setPro_name(pro_name);
				provinceList.add(provinceBean);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
		}
	}

	//获取上面的求购信息列表
	private void requestData(int p_id, int ct_id,int page) {
		// The parameter shadows the field, so this line is what resets the field for every fresh
		// load, including province and city changes.
		this.page = page;
		isLoading = true;
		SPUtils sp = new SPUtils(this);
		String session = sp.takePlumSession();
		// The same URL shape is used by requestMoreData; only the page value differs.
		String url = Constant.GETBUYLIST + "&plum_session_api=" + session + "&province=" + p_id + "&city=" + ct_id+"&page="+page;
		//构建volley请求
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject object = new JSONObject(s);
							int ec = object.getInt("ec");
							if (ec == 200) {
								// A 200 reply replaces itemList and the adapter wholesale. requestMoreData
								// appends to that same list and calls notifyDataSetChanged, so it depends
								// on an earlier successful requestData having created buyAdapter.
								itemList = new ArrayList<BuyItemBean>();
								JSONArray array = object.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									Gson gson = new Gson();
									BuyItemBean buyItemBean = gson.fromJson(array.get(i).toString(), BuyItemBean.class);
									itemList.add(buyItemBean);
								}
								// Page size is taken as 10. For example, 0 rows shows the
								// empty-message view and hides the list; 7 rows sets isMore false
								// and turns load-more off; 10 or more turns it on.
								if (array.length() == 0) {
									tv_no_message.setVisibility(View.VISIBLE);
									lv_buy.setVisibility(View.GONE);
								}else if(array.length() < 10 && array.length() > 0){
									tv_no_message.setVisibility(View.GONE);
									lv_buy.setVisibility(View.VISIBLE);
									isMore = false;
									lv_buy.mFooterView.hide();
									lv_buy.setPullLoadEnable(false);
								}else if (array.length() >= 10) {
									tv_no_message.setVisibility(View.GONE);
									lv_buy.setVisibility(View.VISIBLE);
									isMore = true;
									lv_buy.setPullLoadEnable(true);
								}
								//刷新数据，重新给ListView设置适配器

								buyAdapter = new BuyAdapter(BuyActivity.this, itemList);
								//给ListView设置适配器
								lv_buy.setAdapter(buyAdapter);
							}
							// Non-200 replies also land here: the old list stays, isLoading is
							// cleared and the refresh indicator stops.
							isLoading = false;
							// 更新完后调用该方法结束刷新
							lv_buy.setRefreshTime(Tools.getCurrentTime()); // 设置更新时间
							lv_buy.stopRefresh();
						} catch (JSONException e) {
							e.printStackTrace();
							// 更新完后调用该方法结束刷新
							lv_buy.setRefreshTime(Tools.getCurrentTime()); // 设置更新时间
							lv_buy.stopRefresh();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The shown list is kept, so its rows stay tappable.
				isLoading = false;
				// 更新完后调用该方法结束刷新
				lv_buy.setRefreshTime(Tools.getCurrentTime()); // 设置更新时间
				lv_buy.stopRefresh();
			}
		});
		//将请求封装到队列
		queue.add(request);
	}

	//获取上拉加载更多求购信息列表
	private void requestMoreData(int p_id, int ct_id, int pages) {
		SPUtils sp = new SPUtils(this);
		String session = sp.takePlumSession();
		// The page field is not changed here; onLoadMore has already advanced it, and the failure
		// paths below step it back.
		String url = Constant.GETBUYLIST + "&plum_session_api=" + session + "&province=" + p_id + "&city=" + ct_id+"&page="+pages;
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject object = new JSONObject(s);
							int ec = object.getInt("ec");
							if (ec == 200) {
								JSONArray array = object.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									Gson gson = new Gson();
									BuyItemBean buyItemBean = gson.fromJson(array.get(i).toString(), BuyItemBean.class);
									itemList.add(buyItemBean);
								}
								// A short page ends paging. For example, 4 rows sets isMore false,
								// and the next onLoadMore shows a toast instead of sending a
								// request.
								if (array.length() < 10){
									isMore = false;
									lv_buy.stopLoadMore();
									lv_buy.mFooterView.hide();
								}
								// The rows were appended to the list the adapter already holds, so
								// a notify is enough and scroll position is kept.
								buyAdapter.notifyDataSetChanged();
							} else {
								// The page was not loaded, so the next load-more asks for it again.
								page--;
							}
							// 加载完后调用该方法结束加载
							lv_buy.stopLoadMore();
							lv_buy.stopRefresh();
						} catch (JSONException e) {
							e.printStackTrace();
							// 加载完后调用该方法结束加载
							lv_buy.stopLoadMore();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// As with a non-200 reply, the failed page number is given back so the next pull
				// asks for it again.
				page--;
				// 加载完后调用该方法结束加载
				lv_buy.stopLoadMore();
			}
		});
		queue.add(request);
	}

	@Override
	public void onClick(View view) {
		// Handles the four views registered in initViews: back, publish, and the province and city
		// bars.
		switch (view.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.rl_submit:
				Intent intent = new Intent(this,PublicProviderNeedsActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_province:
				// Each bar toggles its own popup. Opening it switches to the expanded arrow and
				// bar backgrounds, and the popup's dismiss listener restores them.
				if (popProvinceWindow.isShowing()) {
					popProvinceWindow.dismiss();
				} else {
					popProvinceWindow.showAsDropDown(ll_province);
					popProvinceWindow.setAnimationStyle(-1);
					iv_province.setBackgroundResource(R.drawable.bg_top);
					ll_province.setBackgroundResource(R.drawable.bg_b);
				}
				break;
			case R.id.ll_city:
				if (popupWindowCity.isShowing()) {
					popupWindowCity.dismiss();
				} else {
					popupWindowCity.showAsDropDown(ll_city);
					popupWindowCity.setAnimationStyle(-1);
					iv_city.setBackgroundResource(R.drawable.bg_top);
					ll_city.setBackgroundResource(R.drawable.bg_b);
				}
				break;
		}
	}



	private void initCityPop() {
		// lv_city has no adapter until requestCityList runs, so opening the city popup before
		// choosing a province shows an empty list.
		popupWindowCity = new PopupWindow(this);

		View view = LayoutInflater.from(BuyActivity.this).inflate(
				R.layout.popup_area, null);
		lv_city = (ListView) view.findViewById(R.id.lv_area);
		popupWindowCity.setContentView(view);
		//设置点击窗口外边窗口消失
		popupWindowCity.setBackgroundDrawable(new PaintDrawable());

		// 设置此参数获得焦点，否则无法点击
		popupWindowCity.setFocusable(true);
		//弹出窗口高度
		popupWindowCity.setHeight(ScreenUtils.getScreenH(this) * 2 / 3);
		popupWindowCity.setWidth(ScreenUtils.getScreenW(this));
		//PopWindow消失时恢复筛选栏样式
		popupWindowCity.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lv_city.setSelection(0);
				iv_city.setBackgroundResource(R.drawable.bg_bottom);
				ll_city.setBackgroundResource(R.drawable.bg_n);

			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				popupWindowCity.dismiss();
				// 选中新的城市时才重新请求数据
				CityAdapter adapter = (CityAdapter) parent.getAdapter();
				// Picking the already-selected city does nothing except close the popup. A new
				// province builds a new CityAdapter, whose selection starts over.
				if (adapter.getSelectedPosition() != position) {
					adapter.setSelectedPosition(position);
					adapter.notifyDataSetChanged();
					tv_city.setText(cityList.get(position).getCity_name());
					// cityList is the same list the current CityAdapter shows, so position maps to
					// the tapped entry.
					city_id = cityList.get(position).getCity_id();
					requestData(province_id,city_id,0);
				}

			}
		});
	}

	private void requestCityList(int pro_id) {
		try {
			// pro_id is an int, so the query text only ever holds its digits.
			String sql = "select * from city where pro_id=" + pro_id;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int length = cursor.getCount();
			cityList = new ArrayList<CityBean>();
			cityBean = new CityBean();
			cityBean.setCity_id(0);
			cityBean.setCity_name("\u4e0d\u9650");
			cityList.add(cityBean);
			cursor.moveToFirst();
			for (int i = 0; i < length; i++) {
				cityBean = new CityBean();
				String city_id = cursor.getString(cursor
						.getColumnIndex("_id"));
				String city_name = cursor.getString(cursor
						.getColumnIndex("name"));
				cityBean.setCity_id(Integer.valueOf(city_id));
				cityBean.setCity_name(city_name);
				cityList.add(cityBean);
				cursor.moveToNext();
			}
			// Each province gets its own adapter over its own list, replacing the previous one on
			// lv_city.
			cityAdapter = new CityAdapter(this, cityList);
			lv_city.setAdapter(cityAdapter);
		} catch (Exception ex) {
		}
	}

	/**
	 * 注册广播，刷新数据
	 */
	private void initBroadCastReceiver(){
		IntentFilter filter = new IntentFilter();
		// The action is matched by its literal string here and again in onReceive.
		filter.addAction("deletebuyinfo");
		//初始化广播接收者
		receiver = new BuyBroderCastRecever();
		registerReceiver(receiver, filter);
	}

	/**
	 * 广播接收者
	 */
	public class BuyBroderCastRecever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("deletebuyinfo")) {
				// Removes the row last opened from the list. This relies on openedPosition having been set
				// by the item click handler.
				itemList.remove(openedPosition);
				// The row is removed from the list the adapter holds, so a notify redraws the list
				// without refetching it.
				buyAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered only once and the field cleared, so a second pass through
		// this method does not unregister it again.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
