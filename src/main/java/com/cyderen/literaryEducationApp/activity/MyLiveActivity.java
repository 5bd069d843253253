/*
 * Hosts the user's live broadcasts as three swipeable tabs under a sliding tab strip.
 * MyPagerAdapter takes its tab count and titles from TITLES and builds each page as a
 * MyLiveChildFragment given the tab position, so the fragment is what separates one tab's content
 * from another. initView wires the header, the pager and the strip, and the back button finishes
 * the activity.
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
import com.cyderen.literaryEducationApp.fragment.MyLiveChildFragment;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

/**
 * 我的直播Activity
 */
public class MyLiveActivity extends BaseActivity implements View.OnClickListener {
	private PagerSlidingTabStrip pagersliding;
	private ViewPager viewpagerview;
	private MyPagerAdapter adapter;
	/**
	 * The order of these titles fixes tab positions 0, 1 and 2, the same positions passed to
	 * MyLiveChildFragment.
	 */
	private String[] TITLES = { "正在直播", "历史直播", "马上直播" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_live_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		headTitle.setText(getResources().getString(R.string.my_live));
		headLeft.setOnClickListener(this);
		pagersliding = (PagerSlidingTabStrip) findViewById(R.id.live_fragment_tabs);

		viewpagerview = (ViewPager) findViewById(R.id.live_fragment_viewpager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpagerview.setAdapter(adapter);
		// Converts a 4dp gap between pages into pixels for the current screen density.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewpagerview.setPageMargin(pageMargin);
		// The strip is bound after the adapter is set, so the pager already has its pages and
		// titles.
		pagersliding.setViewPager(viewpagerview);
		viewpagerview.setCurrentItem(0);
		// ViewPager treats a limit below 1 as its default of 1, so neighbouring pages are still
		// kept alive.
		viewpagerview.setOffscreenPageLimit(0);
		// All three callbacks are empty, so changing tabs triggers nothing in this activity.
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
			// FragmentPagerAdapter calls getItem only when its manager has no fragment yet for a
			// position, so each tab's fragment is created once and then reused.
			return MyLiveChildFragment.newInstance(position, "");
		}
	}
}
