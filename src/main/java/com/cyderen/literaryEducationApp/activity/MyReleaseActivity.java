/*
 * Shows a five-page tab strip over a ViewPager, with one fragment per tab. onCreate sets the
 * layout and runs the base setup (init, initStat) before initView. initView binds the
 * PagerSlidingTabStrip to the pager, installs the inner FragmentPagerAdapter and creates the page
 * fragments. The adapter reads the activity's TITLES array and fragment fields directly, so those
 * fields must be assigned before the pager first asks for a page. The header's back view closes
 * the screen.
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
import com.cyderen.literaryEducationApp.fragment.CollectGoodsFragment;
import com.cyderen.literaryEducationApp.fragment.ReleaseCommunityFragment;
import com.cyderen.literaryEducationApp.fragment.ReleaseLiveFragment;
import com.cyderen.literaryEducationApp.fragment.ReleaseRecruitFragment;
import com.cyderen.literaryEducationApp.fragment.ReleaseSmallVideoFragment;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

/**
 * description:我的发布
 */

public class MyReleaseActivity extends BaseActivity implements View.OnClickListener {
    private PagerSlidingTabStrip pagersliding;
    private ViewPager viewpagerview;
    private FragmentManager fm;
    private MyPagerAdapter adapter;
    /**
     * The order here must match the branches in getItem, because position i shows TITLES[i] over
     * the fragment that getItem returns for i. The array length also sets getCount, which gives
     * five pages.
     */
    private String[] TITLES = {"讯息","小视频","社区内容","招聘","直播"};
    private CollectForumFragment collectForumFragment;//资讯
    private CollectGoodsFragment collectGoodsFragment;//产品
    private ReleaseCommunityFragment releaseCommunityFragment;//社区内容
    private ReleaseRecruitFragment releaseRecruitFragment;//招聘
    private ReleaseLiveFragment releaseLiveFragment;//直播
    private ReleaseSmallVideoFragment releaseSmallVideoFragment;//小视频


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_release_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        fm = getSupportFragmentManager();
        headTitle.setText(getResources().getString(R.string.my_release1));
        pagersliding = (PagerSlidingTabStrip) findViewById(R.id.my_collect_activity_tabs);
        viewpagerview = (ViewPager) findViewById(R.id.my_collect_activity_viewpager);

        adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewpagerview.setAdapter(adapter);
        // Converts 4 dp to pixels using the screen density, then truncates with the int cast. For
        // example, a density of 2.0 gives 8 px between pages, and 1.5 gives 6 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
        viewpagerview.setPageMargin(pageMargin);
        pagersliding.setViewPager(viewpagerview);
        // ViewPager treats any limit below 1 as 1, so the pages next to the current one are still
        // created and kept.
        viewpagerview.setOffscreenPageLimit(0);
        // The listener is given to the tab strip rather than the pager, and all three callbacks
        // are empty, so page changes trigger nothing in this class.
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

        // The forum fragment gets its "flag" value of 3 through its arguments bundle, which has to
        // be set before the fragment is attached.
        collectForumFragment = new CollectForumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag", 3);
        collectForumFragment.setArguments(bundle);
        collectGoodsFragment = new CollectGoodsFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("flag", 1);
        collectGoodsFragment.setArguments(bundle1);
        releaseSmallVideoFragment = new ReleaseSmallVideoFragment();
        releaseCommunityFragment = new ReleaseCommunityFragment();
        releaseRecruitFragment = new ReleaseRecruitFragment();
        releaseLiveFragment = new ReleaseLiveFragment();

        headLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;

        }
    }

    /**
     * The class is a non-static inner class so it can read the outer activity's TITLES and
     * fragment fields.
     */
    public  class MyPagerAdapter extends FragmentPagerAdapter {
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
            // Positions map as follows: 0 to collectForumFragment, 1 to small video, 2 to
            // community, 3 to recruit and 4 to live. Any other value also falls back to
            // releaseLiveFragment, but getCount keeps positions within 0 to 4.
            return position == 0 ? collectForumFragment : position == 1 ? releaseSmallVideoFragment : position == 2 ? releaseCommunityFragment
                    : position == 3 ? releaseRecruitFragment : position == 4 ? releaseLiveFragment : releaseLiveFragment;
        }
    }

}
