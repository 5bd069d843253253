/*
 * Shows one tab of live listings: a collapsible image banner on top, a row of category buttons and
 * a paged pull-to-refresh list. On view creation it asks JsonUtils for banner settings (what 90)
 * and categories (what 10), with replies posted to the fragment's MyHandler. The category reply
 * picks the first category and sends the first list request. Each list reply (what 26, or 84 when
 * tag is 1) then feeds the adapter. The shared fields page, isLoad, cate_id, name and type
 * describe the next request, so every caller sets them before calling getData. Scrolling down
 * collapses the banner by animating its height, and pull-to-refresh expands it again.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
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
import com.cyderen.literaryEducationApp.adapter.LiveShareListAdapter;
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
 * Acts both as the list's refresh and load-more callback and as a NoticeObserver, so search and
 * add-live notifications also restart loading from page 1.
 */
public class LiveShareChildFragment extends BaseFragment implements XListView.IXListViewListener, NoticeObserver.Observer {


    private static final String ARG_POSITION = "position";
    private static final String TERID_POSITION = "terId";
    int defaultHeight;
    private boolean isPrepared;
    private boolean mHasLoadedOnce = false;
    /**
     * Tab index from the "flag" argument; getData maps 0, 1 and 2 to request types "2", "1" and
     * "3".
     */
    private int position = 0;
    private View view;
    private XListView listView;
    private LiveShareListAdapter adapter;
    private RelativeLayout rela;
    private LinearLayout linear;
    private List<LiveListBean> resultList;
    public String name = "";
    public String type = "";
    private String unit_id = "";
    /**
     * True while the pending request is a load-more; passed to adapter.addList and used by the
     * handler to roll page back on failure.
     */
    private boolean isLoad = false;
    /**
     * Page number for the next request; reset to 1 for every fresh load and raised only by
     * onLoadMore.
     */
    private int page = 1;
    /**
     * Page size; the handler treats fewer than 10 results as the last page, so the two must stay
     * in step.
     */
    private String perpage = "10";
    private MyHandler handler;
    private List<CateBean> cList;
    private int currentItem = 0;
    private ViewPager viewPager;
    private ImageView mImageView;
    // 装移动的小点的ImageView数组
    private ImageView[] mImageViews;
    private LinearLayout progressLinear;
    private View headView;
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Category id sent with list requests; replaced by the first category's id once categories
     * arrive.
     */
    private String cate_id = "-1";
    /**
     * First visible row seen by the previous scroll callback, compared against the new one to
     * detect scrolling down the list.
     */
    private int oldVisibleItem = 0;
    private boolean isHeadShow = true;
    /**
     * Expanded banner height in pixels; the target of the expand animation.
     */
    private int height = 0;
    /**
     * From the "tag" argument; 1 hides the banner and switches getData to the liveList request
     * with what code 84.
     */
    private int tag = 0;
    /**
     * Drives banner auto-advance; created in setViewPager and shut down in onDestroyView.
     */
    private ScheduledExecutorService scheduledExecutorService;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // Both keys must be present whenever arguments exist, because casting a missing (null)
            // value to int throws.
            position = (int) getArguments().get("flag");
            tag = (int) getArguments().get("tag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.live_child_fragment, null);

        initView(view);

        return view;
    }

    private void initView(View view) {
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // Paired with removeObserver in onDestroy.
        NoticeObserver.getInstance().addObserver(this);
        linear = (LinearLayout) view.findViewById(R.id.live_child_fragment_linear);
        viewPager = (ViewPager) view.findViewById(R.id.home_fragment_head_view_pager);
        rela = (RelativeLayout) view.findViewById(R.id.forum_viewpager_rela);
        ViewGroup.LayoutParams param = rela.getLayoutParams();
        // Banner height is two fifths of the screen width, e.g. a width of 1080 px gives (1080 /
        // 5) * 2 = 432 px.
        height = (int) ((screenSize.screenW * 1.0f / 5.0f) * 2);
        param.height = height;
        rela.setLayoutParams(param);
        // Tab variant 1 has no banner; onRefresh also checks tag so it does not re-expand it.
        if (tag == 1) {
            rela.setVisibility(View.GONE);
        }

        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);

