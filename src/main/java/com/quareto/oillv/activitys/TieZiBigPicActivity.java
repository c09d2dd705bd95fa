/*
 * Shows the given picture URLs as swipeable full pages, starting at the requested position, with
 * an "n/total" title. Each page is a BigPicFragment built from its URL and given isHead in its
 * arguments. When isHead is 1 the title is hidden.
 */
package com.quareto.oillv.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.fragment.BigPicFragment;

import java.util.List;

/**
 * 查看大图：piclist 里的每张图一页，从 position 开始；isHead=1 时是头像（完整地址）
 */
public class TieZiBigPicActivity extends FragmentActivity {

    private TextView title;
    private List<String> piclist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tie_zi_big_pic);
        Bundle extras = getIntent().getExtras();
        // Must be supplied, because getItem, getCount and showIndex all read this list.
        piclist = extras.getStringArrayList("piclist");
        // getInt returns 0 when the extra is missing, which keeps the title shown.
        final int isHead = extras.getInt("isHead");
        title = (TextView) findViewById(R.id.big_pic_title);
        ViewPager pager = (ViewPager) findViewById(R.id.big_pic_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it has no fragment for the position
                // yet, so each page is built once while it is kept.
                BigPicFragment fragment = new BigPicFragment(piclist.get(position));
                Bundle args = new Bundle();
                args.putInt("isHead", isHead);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return piclist.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // 判断带不带查看大图的标题
        if (isHead == 1) {
            title.setVisibility(View.GONE);
        }
        // A missing position reads as 0, the first picture.
        int position = extras.getInt("position");
        pager.setCurrentItem(position);
        // Called directly because at position 0 setCurrentItem does not change the page, so no
        // selection callback would set the title.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Positions are zero-based: position 0 of 3 pictures shows "1/3".
        title.setText((position + 1) + "/" + piclist.size());
    }
}
