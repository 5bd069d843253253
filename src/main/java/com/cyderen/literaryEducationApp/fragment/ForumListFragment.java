/*
 * Shows one tab of a forum post list under a parent HomeFragment, with a header carousel of images
 * above the posts. The tab index in flag picks the post filters and which header-image setting
 * getData requests, and both replies come back through one MyHandler keyed by msg.what (11 for
 * posts, 88 and 89 for images). Pull-to-refresh, load-more and NoticeObserver updates all reset or
 * advance the page number p and call getData again. setViewPager rebuilds the carousel and starts
 * a single-thread timer that pages it every 3 seconds through vpHandle; invisible and onDestroy
 * stop that timer.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.BenefitChitActivity;
import com.cyderen.literaryEducationApp.activity.MaxImageActivity;
import com.cyderen.literaryEducationApp.adapter.ForumListAdapter;
import com.cyderen.literaryEducationApp.adapter.ViewPagerAdapters;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 * 论坛列表页面
 */
public class ForumListFragment extends BaseFragment implements XListView.IXListViewListener, NoticeObserver.Observer {

    /**
     * Bundle key for the tab index read into flag; 0 asks for post type "2" with welfare images,
     * and 1 or 2 ask for recommended posts with recommend images.
     */
    private static final String ARG_POSITION = "flag";
    private static final String TERID_POSITION = "terId";

    /**
     * Cached root view, so each fragment instance inflates the layout and runs initView and
     * lazyLoad only once.
     */
    private View view;
    private int flag = 0;
    private boolean mHasLoadedOnce = false;
    /**
     * Set only after initView, so lazyLoad never requests data before the handler, list and
     * adapter exist.
     */
    private boolean isPrepared;
    private LinearLayout progressLinear;
    private XListView listView;
    private ForumListAdapter adapter;
    private MyHandler handler;
    private List<ForumListBean> resultList;
    private String city = "";
    private String name = "";
    private String post_type = "0";
    private String unit_id = "";
    private String is_recommend = "";
    /**
     * True while the pending post request is for a later page; the reply handler uses it to roll
     * back p and to choose between the empty-page toast and clearing the list.
     */
    private boolean isLoad = false;
    /**
     * 1-based page number sent to getPostList; perpage "10" is the page size that the reply
     * handler checks with its size < 10 test.
     */
    private int p = 1;
    private String perpage = "10";

