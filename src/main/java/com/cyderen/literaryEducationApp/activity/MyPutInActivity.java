/*
 * Shows the user's placements as two tabs, current and past, under a sliding tab strip. initView
 * creates both CollectForumFragment pages up front and gives each a "flag" argument, 5 for the
 * first tab and 6 for the second. It then attaches the pager and the strip. MyPagerAdapter returns
 * these prebuilt fragments by position instead of creating new ones, so the two fields and the two
 * TITLES entries must stay in step.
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
import com.cyderen.literaryEducationApp.fragment.CollectForumFragment;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

/**
 * 我的投放Activity
 */
public class MyPutInActivity extends BaseActivity implements View.OnClickListener {
	private PagerSlidingTabStrip pagersliding;
	private ViewPager viewpagerview;
	private MyPagerAdapter adapter;
	private FragmentManager fm;
	/**
	 * Two titles give a page count of 2, matching the two prebuilt fragments.
	 */
	private String[] TITLES = { "正在投放", "历史投放" };
	private CollectForumFragment collectForumFragment1;
	private CollectForumFragment collectForumFragment2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_put_in_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		headTitle.setText(getResources().getString(R.string.my_tf));
		fm = getSupportFragmentManager();
		collectForumFragment1 = new CollectForumFragment();
		Bundle bundle2 = new Bundle();
		// The two fragments differ only in this "flag" argument: 5 here and 6 for the second.
		bundle2.putInt("flag", 5);
		collectForumFragment1.setArguments(bundle2);
		collectForumFragment2 = new CollectForumFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putInt("flag", 6);
		collectForumFragment2.setArguments(bundle3);
		headTitle.setText(getResources().getString(R.string.my_tf));
		pagersliding = (PagerSlidingTabStrip) findViewById(R.id.my_collect_activity_tabs);

		viewpagerview = (ViewPager) findViewById(R.id.my_collect_activity_viewpager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpagerview.setAdapter(adapter);
		// Converts a 4dp page gap into pixels for the screen's density.
		final int pageMargin = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewpagerview.setPageMargin(pageMargin);
		pagersliding.setViewPager(viewpagerview);
		// ViewPager treats a limit below 1 as its default of 1.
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
			// With getCount returning 2, only positions 0 and 1 are requested; any higher position
			// would also receive the second fragment.
			return (position == 0 ? collectForumFragment1
					: (position == 1 ? collectForumFragment2
							: collectForumFragment2));
		}
	}
}
