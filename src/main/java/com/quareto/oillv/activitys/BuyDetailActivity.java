/*
 * Shows one purchase request passed in the launching Intent and lets the user phone the poster,
 * open the poster's profile, or delete the request. onCreate sets translucent system bars and
 * opens the person database, then initViews reads the item and the stored user's id, wires the
 * click handlers and calls setData to fill the views. The delete button is shown only when the
 * stored user's id equals the item's mid. A successful delete sends a "deletebuyinfo" broadcast
 * and then closes the screen.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.BuyItemBean;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyDetailActivity extends Activity {
	private TextView tv_data;
	private TextView tv_delete;
	private ImageView iv_header;
	private TextView tv_nicheng;
	private TextView tv_category;
	private TextView tv_company;
	private TextView tv_pro;
	private TextView tv_city;
	private TextView tv_desc;
	private LinearLayout ll_back;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_buy;
	/**
	 * Item deserialized from the "itembean" extra; every click handler and setData read from it.
	 */
	private BuyItemBean buyDetailBean;
	private ImageLoader imageLoader;

	/**
	 * Volley queue created in initViews and used only for the delete request.
	 */
	private RequestQueue queue;
	private int ids;

	private PersonDBManager manager;
	/**
	 * Id of the person stored in the local database, compared with the item's mid to decide
	 * whether delete is offered.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_detail);
		// Translucent bar flags exist only from KitKat on, so older versions skip them.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
		manager = new PersonDBManager(this );
		initViews();
	}
	private void initViews() {
		if (getIntent() != null ) {
			// The item travels as a Serializable under the key "itembean".
			buyDetailBean = (BuyItemBean) getIntent().getSerializableExtra("itembean");
		}
		// findPerson must return a stored person here, because getId is called on its result.
		id = manager.findPerson().getId();
		queue = Volley.newRequestQueue(this );
		iv_header = (ImageView) findViewById(R.id.iv_header);
		tv_nicheng = (TextView) findViewById(R.id.tv_nicheng);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_pro = (TextView) findViewById(R.id.tv_pro);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_data = (TextView) findViewById(R.id.tv_data);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		// 删除按钮
		tv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The session and item id are appended as query parameters, e.g. session "s1" and
				// id 7 give DELETEBUY + "&plum_session_api=s1&id=7", sent as a GET.
				String sessionString = new SPUtils(BuyDetailActivity.this).takePlumSession();
				String deleteUrl = Constant.DELETEBUY + "&plum_session_api=" + sessionString + "&id="
						+buyDetailBean.getId() ;
				System.out.println("删除求购信息" + deleteUrl);
				StringRequest deleteRequest = new StringRequest(Method.GET, deleteUrl,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									// Only an "ec" of 200 counts as success. Any other code leaves
									// the screen open with no message, and a body without valid
									// JSON or "ec" lands in the catch.
									if (jsonObject.getInt("ec") == 200){
										Intent intent = new Intent();
										intent.setAction("deletebuyinfo");
										// The broadcast lets receivers listening for
										// "deletebuyinfo" refresh their data before this screen
										// finishes.
										sendBroadcast(intent);
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// Network or HTTP failures only show a toast; the screen stays
								// open.
								Toast.makeText(BuyDetailActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
							}
						});
			queue.add(deleteRequest);
			
			}
		});
		//打电话
		tv_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks before dialing, because ACTION_CALL places the call directly instead of
				// opening the dialer, which also needs the CALL_PHONE permission.
				new android.app.AlertDialog.Builder(BuyDetailActivity.this).setTitle("温馨提示")
						.setMessage("亲！您确定要拨打电话" + buyDetailBean.getMobile() + "吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + buyDetailBean.getMobile()));
								startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			}
		});
		iv_header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuyDetailActivity.this, PeopleDetailActivity.class);
				// mid is held as a string and converted for the "mid" extra; a non-numeric value
				// throws NumberFormatException.
				intent.putExtra("mid", Integer.valueOf(buyDetailBean.getMid()));
				startActivity(intent);
			}
		});
		ll_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The loader must be set before setData, which uses it for the avatar.
		imageLoader = ImageLoader.getInstance();
		setData(buyDetailBean);
	}
	private void setData(BuyItemBean buyDetailBean) {
		// The parsed mid is compared with the stored id, e.g. id 12 and mid "12" make delete
		// visible; otherwise it keeps its layout visibility.
		if (id == Integer.valueOf(buyDetailBean.getMid())){
			tv_delete.setVisibility(View.VISIBLE);
		}
		tv_nicheng.setText(buyDetailBean.getNickname());
		tv_category.setText(buyDetailBean.getCategory());
		tv_pro.setText(buyDetailBean.getM_pro());
		tv_city.setText(buyDetailBean.getM_city());
		tv_desc.setText(buyDetailBean.getDesc());
		tv_company.setText(buyDetailBean.getCompany());
		tv_buy.setText(buyDetailBean.getTitle());
		tv_phone.setText(buyDetailBean.getMobile());
		tv_data.setText(buyDetailBean.getTime());
		// Province and city are joined with two spaces, e.g. "P  C".
		tv_address.setText(buyDetailBean.getProvince() + "  " + buyDetailBean.getCity());
		tv_name.setText(buyDetailBean.getName());
		imageLoader.displayImage(buyDetailBean.getAvatar(), iv_header);
	}

}
