/*
 * Hosts a four-page ViewPager of child fragments, with four text labels acting as its tabs.
 * onCreateView must run its steps in order: InitTextView finds the labels and wires their clicks,
 * InitFragment builds the page list and the child fragment manager, and InitViewPager then hands
 * both to the adapter and highlights the first label. Clicking a label moves the pager to the
 * matching page. Each page change, whether from a click or a swipe, resets all labels to the
 * normal colour and highlights the label of the selected page.
 */
package com.quareto.oillv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.adapter.MFragmentPagerAdapter;

import java.util.ArrayList;

public class NewsFrag extends Fragment {

    private View view;
    private ImageView cursor;
    private int offset = 0;
    private int bmpW;
    private int position_one;
    private int position_two;
    private int currIndex = 0;
    private ArrayList<Fragment> fragmentArrayList;
    private TextView newsTextView;
    private TextView buyTextView;
    private TextView recruitTextView;
    private TextView nation_text;
    private ViewPager mViewPager;
    private FragmentManager fragmentManager;
    private TextView apply_text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not resolved against
        // container.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_news, null);
        // The order matters: InitViewPager reads fragmentArrayList and fragmentManager set by
        // InitFragment, and newsTextView set by InitTextView.
        InitTextView(view);
        InitFragment();
        InitViewPager(view);
        return view;
    }

    private void InitTextView(View view) {
        newsTextView = (TextView) view.findViewById(R.id.picture_text);
        buyTextView = (TextView) view.findViewById(R.id.movie_text);
        recruitTextView = (TextView) view.findViewById(R.id.music_text);
        nation_text = (TextView) view.findViewById(R.id.nation_text);

        // Each listener's index is a pager position, so label order must match the page order
        // built in InitFragment: 0 NewsFragment, 1 BuyFragment, 2 RecruitFragMent, 3 TieZi.
        newsTextView.setOnClickListener(new MyOnClickListener(0));
        buyTextView.setOnClickListener(new MyOnClickListener(1));
        recruitTextView.setOnClickListener(new MyOnClickListener(2));
        nation_text.setOnClickListener(new MyOnClickListener(3));

    }

    private void InitViewPager(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.vPager);
        // The adapter is given the child fragment manager, so the pages are nested under this
        // fragment and follow its lifecycle.
        mViewPager.setAdapter(new MFragmentPagerAdapter(fragmentManager, fragmentArrayList));
        // 设置可以预加载几个fragment
        mViewPager.setOffscreenPageLimit(4);
        // The page-change listener is attached only after this, so the first page's highlight is
        // applied by hand in the next two lines rather than through onPageSelected.
        mViewPager.setCurrentItem(0);
        resetTextViewTextColor();
        newsTextView.setTextColor(getResources().getColor(R.color.main_top_tab_color_2));
        // 给ViewPage添加Viewpager页卡改变事件
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void InitFragment() {

        fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(new NewsFragment());
        fragmentArrayList.add(new BuyFragment());
        fragmentArrayList.add(new RecruitFragMent());
        // The fourth page's arguments are set before it is handed to the adapter, so they are
        // already in place when the pager attaches it.
        Fragment ft = new TieZi();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        ft.setArguments(bundle);
        fragmentArrayList.add(ft);

        // Must be assigned before InitViewPager builds the adapter, which receives this manager.
        fragmentManager=getChildFragmentManager();
    }

    /**
     * Rewrites only the width in the view's existing layout params and reapplies them; the height
     * stays unchanged.
     */
    private void setBmpW(ImageView imageView, int mWidth) {
        ViewGroup.LayoutParams para;
        para = imageView.getLayoutParams();
        para.width = mWidth;
        imageView.setLayoutParams(para);
    }

    //重新设置文字颜色
    private void resetTextViewTextColor() {
        // Puts all four labels back to the normal tab colour; callers then recolour exactly one
        // label as selected.
        newsTextView.setTextColor(getResources().getColor(R.color.tab_color));
        buyTextView.setTextColor(getResources().getColor(R.color.tab_color));
        recruitTextView.setTextColor(getResources().getColor(R.color.tab_color));
        nation_text.setTextColor(getResources().getColor(R.color.tab_color));
    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Pager position this label jumps to, fixed when the listener is created.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; the label colours change through
            // MyOnPageChangeListener.onPageSelected, which the pager calls on the page switch.
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Positions 0 to 3 map to the four labels in the same order as the pages; any other
            // position leaves all colours unchanged.
            switch (position) {
                case 0:
                    resetTextViewTextColor();
                    newsTextView.setTextColor(getResources().getColor(R.color.main_top_tab_color_2));
                    break;
                case 1:
                    resetTextViewTextColor();
                    buyTextView.setTextColor(getResources().getColor(R.color.main_top_tab_color_2));
                    break;
                case 2:
                    resetTextViewTextColor();
                    recruitTextView.setTextColor(getResources().getColor(R.color.main_top_tab_color_2));
                    break;
                case 3:
                    resetTextViewTextColor();
                    nation_text.setTextColor(getResources().getColor(R.color.main_top_tab_color_2));
                    break;

            }

            // Stored for every position, including ones the switch does not handle.
            currIndex = position;

        }
    }


}
