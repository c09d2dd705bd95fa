/*
 * Puts one TieZi fragment into tiezi_content and passes it the launching intent's type, personId
 * and name as arguments. Once that fragment's views exist, it shows the title bar and, for type 4,
 * titles the page with the given name.
 */
package com.quareto.oillv.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.fragment.TieZi;

/**
 * 帖子列表页：我的帖子(type 0)、评论回复(type 5)、某人的帖子(type 4)，列表本身是 TieZi
 */
public class TieZiListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tie_zi_list);
        Intent intent = getIntent();
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing TieZi and adding another would stack a second list.
        if (savedInstanceState == null) {
            TieZi tieZi = new TieZi();
            Bundle args = new Bundle();
            args.putInt("type", intent.getIntExtra("type", 0));
            args.putInt("personId", intent.getIntExtra("personId", 0));
            args.putString("name", intent.getStringExtra("name"));
            tieZi.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.tiezi_content, tieZi).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // TieZi 的视图这时才建好；它的标题栏只在这个页面显示
        findViewById(R.id.tiezi_top_bar).setVisibility(View.VISIBLE);
        // For example, type 4 with name "A" sets the title to "A的帖子", while other types keep the
        // layout's title.
        if (getIntent().getIntExtra("type", 0) == 4) {
            ((TextView) findViewById(R.id.top_title)).setText(getIntent().getStringExtra("name") + "的帖子");
        }
    }
}
