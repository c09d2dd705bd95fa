/*
 * Lets the user change a contact's note name, switch RongIM notifications for the private
 * conversation with that contact, and send a block/unblock or remove-contact request for the same
 * contact. The SortModel passed under "sortbean" and the id passed under "id" are read once in
 * initViews, and every handler shares them. Each server call is a Volley GET whose URL carries the
 * session from SPUtils. A JSON reply with ec 200 updates local PersonDBManager data or RongIM
 * state and sends a broadcast so other screens can reload; other codes show the server's em text.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.quareto.oillv.fragment.AddressFrag;
import com.quareto.oillv.rongyun.ConversationListAdapterEx;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.SlideSwitchView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同学备注修改
 *
 */
public class ModifyActivity extends Activity {

    private EditText etBeizhu;
    private TextView rightBtn;
    private LinearLayout back;
    /**
     * Contact handed over by the caller. Its status picks the URL and prompt in both dialog
     * handlers, and addBlackName rewrites it after a successful request.
     */
    private SortModel bean;
    private RequestQueue queue;
    /**
     * Contact id as a string, used in the note URL, the RongIM calls and the do-not-disturb table.
     * Integer.valueOf parses it when a note is saved, so it must be numeric there.
     */
    private String targetId;
    private Button btnDeleteFriend;
    private SlideSwitchView switchButton;
    private RelativeLayout rl_addd_black;
    /**
     * Shared helper for the notification switch. The note, block and delete callbacks each create
     * their own PersonDBManager instead.
     */
    PersonDBManager manager;
    private String beizhuName;
    /**
     * Sent with no extras after a note is saved, so receivers have to read the new note from
     * storage themselves.
     */
    public static String REVISEBEIZHU = "com.tdot.revisebeizhu";//修改备注的广播

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);

        // The translucent status and navigation bar flags exist from KitKat on, so older versions
        // skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }


        initViews();
        // Created after initViews, but every request is queued from a later click, so the queue is
        // already set when used.
        queue = Volley.newRequestQueue(this);
    }

    private void initViews() {
        // The caller must supply "sortbean" because bean is dereferenced a few lines below.
        bean = (SortModel) getIntent().getSerializableExtra("sortbean");

        targetId = getIntent().getStringExtra("id");
        etBeizhu = (EditText) findViewById(R.id.et_beizhu_name);
        rightBtn = (TextView) findViewById(R.id.tv_submit_beizhu);
        // Prefills the box with the note when there is one, otherwise with the nickname. For
        // example, note "" and nickname "A" show "A".
        if(TextUtils.isEmpty(bean.getNickname_note())) {
            etBeizhu.setText(bean.getNickname());
        } else {
            etBeizhu.setText(bean.getNickname_note());
        }

        /**
         * 提交好友备注
         */
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils spUtils = new SPUtils(ModifyActivity.this);
                String session = spUtils.takePlumSession();
                // trim() never returns null, so name is always a non-null string and leading or
                // trailing spaces never reach the server.
                final String name = etBeizhu.getText().toString().trim();
                String finalName = null;
                // An unchanged note sends nothing. When there is no note, the prefilled nickname
                // does not equal it, so pressing submit straight away sends the nickname as the
                // new note.
                if(name.equals(bean.getNickname_note())) {
                    Toast.makeText(ModifyActivity.this, R.string.no_revise_shuoming, Toast.LENGTH_SHORT).show();
                } else{
                    // An empty box sends nickname_note with an empty value. The null check never
                    // matches because name comes from trim().
                    if(name == null || name.equals("")) {
                        finalName = "";
                    } else {
                        try {
                            // Percent-encoding stops spaces, '&' and non-ASCII text from breaking
                            // the query. Java always supports UTF-8, so the catch does not run in
                            // practice.
                            finalName = URLEncoder.encode(name, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // The session is appended directly to Constant.BEIZHU, followed by mid and the
                    // encoded note as further query parameters.
                    String url = Constant.BEIZHU + session + "&mid=" + targetId + "&nickname_note=" + finalName;
                    System.out.println("-----------------url:" + url);
                    // The dialog is dismissed at the end of onResponse (outside the try) and in
                    // the error listener, so a parse failure still closes it.
                    Tools.ShowProgressDialog(getString(R.string.submintting), ModifyActivity.this);
                    StringRequest beizhuRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            int ec;
                            try {
                                JSONObject object = new JSONObject(s);
                                // A missing or non-integer ec throws JSONException. The catch only
                                // logs it, and the dialog is then dismissed.
                                ec = object.getInt("ec");
                                if(ec == 200) {
                                    PersonDBManager manager = new PersonDBManager(ModifyActivity.this);
                                    JSONObject data = object.getJSONObject("data");
                                    String msg = data.getString("msg");
                                    // From here on the plain, unencoded name is used; the encoded
                                    // form was only needed for the URL.
                                    etBeizhu.setText(name);
                                    Intent i = new Intent();
                                    i.setAction(REVISEBEIZHU);
                                    sendBroadcast(i);
                                    // Writes the note to the local friend row before that row is
                                    // read back below.
                                    manager.updateFriendsNameNote(Integer.valueOf(targetId), name);
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("nicknamenote", name);
                                    // The caller gets the new note under "nicknamenote".
                                    setResult(RESULT_OK, resultIntent);
                                    // Reads the friend row back so the RongIM cache gets the
                                    // stored values, not the typed text.
                                    SortModel sortModel = manager.findFriendById(Integer.valueOf(targetId));
                                    // With an empty note the cache shows the nickname, otherwise
                                    // the note, as "name|company". For example, note "" with
                                    // nickname "A" and company "B" caches "A|B".
                                    if(sortModel.getNickname_note() == null || sortModel.getNickname_note().equals("")) {
                                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, sortModel.getNickname() + "|" + sortModel.getCompany(), Uri.parse(sortModel.getAvatar())));
                                    } else if(ec == 408){
                                        String em = object.getString("em");
                                        Toast.makeText(ModifyActivity.this, em, Toast.LENGTH_SHORT).show();
                                        Tools.exitApp(ModifyActivity.this);
                                    } else {
                                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, sortModel.getNickname_note() + "|" + sortModel.getCompany(), Uri.parse(sortModel.getAvatar())));
                                    }

                                    // The success text comes from data.msg. A reply without it
                                    // throws before any local change and leaves the screen open.
                                    Toast.makeText(ModifyActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    // Closes with the same slide-out animation used by the back
                                    // view and onKeyDown.
                                    finish();
                                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                } else {
                                    // Any other ec shows the server's em and keeps the screen open
                                    // for another try.
                                    String em = object.getString("em");
                                    Toast.makeText(ModifyActivity.this, em, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Tools.DissmisProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network failure changes nothing locally; the typed text stays in
                            // the box.
                            Toast.makeText(ModifyActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                            Tools.DissmisProgressDialog();
                        }
                    });
                    queue.add(beizhuRequest);
                }
            }
        });

        manager = new PersonDBManager(this);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        switchButton = (SlideSwitchView) findViewById(R.id.toggleButton);

        // The switch starts on and is turned off only when RongIM reports DO_NOT_DISTURB for this
        // conversation. If the lookup fails, it stays on.
        switchButton.setChecked(true);

        RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                if (conversationNotificationStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB))
                    switchButton.setChecked(false);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });


        switchButton.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
                // Switch on maps to NOTIFY and switch off to DO_NOT_DISTURB.
                Conversation.ConversationNotificationStatus status;
                if (isChecked)
                    status = Conversation.ConversationNotificationStatus.NOTIFY;
                else
                    status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;

                Tools.ShowProgressDialog("设置中...", ModifyActivity.this);

                RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {

                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        // Acts on the status RongIM returns rather than on isChecked, and mirrors
                        // it in the local do-not-disturb table keyed by targetId.
                        if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                            Toast.makeText(ModifyActivity.this, R.string.do_not_chat, Toast.LENGTH_SHORT).show();
                            if(targetId != null) {
                                manager.insertDontDistrub(targetId);
                            }
                        } else {
                            if(targetId != null) {
                                manager.deleteDontDistrub(targetId);
                            }
                            Toast.makeText(ModifyActivity.this, R.string.yes_chat, Toast.LENGTH_SHORT).show();
                        }
                        // Builds a new adapter and notifies it; no list here holds that adapter.
                        new ConversationListAdapterEx(ModifyActivity.this).notifyDataSetChanged();
                        Tools.DissmisProgressDialog();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // On failure only a toast is shown; the local table is left as it was.
                        Tools.DissmisProgressDialog();
                        Toast.makeText(ModifyActivity.this, getString(R.string.rc_setting_conversation_notify_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        rl_addd_black = (RelativeLayout) findViewById(R.id.rl_addd_black);
        rl_addd_black.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String url = null;
                final String finalUrl;
                final String blackMessage;
                String message = null;
                // Status picks the sta value and the prompt. 1 sends sta=1 with the cancel prompt;
                // 0 or 3 send sta=0 with the add prompt; 2 sends sta=0 with no message; any other
                // status leaves url and message null.
                if(bean.getStatus() == 1) {
                    url = Constant.BLACKNAME + new SPUtils(ModifyActivity.this).takePlumSession() +  "&fid=" + bean.getMid() + "&sta=1";
                    message = getString(R.string.are_you_sure_cancle_add_black);
                } else if(bean.getStatus() == 2) {
                    url = Constant.BLACKNAME + new SPUtils(ModifyActivity.this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=0";
                } else if(bean.getStatus() == 0 || bean.getStatus() == 3) {
                    message = getString(R.string.are_you_sure_add_black);
                    url = Constant.BLACKNAME + new SPUtils(ModifyActivity.this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=0";
                }

                // Copied into final locals so the anonymous dialog listener can capture them.
                finalUrl = url;
                blackMessage = message;
                new AlertDialog.Builder(ModifyActivity.this).setTitle(R.string.add).setMessage(blackMessage).setPositiveButton(R.string.main_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request goes out only after the user confirms; cancel just closes
                        // the dialog.
                        addBlackName(finalUrl);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        btnDeleteFriend = (Button) findViewById(R.id.btnDeleteFriend);
        btnDeleteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = null;
                String message = null;
                final String finalUrl;
                // Only status 0 builds a URL and prompt. For any other status both stay null and
                // are passed to the dialog and deleteFriend unchanged.
                if(bean.getStatus() == 0) {

                    url = Constant.ADDFRIENDS + new SPUtils(ModifyActivity.this).takePlumSession() +  "&fid=" + bean.getMid() + "&sta=1";
                    message = getString(R.string.are_you_sure_cancle_friends);
                }

                finalUrl = url;
                new AlertDialog.Builder(ModifyActivity.this).setTitle(R.string.delete).setMessage(message).setPositiveButton(R.string.main_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFriend(finalUrl);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

    }

    /**
     * Sends the remove-contact GET. On ec 200 it clears this contact's RongIM private
     * conversation, sets the bean to status 3, deletes the local friend row, broadcasts
     * AddressFrag.CANCLEFRIENDS and opens AlreadyMainActivity.
     */
    private void deleteFriend(String finalUrl) {
        Tools.ShowProgressDialog("执行中...", this);
        final PersonDBManager manager = new PersonDBManager(this);
        StringRequest request = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // em is read before ec, so a reply without em fails parsing even when ec is
                    // 200. It then lands in the catch, which shows the exception text.
                    String em = object.getString("em");
                    int ec = object.getInt("ec");
                    if(ec == 200) {

                        // Clears messages and removes the conversation keyed by the bean's mid
                        // rather than targetId. Both removal callbacks ignore the result.
                        RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, String.valueOf(bean.getMid()));
                        RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, String.valueOf(bean.getMid()), new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });

                        // addBlackName treats status 3 the same as 0 if the user later blocks this
                        // contact.
                        bean.setStatus(3);
                        manager.deleteFriend(bean.getMid());
                        Intent intent = new Intent();
                        intent.setAction(AddressFrag.CANCLEFRIENDS);
                        sendBroadcast(intent);

                        // Opens AlreadyMainActivity without finishing this screen.
                        Intent goIntent = new Intent(ModifyActivity.this, AlreadyMainActivity.class);

                        startActivity(goIntent);
                    } else if(ec == 408) {
                        Toast.makeText(ModifyActivity.this, em, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ModifyActivity.this, em, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ModifyActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
                Tools.DissmisProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only closes the dialog, with no message.
                Tools.DissmisProgressDialog();
            }
        });

        queue.add(request);
    }

    /**
     * Sends the block or unblock URL built in the dialog handler. On ec 200 it clears the
     * conversation, updates the bean status and the friend row, broadcasts AddressFrag.ADDFRIENDS
     * and returns to AlreadyMainActivity.
     */
    private void addBlackName(String blackUrl) {

        final PersonDBManager manager = new PersonDBManager(ModifyActivity.this);
        Tools.ShowProgressDialog("执行中...", this);
        StringRequest blackRequest = new StringRequest(Request.Method.GET, blackUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);

                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    if(ec == 200) {

                        // The conversation is cleared before data.msg is parsed, so a reply
                        // missing msg still clears messages but skips the status change, broadcast
                        // and navigation.
                        RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, String.valueOf(bean.getMid()));
                        RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, String.valueOf(bean.getMid()), new RongIMClient.ResultCallback<Boolean>() {
                                                                                                                                                @Override
                                                                                                                                                public void onSuccess(Boolean aBoolean) {

                                                                                                                                                }

                                                                                                                                                @Override
                                                                                                                                                public void onError(RongIMClient.ErrorCode errorCode) {

                                                                                                                                                }
                                                                                                                                            }
                        );
                        JSONObject data = object.getJSONObject("data");
                        String msg = data.getString("msg");
                        // Status 1 becomes 0 and the friend row is re-added if absent; 0 or 3
                        // become 1 and the row is deleted. Status 2 keeps its value and no row
                        // changes.
                        if(bean.getStatus() == 1) {
                            bean.setStatus(0);
                            if (!manager.findPeopleById(bean.getMid())) {
                                manager.addFriend(bean);
                            }
                        } else if(bean.getStatus() == 3 || bean.getStatus() == 0) {
                            bean.setStatus(1);
                            manager.deleteFriend(bean.getMid());
                        }
                        Intent intent = new Intent();
                        intent.setAction(AddressFrag.ADDFRIENDS);
                        sendBroadcast(intent);
                        Toast.makeText(ModifyActivity.this, msg, Toast.LENGTH_SHORT).show();

                        Intent goIntent = new Intent(ModifyActivity.this, AlreadyMainActivity.class);

                        startActivity(goIntent);

                        // Finishes after starting AlreadyMainActivity, with the same slide
                        // animation.
                        finish();
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

                    } else if(ec == 408){
                        // For ec 408 the app exits through Tools.exitApp after showing em.
                        Toast.makeText(ModifyActivity.this, em, Toast.LENGTH_SHORT).show();
                        Tools.exitApp(ModifyActivity.this);
                    } else {
                        Toast.makeText(ModifyActivity.this, em, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Tools.DissmisProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ModifyActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                Tools.DissmisProgressDialog();
            }
        });
        queue.add(blackRequest);
    }

    /**
     * Back finishes with the same slide animation as the back view, and the event is still passed
     * to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}
