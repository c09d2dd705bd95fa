/*
 * Shows another member's profile and lets the signed-in user act on the relationship: open a chat,
 * add or drop the friendship, lift a block, edit a note name, view the avatar or the member's
 * posts, or dial their number. onCreate picks where the profile comes from: a SortModel passed in
 * the intent is shown at once through setMsg, and otherwise findByUid fetches it over Volley.
 * Without a stored session it always fetches. When the id is the local user's own or the support
 * id, it forwards to another screen and finishes. The bean field is the shared state: setMsg,
 * onClick and the request callbacks read its status to pick buttons and URLs, and the callbacks
 * rewrite that status after a successful reply so the next tap sees the new relation. The shixiao
 * flag, set when a fetch returns an error code, makes onClick return early from then on.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.fragment.AddressFrag;
import com.quareto.oillv.rongyun.ConversationActivity;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详情页
 */
public class PeopleDetailActivity extends Activity implements View.OnClickListener {
    private ImageView back;//回退按钮
    private TextView title;
    private ImageView headerImg;//头像
    private TextView name;//姓名
    private TextView company;//公司名称
    private TextView address;//地址
    private TextView category;//行业
    private TextView phone;//电话
    private TextView shuoming;//说明
    private Button btnAddFriend;
    private Button btnSendMsg;
    private ImageView sexImg;
    private TextView nickNameNote;
    private RelativeLayout fabiaoLayout;
    private RelativeLayout rlcallphone;
    private RelativeLayout btnRight;
    private Button btnCancleBlack;
    /**
     * 0 when no session was found in onCreate, 1 otherwise; findByUid sends it as the flag query
     * parameter.
     */
    private int flag;//标示是否登录的状态
    /**
     * Profile id from the "mid" extra, 0 if absent; compared with the local person's id and the
     * support id to decide whether to redirect.
     */
    private int mid;
    private LinearLayout ll_nicknote;
    private TextView tv_nick_note;

    /**
     * Null until setMsg can run, when no bean came in the intent and findByUid has not yet
     * succeeded; onClick ignores taps while it is null.
     */
    private SortModel bean;//详情bean
    private int type;
    /**
     * Used here only to read the locally stored person's id; addBlackName and addFriend each
     * create their own manager.
     */
    PersonDBManager manager;

    /**
     * Owned by this activity and stopped in onDestroy; all three request methods add to it.
     */
    private RequestQueue queue;
    /**
     * Copy of bean's status taken in setMsg; onClick reads a fresh local copy from bean instead.
     */
    private int status;
    /**
     * Becomes true when findByUid gets an ec other than 200 or 408, and after that onClick does
     * nothing.
     */
    private boolean shixiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise the framework throws when the feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(PeopleDetailActivity.this);
        setContentView(R.layout.activity_people_detail);

        // Translucent system bars exist only from API 19, so older devices keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        manager = new PersonDBManager(this);
        queue = Volley.newRequestQueue(PeopleDetailActivity.this);
        mid = getIntent().getIntExtra("mid", 0);
        type = getIntent().getIntExtra("type", 1);

        // Null when the caller passed no model; the branches below then fall back to findByUid.
        bean = (SortModel) getIntent().getSerializableExtra("modelbean");
        // Views must be bound before setMsg or findByUid write to them.
        initView();

