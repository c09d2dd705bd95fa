/*
 * Hosts two pages of post lists in a ViewPager, each a TieZi fragment, with two header tabs that
 * select a page and highlight the current one. Page 0 passes "type" 3 to its fragment and page 1
 * passes "type" 1. initView must run before initEvent, which attaches listeners to the views and
 * pager it creates. Leaving by the back button or back key slides out to the right. Opening
 * FaTieActivity through the submit image slides in from the right.
 */
package com.quareto.oillv.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.fragment.TieZi;

public class CircleActivity extends FragmentActivity {

	private TextView tv_country;
	private TextView tv_friend;
	private ViewPager mViewPager;
	/**
	 * Supplies the two pages; created in initView.
	 */
	private fragmentPagerAdapter mAdapter;

	private LinearLayout ll_back;
	private ImageView iv_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		// Translucent bar flags exist only from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		initView();
		initEvent();
	}
	private void initView() {
		tv_country = (TextView) findViewById(R.id.tv_coutry);
		tv_friend = (TextView) findViewById(R.id.tv_friend);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		iv_submit = (ImageView) findViewById(R.id.iv_submit);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);

		mAdapter = new fragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
	}
	private void initEvent() {
		// onPageSelected styles the tabs for both swipes and tab taps, since setCurrentItem also
		// fires it when the page changes.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The selected tab gets the white background and blue text, and the other loses
				// its background and gets white text. The initial look of page 0 comes from the
				// layout, because this callback does not fire for the first page.
				if (position == 0 ){
					tv_country.setBackgroundResource(R.drawable.bg_white);
					tv_friend.setBackground(null);
					tv_country.setTextColor(getResources().getColor(R.color.blue_bg));
					tv_friend.setTextColor(getResources().getColor(R.color.white));
				}else if (position == 1 ){
					tv_country.setBackground(null);
					tv_friend.setBackgroundResource(R.drawable.bg_white);
					tv_friend.setTextColor(getResources().getColor(R.color.blue_bg));
					tv_country.setTextColor(getResources().getColor(R.color.white));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		tv_country.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
		tv_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
		ll_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing uses the left-to-right animation.
				CircleActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		iv_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CircleActivity.this, FaTieActivity.class);
				startActivity(intent);
				// Called after startActivity so the new screen slides in from the right.
				CircleActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	/**
	 * Static so it holds no reference to the activity. FragmentPagerAdapter calls getItem only
	 * when the fragment manager does not already hold that page.
	 */
	public static class fragmentPagerAdapter extends FragmentPagerAdapter {

		public fragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Bundle args = null;
			// Only positions 0 and 1 exist, matching getCount; any other position returns null.
			switch (position) {
			case 0:
				fragment = new TieZi();
				args = new Bundle();
				// The first tab's list gets type 3 and the second gets type 1; TieZi reads the
				// value from its arguments.
				args.putInt("type", 3);
				fragment.setArguments(args);
				break;
			case 1:
				fragment = new TieZi();
				args = new Bundle();
				args.putInt("type", 1);
				fragment.setArguments(args);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	// 监听back键的点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes with the left-to-right animation, and the event is still passed on
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			CircleActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
