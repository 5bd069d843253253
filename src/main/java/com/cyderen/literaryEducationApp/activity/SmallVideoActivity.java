/*
 * Lists short videos for the unit id passed in the launching intent, paged by p and perpage, with
 * pull-to-refresh and load-more both going through getData. Results come back through httpCallback
 * as request type 111. Load-more is enabled only when a full page of 10 arrives, and isLoad tells
 * the adapter whether the rows are a next page or a first page. Videos whose rows scroll out of
 * view are released, and all videos are released when the activity pauses.
 */
package com.cyderen.literaryEducationApp.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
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
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

public class SmallVideoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView listView;
    private LinearLayout progressLinear;

    private List<SmallVideoBean> resultList;
    private boolean isLoad = false;
    private int p = 1;
    private String perpage = "10";

    /**
     * Replaced by the intent extra, which getStringExtra returns as null when the launcher did not
     * set it.
     */
    private String unit_id = "";

    private SmallVideoListAdapter adapter;

    private int firstVisible;//当前第一个可见的item的位置
    private int visibleCount;//当前可见的item个数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.small_video_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            unit_id = getIntent().getStringExtra("unit_id");
        }
        headTitle.setText(getResources().getText(R.string.small_video));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.small_video_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a full first page has arrived.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        adapter = new SmallVideoListAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, final int scrollState) {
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
                // 滑到新的item时释放滑出屏幕的视频
                if (firstVisible != firstVisibleItem) {
                    // Release runs only when the first visible row changes, not on every scroll
                    // callback.
                    firstVisible = firstVisibleItem;
                    // Saved for autoPlayVideo, which checks only this many children.
                    visibleCount = visibleItemCount;

                    JZVideoPlayer.onScrollReleaseAllVideos(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);

        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
        }
    }

    private void getData() {
        // Request type 111 matches the only case handled in httpCallback.
        JsonUtils.videoList(context, "",unit_id, p, perpage, 111, httpCallback);
    }

    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            String code = (String) objs[1];
            // A failed load-more undoes the p++ from onLoadMore so the next attempt asks for the
            // same page; for example, p goes 1 to 2, the request fails, and p returns to 1.
            if (!code.equals("200") && isLoad) {
                p--;
            }
            if (code.equals("200")) {
                switch (requestType) {
                    case 111:
                        resultList = (List<SmallVideoBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page shorter than 10, which matches perpage, is treated as the
                            // last page.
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
                                // On a refresh the empty result is still handed to the adapter, as
                                // a first page.
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            } else if (code.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[1], Toast.LENGTH_SHORT);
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

    // 播放第一个完整可见的视频，没有则释放所有视频
    private void autoPlayVideo(AbsListView view) {

        // Children without a player view, such as header or footer rows, are skipped.
        for (int i = 0; i < visibleCount; i++) {
            if (view == null || view.getChildAt(i) == null || view.getChildAt(i).findViewById(R.id.small_video_list_item_videoplayer) == null) {
                continue;
            }

            JZVideoPlayerStandard currPlayer = (JZVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.small_video_list_item_videoplayer);
            Rect rect = new Rect();
            currPlayer.getLocalVisibleRect(rect);
            int videoheight = currPlayer.getHeight();


            // The player counts as fully visible only when its local visible rect runs from 0 to
            // its full height. The first such player ends the search whether or not it was
            // started.
            if (rect.top == 0 && rect.bottom == videoheight) {
                // 0：未播放状态，7：出错状态
                if (currPlayer.currentState == 0 || currPlayer.currentState == 7) {
                    currPlayer.startButton.performClick();
                    return;
                }
                return;
            }
        }
        // Reached only when no visible row holds a fully visible player.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and frees any playing video when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
