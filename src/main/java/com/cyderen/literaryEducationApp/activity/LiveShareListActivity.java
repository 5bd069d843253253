/*
 * Shows live sessions in three swipeable tabs and lets the user share the most recently reported
 * session. Each tab is a LiveShareChildFragment that differs only by its "flag" argument;
 * MyPagerAdapter hands these fragments to the pager and tab strip that initView builds. The
 * activity registers as a NoticeObserver in initView and unregisters in onDestroy; in between,
 * update stores the LiveListBean pushed under NOTIFY_LIVE_BEAN. Tapping the header's right button
 * opens a share popup for that bean, or shows a toast if none has arrived yet.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.fragment.LiveShareChildFragment;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ShareUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

/**
 * @Description:直播列表activity
 */

public class LiveShareListActivity extends BaseActivity implements View.OnClickListener, NoticeObserver.Observer {


    /**
     * The three page fragments are created once per onCreate, and MyPagerAdapter.getItem returns
     * these same instances instead of building new ones.
     */
    private LiveShareChildFragment liveShareChildFragment1;//历史直播
    private LiveShareChildFragment liveShareChildFragment2;//正在直播
    private LiveShareChildFragment liveShareChildFragment3;//马上直播

    private PagerSlidingTabStrip pagersliding;
    private ViewPager viewpagerview;//viewpage
    private MyPagerAdapter adapter;
    /**
     * Tab titles are index-aligned with the fragments, and their length sets the adapter's page
     * count to 3.
     */
    private String[] TITLES = {"历史直播", "正在直播", "马上直播"};

