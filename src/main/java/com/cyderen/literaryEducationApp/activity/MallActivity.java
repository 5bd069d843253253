/*
 * Shows the mall as three product-category tabs in a ViewPager driven by a PagerSlidingTabStrip;
 * each page is a MallChildFragment built from its index. The header's right icon opens
 * SearchActivity with flag 3. The release button checks the stored login and opens
 * ReleaseGoodsActivity, or LoginActivity with a toast when no valid token is found.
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
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.fragment.MallChildFragment;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

public class MallActivity extends BaseActivity implements View.OnClickListener {
    private PagerSlidingTabStrip        pagersliding;
    private ViewPager                   viewpagerview;
    private MyPagerAdapter              adapter;
    private LinearLayout                releaseLinear;
    /**
     * The array order fixes the page index passed to MallChildFragment, and its length is the page
     * count.
     */
    private String[]        TITLES = {"文化产品", "教育产品", "体育产品"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.mall));
        headStat.setBackgroundColor(getResources().getColor(R.color.red_f04134));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.GONE);
        headRightImg.setBackgroundResource(R.mipmap.mall_search_img);
        releaseLinear = (LinearLayout) findViewById(R.id.mall_activity_release_linear);
        pagersliding = (PagerSlidingTabStrip) findViewById(R.id.mall_fragment_tabs);
        viewpagerview = (ViewPager) findViewById(R.id.mall_fragment_viewpager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());//新建ViewPager的Adapter
        viewpagerview.setAdapter(adapter);
        // Converts 4dp to pixels for the gap between pages; at a density of 2.0 this gives 8px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        viewpagerview.setPageMargin(pageMargin);
        pagersliding.setViewPager(viewpagerview);
        viewpagerview.setCurrentItem(0);
        viewpagerview.setOffscreenPageLimit(0);
        // All three callbacks are empty, so page changes trigger no action here.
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
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        releaseLinear.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("flag", 3);
                startActivity(intent);
                break;
            case R.id.mall_activity_release_linear://发布
                // The user is read again from UserInfoUtil on each click, so a login done after
                // this screen opened is seen. Only a non-null user with a valid token may publish.
                userBean = UserInfoUtil.getUserBean(context);
                if(userBean!=null && TextUtil.isValidate(userBean.token)){
                    Intent intent1 = new Intent(context,ReleaseGoodsActivity.class);
                    startActivity(intent1);
                }else{
                    ToastUtil.showToast(context,getResources().getString(R.string.no_login),0);
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
        }
    }
    /**
     * Builds pages from TITLES. FragmentPagerAdapter calls getItem only when the FragmentManager
     * does not already hold a fragment for that position.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter{
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {//标题
            return TITLES[position];
        }
        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {//内容页面
            // The position (0, 1 or 2) selects the category; the second argument is always empty
            // here.
            return MallChildFragment.newInstance(position,"");
        }
    }
}
