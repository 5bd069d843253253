/*
 * A fragment that shows a list of live entries under an auto-scrolling banner and a row of
 * category buttons. On first view creation it requests the banner settings (reply code 90) and the
 * category list (reply code 10) through JsonUtils. Both replies come back through one MyHandler to
 * handlerListener, which routes them by msg.what; the category reply builds the buttons and
 * triggers the first list request (code 26). Refresh, load-more, category clicks and
 * NoticeObserver notifications all share the paging fields p and isLoad before calling getData.
 * Scrolling down collapses the banner, pull-to-refresh expands it again, and onDestroy stops the
 * banner timer and unregisters the observer.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.WebActivity;
import com.cyderen.literaryEducationApp.adapter.LiveListAdapter;
import com.cyderen.literaryEducationApp.adapter.ViewPagerAdapters;
import com.cyderen.literaryEducationApp.bean.CateBean;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Function：直播内部
 */
public class LiveChildFragment extends BaseFragment implements XListView.IXListViewListener, NoticeObserver.Observer {
    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String ARG_POSITION = "position";
    private static final String TERID_POSITION = "terId";
    /**
     * Set once the view hierarchy exists; lazyLoad checks it together with isVisible and
     * mHasLoadedOnce.
     */
    private boolean isPrepared;
    /**
     * fragment当前所在的位置
     */
    private int position = 0;
    /**
     * Read only by the early-return guard in lazyLoad.
     */
    private boolean mHasLoadedOnce = false;
    /**
     * Search keyword sent with every list request; replaced when a NOTIFY_SEARCH_LIVE notification
     * arrives.
     */
    public String name = "";
    /**
     * Filled by getData from position before each request.
     */
    public String type = "";

    /**
     * Cached root view, so later onCreateView calls reuse the same hierarchy instead of inflating
     * again.
     */
    private View view;
    private View headView;
    private XListView listView;
    private LiveListAdapter adapter;
    private ImageView mImageView;
    private ImageView[] mImageViews;
    private LinearLayout linear;

    /**
     * Taken from the terId argument and sent as the unit filter of each list request.
     */
    private String unit_id = "";
    /**
     * True only for a load-more request; the handler uses it to roll back p on failure and passes
     * it on to the adapter.
     */
    private boolean isLoad = false;
    /**
     * One-based page number, sent to the server as a string.
     */
    private int p = 1;
    private String perpage = "10";

    private LinearLayout progressLinear;
    private List<LiveListBean> resultList;
    /**
     * 直播分类
     */
    private List<CateBean> cList;
    private ViewPager viewPager;
    private int currentItem = 0;
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Stays "-1" until the category reply arrives, then holds the id of the selected category.
     */
    private String cate_id = "-1";
    private RelativeLayout rela;
    private MyHandler handler;
    int defaultHeight;
    /**
     * First visible row index from the previous onScroll call, used to tell which way the list
     * moved.
     */
    private int oldVisibleItem = 0;
    private boolean isHeadShow = true;
    /**
     * Created in setViewPager only when the pager has more than one page; shut down in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;


    /**
     * position later chooses the list type in getData (0 → "2", 1 → "1", 2 → "3"), and sectionId
     * becomes unit_id.
     */
    public static LiveChildFragment newInstance(int position, String sectionId) {
        LiveChildFragment cFragment = new LiveChildFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(TERID_POSITION, sectionId);
        cFragment.setArguments(b);
        return cFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // Builds the hierarchy only on the first call; later calls return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.live_child_fragment, null);
            // Relies on the arguments Bundle set by newInstance.
            position = getArguments().getInt(ARG_POSITION);
            unit_id = getArguments().getString(TERID_POSITION);
            initView(view);
            isPrepared = true;
            lazyLoad();
        }
        // A view that still has a parent cannot be attached again, so the cached view is detached
        // from its previous container first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }


