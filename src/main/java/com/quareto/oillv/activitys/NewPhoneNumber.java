/*
 * Reads every phone number from the device contacts on a worker thread, sends them to the server
 * for matching and lists the users that come back. getPhoneContacts fills listPhone and then posts
 * a message to handler, whose handleMessage calls matchNumber on the thread that created the
 * handler, so the request starts only after the contact list is complete. matchNumber posts the
 * numbers as JSON, fills peopleBeanList from a successful reply and installs a new
 * NewNumberAdapter; tapping a row opens PeopleDetailActivity with that entry's mid. The retry text
 * calls matchNumber again with the contacts already read.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.adapter.NewNumberAdapter;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.PhoneAddressBean;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的手机通讯录
 */
public class NewPhoneNumber extends Activity {
	private TextView againLoadNet;
	private LinearLayout netWrongLayout;
	/**
	 * Built with the no-argument constructor while the activity object is created on the main
	 * thread, so handleMessage runs there; the message's what value is not inspected, and any
	 * message starts a match.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			matchNumber();// 提交数据到服务器
		};
	};
	private TextView tvTipText;
	private ProgressBar waitBar;
	private TextView title;
	private ImageView back;
	private AbPullListView abPullListView;// 圈友列表
	private List<SortModel> peopleBeanList;// 好友数据集合
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID };// 联系人属性列表
	/**
	 * Filled once by getPhoneContacts on the worker thread and afterwards only read by
	 * matchNumber; it is null until that thread has started running.
	 */
	private List<PhoneAddressBean> listPhone;
	private NewNumberAdapter peopleBeanAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);// 添加activity到集合里
		setContentView(R.layout.activity_newphonenumber);
		// 状态栏颜色改变
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		title = (TextView) findViewById(R.id.top_title);
		title.setText("手机通讯录");
		back = (ImageView) findViewById(R.id.top_back);
		// 返回
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);

			}
		});

		// 实例化控件
		abPullListView = (AbPullListView) findViewById(R.id.newPhoneList);
		abPullListView.setPullLoadEnable(false);// 设置加载更多不可见
		abPullListView.setPullRefreshEnable(false);// 设置刷新不可见

		// 提示框
		waitBar = (ProgressBar) findViewById(R.id.waitbar);
		// 提示文字
		tvTipText = (TextView) findViewById(R.id.tipText);
		// 网络错误
		netWrongLayout = (LinearLayout) findViewById(R.id.wangluo_layout);
		// 重新加载数据
		againLoadNet = (TextView) findViewById(R.id.again_load);

		// 重新加载数据
		againLoadNet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				matchNumber();
			}
		});
		// The contacts query can be slow, so it runs off the main thread, and its result reaches
		// the views only through handler.
		new Thread(new Runnable() {

			public void run() {
				getPhoneContacts();// 获取数据

			}
		}).start();

		// 添加数据项点击事件
		abPullListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(NewPhoneNumber.this,
								PeopleDetailActivity.class);
						// Row positions are one ahead of peopleBeanList, so tapping position 1
						// opens the entry at index 0.
						i.putExtra("mid", peopleBeanList.get(position - 1)
								.getMid());
						startActivity(i);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});

	}

	/**
	 * 得到手机通讯录联系人信息
	 **/
	private void getPhoneContacts() {
		listPhone = new ArrayList<PhoneAddressBean>();
		ContentResolver resolver = NewPhoneNumber.this.getApplicationContext()
				.getContentResolver();
		// A null projection returns every column; the phone URI yields one row per number, so a
		// contact with two numbers becomes two PhoneAddressBean entries.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, null, null,
				null, null);// 获取手机联系人
		while (phoneCursor.moveToNext()) {
			// 得到手机号码
			String phoneNumber = phoneCursor.getString(phoneCursor
					.getColumnIndex(Phone.NUMBER));
			// 得到联系人名称
			String contactName = phoneCursor.getString(phoneCursor
					.getColumnIndex(Phone.DISPLAY_NAME));
			PhoneAddressBean info = new PhoneAddressBean();
			info.setName(contactName);
			info.setNumber(phoneNumber);
			listPhone.add(info);
		}
		// Sent only after the cursor has been read to its end, so matchNumber sees the full list.
		handler.sendEmptyMessage(1);
	}

	/**
	 * 匹配手机通讯录号码
	 */
	private void matchNumber() {

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		// The session token from SPUtils is appended directly to the MATCHNUMBER prefix to form
		// the request URL.
		String url = Constant.MATCHNUMBER
				+ new SPUtils(this).takePlumSession();
		AbRequestParams params = new AbRequestParams();
		// 遍历手机联系人专为json数据
		int contactCount = listPhone.size();
		// An empty contact list only shows the hint; the method carries on and posts an empty
		// object "{}" as friends.
		if (contactCount <= 0) {
			tvTipText.setVisibility(View.VISIBLE);
			tvTipText.setText(R.string.please_tongxunlu);
		}
		netWrongLayout.setVisibility(View.GONE);
		JSONObject object = new JSONObject();
		// Keys are the list indexes as strings and values are the numbers with spaces removed,
		// e.g. numbers "123 45" and "678" become {"0":"12345","1":"678"}.
		for (int i = 0; i < contactCount; i++) {
			String phone = listPhone.get(i).getNumber().replace(" ", "");
			try {
				object.put(i + "", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("friends", object.toString());
		params.put("flag", "1");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					int ec = object.getInt("ec");
					String em = object.getString("em");
					peopleBeanList = new ArrayList<SortModel>();
					peopleBeanList.clear();
					// ec 200 carries a data array of users, each parsed by Gson into a SortModel
					// in reply order; 408 shows the server message and closes the app through
					// Tools.exitApp; any other code shows the no-match hint together with the
					// server message.
					if (ec == 200) {
						// 匹配成功
						JSONArray array = object.getJSONArray("data");
						int length = array.length();
						for (int i = 0; i < length; i++) {
							Gson gson = new Gson();
							SortModel bean = gson.fromJson(array.get(i)
									.toString(), SortModel.class);
							peopleBeanList.add(bean);
						}
						peopleBeanAdapter = new NewNumberAdapter(
								NewPhoneNumber.this, peopleBeanList);
						abPullListView.setAdapter(peopleBeanAdapter);
						waitBar.setVisibility(View.GONE);
					} else if (ec == 408) {
						Toast.makeText(NewPhoneNumber.this, em,
								Toast.LENGTH_SHORT).show();
						Tools.exitApp(NewPhoneNumber.this);
					} else {
						tvTipText.setVisibility(View.VISIBLE);
						tvTipText.setText(R.string.no_match_friends);
						waitBar.setVisibility(View.GONE);
						// 匹配失败
						Toast.makeText(NewPhoneNumber.this, em,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged and changes no views in this callback.
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}



			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				System.out.println("----------------statuCode:" + statusCode
						+ "----content:" + content);
				waitBar.setVisibility(View.GONE);
				// Shows the network-error layout whose retry text calls matchNumber again;
				// matchNumber hides this layout as one of its first steps.
				netWrongLayout.setVisibility(View.VISIBLE);
				Toast.makeText(NewPhoneNumber.this, R.string.network_is_wrong,
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFinish() {
				waitBar.setVisibility(View.GONE);
			}
		});
	}

	// 返回键获取
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same slide-out animation as the title-bar back button, and the
		// key is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

}
