/*
 * Builds the mall screen: a header with title, red status bar colour and a search button, above a
 * ViewPager of three MallChildFragment pages tied to a PagerSlidingTabStrip. onCreateView calls
 * initStat and init before initView, which uses header fields inherited from BaseFragment. TITLES
 * sets both the tab labels and the page count. The search button opens SearchActivity with flag 3.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.SearchActivity;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

/**
 * 商城
 */
public class MallFragment extends BaseFragment{

    private PagerSlidingTabStrip pagersliding;
    private ViewPager viewpagerview;
    private MyPagerAdapter adapter;

    /**
     * Index i labels tab i and creates a child with position i, which requests category type i+1.
     */
    private String[] TITLES = {"文化产品","教育产品","体育产品"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mall_fragment, null);
        initStat(view);
        init(view);
        initView(view);

        return view;
    }

    private void initView(View view){
        headTitle.setText(getResources().getString(R.string.mall));
        headStat.setBackgroundColor(getResources().getColor(R.color.red_f04134));
        headLeftText.setBackgroundResource(R.mipmap.mall_search_img);
        pagersliding = (PagerSlidingTabStrip) view.findViewById(R.id.mall_fragment_tabs);
        viewpagerview = (ViewPager) view.findViewById(R.id.mall_fragment_viewpager);
        // Uses the child fragment manager so the pages are nested inside this fragment.
        adapter = new MyPagerAdapter(getChildFragmentManager());
        viewpagerview.setAdapter(adapter);
        // Converts 4 dp to pixels; at a density of 2.0 this gives 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewpagerview.setPageMargin(pageMargin);
        pagersliding.setViewPager(viewpagerview);
        viewpagerview.setCurrentItem(0);
        viewpagerview.setOffscreenPageLimit(0);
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

        // Clicks on the header's left view go to onClick below.
        headLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                Intent intent = new Intent(context, SearchActivity.class);
                // Opens SearchActivity with the extra "flag" set to 3.
                intent.putExtra("flag",3);
                startActivity(intent);
                break;
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when its manager holds no fragment for that page
     * yet. Otherwise it reattaches the existing one, so each child keeps its own state.
     */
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
            // Passes an empty terId.
            return MallChildFragment.newInstance(position, "");
        }
    }
}
