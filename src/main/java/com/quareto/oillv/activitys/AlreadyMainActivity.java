package com.quareto.oillv.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.fragment.ShopFrag;

/**
 * 登录后的主界面：底部导航切换各个Fragment
 */
public class AlreadyMainActivity extends FragmentActivity implements View.OnClickListener {

    private TextView[] tabs;
    private Fragment[] frags = new Fragment[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_already_main);
        ExitApplication.getInstance().addActivity(this);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_news), (TextView) findViewById(R.id.tab_price),
                (TextView) findViewById(R.id.tab_shop), (TextView) findViewById(R.id.tab_party),
                (TextView) findViewById(R.id.tab_info), (TextView) findViewById(R.id.tab_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
            // 各个Fragment还未接入
            tab.setVisibility(View.GONE);
        }
    }

    /**
     * 选择底部需要显示哪个Fragment，第一次选中时创建
     */
    public void selectNavItem(int i) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int j = 0; j < tabs.length; j++) {
            tabs[j].setTextColor(getResources().getColor(R.color.nav_text_gray));
            if (frags[j] != null) {
                transaction.hide(frags[j]);
            }
        }
        if (frags[i] == null) {
            frags[i] = newFragment(i);
            transaction.add(R.id.id_content, frags[i], "tab" + i);
        } else {
            transaction.show(frags[i]);
        }
        tabs[i].setTextColor(getResources().getColor(R.color.nav_text_press));
        transaction.commit();
    }

    private Fragment newFragment(int i) {
        switch (i) {
            case 2:
                return new ShopFrag();
            default:
                return new Fragment();
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                selectNavItem(i);
            }
        }
    }
}
