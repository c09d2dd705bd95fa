/*
 * Shows a switch for global message quiet hours and keeps a stored flag in step with the Rong IM
 * client. The switch is drawn inverted from the flag, so checked means quiet hours are off.
 * Turning it off asks the client to set quiet hours and turning it on asks it to remove them; each
 * callback saves the flag and posts a message so the handler can toast on the main thread.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quareto.oillv.R;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.SlideSwitchView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 此activity设置消息免打扰
 * 
 */
public class DontDistrubActivity extends Activity {

	private TextView tvTitle;
	private ImageView ivBack;

	/**
	 * Codes 1, 2 and 3 mean quiet hours set, setting failed and quiet hours removed; a failed
	 * removal posts no message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(DontDistrubActivity.this, "已打开全局免打扰模式！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				Toast.makeText(DontDistrubActivity.this, "开启全局免打扰失败！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				Toast.makeText(DontDistrubActivity.this, "已关闭全局免打扰模式！", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dont_distrub);
		SlideSwitchView button = (SlideSwitchView) findViewById(R.id.slide_button);
		ivBack = (ImageView) findViewById(R.id.top_back);
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText(R.string.dont_distrub);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A stored true, meaning quiet hours on, leaves the switch unchecked; false checks it.
		boolean quietHoursOn = new SPUtils(DontDistrubActivity.this).takeDistrub();
		if (quietHoursOn) {
			button.setChecked(false);
		} else {
			button.setChecked(true);
		}

		button.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {

			@Override
			public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
				if (!isChecked) {

					// Starts quiet hours at the time string from Tools.getHMSTime with a span of
					// 1439, one less than 24 × 60.
					RongIM.getInstance().getRongIMClient().setNotificationQuietHours(Tools.getHMSTime(), 1439, new RongIMClient.OperationCallback() {

						@Override
						public void onSuccess() {
							// 已设置
							handler.sendEmptyMessage(1);
							new SPUtils(DontDistrubActivity.this).saveDistrub(true);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							// 设置失败
							new SPUtils(DontDistrubActivity.this).saveDistrub(false);
							handler.sendEmptyMessage(2);
						}
					});

				} else {
					RongIM.getInstance().getRongIMClient().removeNotificationQuietHours(new RongIMClient.OperationCallback() {

						@Override
						public void onSuccess() {
							handler.sendEmptyMessage(3);
							new SPUtils(DontDistrubActivity.this).saveDistrub(false);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							new SPUtils(DontDistrubActivity.this).saveDistrub(true);
						}
					});
				}

			}
		});
	}

}