        SPUtils spUtils = new SPUtils(this);
        String sessionTemp = spUtils.takePlumSession();
        // Without a session the passed bean is never displayed and the profile is always fetched,
        // with flag 0.
        if (sessionTemp == null) {
            flag = 0;
            findByUid(mid + "");
        } else {

            // With a session, the id of the person stored by PersonDBManager decides whether this
            // is the user's own profile.
            int uidTemp = manager.findPerson().getId();
            flag = 1;

            // Opening your own profile goes to PersonCenterActivity instead, and this screen
            // finishes so Back does not return to it.
            if (uidTemp == mid) {
                Intent intent = new Intent(this, PersonCenterActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                if (MyApplication.getInstance().getKefuMid() != null) {
                    // The support id is stored as a string and parsed here; Integer.valueOf throws
                    // NumberFormatException if it is not a decimal integer.
                    if (mid == Integer.valueOf(MyApplication.getInstance().getKefuMid())) {
                        Intent intent = new Intent(this, KeFuActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } else {
                        // A passed bean is shown as is, with no request to refresh it.
                        if (bean != null) {
                            setMsg(bean);
                        } else {
                            findByUid(mid + "");
                        }
                    }
                } else {
                    if (bean != null) {
                        setMsg(bean);
                    } else {
                        findByUid(mid + "");
                    }
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // All views come from activity_people_detail; each later write assumes these lookups found
        // their ids.
        title = (TextView) findViewById(R.id.top_title);
        back = (ImageView) findViewById(R.id.top_back);
        name = (TextView) findViewById(R.id.people_name);
        title.setText(R.string.detail_information);
        headerImg = (ImageView) findViewById(R.id.people_circle_header);
        company = (TextView) findViewById(R.id.people_company);
        address = (TextView) findViewById(R.id.people_address);
        phone = (TextView) findViewById(R.id.people_phone);
        category = (TextView) findViewById(R.id.company_category);
        shuoming = (TextView) findViewById(R.id.people_shuoming);
        btnAddFriend = (Button) findViewById(R.id.btnAddFriend);
        btnSendMsg = (Button) findViewById(R.id.btnSendMsg);
        sexImg = (ImageView) findViewById(R.id.img_sex);
        nickNameNote = (TextView) findViewById(R.id.show_beizhu_name);
        fabiaoLayout = (RelativeLayout) findViewById(R.id.fabiao_list_layout);
        rlcallphone = (RelativeLayout) findViewById(R.id.rl_call_phone);
        btnRight = (RelativeLayout) findViewById(R.id.rl_right);
        btnCancleBlack = (Button) findViewById(R.id.btnCancleBlack);

        // The call row stays hidden until setMsg shows it for status 0 or 1.
        rlcallphone.setVisibility(View.GONE);//隐藏打电话的小图片
        ll_nicknote = (LinearLayout) findViewById(R.id.ll_nicknote);
        tv_nick_note = (TextView) findViewById(R.id.tv_nick_note);

        //设置点击事件的监听
        btnCancleBlack.setOnClickListener(this);
        btnAddFriend.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
        // The back arrow has its own listener, so it works without a session, unlike the views
        // routed through onClick.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        headerImg.setOnClickListener(this);
        fabiaoLayout.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        //打电话设置点击监听
        rlcallphone.setOnClickListener(this);
    }

    private void setMsg(final SortModel bean) {
        status = bean.getStatus();
        // Only status 0 reveals the row that leads to the note editor; other statuses leave its
        // visibility as it was.
        if (status == 0) {
            btnRight.setVisibility(View.VISIBLE);
        }
        //如果nick_name_note是空的话，就不显示
        if (TextUtils.isEmpty(bean.getNickname_note())) {
            ll_nicknote.setVisibility(View.GONE);
            name.setText(bean.getNickname());
        } else {
            // Example: note "Supplier", nickname "Tom": the main name shows "Supplier" and the
            // small line below shows "Tom".
            ll_nicknote.setVisibility(View.VISIBLE);
            name.setText(bean.getNickname_note());
            tv_nick_note.setText(bean.getNickname());
        }

        company.setText(bean.getCompany());
        address.setText(bean.getAddress());
        category.setText(bean.getCategory());
        phone.setText(bean.getMobile());
        // Status 0 shows send and call; 2 or 3 show only the add button; 1 shows call and the
        // unblock button. Any other value leaves the layout defaults.
        if (bean.getStatus() == 0) {
            btnAddFriend.setVisibility(View.GONE);
            btnSendMsg.setVisibility(View.VISIBLE);
            rlcallphone.setVisibility(View.VISIBLE);
        } else if (bean.getStatus() == 3 || bean.getStatus() == 2) {
            rlcallphone.setVisibility(View.GONE);
            btnAddFriend.setText(R.string.add_friends);
            btnAddFriend.setVisibility(View.VISIBLE);
            btnSendMsg.setVisibility(View.GONE);
            btnCancleBlack.setVisibility(View.GONE);
        } else if (bean.getStatus() == 1) {
            rlcallphone.setVisibility(View.VISIBLE);
            btnSendMsg.setVisibility(View.GONE);
            btnAddFriend.setVisibility(View.GONE);
            btnCancleBlack.setVisibility(View.VISIBLE);
        }

        // 0 selects the woman icon; every other value, including unknown ones, selects the man
        // icon.
        if (bean.getSex() == 0) {
            sexImg.setImageResource(R.mipmap.woman);
        } else {
            sexImg.setImageResource(R.mipmap.man);
        }
        shuoming.setText(bean.getDesc());

        //读取人物图片
        ImageLoader.getInstance().displayImage(bean.getAvatar(), headerImg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                headerImg.setImageResource(R.drawable.ing_zhanweitu_tu);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    /**
     * 添加点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every view routed here, avatar and posts included, needs a session; without one the tap
        // only shows the login toast.
        SPUtils info = new SPUtils(PeopleDetailActivity.this);
        String session = info.takePlumSession();
        if (session == null) {
            Toast.makeText(PeopleDetailActivity.this, R.string.please_login, Toast.LENGTH_SHORT).show();
            return;
        }
        // Ignores taps while no profile is loaded or after a failed fetch, so the branches below
        // can read bean without a null check.
        if (shixiao || bean == null) {
            return;
        }
        // Read once so every branch sees the relation as it was at tap time.
        final int status = bean.getStatus();
        switch (v.getId()) {
            case R.id.btnSendMsg://发送消息
                //发送消息的对方拉黑你，不能对他发送消息

                if (status == 2) {
                    Toast.makeText(PeopleDetailActivity.this, R.string.you_have_black_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                //你拉黑了对方，不能对他发送消息
                if (status == 1) {
                    Toast.makeText(PeopleDetailActivity.this, R.string.people_have_you_black_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                //你没有添加他好友，不能对他发送消息
                if (status == 3) {
                    Toast.makeText(PeopleDetailActivity.this, R.string.you_do_not_add_her, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The chat screen gets the plain nickname, not the note name, and the member id as
                // a string.
                Intent intent = new Intent(PeopleDetailActivity.this, ConversationActivity.class);
                intent.putExtra("title", bean.getNickname());
                intent.putExtra("id", String.valueOf(bean.getMid()));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.btnCancleBlack://取消拉黑
                // Example: mid 42 gives BLACKNAME + session + "&fid=42&sta=1".
                String blackUrl = Constant.BLACKNAME + new SPUtils(PeopleDetailActivity.this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=1";
                addBlackName(blackUrl);
                break;
            case R.id.rl_right://跳转修改个人备注名

                //不是好友，不能修改
                if (bean.getStatus() != 0) {
                    Toast.makeText(PeopleDetailActivity.this, R.string.not_friends, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intentModify = new Intent(PeopleDetailActivity.this, ModifyActivity.class);
                intentModify.putExtra("sortbean", bean);
                intentModify.putExtra("id", String.valueOf(bean.getMid()));
                startActivityForResult(intentModify, 1122);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.people_circle_header:
                // The full-screen viewer takes a list, so the avatar goes in as a one-element list
                // opened at position 0, with isHead 1.
                ArrayList<String> listAvatar = new ArrayList<>();
                listAvatar.add(bean.getAvatar());
                Intent intentHeader = new Intent(this, TieZiBigPicActivity.class);
                Bundle bundleHeader = new Bundle();
                bundleHeader.putStringArrayList("piclist", listAvatar);
                bundleHeader.putInt("position", 0);
                bundleHeader.putInt("isHead", 1);//判断带不带查看大图的标题
                intentHeader.putExtras(bundleHeader);
                startActivity(intentHeader);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.fabiao_list_layout://查看他发的帖子
                // Type 4 asks the post list for one member's posts, identified by personId and
                // titled with the nickname.
                Intent intentTieZi = new Intent(PeopleDetailActivity.this, TieZiListActivity.class);
                intentTieZi.putExtra("type", 4);
                intentTieZi.putExtra("name", bean.getNickname());
                intentTieZi.putExtra("personId", bean.getMid());
                startActivity(intentTieZi);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_call_phone://打电话事件
                // An empty or null number shows a toast instead of opening an empty dialer.
                if (TextUtils.isEmpty(bean.getMobile())) {
                    Toast.makeText(this, "该用户没有留电话", Toast.LENGTH_SHORT).show();
                    return;
                }

                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                final Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getMobile()));
                callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callintent);
                break;

            case R.id.btnAddFriend://添加好友
                String url = null;
                String message = null;
                // One button both adds and drops: status 0 sends sta=1 to end the friendship,
                // status 3 sends sta=0 to add. Statuses 1 and 2 stop with a toast.
                if (status == 0) {//取消好友
                    url = Constant.ADDFRIENDS + new SPUtils(PeopleDetailActivity.this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=1";
                    message = getString(R.string.are_you_sure_cancle_friends);
                } else if (status == 1) {
                    Toast.makeText(PeopleDetailActivity.this, "对方已经被您拉黑", Toast.LENGTH_SHORT).show();
                    return;
                } else if (status == 2) {
                    Toast.makeText(PeopleDetailActivity.this, "您已被对方拉黑，不能添加对反为好友", Toast.LENGTH_SHORT).show();
                    return;
                } else if (status == 3) {
                    url = Constant.ADDFRIENDS + new SPUtils(PeopleDetailActivity.this).takePlumSession() + "&fid=" + bean.getMid() + "&sta=0";
                    message = getString(R.string.are_you_sure_add_friends);
                }
                // The anonymous dialog listener can only capture a final local, so url is copied
                // into one.
                final String finalUrl = url;
                // The request goes out only if the user confirms; Cancel just closes the dialog.
                new AlertDialog.Builder(PeopleDetailActivity.this).setTitle(R.string.add)
                        .setMessage(message)
                        .setPositiveButton(R.string.main_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addFriend(finalUrl);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a confirmed return from the note editor started with 1122, and redisplays
        // the name with the same rule as setMsg.
        if (resultCode == RESULT_OK && requestCode == 1122) {
            //把值修改后重新显示一遍，就和修改之前的备注名一样
            String nickNameNoteStr = data.getStringExtra("nicknamenote");
            bean.setNickname_note(nickNameNoteStr);
            if (TextUtils.isEmpty(nickNameNoteStr)) {
                ll_nicknote.setVisibility(View.GONE);
                name.setText(bean.getNickname());
            } else {
                ll_nicknote.setVisibility(View.VISIBLE);
                name.setText(nickNameNoteStr);
                tv_nick_note.setText(bean.getNickname());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue created in onCreate.
        queue.stop();
    }

    /**
     * 是否拉黑好友
     *
     * @param blackUrl
     */
    private void addBlackName(String blackUrl) {
        // A local manager that shadows the field, captured by the response callback.
        final PersonDBManager manager = new PersonDBManager(this);
        // Dismissed in both listeners; the success path dismisses after the catch, so a malformed
        // reply also closes it.
        Tools.ShowProgressDialog("执行中...", PeopleDetailActivity.this);
        StringRequest blackRequest = new StringRequest(Request.Method.GET, blackUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    // On success the status flips: 1 (blocked) becomes 0 and the member is
                    // re-added locally if missing, while 3 or 0 become 1 and the member is deleted
                    // locally. The screen then broadcasts the change and closes.
                    if (ec == 200) {
                        JSONObject dataObj = object.getJSONObject("data");
                        String msg = dataObj.getString("msg");
                        if (bean.getStatus() == 1) {
                            bean.setStatus(0);
                            if (!manager.findPeopleById(bean.getMid())) {
                                manager.addFriend(bean);
                            }

                            btnSendMsg.setVisibility(View.VISIBLE);
                            btnCancleBlack.setVisibility(View.GONE);
                        } else if (bean.getStatus() == 3 || bean.getStatus() == 0) {
                            bean.setStatus(1);
                            btnAddFriend.setText("加为好友");
                            manager.deleteFriend(bean.getMid());
                            btnAddFriend.setVisibility(View.VISIBLE);
                            btnCancleBlack.setVisibility(View.GONE);
                        }

                        Intent intent = new Intent();
                        intent.setAction(AddressFrag.ADDFRIENDS);
                        // Tells the address list to reload; sent whichever way the status flipped.
                        sendBroadcast(intent);
                        Toast.makeText(PeopleDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                        finish();

                    } else if (ec == 408) {
                        Toast.makeText(PeopleDetailActivity.this, em, Toast.LENGTH_SHORT).show();
                        //清空缓存跳转到主界面
                        Tools.exitApp(PeopleDetailActivity.this);
                    } else {
                        // Any other code only shows the server's em text; bean and the buttons
                        // stay unchanged.
                        Toast.makeText(PeopleDetailActivity.this, em, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply missing "ec", "em" or data.msg lands here with no message to the
                    // user.
                    e.printStackTrace();
                }
                Tools.DissmisProgressDialog();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(PeopleDetailActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
                Tools.DissmisProgressDialog();
            }
        });
        queue.add(blackRequest);
    }

    /**
     * 添加好友OR取消好友
     */
    private void addFriend(String finalUrl) {
        Tools.ShowProgressDialog("执行中...", PeopleDetailActivity.this);
        final PersonDBManager manager = new PersonDBManager(PeopleDetailActivity.this);
        StringRequest request = new StringRequest(Request.Method.GET, finalUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject object = new JSONObject(s);
                    String em = object.getString("em");
                    int ec = object.getInt("ec");
                    // The status from before the request decides the outcome: 3 means the add
                    // succeeded, and anything else is treated as a dropped friendship.
                    if (ec == 200) {

                        //根据原先的bean的状态来判断这是添加还是取消
                        if (bean.getStatus() == 3) {
                            bean.setStatus(0);
                            // Checks the local store first so a repeated add does not insert the
                            // member twice.
                            if (!manager.findPeopleById(bean.getMid())) {
                                manager.addFriend(bean);
                            }
                            // After adding, the add button hides and send appears, matching setMsg
                            // for status 0.
                            btnAddFriend.setVisibility(View.GONE);

                            Intent intent = new Intent();
                            intent.setAction(AddressFrag.ADDFRIENDS);
                            sendBroadcast(intent);
                            btnSendMsg.setVisibility(View.VISIBLE);
                            Toast.makeText(PeopleDetailActivity.this, "已加为好友！", Toast.LENGTH_SHORT).show();
                        } else {
                            //清除与对方的聊天记录和会话
                            RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, String.valueOf(bean.getMid()));
                            // Dropping a friend also clears the private chat history with that
                            // member and removes the conversation; the removal result is ignored.
                            RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, String.valueOf(bean.getMid()), new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {

                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                            // Status 3 makes the next tap on the same button offer add again.
                            bean.setStatus(3);
                            manager.deleteFriend(bean.getMid());
                            btnAddFriend.setText("加为好友");
                            btnAddFriend.setVisibility(View.VISIBLE);
                            btnSendMsg.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            // A separate broadcast from the add case, so listeners can tell
                            // additions from removals.
                            intent.setAction(AddressFrag.CANCLEFRIENDS);
                            sendBroadcast(intent);
                        }
                    } else if (ec == 408) {
                        Toast.makeText(PeopleDetailActivity.this, em, Toast.LENGTH_SHORT).show();
                        //清空缓存跳转到主界面
                        Tools.exitApp(PeopleDetailActivity.this);
                    } else {
                        Toast.makeText(PeopleDetailActivity.this, em, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the other parsers, this one shows the exception text to the user.
                    Toast.makeText(PeopleDetailActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
                Tools.DissmisProgressDialog();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure here only closes the progress dialog, with no toast.
                Tools.DissmisProgressDialog();
            }
        });

        queue.add(request);
    }

    /**
     * 获取人员详情
     *
     * @param id
     */
    private void findByUid(String id) {
        // Example: mid "42" with flag 0 gives CHECKPEOPLE + session + "&mid=42&flag=0"; with no
        // session the concatenation inserts the text "null".
        String url = Constant.CHECKPEOPLE + new SPUtils(PeopleDetailActivity.this).takePlumSession() + "&mid=" + id + "&flag=" + flag;
        // Logs only the query suffix, not the session part.
        System.out.println("*************获取好友的url********************" + "mid=" + id + "&flag=" + flag);

        StringRequest request = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String em = object.getString("em");
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        JSONArray data = object.getJSONArray("data");
                        int length = data.length();
                        // Each element overwrites bean, so only the last entry in data is kept. An
                        // empty array leaves bean as it was before the call, null if none was passed.
                        for (int i = 0; i < length; i++) {
                            Gson gson = new Gson();
                            bean = gson.fromJson(data.get(i).toString(), SortModel.class);
                        }
                        // Shows the profile, or a failure toast when the array was empty and no
                        // bean existed before.
                        if (bean != null) {
                            setMsg(bean);
                        } else {
                            Toast.makeText(PeopleDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    } else if (ec == 408) {
                        Toast.makeText(PeopleDetailActivity.this, em, Toast.LENGTH_SHORT).show();
                        //清空缓存跳转到主界面
                        Tools.exitApp(PeopleDetailActivity.this);
                    } else {
                        // Besides the toast, setting shixiao blocks all later onClick actions on
                        // this screen.
                        Toast.makeText(PeopleDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        shixiao = true;
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves bean as it was and shows nothing.
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a toast; shixiao stays false, but onClick still returns early while bean is
                // null.
                Toast.makeText(PeopleDetailActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the reverse slide animation; the event is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}
