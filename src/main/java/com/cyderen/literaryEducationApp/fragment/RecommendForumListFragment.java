/*
 * Shows a paged forum post list in one of three modes chosen by the "flag" argument, under a
 * header with category buttons and an image carousel. initView asks for the category list (message
 * 10). When that reply arrives, the buttons are built and getData requests the first post page
 * (message 11). In modes 0 and 1 getData also asks for carousel images (messages 88 and 89). Every
 * reply goes through handlerListener, which reads the payload, status code and error text from an
 * Object array. Refresh, load-more, category taps and NoticeObserver notices change the shared
 * page counter p and isLoad before calling getData.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.BenefitChitActivity;
import com.cyderen.literaryEducationApp.activity.MaxImageActivity;
import com.cyderen.literaryEducationApp.adapter.ForumListAdapter;
import com.cyderen.literaryEducationApp.adapter.ViewPagerAdapters;
import com.cyderen.literaryEducationApp.bean.CateBean;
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

/**
 * Registers itself as the XListView's pull listener and, in initView, as a NoticeObserver
 * observer; onDestroy removes that observer again.
 */
public class RecommendForumListFragment extends BaseFragment implements XListView.IXListViewListener, NoticeObserver.Observer {
    /**
     * Argument keys: newInstance stores the tab position under "flag" and a section id under
     * "terId", and only the position is read back.
     */
    private static final String ARG_POSITION = "flag";
    private static final String TERID_POSITION = "terId";

    private View view;

    private List<ForumListBean> resultList;

    private XListView listView;
    private List<CateBean> cList;
    private LinearLayout linear,progressLinear;
    //header
    private View headView;

    private ImageView mImageView;
    private ViewPager viewPager;
    private ImageView[] mImageViews;
    private ForumListAdapter adapter;
    private ScheduledExecutorService scheduledExecutorService;

    private MyHandler handler;
    /**
     * Mode from the arguments: 0 asks for post_type 2 plus welfare images, 1 asks for post_type 1
     * plus recommended images, and 2 asks for followed posts with the user's token.
     */
    private int flag = 0;//判断从那个页面跳转进来的

    private boolean mHasLoadedOnce=false;
    private boolean isPrepared;

    private String city = "";
    private String name = "";
    /**
     * Mode 2 never sets this, so its post requests send the initial "0".
     */
    private String post_type = "0";
    private String unit_id = "";
    private String is_recommend = "";

    /**
     * isLoad is true only for a load-more request; p is the 1-based page sent with each post
     * request, and the handler steps it back when a load-more fails.
     */
    private boolean isLoad = false;
    private int p = 1;
    /**
     * Page size; the handler compares result sizes with the same 10 to decide whether more pages
     * can exist.
     */
    private String perpage = "10";
    private int currentItem = 0;
    /**
     * Category buttons in the same order as cList, so a button's tag is its index here; entries
     * are appended when a category reply arrives and never removed.
     */
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Category id sent with every post request; "-1" is also the id given to the added leading
     * entry.
     */
    private String id = "-1";

