/*
 * Shows one category's short videos, or the user's collected videos when no category id was
 * passed, in a pull-to-refresh XListView that pages through the server ten items at a time.
 * newInstance stores the position and category id as arguments. onCreateView reads them once and
 * builds the list and adapter, and lazyLoad sends the first request only after the views exist and
 * the fragment is visible. Refresh, load-more and the NOTIFY_ADDVIDEO notice all set page and
 * isLoad and then call getData. httpCallback reads isLoad back to tell the adapter whether a page
 * continues the list and whether a failed page must be rolled back.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.SmallVideoListAdapter;
import com.cyderen.literaryEducationApp.bean.SmallVideoBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

//主页视频推荐子frg
public class SmallVideoChildFragment extends BaseFragment implements XListView.IXListViewListener
        , NoticeObserver.Observer {
    /**
     * Argument keys shared by newInstance and onCreateView, so both sides must use the same
     * strings or the values read back fall to their defaults.
     */
    private static final String ARG_POSITION = "position";//位置
    private static final String TERID_POSITION = "terId";//分类id
    private View view;
    private int position = 0;
    /**
     * Set after the first lazyLoad fetch so later lazyLoad calls do not fetch again; later reloads
     * go through onRefresh or update instead.
     */
    private boolean mHasLoadedOnce = false;
    /**
     * Becomes true only once onCreateView has built the views, so lazyLoad cannot reach listView
     * or adapter before they exist.
     */
    private boolean isPrepared;
    public String city = "", name = "";

    private String cate_id = "";
    private String hot = "";
    private String lat = "";     //纬度（位置相关）
    private String lon = "";     //经度（位置相关）
    /**
     * True while the pending request is a load-more page and false for page 1; httpCallback reads
     * it to choose the rollback, the toast and the adapter mode.
     */
    private boolean isLoad = false;
    /**
     * Server page number starting at 1; onLoadMore raises it before the request and httpCallback
     * lowers it again if that request fails.
     */
    private int page = 1;
    /**
     * Page size sent to the server; the size < 10 test in httpCallback relies on it staying 10.
     */
    private String perpage = "10";

    private LinearLayout progressLinear;
    private XListView listView;

    /**
     * Last first-visible index seen by onScroll, kept so the release call runs only when the
     * visible range actually shifts.
     */
    private int firstVisible;
    /**
     * Child count that autoPlayVideo loops over; here it is refreshed only when the first visible
     * index changes.
     */
    private int visibleCount;

    private List<SmallVideoBean> resultList;
    private SmallVideoListAdapter adapter;


    //创建fragment
    public static SmallVideoChildFragment newInstance(int position, String sectionId) {
        // The index and category id travel in the arguments bundle, which the system restores with
        // the fragment, rather than in fields.
        SmallVideoChildFragment cFragment = new SmallVideoChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        bundle.putString(TERID_POSITION, sectionId);
        cFragment.setArguments(bundle);
        return cFragment;
    }

    /**
     * Handles both list requests: objs[0] is the page of SmallVideoBean and objs[1] the result
     * code as a string. The progress view and both pull indicators are reset first, so they stop
     * on success and failure alike.
     */
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            String code = (String) objs[1];
            // A failed load-more undoes the increment from onLoadMore (page 2 becomes 3, then back
            // to 2), so the next pull-up asks for the same page again.
            if (!code.equals("200") && isLoad) {
                page--;
            }
            if (code.equals("200")) {
                switch (requestType) {
                    case 111:  //视频列表分类
                        resultList = (List<SmallVideoBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Fewer items than the page size marks the last page: with 7 items
                            // pull-up is turned off, with a full 10 it stays on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // isLoad tells the adapter whether this page follows the rows already
                            // shown or starts the list over after a refresh.
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty load-more only shows the no-more toast and leaves the list
                            // as it is; an empty first page is still passed to the adapter with
                            // isLoad false before the no-data toast.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    // Handled the same way as type 111, for the collection request made when no
                    // category id is set.
                    case 146:  //视频列表分类(我的收藏)
                        resultList = (List<SmallVideoBean>) objs[0];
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
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            } else if (code.equals("-1")) {
                // Code -1 goes to netError from BaseFragment.
                netError();
            } else {
                // Any other code is shown to the user as the toast text itself.
                ToastUtil.showToast(context, (String) objs[1], Toast.LENGTH_SHORT);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // The root view is inflated once and kept in view; when the fragment's view is created
        // again the same tree is returned, so the argument reads, initView and the first lazyLoad
        // run only on the first pass.
        if (view == null) {
            view = inflater.inflate(R.layout.small_video_child_list_fragment, null);
            position = getArguments().getInt(ARG_POSITION);
            cate_id = getArguments().getString(TERID_POSITION);
            initView(view);
            // isPrepared is set before lazyLoad so that call can pass its first check; the fetch
            // still waits for isVisible.
            isPrepared = true;
            lazyLoad();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private void initView(View view) {
        // Subscribes to NOTIFY_ADDVIDEO notices; onDestroy removes this registration.
        NoticeObserver.getInstance().addObserver(this);
        progressLinear = view.findViewById(R.id.progress_linear);
        listView = view.findViewById(R.id.small_video_child_list_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Pull-up stays off until httpCallback receives a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        adapter = new SmallVideoListAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times during a scroll; acting only when the first visible
                // index changes limits the release call to once per shift.
                if (firstVisible != firstVisibleItem) {
                    firstVisible = firstVisibleItem;
                    visibleCount = visibleItemCount;
                    // Lets the player library release a video whose row has scrolled out of the
                    // visible range.
                    JZVideoPlayer.onScrollReleaseAllVideos(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });

    }

    // 懒加载
    @Override
    protected void lazyLoad() {
        // All three must hold: views built, fragment visible, nothing loaded yet. The user is read
        // before getData because the collection request needs userBean.token.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            JZVideoPlayer.releaseAllVideos();
            userBean = UserInfoUtil.getUserBean(context);
            getData();
            mHasLoadedOnce = true;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }

    }

    @Override
    public <T> void update(String key, T value) {
        // 通知刷新
        if (key.equals("NOTIFY_ADDVIDEO")) {
            // The list is reloaded from page 1 as a refresh; value is ignored.
            isLoad = false;
            page = 1;
            getData();
        }
    }

    private void getData() {
        // A category id selects the category list (type 111). Without one, the user's collection
        // is fetched (type 146) with the token read in lazyLoad.
        if (TextUtil.isValidate(cate_id)) {
            JsonUtils.videoList(context, cate_id, page, perpage, 111, httpCallback);
        } else {
            JsonUtils.getVideoCollectList(context, userBean.token, "3", page + "", perpage, 146, httpCallback);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        isLoad = false;
        page = 1;
        getData();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        isLoad = true;
        // Raised before the request; httpCallback lowers it again if the page fails.
        page++;
        getData();
    }

    /**
     * 在可见的Item中找到第一个完全可见的播放器并自动播放，没有则释放所有视频
     */
    private void autoPlayVideo(AbsListView view) {
        // Checks the visible children in order and acts on the first player that is fully shown.
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.small_video_list_item_videoplayer) != null) {
                JZVideoPlayerStandard currPlayer = view.getChildAt(i).findViewById(R.id.small_video_list_item_videoplayer);
                Rect rect = new Rect();
                // The visible rect is in the player's own coordinates. A 400px player fully on
                // screen gives top 0 and bottom 400; one with 150px cut off below gives bottom 250
                // and is skipped.
                currPlayer.getLocalVisibleRect(rect);
                //控件高度
                int videoheight = currPlayer.getHeight();
                //播放器完全可见
                if (rect.top == 0 && rect.bottom == videoheight) {
                    // Only players in state 0 or 7 are started, by clicking their start button. A
                    // fully visible player in any other state is left as it is, and the return
                    // still skips the release below.
                    if (currPlayer.currentState == 0 || currPlayer.currentState == 7) {
                        currPlayer.startButton.performClick();
                    }
                    return;
                }
            }
        }
        // Reached only when no visible child holds a fully shown player, so every video is
        // released.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in initView, so the shared NoticeObserver instance stops calling
        // this fragment.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