    private View headView;
    private ViewPager viewPager;
    private int currentItem = 0;
    private ImageView mImageView;
    private ImageView[] mImageViews;
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Builds the fragment with the tab index and section id stored in its arguments bundle.
     */
    public static ForumListFragment newInstance(int position, int sectionId) {
        ForumListFragment cFragment = new ForumListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(TERID_POSITION, sectionId);
        cFragment.setArguments(b);
        return cFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the parent fragment must be a HomeFragment, otherwise this cast throws
        // ClassCastException.
        city = ((HomeFragment) getParentFragment()).getCity();
        if (getArguments() != null)
            flag = (int) getArguments().get(ARG_POSITION);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        if (view == null) {
            view = inflater.inflate(R.layout.forum_list_fragment, null);
            flag = getArguments().getInt(ARG_POSITION);
            initView(view);
            isPrepared = true;
            lazyLoad();
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // before being returned again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView(View view) {
        NoticeObserver.getInstance().addObserver(this);
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.forum_list_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        // The carousel header goes in as the list's first row, before the adapter is set below.
        headView = mInflater.inflate(R.layout.forum_list_head_view, null);
        listView.addHeaderView(headView);

        viewPager = (ViewPager) view.findViewById(R.id.home_fragment_head_view_pager);
        RelativeLayout rela = (RelativeLayout) view.findViewById(R.id.forum_viewpager_rela);
        // The carousel area is hidden only for tab 1.
        if (flag == 1) {
            rela.setVisibility(View.GONE);
        } else {
            rela.setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams params = rela.getLayoutParams();
        // Height is 4/15 of the screen width; for example, a 1080-pixel-wide screen gives 1080 /
        // 15 * 4 = 288 pixels.
        params.height = (int) (screenSize.screenW * 1.0f / 15.0f * 4.0f);
        rela.setLayoutParams(params);

        adapter = new ForumListAdapter(context);
        listView.setAdapter(adapter);

    }

    @Override
    protected void lazyLoad() {
        // Loads only when the views are ready, the fragment is visible and mHasLoadedOnce is
        // false.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            // Reloads from page 1 as a fresh list, which also restarts the header auto-scroll.
            isLoad = false;
            p = 1;
            getData();
        }
    }

    @Override
    protected void invisible() {
        //页面不可见时停止头图自动轮播
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public <T> void update(String key, T t) {
        // Deleting a forum or adding a post reloads page 1, replacing the list.
        if (key.equals("NOTIFY_DEL_FORUM") || key.equals("NOTIFY_ADD_POST")) {
            isLoad = false;
            p = 1;
            getData();
        } else if (key.equals("NOTIFY_SELECT_CITY")) {
            String s = (String) t;
            // Removes every "市" character from the chosen city name, so "杭州市" becomes "杭州".
            if (s.contains("市")) {
                city = s.replaceAll("市", "");
            } else {
                city = s;
            }
            isLoad = false;
            p = 1;
            getData();
        }
    }

    private void getData() {
        // The city is re-read from the parent HomeFragment on every request.
        city = ((HomeFragment) getParentFragment()).getCity();
        // Tabs 1 and 2 send the same filters and request the same recommend images; only tab 0
        // differs.
        if (flag == 0) {
            post_type = "2";
            unit_id = "";
            is_recommend = "0";
            // The number passed here comes back as msg.what, which is how handlerListener tells
            // this reply (88) from recommend images (89) and posts (11).
            JsonUtils.getSetting(context, "welfare_imgs", 88, handler);//福利头图
        } else if (flag == 1) {
            post_type = "1";
            unit_id = "";
            is_recommend = "1";
            JsonUtils.getSetting(context, "recommend_imgs", 89, handler);//精华
        } else if (flag == 2) {
            post_type = "1";
            unit_id = "";
            is_recommend = "1";
            JsonUtils.getSetting(context, "recommend_imgs", 89, handler);//精华
        }
        JsonUtils.getPostList(context, "", city, name, post_type, unit_id, "", is_recommend, "", p, perpage, 11, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // These run for every reply, success or not, so the spinner and the pull indicators
            // never stay stuck.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // Each reply carries an array: [0] is the parsed data, [1] is the status code string,
            // and [2] is the message shown on failure.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // A failed load-more gives back the page it claimed, so the next pull asks for it
            // again; for example, p goes from 2 to 3 on the pull, the request fails, and p returns
            // to 2.
            if (msg.what == 11 && isLoad && !msgCode.equals("200")) {
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 11://论坛列表
                        resultList = (List<ForumListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page shorter than 10 is taken as the last one; a page of exactly
                            // 10 enables load-more even if nothing follows, and the empty page
                            // that comes next then shows the no-more-data toast.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty or null page ends paging; on a refresh the adapter also
                            // receives the empty result.
                            listView.setPullLoadEnable(false);
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 88: //福利头图
                        List<SetBean> welfareList = (List<SetBean>) objs[0];
                        if (welfareList != null && welfareList.size() > 0) {
                            SetBean bean = welfareList.get(0);
                            // Only the first settings entry is used; the type argument does not
                            // affect the carousel's behaviour.
                            setViewPager(1, headView, bean.welfare_imgs);
                        }
                        break;
                    case 89: //精华推荐头图
                        List<SetBean> recommendList = (List<SetBean>) objs[0];
                        if (recommendList != null && recommendList.size() > 0) {
                            SetBean bean = recommendList.get(0);
                            setViewPager(2, headView, bean.recommend_imgs);
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // Code "-1" goes to netError instead of showing a toast.
                netError();
            } else {
                switch (msg.what) {
                    case 11:
                        // 请求失败时清空列表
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
        // p is advanced before the request; the reply handler rolls it back if the request fails.
        isLoad = true;
        p++;
        getData();
    }

    /**
     * 设置头图，福利头图点击进入福利页面，其它头图点击查看大图
     */
    public void setViewPager(int type, View view, final List<SetBean.RecommendImgBean> list) {
        // An empty or null list leaves one blank page, no indicator dots and no auto-scroll timer.
        ArrayList<View> mPageViews = new ArrayList<>();
        final LinearLayout indicatorViewGroup = (LinearLayout) view.findViewById(R.id.forum_viewpager_viewGroup);
        if (list == null || list.size() == 0) {
            View pageView = mInflater.inflate(R.layout.view_pager_item, null);
            mPageViews.add(pageView);
            indicatorViewGroup.removeAllViews();
            viewPager.setAdapter(new ViewPagerAdapters(mPageViews, getActivity()));
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdown();
                scheduledExecutorService = null;
            }
        } else {
            //创建存储图片路径的list列表
            final List<String> imgList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                imgList.add(list.get(i).img);
            }
            for (int i = 0; i < list.size(); i++) {
                View pageView = mInflater.inflate(R.layout.view_pager_item, null);
                ImageView view_pager_item_image = (ImageView) pageView.findViewById(R.id.view_pager_item_image);
                // An invalid URL still goes through GlideUtils, with an empty string, so the page
                // is shown blank.
                if (TextUtil.isValidate(list.get(i).img)) {
                    GlideUtils.disPlayImage(context, list.get(i).img, view_pager_item_image);
                } else {
                    GlideUtils.disPlayImage(context, "", view_pager_item_image);
                }
                // i changes on each pass, so its value is copied into a final local for the
                // anonymous listener.
                final int index = i;
                view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag == 0){
                            Intent intent = new Intent(context, BenefitChitActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(context, MaxImageActivity.class);
                            intent.putExtra("list", (Serializable) imgList);
                            intent.putExtra("pos", index);
                            startActivity(intent);
                        }
                    }
                });
                mPageViews.add(pageView);
            }
            //图片较少时再添加一组图片，便于循环滚动
            if (list.size() < 3 && list.size() > 1) {
                for (int i = 0; i < list.size(); i++) {
                    View pageView = mInflater.inflate(R.layout.view_pager_item, null);
                    ImageView view_pager_item_image = (ImageView) pageView.findViewById(R.id.view_pager_item_image);
                    if (TextUtil.isValidate(list.get(i).img)) {
                        GlideUtils.disPlayImage(context, list.get(i).img, view_pager_item_image);
                    } else {
                        GlideUtils.disPlayImage(context, "", view_pager_item_image);
                    }
                    final int index = i;
                    view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (flag == 0){
                                Intent intent = new Intent(context, BenefitChitActivity.class);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(context, MaxImageActivity.class);
                                intent.putExtra("list", (Serializable) imgList);
                                intent.putExtra("pos", index);
                                startActivity(intent);
                            }
                        }
                    });
                    mPageViews.add(pageView);
                }
            }

            // indicator
            mImageViews = new ImageView[list.size()];
            indicatorViewGroup.removeAllViews();
            for (int i = 0; i < mImageViews.length; i++) {
                mImageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                mImageView.setLayoutParams(params);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (i == 0) {
                    mImageView.setBackgroundResource(R.mipmap.point_01);
                } else {
                    mImageView.setBackgroundResource(R.mipmap.point_02);
                }
                mImageViews[i] = mImageView;
                indicatorViewGroup.addView(mImageViews[i]);
            }
            viewPager.setAdapter(new ViewPagerAdapters(mPageViews, getActivity()));
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The dot for position % list.size() is lit; for example, 2 images give 4
                    // pages, so page 3 lights dot 3 % 2 = 1. With more than 3 images, page count
                    // equals list size, so the result is the same.
                    switch (position) {
                        default:
                            currentItem = position;
                            for (int i = 0; i < mImageViews.length; i++) {
                                if (list.size() > 3) {
                                    if (i == position % mPageViews.size()) {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_01);
                                    } else {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_02);
                                    }
                                } else {
                                    if (i == position % list.size()) {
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
                public void onPageScrollStateChanged(int state) {

                }
            });

            // A carousel with only one page gets no timer, and any previous timer is shut down
            // first so repeated calls never stack timers.
            if (viewPager.getAdapter().getCount() > 1) {
                if (scheduledExecutorService != null) {
                    scheduledExecutorService.shutdown();
                    scheduledExecutorService = null;
                }
                scheduledExecutorService = Executors.newScheduledThreadPool(1);
                // The tick runs on the executor's thread and only posts a message; the page change
                // happens in vpHandle, on the looper of the thread that created the fragment.
                scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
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
            // Each tick moves the carousel one page forward from wherever it currently is.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        vpHandle.removeCallbacksAndMessages(null);
    }
}