    public static RecommendForumListFragment newInstance(int position, int sectionId) {
       RecommendForumListFragment cFragment = new RecommendForumListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(TERID_POSITION, sectionId);
        cFragment.setArguments(b);
        return cFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            flag = (Integer) getArguments().get(ARG_POSITION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // The root view is built once and kept in the field, so later calls reuse it and do not
        // repeat initView or its category request.
        if (view == null) {
            view = inflater.inflate(R.layout.forum_list_fragment, null);
            flag = getArguments().getInt(ARG_POSITION);
            initView(view);
            isPrepared = true;
            lazyLoad();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Every reply, success or not, first hides the spinner and ends both pull gestures, so
            // the list is never left in a loading state.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // A failed load-more of posts undoes onLoadMore's p++, so the next try asks for the
            // same page; e.g. p goes 2 to 3 on load-more, then back to 2 on an error code.
            if (msg.what == 11 && isLoad && !msgCode.equals("200")) {
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 10:
                        UELog.v("获取类别数据", "");
                        cList = (List<CateBean>) objs[0];
                        if (TextUtil.isValidate(cList)) {
                            //在分类最前面添加全部分类
                            cList.add(0, new CateBean("-1", "全部"));
                            for (int i = 0; i < cList.size(); i++) {
                                final CateBean bean = cList.get(i);
                                View view = mInflater.inflate(R.layout.cate_item_view, null);
                                final TextView textView = (TextView) view.findViewById(R.id.cate_item_view_text);
                                // The first button starts highlighted because the first category
                                // is the one loaded by default below.
                                if (i == 0) {
                                    textView.setBackgroundResource(R.drawable.live_btn_bg_press);
                                } else {
                                    textView.setBackgroundResource(R.drawable.live_btn_bg);
                                }
                                textViews.add(textView);
                                textView.setText(bean.name);
                                // The tag holds position i, which the click handler uses to find
                                // this button in textViews.
                                textView.setTag(i);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tap highlights only the tapped button, hands the
                                        // adapter an empty list with false, shows the spinner, and
                                        // then reloads page 1 for the tapped category.
                                        int pos = (int) v.getTag();
                                        for (int i = 0; i < textViews.size(); i++) {
                                            textViews.get(i).setBackgroundResource(R.drawable.live_btn_bg);
                                        }
                                        textViews.get(pos).setBackgroundResource(R.drawable.live_btn_bg_press);
                                        adapter.addList(new ArrayList<ForumListBean>(), false);
                                        adapter.notifyDataSetChanged();
                                        progressLinear.setVisibility(View.VISIBLE);
                                        isLoad = false;
                                        p = 1;
                                        id = bean.id;
                                        getData();
                                    }
                                });
                                linear.addView(view);
                            }
                            // Selects the first entry (the added one with id "-1") and requests
                            // its first page; when the category list is not valid, no post request
                            // is sent from here.
                            id = cList.get(0).id;
                            getData();
                        }
                        break;
                    case 11:
                        resultList = (List<ForumListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A short page means there are no more rows: with perpage 10, a reply
                            // of 7 posts turns pull-load off, and a reply of 10 leaves it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty reply during load-more only shows a toast and keeps the
                            // current rows; an empty reply on refresh is passed to the adapter.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 88:
                        // Only the first SetBean is used; its image list rebuilds the carousel in
                        // the header view.
                        List<SetBean> welfareList = (List<SetBean>) objs[0];
                        if (welfareList != null && welfareList.size() > 0) {
                            SetBean bean = welfareList.get(0);
                            setViewPager(1, headView, bean.welfare_imgs);
                        }
                        break;
                    case 89:
                        List<SetBean> recommendList = (List<SetBean>) objs[0];
                        if (recommendList != null && recommendList.size() > 0) {
                            SetBean bean = recommendList.get(0);
                            setViewPager(2, headView, bean.recommend_imgs);
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // Code "-1" is handled by BaseFragment's netError instead of a server message
                // toast.
                netError();
            }  else {
                // For any other code, a failed post request passes an empty list to the adapter
                // with the current isLoad, and then the server text from objs[2] is shown.
                switch (msg.what){
                    case 11:
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible||!mHasLoadedOnce) {
        }
    }

    @Override
    protected void invisible() {
        //不可见时停止轮播
        if (scheduledExecutorService!=null) {
            // Nulling the field lets setViewPager and onDestroy tell that no timer is running.
            scheduledExecutorService.shutdown();
            scheduledExecutorService=null;
        }
    }
    private void initView(View view){
        NoticeObserver.getInstance().addObserver(this);
        // The parent fragment must be a HomeFragment or this cast throws; its city seeds the city
        // field.
        city =((HomeFragment)getParentFragment()).getCity();
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);

        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.forum_list_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        // The category buttons sit in a list header, so they scroll with the posts; the ViewPager
        // and its container are looked up in the fragment's root view.
        headView = mInflater.inflate(R.layout.forum_list_head_view, null);
        linear = (LinearLayout) headView.findViewById(R.id.live_child_fragment_linear);
        listView.addHeaderView(headView);
        viewPager = (ViewPager) view.findViewById(R.id.home_fragment_head_view_pager);
        RelativeLayout rela = (RelativeLayout) view.findViewById(R.id.forum_viewpager_rela);
        ViewGroup.LayoutParams listParam_1 = rela.getLayoutParams();
        // Banner height is 4/15 of the screen width; e.g. a width of 1080 gives 1080 / 15 * 4 =
        // 288 px.
        listParam_1.height = (int) (screenSize.screenW * 1.0f / 15.0f * 4.0f);
        rela.setLayoutParams(listParam_1);

        adapter = new ForumListAdapter(context);
        listView.setAdapter(adapter);
        // Category request as message 10; the first post request only happens once this reply is
        // handled.
        JsonUtils.getCateList(context, "3", 10, handler);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }


    @Override
    public <T> void update(String key, T t) {
        // Deleting a post or adding one reloads page 1 in replace mode.
        if (key.equals("NOTIFY_DEL_FORUM")||key.equals("NOTIFY_ADD_POST")) {
            isLoad = false;
            p = 1;
            getData();
        } else if (key.equals("NOTIFY_SELECT_CITY")){
            String s = (String) t;
            // Every "市" character is removed from the selected name before it is stored, and then
            // page 1 is reloaded.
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

    /**
     * Sets the mode's request fields and sends the post request; in modes 0 and 1 every call,
     * refresh and load-more included, also asks for the carousel images again.
     */
    private void getData() {
        String is_follow = "";
        String token = "";
        // This local value, not the is_recommend field, is what goes into the post request.
        String is_recommend = "";
        if (flag == 0) {
            post_type = "2";
            unit_id = "";
            is_recommend = "0";
            JsonUtils.getSetting(context, "welfare_imgs", 88, handler);
        } else if (flag == 1) {
            post_type = "1";
            unit_id = "";
            is_recommend = "";
            JsonUtils.getSetting(context, "recommend_imgs", 89, handler);
        } else if (flag == 2) {
            is_follow = "1";
            // Mode 2 sends the token from the inherited userBean and sets the follow filter to
            // "1".
            token = userBean.token;
        }
        // Sends page p with perpage, the selected category id and an empty name; the reply returns
        // as message 11.
        JsonUtils.getPostList(context, token, "", name, post_type, unit_id, id, is_recommend, is_follow, p, perpage, 11, handler);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts again from page 1 in replace mode.
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before sending; handlerListener steps p back if this request fails.
        isLoad = true;
        p++;
        getData();
    }
    /**
     * With a null or empty list the pager shows only a placeholder page, with no indicator dots and
     * no timer.
     */
    public void setViewPager(int type, View view, final List<SetBean.RecommendImgBean> list){
        // One page per image, plus copies when there are exactly two images; the dots stay one per
        // image.
        ArrayList <View> mPageViews = new ArrayList ();
        LinearLayout indicatorViewGroup = (LinearLayout) view.findViewById(R.id.forum_viewpager_viewGroup);
        // Empty or null list: a single placeholder page, no dots, and any running timer is
        // stopped.
        if (list==null||list.size()==0) {
            View view_01 = mInflater.inflate(R.layout.view_pager_item, null);
            mPageViews.add(view_01);
            indicatorViewGroup.removeAllViews();
            viewPager.setAdapter(new ViewPagerAdapters(mPageViews, getActivity()));
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdown();
                scheduledExecutorService = null;
            }
        } else {
            // All image URLs are collected first, so a tap on any page can open the viewer with
            // the whole list and that page's index.
            final List<String> imgList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                imgList.add(list.get(i).img);
            }
            for (int i = 0; i < list.size(); i++) {
                View view_01 = mInflater.inflate(R.layout.view_pager_item, null);
                ImageView view_pager_item_image = (ImageView) view_01.findViewById(R.id.view_pager_item_image);
                if (TextUtil.isValidate(list.get(i).img)) {
                    GlideUtils.disPlayImage(context,list.get(i).img, view_pager_item_image);
                } else {
                    GlideUtils.disPlayImage(context,"", view_pager_item_image);
                }
                final int index = i;
                view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mode 0 opens BenefitChitActivity whichever image is tapped; other modes
                        // open MaxImageActivity at this page's index.
                        if (flag == 0) {
                            Intent intent = new Intent(context, BenefitChitActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, MaxImageActivity.class);
                            intent.putExtra("list", (Serializable) imgList);
                            intent.putExtra("pos", index);
                            startActivity(intent);
                        }
                    }
                });
                mPageViews.add(view_01);
            }
            // With exactly two images each page is added a second time, giving four pages A, B, A,
            // B; the copies open the viewer at index 0 or 1.
            if (list.size() < 3 && list.size() > 1) {
                for (int i = 0; i < list.size(); i++) {
                    View view_01 = mInflater.inflate(R.layout.view_pager_item, null);
                    ImageView view_pager_item_image = (ImageView) view_01.findViewById(R.id.view_pager_item_image);
                    if (TextUtil.isValidate(list.get(i).img)) {
                        GlideUtils.disPlayImage(context,list.get(i).img, view_pager_item_image);
                    } else {
                        GlideUtils.disPlayImage(context,"", view_pager_item_image);
                    }
                    final int index = i;
                    view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (flag == 0) {
                                Intent intent = new Intent(context, BenefitChitActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, MaxImageActivity.class);
                                intent.putExtra("list", (Serializable) imgList);
                                intent.putExtra("pos", index);
                                startActivity(intent);
                            }
                        }
                    });
                    mPageViews.add(view_01);
                }
            }
            // One dot per image, not per page: two images give two dots for four pages.
            mImageViews = new ImageView[list.size()];
            indicatorViewGroup.removeAllViews();
            for (int i = 0; i < mImageViews.length; i++) {
                mImageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so dots are 5 px apart on each side whatever the screen
                // density.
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
                    switch (position) {
                        default:
                            currentItem = position;
                            for (int i = 0; i < mImageViews.length; i++) {
                                // Maps a page to its dot: with more than three images pages and
                                // dots match one to one; otherwise the position is taken modulo
                                // the image count, e.g. two images, page 3 gives 3 % 2 = dot 1.
                                if (list.size() > 3) {
                                    if (i == (position % mPageViews.size())) {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_01);
                                    } else {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_02);
                                    }
                                } else {
                                    if (i == (position % (list.size()))) {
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
            // The timer runs only when there is more than one page; any earlier executor is shut
            // down first, so two timers never advance the pager together.
            if (viewPager.getAdapter().getCount() > 1) {
                if (scheduledExecutorService!=null) {
                    scheduledExecutorService.shutdown();
                    scheduledExecutorService=null;
                }
                // One thread fires after 3 s and then every 3 s; it only posts a message, so the
                // page change runs in vpHandle on the looper vpHandle was built with, not on the
                // executor thread.
                scheduledExecutorService = Executors.newScheduledThreadPool(1);
                // 每三秒切换一次图片显示
                scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        vpHandle.sendMessage(new Message());
                    }
                }, 3, 3, TimeUnit.SECONDS);
            }
        }
    }


    /**
     * Moves the pager one page forward per timer message, starting from the current item so that
     * manual swipes count.
     */
    Handler vpHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };
    @Override
    public void onDestroy() {
        // Unregisters from NoticeObserver, stops the timer and drops queued page-advance messages,
        // so none reach the pager after destruction.
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        vpHandle.removeCallbacksAndMessages(null);
    }
}
