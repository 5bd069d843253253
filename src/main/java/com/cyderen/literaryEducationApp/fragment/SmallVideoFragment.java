/*
 * Shows the short-video tab: a title bar with a camera button above a pull-to-refresh list. The
 * list pages the full video list when the flag argument is 1 and the user's collected videos
 * otherwise. onAttach reads the flag, and onCreateView builds the header and list and fetches page
 * 1 at once. Refresh, load-more and the NOTIFY_ADDVIDEO notice adjust page and isLoad before
 * getData, and httpCallback turns each answer into adapter updates. When scrolling stops,
 * autoPlayVideo starts the first fully visible player, and onPause releases playback. The camera
 * button checks login and permissions, then offers recording or picking a local video, whose path
 * goes to the release screen.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.RecorderActivity;
import com.cyderen.literaryEducationApp.activity.ReleaseSmallVideoActivity;
import com.cyderen.literaryEducationApp.adapter.SmallVideoListAdapter;
import com.cyderen.literaryEducationApp.bean.SmallVideoBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.ScoreDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

//主页视频推荐列表
public class SmallVideoFragment extends BaseFragment implements XListView.IXListViewListener
        , NoticeObserver.Observer {
    private boolean mHasLoadedOnce = false;
    private boolean isPrepared;
    public String city = "", name = "";

    private String cate_id = "";
    /**
     * True while the pending request is a load-more page; httpCallback uses it to roll back page
     * and to choose the adapter mode and toast.
     */
    private boolean isLoad = false;
    /**
     * Server page number from 1; onLoadMore raises it before the request and httpCallback lowers
     * it again if that request fails.
     */
    private int page = 1;
    /**
     * Page size sent to the server; the size < 10 test in httpCallback relies on it staying 10.
     */
    private String perpage = "10";
    /**
     * Stays 0 when no arguments are set, which selects the collection list.
     */
    private int flag=0;  //flag=1 加载视频列表，否则加载收藏列表

    private LinearLayout progressLinear;
    private XListView listView;

    /**
     * Last first-visible index, kept so the release call runs only when the visible range shifts.
     */
    private int firstVisible;
    /**
     * Visible child count, updated on every onScroll and read by autoPlayVideo when scrolling goes
     * idle.
     */
    private int visibleCount;

    private List<SmallVideoBean> resultList;
    private SmallVideoListAdapter adapter;
    /**
     * Holds the result of the last local video pick; only its first entry is passed on.
     */
    private List<LocalMedia> selectList = new ArrayList<>();


    /**
     * Handles both list requests: objs[0] holds the page of SmallVideoBean and objs[1] the code
     * string. Progress and both pull indicators are reset before any branch, so they end on
     * success and on failure.
     */
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            String code = (String) objs[1];
            // A failed load-more undoes onLoadMore's increment (3 goes back to 2), so the next
            // pull-up retries that page.
            if (!code.equals("200") && isLoad) {
                page--;
            }
            if (code.equals("200")) {
                switch (requestType) {
                    case 111:  //视频列表分类
                        resultList = (List<SmallVideoBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A short page marks the end: 6 items turn pull-up off, while a full
                            // 10 keep it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty load-more leaves the list and only shows the no-more toast;
                            // an empty first page is still passed to the adapter with isLoad false
                            // before the no-data toast.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    // Handled the same way as type 111, for the collection request.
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
                // Any other code is itself used as the toast text.
                ToastUtil.showToast(context, (String) objs[1], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments()!= null){
            // Read in onAttach so flag is set before onCreateView reaches getData.
            flag = (Integer) getArguments().get("flag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the child fragment, the view is inflated anew on each onCreateView, so initView
        // registers the observer and fetches page 1 each time it runs.
        View view = inflater.inflate(R.layout.small_video_list_fragment, null);
        // init and initStat run before initView, which sets up the inherited head views.
        init(view);
        initStat(view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Header: the back button is hidden, the title is set, and the right side shows only the
        // camera image that onClick handles.
        headLeft.setVisibility(View.INVISIBLE);
        headTitle.setText(getResources().getText(R.string.small_video));
        headRight.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.GONE);
        headRightImg.setVisibility(View.VISIBLE);
        headRightImg.setBackgroundResource(R.drawable.camera_img);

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
                        // Autoplay runs only once scrolling comes to rest, so rows passed during a
                        // fling are not started.
                        autoPlayVideo(view);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Kept current on every callback so autoPlayVideo loops over the rows now on
                // screen.
                visibleCount = visibleItemCount;
                if (firstVisible != firstVisibleItem) {
                    firstVisible = firstVisibleItem;
                    // Lets the player library release a video whose row has left the visible
                    // range.
                    JZVideoPlayer.onScrollReleaseAllVideos(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        headRight.setOnClickListener(this);
        // Page 1 is requested as soon as the views exist; there is no lazy wait here.
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_right:   //相机
                // The user is read again on each tap, so a login made since the last tap is picked
                // up.
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean != null && TextUtil.isValidate(userBean.token)) {
                    RxPermissions rxPermissions = new RxPermissions((Activity) context);
                    // RxPermissions emits one Boolean for the whole request, true only when all
                    // three permissions are granted; on a denial nothing further happens.
                    rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        showVideoDialogs();
                                    }
                                }
                            });
                } else {
                    // Without a user or token, the login screen opens instead of the camera flow.
                    ToastUtil.showToast(context, getResources().getString(R.string.no_login), Toast.LENGTH_SHORT);
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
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
        // flag 1 asks for the full list with an empty category id (type 111); any other value asks
        // for the collection with the user's token (type 146).
        if (flag==1){
            JsonUtils.videoList(context, "", page, perpage, 111, httpCallback);
        }else {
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
        // Scans the visible rows in order and stops at the first player fully on screen.
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.small_video_list_item_videoplayer) != null) {
                JZVideoPlayerStandard currPlayer = view.getChildAt(i).findViewById(R.id.small_video_list_item_videoplayer);
                Rect rect = new Rect();
                // The visible rect is in the player's own coordinates. A 300px player fully shown
                // gives top 0 and bottom 300, while one clipped at the top gives a top above 0 and
                // is skipped.
                currPlayer.getLocalVisibleRect(rect);
                //控件高度
                int videoheight = currPlayer.getHeight();
                //播放器完全可见
                if (rect.top == 0 && rect.bottom == videoheight) {
                    // Only states 0 and 7 are started, through the start button as a tap would. A
                    // fully visible player in another state is left alone, and the return still
                    // skips the release below.
                    if (currPlayer.currentState == 0 || currPlayer.currentState == 7) {
                        currPlayer.startButton.performClick();
                    }
                    return;
                }
            }
        }
        // Reached only when no visible row has a fully shown player, so every video is then
        // released.
        JZVideoPlayer.releaseAllVideos();
    }

    //选择录制视频/视频库
    public void showVideoDialogs() {
        // Reuses a two-entry dialog layout, relabeling its camera and album entries as record and
        // choose-local.
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_sex_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView textView1 = dialog.findViewById(R.id.camera);
        textView1.setText(getResources().getString(R.string.record));
        TextView textView2 = dialog.findViewById(R.id.album);
        textView2.setText(getResources().getString(R.string.loc_choose));

        //录制视频
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, then recording continues in RecorderActivity.
                dialog.dismiss();
                startActivity(new Intent(context, RecorderActivity.class));
            }
        });

        //本地视频
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Opens the video gallery on behalf of this fragment, so the pick comes back
                // through onActivityResult under request code 188.
                PictureSelector.create(SmallVideoFragment.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .theme(R.style.picture_Sina_style)
                        .maxSelectNum(9)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(1)
                        .previewVideo(true)
                        .isCamera(false)
                        .isZoomAnim(true)
                        .synOrAsy(true)
                        .glideOverride(160, 160)
                        .freeStyleCropEnabled(true)
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(188);
            }
        });

        //返回
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other result codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188: //选择视频
                    // 图片、视频、音频选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // Each picked path is logged, but only the first is passed on.
                    for (LocalMedia media : selectList) {
                        Log.i("图片11-----》", media.getPath());
                    }
                    // get(0) runs only when TextUtil.isValidate accepts the list; that path goes
                    // to ReleaseSmallVideoActivity as OutputPath.
                    if (TextUtil.isValidate(selectList)) {
                        Intent intent=new Intent(context, ReleaseSmallVideoActivity.class);
                        intent.putExtra("OutputPath",selectList.get(0).getPath());
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the fragment leaves the foreground, since autoplay may have started
        // a player.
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
