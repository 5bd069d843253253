/*
 * Shows the user's collected items as four swipeable tabs. A PagerSlidingTabStrip is bound to a
 * ViewPager whose MyPagerAdapter turns each TITLES entry into one tab. Each position maps to a
 * fragment held in a field, except position 1, where SmallVideoChildFragment.newInstance builds
 * one when the adapter asks for it. The forum and goods fragments can also be switched by
 * loadFragment, which hides and shows them in a FragmentTransaction. The header's back button
 * closes the screen.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.fragment.CollectCommunityFragment;
import com.cyderen.literaryEducationApp.fragment.CollectForumFragment;
import com.cyderen.literaryEducationApp.fragment.CollectGoodsFragment;
import com.cyderen.literaryEducationApp.fragment.CollectRecruitmentListFragment;
import com.cyderen.literaryEducationApp.fragment.SmallVideoChildFragment;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

/**
 * 我的收藏页面
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the transaction that loadFragment builds and commits; a new one is started on each
     * call.
     */
    private FragmentTransaction ft;
    private FragmentManager fm;
    private ImageView forumImg,goodsImg;
    private TextView forumText,goodsText;
    private LinearLayout forumLinear,goodsLinear;
    private CollectForumFragment collectForumFragment;//话题
    private CollectGoodsFragment collectGoodsFragment;//宝贝
    private ViewPager viewpagerview;
    private PagerSlidingTabStrip pagersliding;
    private CollectCommunityFragment collectCommunityFragment;
    private CollectRecruitmentListFragment collectRecruitmentListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collect_activity);
        init();
        initStat();
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        fm = getSupportFragmentManager();
        headTitle.setText(getResources().getString(R.string.my_collect));
        collectCommunityFragment = new CollectCommunityFragment();
        collectRecruitmentListFragment = new CollectRecruitmentListFragment();
        pagersliding = (PagerSlidingTabStrip) findViewById(R.id.my_collect_activity_tabs);
        viewpagerview = (ViewPager) findViewById(R.id.my_collect_activity_viewpager);
        adapter =  new  MyPagerAdapter(getSupportFragmentManager());
        viewpagerview.setAdapter(adapter);
        // Converts 4 dp to pixels for the current screen and truncates the result. At density 1.5
        // this gives 6.0, so 6 px between pages; at 2.0 it gives 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewpagerview.setPageMargin(pageMargin);
        //绑定
        pagersliding.setViewPager(viewpagerview);
        // ViewPager treats any limit below 1 as 1, so one neighbouring page on each side is still
        // created and kept.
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

        // getItem(0) returns whatever this field holds when the pager first asks for page 0, so
        // the field must be set, with its "flag" argument of 1, before that happens.
        collectForumFragment = new CollectForumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag",1);
        collectForumFragment.setArguments(bundle);
        collectGoodsFragment = new CollectGoodsFragment();
        headLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
        }
    }

    private MyPagerAdapter adapter;

    /**
     * getCount returns the length of this array, and the branches in getItem follow the same
     * order. Adding or reordering a title therefore needs a matching change there.
     */
    private String[] TITLES = {"讯息", "小视频", "社区内容","招聘"};


    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            //生成4个tab
            return TITLES[position];

        }


        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for
            // that position yet, so a new SmallVideoChildFragment is built only then. Any position
            // past 3 falls back to the recruitment fragment.
            Fragment fragment =
                    position == 0 ? collectForumFragment :
                            position ==1 ? SmallVideoChildFragment.newInstance(position,""):
                                    position ==2 ? collectCommunityFragment:
                                            position ==3 ? collectRecruitmentListFragment:
                                                    collectRecruitmentListFragment;

            return fragment;
        }

    }


    /**
     * 加载内容
     * @param pos 位置
     */
    private void loadFragment(int pos) {
        // Hides both the forum and goods fragments, then shows the one for pos if it exists or
        // creates it if it does not. pos 0 is forum, pos 1 is goods, and any other pos leaves both
        // hidden.
        SysPrintUtil.pt("加载的页面的位置为",pos+"");
        ft = fm.beginTransaction();
        if(collectForumFragment!=null){
            ft.hide(collectForumFragment);
        }
        if(collectGoodsFragment!=null){
            ft.hide(collectGoodsFragment);
        }
        switch (pos){
            case 0:
                if(collectForumFragment==null){
                    collectForumFragment = new CollectForumFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag",1);
                    collectForumFragment.setArguments(bundle);
                }else{
                    ft.show(collectForumFragment);
                }
                break;
            case 1:
                if(collectGoodsFragment==null){
                    collectGoodsFragment = new CollectGoodsFragment();
                }else{
                    ft.show(collectGoodsFragment);
                }
                break;
        }
        // Commits even after the activity's state has been saved, accepting that this hide/show
        // may be lost when the state is restored.
        ft.commitAllowingStateLoss();
    }
}
