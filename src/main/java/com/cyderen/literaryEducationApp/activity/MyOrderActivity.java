/*
 * Shows the user's orders as swipeable tabs. The intent's "userType" extra chooses a buyer tab set
 * or a seller tab set, and its "flag" extra chooses the starting tab. TITLES is filled before
 * MyPagerAdapter is created, and each page is an OrderListFragment given its position and
 * userType. The activity registers with the shared NoticeObserver in initView and removes itself
 * in onDestroy. In between, update moves the pager to the tab that matches a notified action.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.fragment.OrderListFragment;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

/**
 * 我的订单Activity
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener,
		NoticeObserver.Observer {
	private PagerSlidingTabStrip pagersliding;
	private ViewPager viewpagerview;
	private MyPagerAdapter adapter;
	/**
	 * Null until initView picks the set for userType; the adapter reads its length as the page
	 * count, so it must be filled before the adapter is attached.
	 */
	private String[] TITLES;
	private int userType = 1;// 1用户端
	private int flag = 0;// 初始显示的页签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		if (getIntent() != null) {
			// Missing extras keep userType 1 and starting tab 0.
			userType = getIntent().getIntExtra("userType", 1);
			flag = getIntent().getIntExtra("flag", 0);
		}
		if (userType == 1) {
			headTitle.setText(getResources().getString(R.string.my_order));
			TITLES = new String[] { " 全部 ", "待付款", "待发货", "待收货", "待评价",
					" 售后 " };
		} else {
			headTitle.setText(getResources().getString(R.string.my_sell));
			TITLES = new String[] { "全部", "待发货", "待收货", "售后" };
		}
		NoticeObserver.getInstance().addObserver(this);
		pagersliding = (PagerSlidingTabStrip) findViewById(R.id.my_order_activity_tabs);

		viewpagerview = (ViewPager) findViewById(R.id.my_order_activity_viewpager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpagerview.setAdapter(adapter);
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewpagerview.setPageMargin(pageMargin);
		pagersliding.setViewPager(viewpagerview);
		// flag is an index into TITLES, so it ranges over 0 to 5 for userType 1 and 0 to 3
		// otherwise.
		viewpagerview.setCurrentItem(flag);
		// ViewPager raises a limit below 1 to its default of 1.
		viewpagerview.setOffscreenPageLimit(0);
		pagersliding
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
		headLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;

		default:
			break;
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// The position equals the TITLES index, so each fragment learns which tab it fills as
			// well as the user type.
			return OrderListFragment.newInstance(position, userType);
		}
	}

	@Override
	public <T> void update(String key, T t) {
		// For userType 1, index 4 is "待评价" and index 5 is " 售后 "; for userType 2, index 2 is
		// "待收货". Other keys and other user types leave the tab unchanged.
		if(userType == 1){
			if (key.equals("NOTIFY_CONFIRMRECEIPT")) {
				viewpagerview.setCurrentItem(4);
			} else if (key.equals("NOTIFY_APPLYREFUND")
					|| key.equals("NOTIFY_COMMENTGOODS")) {
				viewpagerview.setCurrentItem(5);
			}
		}else if(userType == 2){
			if (key.equals("NOTIFY_DELIVERGOODS")) {
				viewpagerview.setCurrentItem(2);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the observer stops the shared NoticeObserver from calling update on this
		// activity after it is destroyed.
		NoticeObserver.getInstance().removeObserver(this);
	}

}
