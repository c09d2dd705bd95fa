/*
 * Settings screen with two notification switches, rows that open other screens, and an exit
 * confirmation. The first switch turns global quiet hours on or off through the RongIM client, and
 * the second only stores a local flag. Both switches are shown inverted from what is stored: a
 * stored true means quiet mode is on, so the switch shows unchecked. The first switch's SDK
 * callbacks save the flag and post a code to the shared handler, which shows the matching toast.
 * The rows and the back icon all go through onClick.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.SlideSwitchView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 设置
 */
public class SettingActivity extends Activity implements View.OnClickListener{
    private ImageView back;
    private TextView title;
    private RelativeLayout rlRevisePwd, rlReviseNumber, rlAboutUs, rlDontDistrub, rlMyBlackName, rlVersion;
    private TextView tvVersion;
    private RelativeLayout rl_exit;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this activity with the shared ExitApplication instance, as the other screens
        // in this package do.
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_setting);
        // On API 19 and later the status and navigation bars are made translucent, so the layout
        // draws behind them.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        queue = Volley.newRequestQueue(this);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.top_back);
        title = (TextView) findViewById(R.id.top_title);
        title.setText("设置");
        rlRevisePwd = (RelativeLayout) findViewById(R.id.rl_revise_pwd);
        rlReviseNumber = (RelativeLayout) findViewById(R.id.rl_revise_number);
        rlMyBlackName = (RelativeLayout) findViewById(R.id.rl_my_blackname);
        rlAboutUs = (RelativeLayout) findViewById(R.id.rl_aboutus);
        rlDontDistrub = (RelativeLayout) findViewById(R.id.rl_dont_distrub);

        SlideSwitchView button = (SlideSwitchView) findViewById(R.id.slide_button);
        SPUtils spUtils = new SPUtils(this);
        // A stored true means quiet hours are on, so the switch starts unchecked; checked means
        // notifications are allowed.
        boolean dontDisturb = spUtils.takeDistrub();
        if (dontDisturb) {
            button.setChecked(false);
        } else {
            button.setChecked(true);
        }
        button.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
                // Unchecking starts quiet hours at Tools.getHMSTime() with a span of 23*60+59 =
                // 1439. The stored flag is written only from the SDK callback, so it follows the
                // SDK's result: true on success, false on error.
                if(isChecked != true) {
                    RongIM.getInstance().getRongIMClient().setNotificationQuietHours(Tools.getHMSTime(), 23 * 60 + 59, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // The toast goes through the handler (code 1 here, 2 on error) rather
                            // than being shown from inside the SDK callback.
                            handler.sendEmptyMessage(1);
                            SPUtils spUtils = new SPUtils(SettingActivity.this);
                            spUtils.saveDistrub(true);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            SPUtils spUtils = new SPUtils(SettingActivity.this);
                            spUtils.saveDistrub(false);
                            handler.sendEmptyMessage(2);
                        }
                    });
                } else {
                    // Checking removes quiet hours; success stores false and posts code 3, while
                    // an error stores true again and shows no toast.
                    RongIM.getInstance().getRongIMClient().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            handler.sendEmptyMessage(3);
                            SPUtils spUtils = new SPUtils(SettingActivity.this);
                            spUtils.saveDistrub(false);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            SPUtils spUtils = new SPUtils(SettingActivity.this);
                            spUtils.saveDistrub(true);
                        }
                    });
                }

            }
        });

        SlideSwitchView infobutton = (SlideSwitchView) findViewById(R.id.info_slide_button);
        // Second switch with the same inverted mapping, but it only writes saveInfoDistrub locally
        // and makes no SDK call.
        boolean infodontdistrub = new SPUtils(this).takeInfoDistrub();
        if (infodontdistrub) {
            infobutton.setChecked(false);
        } else {
            infobutton.setChecked(true);
        }
        infobutton.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(SlideSwitchView switchView, boolean isChecked) {
                if (isChecked != true) {
                    SPUtils spUtils = new SPUtils(SettingActivity.this);
                    spUtils.saveInfoDistrub(true);
                } else {
                    SPUtils spUtils = new SPUtils(SettingActivity.this);
                    spUtils.saveInfoDistrub(false);
                }
            }
        });


        rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);

        rlReviseNumber.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlMyBlackName.setOnClickListener(this);
        rlRevisePwd.setOnClickListener(this);
        back.setOnClickListener(this);
        rlDontDistrub.setOnClickListener(this);
        rl_exit.setOnClickListener(this);
    }

    /**
     * Maps the codes posted by the quiet-hours callbacks to toasts: 1 means turned on, 2 means
     * turning on failed, 3 means turned off; any other code is ignored. A no-argument Handler
     * binds to the thread that constructs the activity, which is the main thread, so the toasts
     * run there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Toast.makeText(SettingActivity.this, "已打开全局免打扰模式！", Toast.LENGTH_SHORT).show();
            } else if(msg.what == 2){
                Toast.makeText(SettingActivity.this, "开启全局免打扰失败！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3 ){
                Toast.makeText(SettingActivity.this, "已关闭全局免打扰模式！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Forward navigation slides in from the right and back slides in from the left;
     * overridePendingTransition must directly follow startActivity or finish to take effect.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                this.finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.rl_revise_pwd:
                Intent intent = new Intent(this, RevisePwd.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_revise_number:
                Intent intentNum = new Intent(this, ReviseNumber.class);
                startActivity(intentNum);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_my_blackname:
                Intent intentList = new Intent(this, MyBlackListActivity.class);
                startActivity(intentList);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_aboutus:
                Intent intentAbout = new Intent(this, AboutUsActivity.class);
                startActivity(intentAbout);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_dont_distrub:
                startActivity(new Intent(this, DontDistrubActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_exit:
                showExitDialog();
                break;
        }
    }

    /**
     * Only the positive button calls Tools.btnExitApp; the negative button just dismisses the
     * dialog.
     */
    public void showExitDialog(){
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出应用程序吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Tools.btnExitApp(SettingActivity.this);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * The back key finishes with the reverse slide animation, and the event is then still passed
     * to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}
