package com.quareto.oillv.rongyun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.ExitApplication;
import com.quareto.oillv.activitys.GroupDetail;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.db.PersonDBManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationActivity extends FragmentActivity {
    // 上部标题栏控制
    private ImageView back;
    private TextView topTitle;
    private LinearLayout righty;
    /**
     * Set in onCreate to the most recently created instance, so other code can reach the open chat
     * screen; each new instance overwrites it.
     */
    public static Activity conActivity;

    /**
     * 目标 Id
     */
    private String targetId,title,type;

    private PersonDBManager manager;
    private SortModel bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);    //将此Activity加到销毁队列
        conActivity = this;

        setContentView(R.layout.conversation);
        // The translucent status and navigation bar flags are only applied on KitKat (API 19) and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            /* getWindow()应该是获得Activity窗口的引用
         添加需要透明的FLAG
         父窗口设置*/
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        targetId = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");

        back = (ImageView)findViewById(R.id.top_back);
        topTitle = (TextView)findViewById(R.id.top_title);
        righty = (LinearLayout)findViewById(R.id.ll_right);

        manager = new PersonDBManager(ConversationActivity.this);
        righty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any non-empty type is handled as a group, so targetId is forwarded as the group
                // id.
                if(!TextUtils.isEmpty(type)){
                    Intent intent =new Intent(ConversationActivity.this,GroupDetail.class);
                    intent.putExtra("groupId",targetId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else{
                    // The friend record is passed three ways: as a Serializable "people" in the
                    // bundle, as the "modelbean" extra, and with its id as the integer "mid".
                    SortModel model = manager.findFriemdsAllInforById(targetId);
                    Intent intent =new Intent(ConversationActivity.this,PeopleDetailActivity.class);
                    Bundle bundle =new Bundle();
                    bundle.putSerializable("people",model);
                    intent.putExtras(bundle);
                    intent.putExtra("modelbean",model);
                    intent.putExtra("mid",Integer.valueOf(targetId));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        // 通过manager和传来的id，设置title
        PersonDBManager manager = new PersonDBManager(this);
        // The Intent title is kept unless the id is a stored person. A non-empty note wins: note
        // "Amy" with company "Acme" gives "Amy | Acme". The nickname is only used when both
        // nickname and avatar are non-null.
        if(manager.findPeopleById(Integer.valueOf(targetId))){
            SortModel bean = manager.findFriendById(Integer.valueOf(targetId));
            if(bean.getNickname_note() != null && !bean.getNickname_note().equals("")){
                title = bean.getNickname_note()+" | "+bean.getCompany();
            }else{
                if(bean.getNickname() != null && bean.getAvatar() != null){
                    title = bean.getNickname() +" | "+bean.getCompany();
                }
            }
            // A null avatar stays a null Uri rather than being parsed, so the cached entry simply
            // has no portrait.
            UserInfo user = new UserInfo(targetId, title, bean.getAvatar() == null ? null : Uri.parse(bean.getAvatar()));//头像
            RongIM.getInstance().refreshUserInfoCache(user);
        }

        topTitle.setText(title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });




        /**
         * 设置会话界面，并传递会话类型和会话ID。
         */
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.chat_frag);

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath((TextUtils.isEmpty(type) ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.valueOf(type)).getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();

        if(fragment!=null||uri !=null){
            fragment.setUri(uri);
        }else{
            // 否则重新加载
            fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.chat_frag);
            fragment.setUri(uri);
        }

    }


    /**
     * 页面按键触发
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with the reverse animation, matching the back icon's handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }

        return super.onKeyDown(keyCode, event);
    }
}
