/*
 * Shows two swipeable pages, the chat conversation list and the contacts list, with a tab label
 * for each. onCreateView inflates the layout. It then calls initData, which builds both child
 * fragments and gives them in order to a pager adapter, and initEvent, which links page changes
 * and label taps. The order of the page list sets the tab numbers: page 0 is the conversation
 * list, tied to tv_news, and page 1 is the contacts list, tied to tv_address. The conversation
 * list is created once per fragment instance and is given a conversation-list URI that carries a
 * flag for each conversation type.
 */
package com.quareto.oillv.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.rongyun.ConversationListAdapterEx;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class AddressAndInfoFrag extends Fragment {


    private TextView tv_news;
    private TextView tv_address;
    private ViewPager vp_address;
    private ArrayList<Fragment> fragmentLists;
    private AddressFrag frag_address;
    private NewsFragmentAdapter viewPagerAdapter;
    private ConversationListFragment conversationListFragment;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_addressandinfo,null);
        activity = getActivity();
        tv_news = (TextView) view.findViewById(R.id.tv_news);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        vp_address = (ViewPager) view.findViewById(R.id.vp_address);
        // initData must run before setCurrentItem, because it is the step that gives the pager its
        // adapter.
        initData();
        initEvent();
        vp_address.setCurrentItem(0);

        return view;
    }

    private void initData() {
        // A new list on each call, so a recreated view does not add the same fragments twice.
        fragmentLists = new ArrayList<Fragment>();
        // The null checks reuse the same child fragments if onCreateView runs again on this
        // instance.
        if (frag_address == null) {
            frag_address = new AddressFrag();
        }
        if(conversationListFragment == null){
            conversationListFragment = new ConversationListFragment();
            ConversationListAdapterEx listAdapterEx = new ConversationListAdapterEx(getActivity());
            conversationListFragment.setAdapter(listAdapterEx);
            Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //私聊会话
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组会话
                    .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "true")//讨论组会话
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//系统会话
                    .build();
            conversationListFragment.setUri(uri);
        }

        fragmentLists.add(conversationListFragment);
        fragmentLists.add(frag_address);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPagerAdapter = new NewsFragmentAdapter(getChildFragmentManager(), fragmentLists);
        vp_address.setAdapter(viewPagerAdapter);

    }

    /**
     * Serves pages directly from the list passed in, so page order and page count are exactly that
     * list's order and size.
     */
    public static class NewsFragmentAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> lists = new ArrayList<Fragment>();

        public NewsFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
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


    private void initEvent(){
        vp_address.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This runs for swipes and for tab taps, so it is the one place the tabs are
                // restyled. The selected label gets the white background and blue text; the other
                // loses its background and gets white text.
                if(position == 0){
                    tv_address.setBackground(null);
                    tv_news.setBackgroundResource(R.drawable.bg_white);
                    tv_news.setTextColor(getResources().getColor(R.color.blue_bg));
                    tv_address.setTextColor(getResources().getColor(R.color.white));
                    // onRestoreUI is called on the conversation list each time its page is
                    // selected again.
                    conversationListFragment.onRestoreUI();
                } else if (position == 1){
                    tv_address.setBackgroundResource(R.drawable.bg_white);
                    tv_news.setBackground(null);
                    tv_address.setTextColor(getResources().getColor(R.color.blue_bg));
                    tv_news.setTextColor(getResources().getColor(R.color.white));

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Taps only move the pager; the restyling follows from onPageSelected.
        tv_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp_address.setCurrentItem(0);
            }
        });

        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp_address.setCurrentItem(1);
            }
        });
    }








}
