/*
 * Shows three tabs in a ViewPager driven by a PagerSlidingTabStrip. Each tab is a
 * LiveChildFragment created from its tab position and the unit_id taken from the Intent extra.
 * MyPagerAdapter reads both the page count and the tab titles from TITLES, so that array alone
 * decides how many tabs exist and in what order.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.fragment.LiveChildFragment;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

/**
 * 直播列表
 */
public class UnitLiveListActivity extends BaseActivity implements View.OnClickListener {

    private PagerSlidingTabStrip pagersliding;
    private ViewPager viewpagerview;

    /**
     * The array index is the position given to LiveChildFragment: 0 past, 1 live now, 2 upcoming.
     * Reordering changes which tab gets which position.
     */
    private String[] TITLES = {"历史直播", "正在直播", "马上直播"};
    private MyPagerAdapter adapter;
    /**
     * Replaced in initView by getStringExtra, which yields null when the extra is absent. The same
     * value is handed to every tab's fragment.
     */
    private String unit_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_live_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            unit_id = getIntent().getStringExtra("unit_id");
        }

        headTitle.setText(getResources().getString(R.string.live_center));

        headLeft.setOnClickListener(this);

        pagersliding = (PagerSlidingTabStrip) findViewById(R.id.live_fragment_tabs);
        viewpagerview = (ViewPager) findViewById(R.id.live_fragment_viewpager);

        adapter = new MyPagerAdapter(getSupportFragmentManager());

        viewpagerview.setAdapter(adapter);
        // Converts 4dp to whole pixels for the device's density. For example, at density 2.0 this
        // gives 8px, and any fraction is dropped by the int cast.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewpagerview.setPageMargin(pageMargin);

        // The strip is bound after the pager has its adapter, so the adapter's page titles are
        // available when the strip binds.
        pagersliding.setViewPager(viewpagerview);
        viewpagerview.setCurrentItem(0);
        viewpagerview.setOffscreenPageLimit(0);
        // The page-change listener is registered on the strip rather than the pager, and all its
        // methods are empty.
        pagersliding.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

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
            case R.id.live_fragment_linear:
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("flag", 2);
                startActivity(intent);
                break;
        }
    }


    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold a
     * fragment for that position. unit_id is read at that moment.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position runs from 0 to TITLES.length - 1, because getCount returns the array
            // length.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = LiveChildFragment.newInstance(position, unit_id);
            return fragment;
        }
    }


}
