/*
 * Hosts an InforFragment in the fl_infos container below a title bar, with a back button that
 * finishes the screen using a slide-out-to-the-right transition.
 */
package com.quareto.oillv.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.fragment.InforFragment;

/**
 * 快讯列表界面
 */
public class InfosActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_infos);
        ((TextView) findViewById(R.id.top_title)).setText("快讯");
        ImageView back = (ImageView) findViewById(R.id.top_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition is set right after finish() so that it replaces the default exit
                // animation.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_infos, new InforFragment()).commit();
        }
    }
}