    private void initView(View view) {
        // Registers for update callbacks; the matching removal is in onDestroy.
        NoticeObserver.getInstance().addObserver(this);
        linear = (LinearLayout) view.findViewById(R.id.live_child_fragment_linear);
        viewPager = (ViewPager) view.findViewById(R.id.home_fragment_head_view_pager);
        rela = (RelativeLayout) view.findViewById(R.id.forum_viewpager_rela);
        ViewGroup.LayoutParams listParams = rela.getLayoutParams();
        // The banner is 2/5 of the screen width, e.g. 1080 px wide → 432 px high; the same value
        // is the target of startDownAnimation.
        height = (int) (screenSize.screenW * 1.0f / 5.0f * 2);
        listParams.height = height;
        rela.setLayoutParams(listParams);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.live_child_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a list reply returns a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        adapter = new LiveListAdapter(context, position);
        listView.setAdapter(adapter);
        // 90 and 10 are the msg.what codes the replies carry back to handlerListener; the list
        // itself is only requested once categories arrive.
        JsonUtils.getSetting(context, "live_imgs", 90, handler);
        JsonUtils.getCateList(context, "1,2", 10, handler);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case SCROLL_STATE_IDLE:
                        SysPrintUtil.pt("ListView正在滚动", "");
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Collapses the banner when the first visible row index grows while the banner is
                // shown, e.g. 0 → 1; only onRefresh brings it back.
                if (firstVisibleItem > oldVisibleItem && rela.getVisibility() == View.VISIBLE) {
                    isHeadShow = false;
                    //向上滚动,页面向下滚动
                    System.out.println("向上滚动");
                    startUpAnimation();
                }
                if (firstVisibleItem < oldVisibleItem) {
                    //向下滚动,页面向上滚动
                }
                // Remembered so the next onScroll call can compare against it.
                oldVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * Each reply carries objs[0] = parsed data, objs[1] = status code string, objs[2] = message
     * text; "200" is success, "-1" is a network failure, and any other code shows the server
     * message.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Clears the spinner and both list indicators whatever the outcome.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // A failed load-more undoes the p++ from onLoadMore, so the next attempt asks for the
            // same page, e.g. p goes 2 → 3, the request fails, and p returns to 2.
            if (msg.what == 26 && isLoad && !msgCode.equals("200")) {
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    /**
                     * 获取直播轮播图
                     */
                    case 90: {
                        List<SetBean> setList = (List<SetBean>) objs[0];
                        // Only the first SetBean's live_imgs feeds the banner.
                        if (setList != null && setList.size() > 0) {
                            SetBean bean = setList.get(0);
                            setViewPager(view, bean.live_imgs);
                        }
                        break;
                    }
                    /**
                     * 获取直播分类
                     */
                    case 10:
                        UELog.v("获取类别数据", "");
                        cList = (List<CateBean>) objs[0];
                        // Removes earlier buttons before the row is rebuilt.
                        linear.removeAllViews();
                        if (TextUtil.isValidate(cList)) {
                            // Inserts a synthetic "all" entry at index 0; its id is the cate_id of
                            // the first list request.
                            cList.add(0, new CateBean("全部"));
                            for (int i = 0; i < cList.size(); i++) {
                                final CateBean bean = cList.get(i);
                                View view = mInflater.inflate(R.layout.cate_item_view, null);
                                TextView textView = (TextView) view.findViewById(R.id.cate_item_view_text);
                                // Highlights the first button to match the cate_id chosen after
                                // the loop.
                                if (i == 0) {
                                    textView.setBackgroundResource(R.drawable.live_btn_bg_press);
                                } else {
                                    textView.setBackgroundResource(R.drawable.live_btn_bg);
                                }
                                textViews.add(textView);
                                textView.setText(bean.name);
                                // The tag holds the button's index, which the click handler uses
                                // to look up both textViews and cList.
                                textView.setTag(i);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int pos = (int) view.getTag();
                                        for (int i = 0; i < textViews.size(); i++) {
                                            textViews.get(i).setBackgroundResource(R.drawable.live_btn_bg);
                                        }
                                        textViews.get(pos).setBackgroundResource(R.drawable.live_btn_bg_press);
                                        // A category click empties the list, shows the spinner,
                                        // resets paging to page 1, stores the new cate_id and
                                        // requests again.
                                        adapter.addList(new ArrayList<LiveListBean>(), false);
                                        adapter.notifyDataSetChanged();
                                        progressLinear.setVisibility(View.VISIBLE);
                                        isLoad = false;
                                        p = 1;
                                        cate_id = cList.get(pos).id;
                                        getData();
                                    }
                                });
                                linear.addView(view);
                            }
                            // Initial list request uses the "all" entry added above.
                            cate_id = cList.get(0).id;
                            getData();
                        }
                        break;
                    case 26:
                        resultList = (List<LiveListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page with fewer than 10 rows is treated as the last one, e.g. 7
                            // rows turn load-more off and 10 rows keep it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // isLoad tells the adapter whether this page came from load-more or
                            // from a fresh first-page request.
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // On an empty or null result, load-more just shows a no-more-data
                            // toast and keeps the rows; a fresh request passes the empty or null
                            // result to the adapter.
                            listView.setPullLoadEnable(false);
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;

                }
            } else if (msgCode.equals("-1")) {
                // Network failures go to netError instead of showing a server message.
                netError();
            } else {
                switch (msg.what) {
                    case 26:
                        // For a failed list request the adapter gets an empty list before the
                        // server message in objs[2] is shown.
                        resultList = new ArrayList<LiveListBean>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Returns early unless the view is prepared, visible and mHasLoadedOnce is set; nothing
     * follows the guard.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || !mHasLoadedOnce) {
            return;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * NoticeObserver callback: a search notification stores the keyword in name and reloads page
     * 1, and an add notification reloads page 1 with the current filters.
     */
    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTIFY_SEARCH_LIVE")) {
            name = (String) t;
            isLoad = false;
            p = 1;
            getData();
        } else if (key.equals("NOTIFY_ADDLIVE")) {
            isLoad = false;
            p = 1;
            getData();
        }
    }

    /**
     * Maps position to the type sent to the server; any position other than 0–2 keeps type's
     * previous value, initially empty. The reply arrives as msg.what 26.
     */
    private void getData() {
        if (position == 0) {
            type = "2";
        } else if (position == 1) {
            type = "1";
        } else if (position == 2) {
            type = "3";
        }
        JsonUtils.getLiveList(context, userBean.token, name, type, unit_id, cate_id, "" + p, perpage, 26, handler);
    }

    /**
     * Expands the banner if a scroll collapsed it, then reloads from page 1.
     */
    @Override
    public void onRefresh() {
        isHeadShow = true;
        if (rela.getVisibility() == View.GONE) {
            startDownAnimation();
        }
        isLoad = false;
        p = 1;
        getData();
    }

    /**
     * p is increased before the request; the handler decreases it again if the request fails.
     */
    @Override
    public void onLoadMore() {
        isLoad = true;
        p++;
        getData();
    }

    /**
     * 设置viewpager标签
     */
    public void setViewPager(View view, final List<SetBean.RecommendImgBean> list) {
        // Builds one pager page per banner image plus a row of indicator dots, then starts
        // auto-advance when there is more than one page.
        final ArrayList<View> mPageViews = new ArrayList<>();
        LinearLayout indicatorViewGroup = (LinearLayout) view.findViewById(R.id.forum_viewpager_viewGroup);
        if (list != null) {
            // An empty image list gives a single blank page, with no dots and no timer.
            if (list.size() == 0) {
                View pageView = mInflater.inflate(R.layout.view_pager_item, null);
                mPageViews.add(pageView);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    View pageView = mInflater.inflate(R.layout.view_pager_item, null);
                    ImageView view_pager_item_image = (ImageView) pageView.findViewById(R.id.view_pager_item_image);
                    if (TextUtil.isValidate(list.get(i).img)) {
                        // Images without a valid URL are loaded with an empty string.
                        GlideUtils.disPlayImage(context, list.get(i).img, view_pager_item_image);
                    } else {
                        GlideUtils.disPlayImage(context, "", view_pager_item_image);
                    }
                    final int finalI = i;
                    // Tapping a banner opens WebActivity with that image's url and flag 1.
                    view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", list.get(finalI).url);
                            intent.putExtra("flag", 1);
                            startActivity(intent);
                        }
                    });
                    mPageViews.add(pageView);
                }
                // Exactly two images are added a second time, giving four pages (A, B, A, B),
                // while there are still only two dots.
                if (list.size() < 3 && list.size() > 1) {
                    for (int i = 0; i < list.size(); i++) {
                        View pageView = mInflater.inflate(R.layout.view_pager_item, null);
                        ImageView view_pager_item_image = (ImageView) pageView.findViewById(R.id.view_pager_item_image);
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
                        mPageViews.add(pageView);
                    }
                }

                // One dot per image, not per page; the first starts highlighted.
                mImageViews = new ImageView[list.size()];
                indicatorViewGroup.removeAllViews();
                for (int i = 0; i < mImageViews.length; i++) {

                    mImageView = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels.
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
                    public void onPageSelected(int pos) {
                        switch (pos) {
                            default:
                                currentItem = pos;
                                for (int k = 0; k < mImageViews.length; k++) {
                                    // Maps the selected page to a dot: with more than 3 images by
                                    // page count, otherwise by image count, so duplicated pages
                                    // fall back onto their dot, e.g. 2 images, page 3 → 3 % 2 = 1
                                    // → second dot.
                                    if (list.size() > 3) {
                                        if (k == pos % mPageViews.size()) {
                                            mImageViews[k].setBackgroundResource(R.mipmap.point_01);
                                        } else {
                                            mImageViews[k].setBackgroundResource(R.mipmap.point_02);
                                        }
                                    } else {
                                        if (k == pos % list.size()) {
                                            mImageViews[k].setBackgroundResource(R.mipmap.point_01);
                                        } else {
                                            mImageViews[k].setBackgroundResource(R.mipmap.point_02);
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
                // Every 3 seconds, after an initial 3-second delay, the pool thread asks vpHandle
                // to move the pager forward.
                if (viewPager.getAdapter().getCount() > 1) {
                    scheduledExecutorService =
                            Executors.newScheduledThreadPool(1);
                    scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {

                            // The timer thread must not touch views, so it only posts a message;
                            // vpHandle handles it on the Looper of the thread that built the
                            // fragment.
                            vpHandle.sendMessage(new Message());
                        }
                    }, 3, 3, TimeUnit.SECONDS);

                }

            }

        }
    }

    /**
     * Advances the pager one page from its current item.
     */
    Handler vpHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }

        ;
    };

    /**
     * Unregisters the observer and stops the banner timer so no more messages are posted to
     * vpHandle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }

    /**
     * startUpAnimation runs only while both flags are true.
     */
    boolean upflag = true;
    boolean downflag = true;

    /**
     * Shrinks the banner from its current height to 0 over 500 ms, then sets it GONE, which is the
     * state onRefresh checks before expanding it.
     */
    public void startUpAnimation() {
        Log.i("ido", "startUpAnimation: ");
        if (upflag && downflag) {

            ValueAnimator animator = createDropAnimator(rela, getViewHeight(rela), 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rela.setVisibility(View.GONE);
                }
            });
            animator.start();
        }

    }

    /**
     * Banner height computed in initView; it is the end value of the expand animation.
     */
    private int height = 0;

    /**
     * Sets the banner visible before growing it from 0 to the stored height, because height
     * changes on a GONE view are not shown.
     */
    public void startDownAnimation() {
        Log.i("ido", "startDownAnimation: ");
        rela.setVisibility(View.VISIBLE);
        ValueAnimator animator = createDropAnimator(rela, 0, height);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animator.start();

    }

    /**
     * 创建一个改变View高度的动画并返回
     *
     * @param view 要改变高度的View
     * @param start 动画开始的高度
     * @param end 动画结束的高度
     */
    private ValueAnimator createDropAnimator(final View view, int start,
                                             int end) {
        // ofInt interpolates between start and end; each frame writes the value into the view's
        // layout height and reapplies the params so the parent lays out again, e.g. 432 → 0 over
        // 500 ms.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