    private String unit_id = "";
    /**
     * Holds the most recently opened share popup so each button inside it can dismiss it; every
     * share tap replaces it with a new window.
     */
    private PopupWindow popupWindow;
    private int pos = 0;
    /**
     * Stays null until update receives a NOTIFY_LIVE_BEAN notice, and the share button checks it
     * before opening the popup.
     */
    private LiveListBean liveListBean;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_share_list_activity);

        init();
        initStat();
        initView();
    }

    private void initView() {
        // This registration is removed in onDestroy, so update can only receive beans while the
        // activity exists.
        NoticeObserver.getInstance().addObserver(this);

        headTitle.setText(getResources().getString(R.string.live_center));

        // The right header slot shows a text label instead of an image, and its click reaches the
        // head_right case in onClick.
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.share));

        headLeft.setOnClickListener(this);

        /**
         * 获取fragment
         *
         */

        //历史直播fragment
        liveShareChildFragment1 = new LiveShareChildFragment();
        // Only the "flag" value (0, 1, 2) differs between the three fragments, and each gets "tag"
        // 0. Arguments are set here, before the adapter hands the fragments out.
        Bundle bundleA1 = new Bundle();
        bundleA1.putInt("flag", 0);
        bundleA1.putInt("tag",0);
        liveShareChildFragment1.setArguments(bundleA1);

        //正在直播fragment
        liveShareChildFragment2 = new LiveShareChildFragment();
        Bundle bundleB1 = new Bundle();
        bundleB1.putInt("flag", 1);
        bundleB1.putInt("tag",0);
        liveShareChildFragment2.setArguments(bundleB1);

        //马上直播fragment
        liveShareChildFragment3 = new LiveShareChildFragment();
        Bundle bundleC1 = new Bundle();
        bundleC1.putInt("flag", 2);
        bundleC1.putInt("tag",0);
        liveShareChildFragment3.setArguments(bundleC1);


        pagersliding = (PagerSlidingTabStrip) findViewById(R.id.live_fragment_tabs);
        viewpagerview = (ViewPager) findViewById(R.id.live_fragment_viewpager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        viewpagerview.setAdapter(adapter);

        // Converts 4 dp to pixels for the gap between pages. At a density of 2.0 this gives 8.0,
        // which becomes 8 px; any fractional result is truncated by the int cast.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewpagerview.setPageMargin(pageMargin);

        pagersliding.setViewPager(viewpagerview);
        viewpagerview.setCurrentItem(0);

        // ViewPager treats an offscreen limit below 1 as 1, so the neighbouring pages are still
        // created.
        viewpagerview.setOffscreenPageLimit(0);
        // All three callbacks are empty, so switching tabs does no extra work in this activity.
        pagersliding.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged( int arg0 )
            {

            }

            @Override
            public void onPageScrolled( int arg0, float arg1, int arg2 )
            {

            }

            @Override
            public void onPageSelected( int pos )
            {

            }
        });


        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);

    }


    @Override
    public void onClick( View v ) {
        // Dispatches by view id; head_left and head_right use the listeners set in initView.
        switch (v.getId()) {

            case R.id.live_fragment_linear://搜索框

                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("flag", 2);
                startActivity(intent);

                break;

            case R.id.head_left:
                finish();
                break;

            case R.id.head_right://分享

                if (liveListBean != null) {//分享信息不为空
                    // The bean is passed as it stands at this moment. Its share buttons therefore
                    // use this snapshot even if a later update replaces the field.
                    initSharePopWindow(v, liveListBean);
                } else {//分享信息为空
                    ToastUtil.showToast(context, getResources().getString(R.string.live_null), Toast.LENGTH_SHORT);
                }

                break;
        }
    }



    /**
     * viewpage实现类
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public CharSequence getPageTitle( int position )
        {
            // pos records the last position whose title was requested, which need not be the page
            // on screen.
            pos = position;
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem( int position ) {
            // Maps 0, 1 and 2 to the matching fragment, and any other index falls back to the
            // first one. getCount keeps positions within 0 to 2.
            return position == 0 ? liveShareChildFragment1 : position == 1
                    ? liveShareChildFragment2 :position == 2
                    ? liveShareChildFragment3 :liveShareChildFragment1;
        }
    }

    @Override
    public <T> void update( String key, T t ) {
        // Only the NOTIFY_LIVE_BEAN key is handled, and other keys are ignored. The value must be
        // a LiveListBean or the cast throws ClassCastException. A null value clears the field, so
        // the share button falls back to the toast.
        if (key.equals("NOTIFY_LIVE_BEAN")) {//监听直播的信息
            liveListBean = (LiveListBean) t;
        }
    }


    /**
     * 分享弹框
     */
    public void initSharePopWindow( View v, final LiveListBean liveListBean )
    {
        // Inflated with no parent because the popup window, not the activity layout, hosts this
        // view.
        View view = LayoutInflater.from(context).inflate(R.layout.share_pop_view1, null);
        LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.share_pop_view1_linear1);
        LinearLayout linear2 = (LinearLayout) view.findViewById(R.id.share_pop_view1_linear2);
        LinearLayout linear3 = (LinearLayout) view.findViewById(R.id.share_pop_view1_linear3);
        LinearLayout linear4 = (LinearLayout) view.findViewById(R.id.share_pop_view1_linear4);
        LinearLayout linear5 = (LinearLayout) view.findViewById(R.id.share_pop_view1_linear5);

        TextView cancelText = (TextView) view.findViewById(R.id.share_pop_view1_cancel);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,//设置width
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);//设置view
        // With clipping off, the full-screen window may extend past the screen bounds.
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);//设置窗口是否可获得焦点
        popupWindow.setOutsideTouchable(true);//设置是否响应外部点击
        // A non-null background lets the popup close on outside touches and the back key on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景
        // The animation is set before the next statement shows the popup. There v only supplies
        // the window token, and NO_GRAVITY with offsets 0,0 anchors the full-screen window at the
        // top-left.
        popupWindow.setAnimationStyle(R.style.Animation); // 设置动画
        //设置窗口显示在view的位置
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        //微信好友
        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // Each share row dismisses the popup first. It then builds a ShareUtil from the
                // bean's image and title, a fixed invitation text and a share link carrying the
                // bean id and type 3. The rows differ only in their SHARE_MEDIA target.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ShareUtil shareUtil = new ShareUtil(context,
                        liveListBean.img, null,
                        liveListBean.title,
                        "快来一起观看直播吧！",
                        "https://app.example/index/share?id=" + liveListBean.id + "&type=3");
                shareUtil.share(SHARE_MEDIA.WEIXIN);
            }
        });

        //微信朋友圈
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ShareUtil shareUtil = new ShareUtil(context,
                        liveListBean.img, null,
                        liveListBean.title,
                        "快来一起观看直播吧！",
                        "https://app.example/index/share?id=" + liveListBean.id + "&type=3");
                shareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });

        //新浪微博
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ShareUtil shareUtil = new ShareUtil(context,
                        liveListBean.img, null,
                        liveListBean.title,
                        "快来一起观看直播吧！",
                        "https://app.example/index/share?id=" + liveListBean.id + "&type=3");
                shareUtil.share(SHARE_MEDIA.SINA);
            }
        });

        //QQ
        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ShareUtil shareUtil = new ShareUtil(context,
                        liveListBean.img, null,
                        liveListBean.title,
                        "快来一起观看直播吧！",
                        "https://app.example/index/share?id=" + liveListBean.id + "&type=3");
                shareUtil.share(SHARE_MEDIA.QQ);

            }
        });

        //QQ空间
        linear5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ShareUtil shareUtil = new ShareUtil(context,
                        liveListBean.img, null,
                        liveListBean.title,
                        "快来一起观看直播吧！",
                        "https://app.example/index/share?id=" + liveListBean.id + "&type=3");
                shareUtil.share(SHARE_MEDIA.QZONE);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Cancel only closes the popup, and nothing is shared.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        });

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer undoes the addObserver in initView, so the singleton stops calling
        // update on this finished activity.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
