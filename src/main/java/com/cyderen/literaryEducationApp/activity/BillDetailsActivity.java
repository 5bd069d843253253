/*
 * Shows a two-page bill screen: a ViewPager with one child fragment per page and two header labels
 * that act as tabs. The intent's "flag" picks the page shown first. Tapping a label moves the
 * pager, and the page-change listener recolours the labels so the current one is red. Both
 * fragments are created once in initView with their own "flag" argument and handed out by
 * MyPagerAdapter, whose page count and titles come from TITLES.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.fragment.BillDetailsChildFragment1;
import com.cyderen.literaryEducationApp.fragment.BillDetailsChildFragment2;

public class BillDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView textView1,textView2;
    private ViewPager viewpagerview;
    private MyPagerAdapter adapter;
    private BillDetailsChildFragment1 billDetailsChildFragment1;
    private BillDetailsChildFragment2 billDetailsChildFragment2;
    private String[] TITLES = { "资金明细", "提现" };
    /**
     * Index of the starting page, read from the intent; it defaults to 0.
     */
    private int flag = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_details_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            flag = getIntent().getIntExtra("flag",0);
        }
        headTitle.setText(getResources().getString(R.string.bill_details));
        textView1 = (TextView) findViewById(R.id.bill_details_activity_text1);
        textView2 = (TextView) findViewById(R.id.bill_details_activity_text2);
        viewpagerview = (ViewPager) findViewById(R.id.bill_details_activity_viewpager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewpagerview.setAdapter(adapter);
        // 设置viewpager初始选中页
        viewpagerview.setCurrentItem(flag);
        viewpagerview.setOffscreenPageLimit(0);

        headLeft.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);

        viewpagerview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Position 0 turns textView1 red and textView2 grey; position 1 does the reverse.
                if (position == 0) {
                    textView1.setTextColor(getResources().getColor(R.color.red_f04134));
                    textView2.setTextColor(getResources().getColor(R.color.gray_333333));
                } else if (position == 1) {
                    textView1.setTextColor(getResources().getColor(R.color.gray_333333));
                    textView2.setTextColor(getResources().getColor(R.color.red_f04134));
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each fragment gets its flag argument, 0 for the first page and 1 for the second, here in
        // onCreate before the pager lays out and asks for its pages.
        billDetailsChildFragment1 = new BillDetailsChildFragment1();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("flag", 0);
        billDetailsChildFragment1.setArguments(bundle1);
        billDetailsChildFragment2 = new BillDetailsChildFragment2();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("flag", 1);
        billDetailsChildFragment2.setArguments(bundle2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.bill_details_activity_text1:
                viewpagerview.setCurrentItem(0);
                break;
            case R.id.bill_details_activity_text2:
                viewpagerview.setCurrentItem(1);
                break;
        }
    }

    /**
     * Returns the two fragments held in the activity fields instead of building new ones, so
     * getItem depends on initView having created them.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles index TITLES directly, so positions must stay below its length of 2.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount is 2, so only positions 0 and 1 are requested; the trailing fallback
            // returns the first fragment.
            return position == 0 ? billDetailsChildFragment1 : position == 1 ? billDetailsChildFragment2 : billDetailsChildFragment1;
        }
    }
}
