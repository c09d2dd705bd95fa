/*
 * Serves pages from a caller-supplied fragment list by index, and the page count follows that
 * list's size. The pager asks getItem only for positions whose fragment is not already held by the
 * manager.
 */
package com.quareto.oillv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 新闻页卡的Fragment适配器
 */
public class MFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, which it keeps by
     * reference.
     */
    private ArrayList<Fragment> lists = new ArrayList<Fragment>();

    public MFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        lists = list;
    }

    @Override
    public Fragment getItem(int position) {
        return lists.get(position);
    }

    @Override
    public int getCount() {
        return lists.size();
    }
}
