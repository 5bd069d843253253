/*
 * Shows a paged list of forum posts, filtered by intent extras: a name, a unit id, or (with flag
 * 1) the user's followed posts. getData sends request 11 to a MyHandler, and handlerListener fills
 * the adapter, using the same refresh/load-more page handling as the audit list. Replies 88 and 89
 * each build an image banner through setViewPager. The banner adds pager pages and indicator dots,
 * then uses a one-thread scheduled executor to post a message to vpHandle every 3 seconds, which
 * moves the pager forward on the main thread. onDestroy shuts down the executor and drops any
 * queued banner messages.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ForumListAdapter;
import com.cyderen.literaryEducationApp.adapter.ViewPagerAdapters;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ForumListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView listView;
    private ForumListAdapter adapter;
    private List<ForumListBean> resultList;
    /**
     * Read from the "flag" extra. When it is 1, the title changes and getData asks for followed
     * posts with the user's token.
     */
    private int flag = 0;
    private boolean isPrepared, mHasLoadedOnce = false;
    private String city = "", name = "", post_type = "", unit_id = "";
    private String is_recommend = "";  //是否热门
    private boolean isLoad = false;
    private int p = 1;
    private String perpage = "10";
    private LinearLayout progressLinear;
    private MyHandler handler;
    private ImageView mImageView;
    private View headView;
    private ViewPager viewPager;
    /**
     * One indicator dot per source image, not per pager page. It is created in setViewPager and
     * read by its page-change listener.
     */
    private ImageView[] mImageViews;
    /**
     * Runs the banner auto-advance timer. setViewPager replaces it on each call, and onDestroy
     * shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // getStringExtra returns null when an extra is absent, so name and unit_id may be null
            // here; getData checks them with TextUtil.isValidate before using them.
            name = getIntent().getStringExtra("name");
            unit_id = getIntent().getStringExtra("unit_id");
            flag = getIntent().getIntExtra("flag", 0);
        }

        if (flag == 1) {
            headTitle.setText(getResources().getString(R.string.my_attent));
        } else {
            headTitle.setText(getResources().getString(R.string.forum_list1));
        }
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        progressLinear = findViewById(R.id.progress_linear);
        listView = findViewById(R.id.forum_list_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new ForumListAdapter(context);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        // The first page loads right away, and the progress view stays visible until any reply
        // arrives.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Rollback applies only to request 11 during load-more, since the banner replies do
            // not move `p`.
            if (!msgCode.equals("200") && msg.what == 11 && isLoad) {
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 11:
                        resultList = (List<ForumListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page shorter than 10, the perpage value, is treated as the last
                            // one and turns load-more off.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                            }
                        }
                        break;
                    case 88:
                        // Request 88 builds the banner from welfare_imgs of the first SetBean
                        // returned. Request 89 does the same with recommend_imgs.
                        List<SetBean> resultList1 = (List<SetBean>) objs[0];
                        if (resultList1 != null && resultList1.size() > 0) {
                            SetBean bean = resultList1.get(0);
                            setViewPager(1,headView,bean.welfare_imgs);
                        }
                        break;
                    case 89:
                        List<SetBean> resultList2 = (List<SetBean>) objs[0];
                        if (resultList2 != null && resultList2.size() > 0) {
                            SetBean bean = resultList2.get(0);
                            setViewPager(2,headView,bean.recommend_imgs);
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                switch (msg.what) {
                    case 11:
                        // On a failed list request the adapter gets an empty list with the current
                        // isLoad, and the server message from index 2 is shown afterwards.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    public void onRefresh() {
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        p++;
        getData();
    }

    private void getData() {
        // Outside followed mode (flag other than 1), both is_follow and token stay empty.
        String is_follow = "";//是否是关注
        String token = "";
        if (flag == 1) {
            is_follow = "1";
            token = userBean.token;
        }
        // A name takes priority over unit_id, and only the last branch sends the token. So flag 1
        // with a name sends is_follow "1" but an empty token, while flag 1 with neither extra
        // sends both.
        if (TextUtil.isValidate(name)) {
            JsonUtils.getPostList(context, "", "", name, "0",
                    "", "", "",
                    is_follow, p, perpage, 11, handler);
        } else if (TextUtil.isValidate(unit_id)) {
            JsonUtils.getPostList(context, "", "", "", "0",
                    unit_id, "", "",
                    is_follow, p, perpage, 11, handler);
        } else {
            JsonUtils.getPostList(context, token, "", "", "0",
                    "", "", "",
                    is_follow, p, perpage, 11, handler);
        }
    }

    /**
     * The `flag` parameter hides the field of the same name inside this method.
     */
    public void setViewPager(int flag ,View view , List<SetBean.RecommendImgBean> list) {
        viewPager = view.findViewById(R.id.home_fragment_head_view_pager);
        // Stopping the previous executor first ensures a rebuilt banner never has two timers
        // advancing it.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
        ArrayList<View> mPageViews = new ArrayList<View>();
        RelativeLayout rela = view.findViewById(R.id.forum_viewpager_rela);
        ViewGroup.LayoutParams listParam_1 = rela.getLayoutParams();
        // The banner is 6/15 of the screen width tall. On a 1080-pixel-wide screen that gives 1080
        // / 15 * 6 = 432 pixels.
        listParam_1.height = (int) (screenSize.screenW * 1.0f / 15 * 6);
        rela.setLayoutParams(listParam_1);
        LinearLayout indicatorViewGroup = view.findViewById(R.id.forum_viewpager_viewGroup);

        // With no images, one blank page is inflated, but the adapter, dots, listener and timer
        // are set up only in the else branch, so the pager is not given these pages.
        if (list == null || list.size() == 0) {
            View view_01 = mInflater.inflate(R.layout.view_pager_item, null);
            mPageViews.add(view_01);
        } else {
            for (int i = 0; i < list.size(); i++) {
                View view_01 = mInflater.inflate(R.layout.view_pager_item, null);

                ImageView view_pager_item_image = view_01.findViewById(R.id.view_pager_item_image);//广告图
                if (TextUtil.isValidate(list.get(i).img)) {
                    GlideUtils.disPlayImage(context, list.get(i).img, view_pager_item_image);
                } else {
                    GlideUtils.disPlayImage(context, "", view_pager_item_image);
                }
                // The anonymous listener needs an effectively final copy of the loop index, so
                // each page opens its own image's url.
                final int finalI = i;
                view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", list.get(finalI).url);
                        intent.putExtra("flag", 1);
                        // Opens the tapped image's url in WebActivity with flag 1.
                        startActivity(intent);
                    }
                });
                mPageViews.add(view_01);
            }


            //图片只有两张时再添加一组页面，以便循环轮播
            if (list.size() < 3 && list.size() > 1) {
                // Exactly two images are added a second time, so A and B become pages A, B, A, B
                // while the dot count stays at 2.
                for (int i = 0; i < list.size(); i++) {
                    View view_01 = mInflater.inflate(R.layout.view_pager_item, null);

                    ImageView view_pager_item_image = view_01.findViewById(R.id.view_pager_item_image);//广告图
                    if (TextUtil.isValidate(list.get(i).img)) {
                        GlideUtils.disPlayImage(context, list.get(i).img, view_pager_item_image);
                    } else {
                        GlideUtils.disPlayImage(context, "", view_pager_item_image);
                    }
                    final int finalI = i;
                    view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", list.get(finalI).url);
                            intent.putExtra("flag", 1);
                            startActivity(intent);
                        }
                    });
                    mPageViews.add(view_01);
                }
            }

            mImageViews = new ImageView[list.size()];
            //设置广告下方的小圆点，进行表示
            indicatorViewGroup.removeAllViews();
            for (int i = 0; i < mImageViews.length; i++) {
                mImageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                mImageView.setLayoutParams(params);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (i == 0) {
                    // The first dot starts highlighted to match page 0.
                    mImageView.setBackgroundResource(R.mipmap.point_01);
                } else {
                    mImageView.setBackgroundResource(R.mipmap.point_02);
                }
                mImageViews[i] = mImageView;
                indicatorViewGroup.addView(mImageViews[i]);
            }

            viewPager.setAdapter(new ViewPagerAdapters(mPageViews, this));
            viewPager.setCurrentItem(0);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    switch (arg0) {
                        default:
                            // A page maps back to its dot by taking the page index modulo the
                            // image count. With two images doubled to four pages, page 3 gives 3 %
                            // 2 = 1, so the second dot lights up. With more than three images
                            // there is one page per image, so the page count is used as the
                            // modulus.
                            currentItem = arg0;
                            for (int i = 0; i < mImageViews.length; i++) {
                                //根据当前页高亮对应的小圆点
                                if (list.size() > 3) {
                                    if (i == arg0 % mPageViews.size()) {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_01);
                                    } else {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_02);
                                    }
                                } else {
                                    if (i == arg0 % list.size()) {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_01);
                                    } else {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_02);
                                    }
                                }

                            }
                            break;
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            // The timer runs only when there is more than one page. It first fires after 3 seconds
            // and then every 3 seconds.
            if (viewPager.getAdapter().getCount() > 1) {
                scheduledExecutorService = Executors.newScheduledThreadPool(1);
                scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the executor thread, so it only sends a message, and
                        // vpHandle changes the page on the thread that created it.
                        vpHandle.sendMessage(new Message());
                    }
                }, 3, 3, TimeUnit.SECONDS);
            }
        }

    }

    Handler vpHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick moves one page forward from the current one.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    private int currentItem = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
        // Removing queued messages keeps a tick posted just before shutdown from moving the pager
        // after the screen is destroyed.
        vpHandle.removeCallbacksAndMessages(null);
    }

}
