/*
 * Shows the customer-service contact's profile using the name, avatar and mid held on the
 * MyApplication singleton, and offers two actions: opening ChatSetting with that mid as "id", or
 * starting a ConversationActivity titled with the contact's name. Nothing is fetched here, so
 * those values must be set on MyApplication before this screen opens; otherwise the views and
 * extras receive null.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.rongyun.ConversationActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 客服资料页（详情页遇到客服的 mid 时打开，客服信息已在 MyApplication 里）
 */
public class KeFuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kefu);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.detail_information);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        ((TextView) findViewById(R.id.kefu_name)).setText(MyApplication.getInstance().getKefuName());
        ImageLoader.getInstance().displayImage(MyApplication.getInstance().getKefuAvatar(),
                (ImageView) findViewById(R.id.kefu_header));
        findViewById(R.id.ll_chat_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChatSetting receives only the contact's mid, under the "id" key.
                startActivity(new Intent(KeFuActivity.this, ChatSetting.class).putExtra("id", MyApplication.getInstance().getKefuMid()));
            }
        });
        findViewById(R.id.btnKeFuChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeFuActivity.this, ConversationActivity.class);
                intent.putExtra("title", MyApplication.getInstance().getKefuName());
                intent.putExtra("id", MyApplication.getInstance().getKefuMid());
                startActivity(intent);
                // Sliding in from the right matches the slide-out-to-the-right used by this
                // screen's back button.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }
}
