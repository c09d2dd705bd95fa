/*
 * Lets the user edit the nickname_note text for the contact whose id arrives as the "mid" extra,
 * pre-filled from the "name" extra. Pressing done with changed text sends it to the server in a
 * GET request along with the session value from SPUtils. On an ec of 200 it writes the text to the
 * local friend table, broadcasts REVISEBEIZHU, hands the text back to the caller, refreshes the
 * RongIM user cache and closes. Any other ec shows the server's em message and leaves the screen
 * open. A progress dialog covers the request and is closed by whichever listener runs.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BeiZhuActivity extends Activity {
	private EditText etBeizhu;
	private TextView title,rightBtn;
	private ImageView back;
	private String beizhuName;
	private int mid;
	/**
	 * Action of the broadcast sent after a successful save, kept public and static so receivers
	 * elsewhere can build a matching filter.
	 */
	public static String REVISEBEIZHU = "com.tdot.revisebeizhu";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android rejects window features
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_beizhu);
		// Without a "mid" extra the id falls back to 0, and that 0 is what gets sent and written
		// to the database.
		mid = getIntent().getIntExtra("mid", 0);
		beizhuName = getIntent().getStringExtra("name");
		etBeizhu = (EditText) findViewById(R.id.et_beizhu);
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		rightBtn = (TextView) findViewById(R.id.img_right);
		rightBtn.setText(R.string.done);
		title.setText(R.string.beizhu);
		etBeizhu.setText(beizhuName);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPUtils sp = new SPUtils(BeiZhuActivity.this);
				final String session = sp.takePlumSession();
				final String name = etBeizhu.getText().toString().trim();
				String finalName = null;
				// The trimmed text is compared with the original extra, so "  Li " against "Li"
				// counts as unchanged and no request is sent.
				if (beizhuName.equals(name)) {
					Toast.makeText(BeiZhuActivity.this,R.string.no_revise_shuoming, Toast.LENGTH_SHORT).show();
				}else{
					// trim() never returns null, so in practice this only tells empty text apart;
					// empty text is sent as an empty nickname_note parameter.
					if (name != null && !name.equals("")) {
						try {
							// Encoding keeps spaces and characters such as & or = from breaking
							// the query string; for example "a b" is sent as "a+b".
							finalName = URLEncoder.encode(name, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else{
						finalName = "";
					}
					// The session is appended straight after Constant.BEIZHU without a parameter
					// name of its own, and mid and nickname_note follow as named parameters.
					String url = Constant.BEIZHU+session+"&mid="+mid+"&nickname_note="+finalName;
					RequestQueue queue = Volley.newRequestQueue(BeiZhuActivity.this);
					// The dialog is closed at the end of onResponse, outside the try, so it also
					// closes after a JSON error, and in onErrorResponse.
					Tools.ShowProgressDialog(getString(R.string.submintting), BeiZhuActivity.this);
					StringRequest beizhuRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							try {
								JSONObject object = new JSONObject(s);
								int ec = object.getInt("ec");
								if (ec == 200) {
									PersonDBManager manager = new PersonDBManager(BeiZhuActivity.this);
									String msg = object.getJSONObject("data").getString("msg");
									etBeizhu.setText(name);
									//发送广播刷新联系人界面
									Intent broadcast = new Intent();
									broadcast.setAction(REVISEBEIZHU);
									sendBroadcast(broadcast);
									//更改数据库
									manager.updateFriendsNameNote(mid, name);
									//刷新标题
									Intent result = new Intent();
									result.putExtra("nicknamenote", name);
									// The result is set before finish() so the calling screen
									// receives the new text under "nicknamenote".
									setResult(RESULT_OK, result);
									//刷新头像
									SortModel model = manager.findFriendById(mid);
									// RongIM is given note + "|" + company when a note is stored,
									// otherwise nickname + "|" + company; for example note "Li"
									// with company "X" yields "Li|X", keyed by mid as a string.
									if (model.getNickname_note() !=null && !model.getNickname_note().equals("")) {
										if (ec == 408) {
											String em = object.getString("em");
											Toast.makeText(BeiZhuActivity.this, em, Toast.LENGTH_SHORT).show();
											Tools.exitApp(BeiZhuActivity.this);
										}else{
											RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(mid), model.getNickname_note()+"|"+model.getCompany(), Uri.parse(model.getAvatar())));
										}
									}else{
										RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(mid), model.getNickname()+"|"+model.getCompany(), Uri.parse(model.getAvatar())));
									}
									Toast.makeText(BeiZhuActivity.this, msg, Toast.LENGTH_SHORT).show();
									finish();
								}else {
									String em = object.getString("em");
									Toast.makeText(BeiZhuActivity.this, em, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Tools.DissmisProgressDialog();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Toast.makeText(BeiZhuActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
							Tools.DissmisProgressDialog();
						}
					});
					queue.add(beizhuRequest);
				}
			}
		});
	}
}