        listView = (XListView) view.findViewById(R.id.live_child_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a list reply returns a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new LiveShareListAdapter(context, tag);
        listView.setAdapter(adapter);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        SysPrintUtil.pt("ListView正在滚动", "");
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                // The first visible row index grew, so the user scrolled down: collapse the banner
                // if it is still showing. Scrolling back up does nothing here; only
                // pull-to-refresh expands it again.
                if (firstVisibleItem > oldVisibleItem) {
                    if (rela.getVisibility() == View.VISIBLE) {
                        isHeadShow = false;
                        System.out.println("向上滚动");
                        startUpAnimation();
                    }
                }
                if (firstVisibleItem < oldVisibleItem) {
                }
                // Stored after the comparison so the next callback compares against this position.
                oldVisibleItem = firstVisibleItem;
            }
        });

        // The what codes 90 and 10 route these replies to the banner and category branches of
        // handlerListener; no list request is sent here, because the category reply starts it.
        JsonUtils.getSetting(context, "live_imgs", 90, handler);
        JsonUtils.getCateList(context, "1,2", 10, handler);
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || !mHasLoadedOnce) {
            return;
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
    }

    /**
     * Handles every reply posted through MyHandler: msg.what names the request, and msg.obj is an
     * Object[] holding the data, a status code string and an error text.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Runs for every reply, banner and category ones included, so the spinner and the
            // refresh and load-more footers are cleared once any request completes.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // A failed load-more undoes the increment from onLoadMore, e.g. page 3 fails and page
            // returns to 2, so the next load-more asks for page 3 again.
            if ((msg.what == 26 || msg.what == 84) && isLoad && !msgCode.equals("200")) {
                page--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 26:
                        resultList = (List<LiveListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A short page, fewer than the 10 requested, means there are no
                            // further pages, so load-more is switched off.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // Empty reply: after a load-more only a toast is shown and the adapter
                            // is left untouched; on a fresh load the adapter receives the empty
                            // result and a no-data toast appears.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    case 90:
                        List<SetBean> setList = (List<SetBean>) objs[0];
                        if (setList != null && setList.size() > 0) {
                            SetBean bean = setList.get(0);
                            // Only the first settings entry is used; its live_imgs become the
                            // banner pages.
                            setViewPager(view, bean.live_imgs);
                        }

                        break;
                    // Same handling as case 26 for the tag-1 request, except that an empty first
                    // page shows no toast.
                    case 84:
                        resultList = (List<LiveListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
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
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 10:
                        UELog.v("获取类别数据", "");
                        cList = (List<CateBean>) objs[0];
                        linear.removeAllViews();
                        textViews.clear();
                        // When the category list is not valid, the button row stays empty and no
                        // list request is made from here.
                        if (TextUtil.isValidate(cList)) {
                            // Prepends an entry named 全部 to the received list, so button index i
                            // lines up with cList.get(i) for every button.
                            cList.add(0, new CateBean("全部"));
                            for (int i = 0; i < cList.size(); i++) {
                                CateBean bean = cList.get(i);
                                View view;
                                view = mInflater.inflate(R.layout.cate_item_view, null);
                                TextView textView = (TextView) view.findViewById(R.id.cate_item_view_text);
                                if (i == 0)
                                    textView.setBackgroundResource(R.drawable.live_btn_bg_press);
                                else
                                    textView.setBackgroundResource(R.drawable.live_btn_bg);
                                textViews.add(textView);
                                textView.setText(bean.name);
                                // The index is stored as the tag so the shared click logic knows
                                // which category was tapped.
                                textView.setTag(i);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Highlights only the tapped button, clears the list,
                                        // shows the spinner and restarts at page 1 with that
                                        // category's id.
                                        int pos = (int) view.getTag();
                                        for (int i = 0; i < textViews.size(); i++) {
                                            textViews.get(i).setBackgroundResource(R.drawable.live_btn_bg);
                                        }
                                        textViews.get(pos).setBackgroundResource(R.drawable.live_btn_bg_press);
                                        adapter.addList(new ArrayList(), false);
                                        adapter.notifyDataSetChanged();
                                        progressLinear.setVisibility(View.VISIBLE);
                                        isLoad = false;
                                        page = 1;
                                        cate_id = cList.get(pos).id;
                                        getData();
                                    }
                                });
                                linear.addView(view);
                            }
                            // Selects the prepended first entry by default and sends this
                            // fragment's first list request.
                            cate_id = cList.get(0).id;
                            isLoad = false;
                            page = 1;
                            getData();
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };


    @Override
    public <T> void update(String key, T t) {
        // A search notification stores the keyword as name, which only the non-tag-1 request
        // sends, then reloads from page 1.
        if (key.equals("NOTIFY_SEARCH_LIVE")) {
            name = (String) t;
            isLoad = false;
            page = 1;
            getData();
        } else if (key.equals("NOTIFY_ADDLIVE")) {  //收到了添加更多直播成功的通知  刷新listView
            isLoad = false;
            page = 1;
            getData();
        }
    }

    /**
     * Builds the list request from the shared fields; replies arrive in handlerListener as what 26
     * or 84.
     */
    private void getData() {
        // Positions other than 0, 1 and 2 keep the previous type, which starts out empty.
        if (position == 0) {
            type = "2";
        } else if (position == 1) {
            type = "1";
        } else if (position == 2) {
            type = "3";
        }
        if (tag == 1) {
            JsonUtils.liveList(context, userBean.token, type, cate_id, page + "", perpage, 84, handler);
        } else
            JsonUtils.getLiveList(context, userBean.token, name, type, unit_id, cate_id, page + "", perpage, 26, handler);

    }

    @Override
    public void onRefresh() {
        isHeadShow = true;
        // Pull-to-refresh expands a collapsed banner, except in tag 1 where the banner is hidden
        // from the start.
        if (rela.getVisibility() == View.GONE && tag!=1) {
            startDownAnimation();
        }
        isLoad = false;
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // Incremented before the request; handlerListener decrements it again if the request
        // fails.
        page++;
        getData();
    }

    /**
     * Builds one banner page per image, each opening WebActivity with that image's url, plus a row
     * of dot indicators, then starts timed auto-advance.
     */
    public void setViewPager(View view, final List<SetBean.RecommendImgBean> list) {
        final ArrayList<View> mPageViews = new ArrayList<>();
        LinearLayout indicatorViewGroup = (LinearLayout) view.findViewById(R.id.forum_viewpager_viewGroup);
        // With no images a single placeholder page is added; the dots, adapter and timer setup
        // below run only when images exist.
        if (list == null || list.size() == 0) {
            View pageView = mInflater.inflate(R.layout.view_pager_item, null);
            mPageViews.add(pageView);
        } else {
            for (int i = 0; i < list.size(); i++) {
                View pageView = mInflater.inflate(R.layout.view_pager_item, null);
                ImageView view_pager_item_image = (ImageView) pageView.findViewById(R.id.view_pager_item_image);
                if (TextUtil.isValidate(list.get(i).img))
                    GlideUtils.disPlayImage(context, list.get(i).img, view_pager_item_image);
                else
                    GlideUtils.disPlayImage(context, "", view_pager_item_image);
                final int itemIndex = i;
                view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", list.get(itemIndex).url);
                        intent.putExtra("flag", 1);
                        startActivity(intent);
                    }
                });
                mPageViews.add(pageView);
            }
            // With exactly two images the pages are built a second time, giving four pages for two
            // dots; one image, or three or more, are used once.
            if (list.size() < 3 && list.size() > 1) {   //当滚动图片少于3张时  再添加一份
                for (int i = 0; i < list.size(); i++) {
                    View pageView = mInflater.inflate(R.layout.view_pager_item, null);
                    ImageView view_pager_item_image = (ImageView) pageView.findViewById(R.id.view_pager_item_image);
                    if (TextUtil.isValidate(list.get(i).img))
                        GlideUtils.disPlayImage(context, list.get(i).img, view_pager_item_image);
                    else
                        GlideUtils.disPlayImage(context, "", view_pager_item_image);
                    final int itemIndex = i;
                    view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", list.get(itemIndex).url);
                            intent.putExtra("flag", 1);
                            startActivity(intent);
                        }
                    });
                    mPageViews.add(pageView);
                }
            }
            // One dot per distinct image, not per page, so duplicated pages share their original's
            // dot.
            mImageViews = new ImageView[list.size()];
            indicatorViewGroup.removeAllViews();
            for (int i = 0; i < mImageViews.length; i++) {
                mImageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                mImageView.setLayoutParams(params);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The first dot starts highlighted because the pager is set to page 0 below.
                if (i == 0)
                    mImageView.setBackgroundResource(R.mipmap.point_01);
                else
                    mImageView.setBackgroundResource(R.mipmap.point_02);
                mImageViews[i] = mImageView;
                indicatorViewGroup.addView(mImageViews[i]);
            }

            viewPager.setAdapter(new ViewPagerAdapters(mPageViews, getActivity()));
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int index) {
                    switch (index) {
                        default:
                            currentItem = index;
                            for (int j = 0; j < mImageViews.length; j++) {
                                // Maps the selected page to a dot by remainder: with two images
                                // and four pages, page 3 gives 3 % 2 = 1, the second dot. For more
                                // than three images the page count equals the image count, so both
                                // branches use the same divisor.
                                if (list.size() > 3) {
                                    if (j == index % mPageViews.size()) {
                                        mImageViews[j].setBackgroundResource(R.mipmap.point_01);
                                    } else {
                                        mImageViews[j].setBackgroundResource(R.mipmap.point_02);
                                    }
                                } else {
                                    if (j == index % list.size()) {
                                        mImageViews[j].setBackgroundResource(R.mipmap.point_01);
                                    } else {
                                        mImageViews[j].setBackgroundResource(R.mipmap.point_02);
                                    }
                                }
                            }

                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // Auto-advance runs only with more than one page; the timer first fires after 3 s and
            // then every 3 s.
            if (viewPager.getAdapter().getCount() > 1) {
                scheduledExecutorService = Executors.newScheduledThreadPool(1);
                scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {

                        // The timer thread must not touch views, so it posts an empty message to
                        // vpHandle, which handles it on the looper of the thread that created the
                        // fragment.
                        vpHandle.sendMessage(new Message());
                    }
                }, 3, 3, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Moves the banner forward by one page on each timer tick.
     */
    Handler vpHandle = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer and drops queued ticks so no page change reaches a pager whose view has
        // been destroyed.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
        vpHandle.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addObserver call made in initView.
        NoticeObserver.getInstance().removeObserver(this);
    }

    /**
     * Both must be true for the collapse animation to start.
     */
    boolean upflag  = true;
    boolean downflag = true;

    /**
     * 开启向上动画
     */
    public void startUpAnimation() {
        Log.i("ido","startUpAnimation: ");
        if (upflag && downflag) {
            // Shrinks the banner from its current height to 0 and sets it to GONE only when the
            // 500 ms animation ends.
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
     * 开启向下动画
     */
    public void startDownAnimation() {
        Log.i("ido","startDownAnimation: ");
        // Made visible first so that the height growing from 0 to the stored full height is
        // actually drawn.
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
     * Builds, but does not start, a 500 ms animator that writes each intermediate int into the
     * view's layout height and reapplies the params, so the parent lays the view out again on
     * every frame.
     */
    private ValueAnimator createDropAnimator(final View view, int start, int end) {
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
