/*
 * Hosts the three bottom tabs shown before login: a user list, a steel-circle feed and a me page,
 * each swapped in as a fragment inside R.id.id_content. Each fragment is created and added under a
 * tag the first time its tab is chosen and is afterwards only hidden or shown, so its state lasts
 * across tab switches. onCreate first looks the fragments up by those tags, so any that the
 * fragment manager restored are reused, and then opens tab 1. Tab clicks go through onClick to
 * selectNavItem, which resets every icon and label before marking the chosen one.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.fragment.NoLoginMeFrag;
import com.quareto.oillv.fragment.NoLoginStellFrag;
import com.quareto.oillv.fragment.UserListFrag;

/**
 * 未登录时用到的一个界面  包含有三个Fragment
 */
@SuppressWarnings("deprecation")
public class NoLoginActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Set in onCreate to the latest instance, which lets other classes reach this activity
     * statically; nothing here clears it.
     */
    public static Activity instance;
    private LinearLayout ll_no_gangxin;// 底部钢芯圈列表layout
    private LinearLayout ll_no_me;// 底部我layout
    private LinearLayout ll_userlist;//底部圈友列表layout
    private TextView tv_no_stellcircle; // 底部钢芯圈列表textview
    private TextView tv_no_me;// 底部我textview
    private TextView tv_no_userlist;// 底部圈友列表textview
    private ImageView img_no_userlist;// 底部圈友列表image
    private TextView tv_title;//标题
    private ImageView img_no_stellcircle;// 底部钢芯圈列表image
    private ImageView img_no_me;// 底部我image
    private UserListFrag frag_userlist;//圈友列表fragment
    private NoLoginStellFrag frag_stell;// 未登录时stell Fragment
    private NoLoginMeFrag frag_me;// 未登录时me Fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉应用的title栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_nologin);
        instance = this; 
        initView();
        // After a re-creation the fragment manager has brought back the tabs already added.
        frag_userlist = (UserListFrag) getSupportFragmentManager().findFragmentByTag("userlist");
        frag_stell = (NoLoginStellFrag) getSupportFragmentManager().findFragmentByTag("stell");
        frag_me = (NoLoginMeFrag) getSupportFragmentManager().findFragmentByTag("me");
        // Tab 1, the steel-circle feed, is the starting tab.
        selectNavItem(1);
    }

    private void initView() {
        ll_no_gangxin = (LinearLayout) findViewById(R.id.tab_no_stellcircle);
        ll_no_me = (LinearLayout) findViewById(R.id.tab_no_me);
        tv_no_stellcircle = (TextView) findViewById(R.id.tab_text_stell);
        tv_no_me = (TextView) findViewById(R.id.tab_text_me);
        tv_no_userlist = (TextView)findViewById(R.id.tab_text_userlist);
        img_no_userlist = (ImageView)findViewById(R.id.tab_img_userlist);
        tv_title = (TextView)findViewById(R.id.top_title);
        img_no_stellcircle = (ImageView) findViewById(R.id.tab_img_stell);
        img_no_me = (ImageView) findViewById(R.id.tab_img_me);
        ll_userlist = (LinearLayout)findViewById(R.id.tab_no_userlist);
        
        ll_no_gangxin.setOnClickListener(this);
        ll_no_me.setOnClickListener(this);
        ll_userlist.setOnClickListener(this);
    }

    /**
     * 还原所有的图片
     * 
     */
    public void resetImg() {
        img_no_stellcircle.setImageResource(R.drawable.tab_icon_pengyouquan2x);
        img_no_me.setImageResource(R.drawable.tab_icon_wo2x);
        img_no_userlist.setImageResource(R.drawable.tab_icon_yonghu2x);
        tv_no_stellcircle.setTextColor(getResources().getColor(R.color.nav_text_gray));
        tv_no_me.setTextColor(getResources().getColor(R.color.nav_text_gray));
        tv_no_userlist.setTextColor(getResources().getColor(R.color.nav_text_gray));
    }

    /**
     * 选择底部需要显示哪个Fragment
     * 
     * @param i
     *            底部导航位置
     */
    public void selectNavItem(int i) {
        // Every tab icon and label returns to gray first, so only the branch below marks one as
        // pressed.
        resetImg();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // 先隐藏钢芯圈和我的fragment
        hideFragment(transaction);
        switch (i) {
        case 0:
            // 当点击导航为0跳转到圈友列表fragment
            tv_title.setText(R.string.userlist);
            if(frag_userlist == null){
                frag_userlist = new UserListFrag();
                // The tag has to match the one looked up in onCreate, otherwise a restored
                // fragment would not be found and a second copy would be added.
                transaction.add(R.id.id_content, frag_userlist, "userlist");
            }else{
                transaction.show(frag_userlist);
            }
            img_no_userlist.setImageResource(R.drawable.tab_icon_yonghu_preseed2x);
            tv_no_userlist.setTextColor(getResources().getColor(R.color.nav_text_press));
            break;
        case 1:

            tv_title.setText(R.string.index_steelcricle);
            if(frag_userlist != null){
                transaction.hide(frag_userlist);
            }
            if (frag_stell == null) {
                // 如果Fragment为空，则去实例化他
                frag_stell = new NoLoginStellFrag();
                transaction.add(R.id.id_content, frag_stell, "stell");
            } else {
                transaction.show(frag_stell);
            }
            img_no_stellcircle.setImageResource(R.drawable.tab_icon_pengyouquan_pressed2x);
            tv_no_stellcircle.setTextColor(getResources().getColor(R.color.nav_text_press));
            break;
        case 2:
            tv_title.setText(R.string.index_me);
            if(frag_userlist != null){
                transaction.hide(frag_userlist);
            }
            if (frag_me == null) {
                frag_me = new NoLoginMeFrag();
                transaction.add(R.id.id_content, frag_me, "me");
            } else {
                transaction.show(frag_me);
            }
            img_no_me.setImageResource(R.drawable.tab_icon_wo_pressed2x);
            tv_no_me.setTextColor(getResources().getColor(R.color.nav_text_press));
            break;

        // Any other index leaves all icons gray, hides the stell and me fragments and leaves the
        // title unchanged.
        default:
            break;
        }

        // commit schedules the hide, show and add steps as one transaction that runs shortly
        // afterwards on the main thread, not at once.
        transaction.commit();

    }

    /**
     * 隐藏钢芯圈和我的Fragment
     * 
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        
        // The null checks are needed because each fragment exists only after its tab has been
        // opened once or after it was restored.
        if (frag_stell != null) {
            transaction.hide(frag_stell);
        }

        if (frag_me != null) {
            transaction.hide(frag_me);
        }
    }

    @Override
    public void onClick(View v) {
        // Each bottom layout maps to a fixed index: user list 0, steel circle 1, me 2.
        switch (v.getId()) {
        case R.id.tab_no_userlist:
            selectNavItem(0);
            break;
        case R.id.tab_no_stellcircle:
            selectNavItem(1);
            break;
        case R.id.tab_no_me:
            selectNavItem(2);
            break;
        default:
            break;
        }
    }
}
