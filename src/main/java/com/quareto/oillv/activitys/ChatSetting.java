/*
 * Settings screen for one private chat, identified by the "id" extra, with a switch that turns
 * message notifications on or off. The switch starts checked and is unchecked if RongIM reports
 * the conversation as do-not-disturb. Flipping it sends the new status to RongIM while a progress
 * dialog shows. On success the local PersonDBManager adds or removes the target in its
 * do-not-disturb records, keeping them in step with RongIM.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quareto.oillv.R;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.rongyun.ConversationListAdapterEx;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.SlideSwitchView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;

public class ChatSetting extends Activity {

	// 返回按钮
	private ImageView back;
	/**
	 * Chat partner's id, used for every RongIM call and database entry on this screen.
	 */
	private String targetId;
	private TextView title;
	private SlideSwitchView switchButton;
	/**
	 * Local store for the do-not-disturb records kept in step with RongIM.
	 */
	PersonDBManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chatsetting);
		targetId = getIntent().getStringExtra("id");
		title=(TextView) findViewById(R.id.top_title);
		title.setText(R.string.chat_setting);
		manager = new PersonDBManager(this );
		back = (ImageView) findViewById(R.id.top_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
			switchButton = (SlideSwitchView) findViewById(R.id.toggleButton);
			// Starts as notifications on; the asynchronous query below may turn it off.
			switchButton.setChecked(true);
			// 获取对话消息免打扰状态（消息提醒）
			RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(ConversationType.PRIVATE, targetId,  
	                new ResultCallback<ConversationNotificationStatus>() { 
	                    @Override 
	                    public void onSuccess(ConversationNotificationStatus status) { 
	                        // Only DO_NOT_DISTURB changes the switch; on error it stays checked.
	                        if (status.equals(ConversationNotificationStatus.DO_NOT_DISTURB)) { 
	                            switchButton.setChecked(false);
	                        }
	                    } 
	                    @Override 
	                    public void onError(ErrorCode e) {
					}
			});
			//开关切换监听
			switchButton.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
				@Override
				public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
					ConversationNotificationStatus currentStates;// 定义状态
					// Unchecked means do-not-disturb, checked means notify.
					if (isChecked == false ) {
						currentStates = ConversationNotificationStatus.DO_NOT_DISTURB;
					} else {
						currentStates = ConversationNotificationStatus.NOTIFY;
					}
					// The progress dialog is dismissed in both callbacks below.
					Tools.ShowProgressDialog("设置中...",ChatSetting.this ); 
					RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE,
							targetId, currentStates, new RongIMClient.ResultCallback<ConversationNotificationStatus>() {

								@Override
								public void onSuccess(ConversationNotificationStatus status) {
									// Branches on the status RongIM returns, not on the switch
									// value.
									if (status == ConversationNotificationStatus.DO_NOT_DISTURB) {
										Toast.makeText(ChatSetting.this, R.string.do_not_chat, Toast.LENGTH_SHORT).show();
										// The database is touched only when the target id is
										// present.
										if (targetId != null ) {
											manager.insertDontDistrub(targetId);
										}
									} else {
										if (targetId != null ){
											manager.deleteDontDistrub(targetId);
										}
										Toast.makeText(ChatSetting.this, R.string.yes_chat, Toast.LENGTH_SHORT).show();
									}
									// A fresh adapter is built and notified here, independent of
									// any list already on screen.
									ConversationListAdapterEx adapter = new ConversationListAdapterEx(ChatSetting.this);
									adapter.notifyDataSetChanged();
									Tools.DissmisProgressDialog();
								}

								@Override
								public void onError(ErrorCode e) {
									// The dialog closes and a toast is shown; the switch is not
									// reset here.
									Tools.DissmisProgressDialog();
									Toast.makeText(ChatSetting.this, getString(R.string.rc_setting_conversation_notify_fail), Toast.LENGTH_SHORT).show();
								}
							});
				}
			});
	}
}
