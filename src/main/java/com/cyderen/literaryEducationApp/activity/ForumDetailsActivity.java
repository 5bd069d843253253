/*
 * Shows one forum post together with its comment list. The post id comes from the launching
 * intent's extra, or from the id query parameter when the intent carries a URI. initView builds a
 * list header for the post body, wires the comment input, the header buttons and an embedded
 * WebView, and then requests the post details. Each JsonUtils request carries a numeric tag and is
 * given the same handler, and handlerListener switches on that tag. A successful details reply
 * fills the header and then requests comments. Like, follow and collect replies update shared
 * flags that the next tap reads to send the opposite status, and the share, report and delete
 * menus all share one popupWindow field.
 */
package com.cyderen.literaryEducationApp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ueueo.log.UELog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ForumDetailsCommentListAdapter;
import com.cyderen.literaryEducationApp.adapter.ForumDetailsGridAdapter;
import com.cyderen.literaryEducationApp.bean.CollectBean;
import com.cyderen.literaryEducationApp.bean.ContentBean;
import com.cyderen.literaryEducationApp.bean.ForumCommentBean;
import com.cyderen.literaryEducationApp.bean.ForumDetailsBean;
import com.cyderen.literaryEducationApp.bean.LikeBean;
import com.cyderen.literaryEducationApp.bean.PostAdBean;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.util.AndroidBug5497Workaround;
import com.cyderen.literaryEducationApp.util.BitmapUtils;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ShareUtil;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.CustomJZVideoPlayerStandard;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener, as the pull-to-refresh listener for the comment list, and as a
 * NoticeObserver; it registers as an observer in initView and unregisters in onDestroy.
 */
public class ForumDetailsActivity extends BaseActivity implements XListView.IXListViewListener,
        View.OnClickListener, NoticeObserver.Observer {
    private XListView listView;
    private ForumDetailsCommentListAdapter adapter;
    private ForumDetailsGridAdapter gridAdapter;
    /**
     * Every JsonUtils call in this class is given this handler. It is created near the end of
     * initView, before the first request, because replies are posted to it.
     */
    private MyHandler handler;
    /**
     * Holds whichever popup was opened last (share menu, report reasons or delete confirmation).
     * Each opener replaces it, and every row listener dismisses through this field.
     */
    private PopupWindow popupWindow;
    private LinearLayout progressLinear;
    /**
     * The last comment page from a list reply, passed to the adapter together with isLoad so the
     * adapter can append or replace.
     */
    private List<ForumCommentBean> resultList;
    /**
     * Sent with every post-scoped request. initView sets it from the intent extra and overwrites
     * it with the URI's id parameter when the intent has data.
     */
    private String post_id = "";
    private TextView titleText;//标题
    private ImageView dzImg;//点赞图片
    private TextView timeText;//时间
    private TextView tjText;//推荐
    private ImageView headImg;//头像
    private TextView nameText;//名字
    private TextView gzText;//关注
    private TextView seeNumText;//浏览数量
    private TextView dzNumText;//点赞数量
    private TextView lyText;//来源
    private TextView unitText;
    private TextView contentText;//内容
    private GridView gridView;//图片
    private WebView webView;
    private LinearLayout groupLinear;
    private RelativeLayout oneImgRela;
    private ImageView oneImg;
    private ImageView arrowImg;
    private ImageView advImg;
    private TextView advPutText;
    private RelativeLayout advRela;
    private TextView commentNumText;//评论数量
    private RelativeLayout videoRela;
    private ImageView videoImg;
    private EditText editText;//评论输入框
    private ScrollView scrollView;//滚动条
    private LinearLayout dzLinear;//点赞布局
    private LinearLayout shLinear;//审核布局
    private TextView shJjText;
    private TextView shTyText;
    /**
     * True while the current list request is a load-more (next page) and false for a refresh. It
     * decides whether the adapter appends, and whether a failed page request rolls p back.
     */
    private boolean isLoad = false;
    /**
     * One-based comment page number: onRefresh resets it to 1 and onLoadMore increments it before
     * requesting.
     */
    private int p = 1;
    /**
     * Page size sent to the server. The list reply compares page length with the literal 10 to
     * decide whether more pages may exist, so the two values must change together.
     */
    private String perpage = "10";
    /**
     * Post from the latest successful details reply. It stays null until then, which is why most
     * header actions check it and show a data error toast instead.
     */
    private ForumDetailsBean detailsBean;
    /**
     * Whether the comment being sent answers an existing comment. It is recomputed from
     * beReplayCommentId on Enter, read by the add-comment reply, and reset after any non-success
     * reply and after add-comment.
     */
    private boolean isReplay = false;
    /**
     * Trimmed text of the last submitted comment. The add-comment reply uses it to build the local
     * reply entry, because the input box is cleared when the request goes out.
     */
    private String content = "";
    private String beReplayUid = "";//被回复的人的UID
    private String beReplayNickName = "";//被回复人的昵称
    /**
     * Adapter index of the comment being answered. The add-comment reply appends the new reply to
     * that row's reply list and then resets this to 0.
     */
    private int beReplayPos = 0;//被回复的位置
    private String beReplayCommentId = "";//被回复的评论ID
    /**
     * Synced from the details reply and from each like reply's returned status. A tap sends -1
     * when this is true and 1 when it is false.
     */
    private boolean isLike = false;//是否点赞
    /**
     * Set by the details reply and the collect reply. It picks both the share menu's collect label
     * and the status the collect row sends.
     */
    private boolean isCollect = false;//是否收藏
    /**
     * Last keyboard state seen by the global layout listener, so its show and hide branches run
     * once per change rather than on every layout pass.
     */
    private boolean isShow = false;
    /**
     * Flipped by the ad row click to remember whether the ad image is currently visible.
     */
    private boolean isAdvShow = false;
    /**
     * Screen mode from the intent, defaulting to 0. The value 4 shows the approve/reject bar
     * instead of the comment area and keeps the header menu button hidden.
     */
    private int flag = 0;
    /**
     * Follow state of the post's unit. It uses the same toggle pattern as isLike: a tap sends -1
     * to unfollow when true and 1 to follow when false.
     */
    private boolean follow = false;//是否关注
    /**
     * Shared by every reason row of the report popup: the tapped row's own text becomes the report
     * content, sent with type 1 under tag 18.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = ((TextView) v).getText().toString();
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            LoadDialog.show(context, getResources().getString(R.string.loading));
            JsonUtils.reportUser(context, userBean.token, post_id, "1", content, 18, handler);
        }
    };

    /**
     * init and initStat run before initView, because initView reads inherited fields such as
     * context, mInflater, screenSize and the header views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_details_activity);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        init();
        initStat();
        initView();
    }

    /**
     * Reads the intent, builds the header view that carries the post body, and wires the comment
     * list, the input box and every click target. It then configures the WebView, and ends by
     * creating the handler and requesting the details.
     */
    private void initView() {
        if (getIntent() != null) {
            // The extra supplies the id for in-app launches. When the intent also carries a URI,
            // its id query parameter replaces it: a URI whose query is id=42 shows post 42.
            post_id = getIntent().getStringExtra("post_id");
            flag = getIntent().getIntExtra("flag", 0);

            String scheme = getIntent().getScheme();//获取scheme
            Uri uri = getIntent().getData();//获取
            System.out.println("scheme:" + scheme);
            if (uri != null) {
                uri.getHost();
                getIntent().getDataString();
                post_id = uri.getQueryParameter("id");
            }
        }
        // update() uses this registration to reload the details when a payment notice arrives.
        NoticeObserver.getInstance().addObserver(this);
        headTitle.setText("");
        // In review mode (flag 4) the right header control is never made visible, so share, report
        // and delete are unavailable there.
        if (flag != 4) {
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.VISIBLE);
            headRightText.setVisibility(View.GONE);
            headRightImg.setBackgroundResource(R.mipmap.more_icon);
        }
        // The post body is a header view of the comment list, so the body and the comments scroll
        // together as one list.
        View headView = mInflater.inflate(R.layout.forum_details_head_view, null);
        titleText = headView.findViewById(R.id.forum_details_head_view_title);
        tjText = headView.findViewById(R.id.forum_details_head_view_tj);
        dzImg = headView.findViewById(R.id.forum_details_head_view_dz_img);
        dzLinear = headView.findViewById(R.id.forum_details_head_view_dz_rela);
        timeText = headView.findViewById(R.id.forum_details_head_view_time);
        headImg = headView.findViewById(R.id.forum_details_head_view_head_img);
        nameText = headView.findViewById(R.id.forum_details_head_view_name);
        gzText = headView.findViewById(R.id.forum_details_head_view_gz);
        seeNumText = headView.findViewById(R.id.forum_details_head_view_see_num);
        dzNumText = headView.findViewById(R.id.forum_details_head_view_dz_num);
        lyText = headView.findViewById(R.id.forum_details_head_view_ly);
        unitText = headView.findViewById(R.id.forum_details_head_view_unit);
        contentText = headView.findViewById(R.id.forum_details_head_view_content);
        groupLinear = headView.findViewById(R.id.community_details_head_view_group);
        webView = headView.findViewById(R.id.forum_details_head_view_web);
        oneImgRela = headView.findViewById(R.id.forum_details_head_view_one_img_rela);
        oneImg = headView.findViewById(R.id.forum_details_head_view_one_img);
        gridView = headView.findViewById(R.id.forum_details_head_view_grid);
        gridAdapter = new ForumDetailsGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        videoRela = headView.findViewById(R.id.forum_details_head_view_video_rela);
        videoImg = headView.findViewById(R.id.forum_details_head_view_video_img);
        arrowImg = headView.findViewById(R.id.arrow);
        advImg = headView.findViewById(R.id.forum_details_head_view_adv_img);
        advPutText = headView.findViewById(R.id.forum_details_head_view_adv_put);
        advRela = headView.findViewById(R.id.forum_details_head_view_adv_rela);
        // The ad row is a third of the content width, which is the screen width minus 30dp of
        // margins. On a 1080px-wide screen at density 3: (1080 - 90) / 3 = 330px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) advRela.getLayoutParams();
        params.height = (int) (1f * (screenSize.screenW - DensityUtils.dp2px(context, 30)) * 1f / 3);
        advRela.setLayoutParams(params);
        // The input box, the comment count, the review bar and the scroll area belong to the
        // activity layout rather than the header, so they are looked up on the activity.
        editText = findViewById(R.id.forum_details_activity_edit);
        commentNumText = findViewById(R.id.forum_details_activity_comment_no);
        shLinear = findViewById(R.id.forum_details_activity_sh_linear);
        shJjText = findViewById(R.id.forum_details_activity_sh_jj);
        shTyText = findViewById(R.id.forum_details_activity_sh_ty);
        scrollView = findViewById(R.id.forum_details_activity_scroll);
        // Review mode swaps the bottom comment area for the approve and reject bar.
        if (flag == 4) {
            shLinear.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            shLinear.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
        progressLinear = findViewById(R.id.progress_linear);
        listView = findViewById(R.id.forum_list_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more starts disabled and is only turned on by a comment page that holds at least 10
        // items.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.addHeaderView(headView);
        adapter = new ForumDetailsCommentListAdapter(context, 1);
        listView.setAdapter(adapter);
        // The adapter reports a tap on a comment through this callback, which switches the input
        // into reply mode for that comment.
        adapter.setCommentCallback(new ForumDetailsCommentListAdapter.CommentCallback() {
            @Override
            public void call(String be_reply_uid, String be_reply_nick_name, String be_reply_comment_id, int pos) {
                // Stores the reply target. The Enter handler sends beReplayCommentId, and the
                // add-comment reply uses pos to find the row that receives the new reply.
                beReplayUid = be_reply_uid;
                beReplayNickName = be_reply_nick_name;
                beReplayPos = pos;
                SysPrintUtil.pt("回复的位置", beReplayPos + "");
                beReplayCommentId = be_reply_comment_id;
                editText.setHint(getResources().getString(R.string.reply) + be_reply_nick_name + ":");
                // Opens the keyboard on the input. The layout listener sees the keyboard appear
                // and sets the list to scroll to new rows.
                showSoftInputFromWindow(ForumDetailsActivity.this, editText);
                isReplay = true;
            }
        });
        setSoftKeyboardStat();
        editText.setOnKeyListener(new TextView.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down submits, so the key-up of the same press cannot send the
                // comment a second time.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 先隐藏键盘
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    // Hiding the keyboard is asynchronous, and the layout listener that clears the
                    // reply target runs later on the main thread. beReplayCommentId read below
                    // therefore still holds the target picked by the tap.
                    content = editText.getText().toString().trim();//评论内容
                    // Reply mode is derived from the stored comment id, which is cleared whenever
                    // the keyboard closes. An empty id sends a top-level comment.
                    isReplay = !TextUtil.isEmpty(beReplayCommentId);
                    if (TextUtil.isEmpty(content)) {//评论内容为空
                        if (isReplay) {//回复内容为空
                            ToastUtil.showToast(context,
                                    getResources().getString(R.string.replay_null), 0);
                        } else {//评论内容为空
                            ToastUtil.showToast(context,
                                    getResources().getString(R.string.comment_null), 0);
                        }
                    } else {//评论内容不为空
                        // The user is reloaded from storage on each send, so a login made after
                        // this screen opened is picked up.
                        userBean = UserInfoUtil.getUserBean(context);
                        if (userBean != null && TextUtil.isValidate(userBean.token)) {//已经登录
                            // The input is cleared as soon as the request goes out; content keeps
                            // the text for the reply handler. The empty reply id of a top-level
                            // comment is sent as is.
                            editText.setText("");
                            JsonUtils.addPostComment(context, userBean.token, post_id, beReplayCommentId,
                                    content, 15, handler);
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                    }


                }
                // Returning false leaves the key event to the EditText's normal handling as well.
                return false;
            }
        });
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        headImg.setOnClickListener(this);
        videoRela.setOnClickListener(this);
        dzLinear.setOnClickListener(this);
        gzText.setOnClickListener(this);
        shJjText.setOnClickListener(this);
        shTyText.setOnClickListener(this);
        advPutText.setOnClickListener(this);
        // These settings serve the HTML body of posts that have pc_content. setInfoDataShow later
        // switches the layout algorithm to TEXT_AUTOSIZING and enables overview mode before
        // loading.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);

        //设置定位的数据库路径
        String dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // Geolocation is enabled with a private app directory as its database path, and page
        // location requests go to the prompt below.
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Asks the user before a page gets location access. The answer is passed to
                // callback with retain false, so the grant is not remembered for later requests
                // from that origin.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.ts2));
                builder.setMessage(origin);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        });
                builder.setCancelable(false);
                builder.show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Replaces the default JavaScript alert with an app dialog that cannot be
                // cancelled. Returning true tells the WebView the alert is handled, and
                // result.confirm() on OK lets the page's script continue.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // 设置对话框标题
                builder.setTitle(getResources().getString(R.string.ts2));
                // 设置对话框消息内容
                builder.setMessage(message);

                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        });

                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("获取到的URL为" + url);
                // mailto, geo, tel and smsto links are handed to the system as ACTION_VIEW
                // intents, and returning true stops the WebView from loading them itself. Any
                // other URL gets the default behaviour.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                        || url.startsWith("smsto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // A certificate error cancels the load, so a page with an invalid certificate is
                // not displayed.
                handler.cancel();
            }
        });
        handler = new MyHandler<ForumDetailsActivity>(this);
        handler.setOnHandlerListener(handlerListener);
        // Requests the details. A successful details reply then requests the comment list.
        getDetailsData();
    }


    @Override
    public void onClick(View v) {
        // One switch over the view ids of the header buttons, the post header controls and the
        // review bar. Login-guarded actions reload the user and open LoginActivity when there is
        // no valid token.
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // A tap while a popup is showing does nothing. An approved post (check_status 1)
                // opens the share menu; any other status goes straight to the delete confirmation,
                // since the details reply relabels this control as delete for such posts.
                if (popupWindow != null && popupWindow.isShowing()) {
                } else {
                    if (detailsBean != null) {
                        if (detailsBean.check_status.equals("1")) {//审核过了
                            initSharePopWindow(v);
                        } else {//没有审核过
                            initDelWindow(headLeft);
                        }
                    } else {
                        ToastUtil.showToast(context,
                                getResources().getString(R.string.data_error1), 0);
                    }
                }
                break;
            case R.id.forum_details_head_view_head_img:
                if (detailsBean != null) {
                    // Only the unit id is filled in, so UnitDetailsActivity receives a bean with
                    // just that field set.
                    UnitListBean unitListBean = new UnitListBean();
                    unitListBean.id = detailsBean.unit_id;
                    Intent intent = new Intent(context, UnitDetailsActivity.class);
                    intent.putExtra("UnitListBean", unitListBean);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context,
                            getResources().getString(R.string.data_error1), 0);
                }
                break;
            case R.id.forum_details_head_view_gz:
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean != null && TextUtil.isValidate(userBean.token)) {//已经登录
                    if (detailsBean != null) {
                        // Sends the opposite of the current follow state: -1 to unfollow, 1 to
                        // follow. The button is disabled until a reply arrives, because
                        // handlerListener re-enables it on any reply; this blocks a second tap
                        // from sending another toggle meanwhile.
                        String status = follow ? "-1" : "1";
                        gzText.setClickable(false);
                        JsonUtils.followForum(context, userBean.token, detailsBean.unit_id, "2",
                                status, 153, handler);
                    } else {
                        ToastUtil.showToast(context,
                                getResources().getString(R.string.data_error1), 0);
                    }
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.forum_details_head_view_video_rela:
                // The check is on video_preview, while the player is given detailsBean.video.
                // Playback starts full screen and the orientation is switched to the player's
                // full-screen orientation.
                if (detailsBean != null && TextUtil.isValidate(detailsBean.video_preview)) {
                    // 播放视频
                    CustomJZVideoPlayerStandard.startFullscreen(
                            this,
                            CustomJZVideoPlayerStandard.class,
                            detailsBean.video, "");
                    JZUtils.setRequestedOrientation(context, JZVideoPlayer.FULLSCREEN_ORIENTATION);

                } else {
                    ToastUtil.showToast(context,
                            getResources().getString(R.string.data_error1), 0);
                }
                break;
            case R.id.forum_details_head_view_dz_rela:
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean != null && TextUtil.isValidate(userBean.token)) {//已经登录
                    // The same toggle as follow: status -1 removes the like and 1 adds it, and tag
                    // 17 routes the reply to the like case.
                    String status = isLike ? "-1" : "1";
                    dzLinear.setClickable(false);
                    JsonUtils.userLike(context, userBean.token, post_id, "1", status, 17, handler);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.adv_rela:
                // Shows or hides the ad image and swaps the arrow to match, and isAdvShow records
                // the new state.
                if (!isAdvShow) {//未显示
                    advImg.setVisibility(View.VISIBLE);
                    arrowImg.setBackgroundResource(R.mipmap.gray_bot_arrow);
                } else {//已显示
                    advImg.setVisibility(View.GONE);
                    arrowImg.setBackgroundResource(R.mipmap.right_arrow1);
                }
                isAdvShow = !isAdvShow;
                break;
            case R.id.forum_details_head_view_adv_put:
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean != null && TextUtil.isValidate(userBean.token)) {//已经登录
                    if (detailsBean != null) {
                        // Passes the post id and its need_money value to the ad purchase screen.
                        Intent intent = new Intent(context, PutInAdvertActivity.class);
                        intent.putExtra("post_id", detailsBean.id);
                        intent.putExtra("need_money", detailsBean.need_money);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(context,
                                getResources().getString(R.string.data_error1), 0);
                    }
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.forum_details_activity_sh_jj:
                // Review actions: -1 rejects and 1 approves, both under tag 145. A successful
                // reply broadcasts the change and closes the screen.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.checkPost(context, userBean.token, post_id, "-1", 145, handler);
                break;
            case R.id.forum_details_activity_sh_ty:
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.checkPost(context, userBean.token, post_id, "1", 145, handler);
                break;
            default:
                break;
        }
    }

    /**
     * 广播接收更新数据
     */
    @Override
    public <T> void update(String type, T data) {
        // Only the NOTIFY_PAYINFO_POST1 notice is acted on. It reloads the details, and that reply
        // then requests the comments again with the current p and isLoad.
        if (type.equals("NOTIFY_PAYINFO_POST1")) {
            getDetailsData();
        }
    }

    @Override
    public void onBackPressed() {
        //第一优先级别处理
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any playing video is stopped and released when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }


    /**
     * Entry point for replies. message.what is the tag passed with the request, and message.obj is
     * an Object[] holding the data list (0), the status code string (1) and the server message
     * (2). The code chooses between success (200), network failure (-1) and other server errors.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message message) {
            // These resets run for each reply, whatever its tag or outcome: spinners stop, and the
            // like and follow controls disabled on tap become clickable again.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            gzText.setClickable(true);
            dzLinear.setClickable(true);
            final Object[] objs = (Object[]) message.obj;
            String code = (String) objs[1];
            // A failed load-more rolls the page back so the next pull asks for the same page
            // again: onLoadMore moves p from 2 to 3, and a failure here returns it to 2.
            if (!code.equals("200") && message.what == 14 && isLoad) {
                p--;
            }
            if (code.equals("200")) {
                switch (message.what) {
                    case 14://评论列表
                        resultList = (List<ForumCommentBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page shorter than 10 is taken as the last page and turns load-more
                            // off. A full page of 10 keeps it on even when nothing follows, and
                            // the next pull then gets an empty page and shows the no-more-data
                            // toast.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                            handler3.sendEmptyMessageDelayed(0, 200);
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty page on refresh still goes to the adapter, replacing the
                            // old rows with nothing. On load-more the existing rows stay and only
                            // a toast is shown.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 15://添加评论
                        // A reply is shown locally without reloading: a ReplyBean with the user's
                        // nickname and the sent text is appended to the comment at beReplayPos.
                        if (isReplay) {
                            ToastUtil.showToast(context, getResources().getString(R.string.replay_success), 0);
                            ForumCommentBean.ReplyBean replyBean = new ForumCommentBean.ReplyBean();
                            replyBean.nickname = userBean.nickname;
                            replyBean.content = content;
                            adapter.getAll().get(beReplayPos).reply.add(replyBean);
                            SysPrintUtil.pt("回复的位置》》", beReplayPos + "");
                            adapter.notifyDataSetChanged();
                            beReplayPos = 0;
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.comment_success), 0);
                            // A new top-level comment from the reply data is inserted at the top
                            // of the list, and the displayed count goes up by one.
                            List<ForumCommentBean> temList = (List<ForumCommentBean>) objs[0];
                            if (temList != null && temList.size() > 0) {
                                adapter.getAll().add(0, temList.get(0));
                                adapter.notifyDataSetChanged();
                                commentNumText.setText((getShownCommentNum() + 1) + "");
                            }
                        }
                        isReplay = false;
                        // The count then becomes the larger of the loaded rows and the shown
                        // number, so the server total is not lowered when only the first pages are
                        // loaded. Example: shown 12 becomes 13 after the insert, and the adapter
                        // holds 11 rows, so max(11, 13) = 13.
                        List<ForumCommentBean> adapterList = adapter.getAll();
                        if (adapterList != null && adapterList.size() > 0) {
                            commentNumText.setText(Math.max(adapterList.size(), getShownCommentNum()) + "");
                        } else {
                            commentNumText.setText("0");
                        }
                        break;
                    case 16://详情
                        // Details reply: fills the header from the first bean and then requests
                        // comments.
                        List<ForumDetailsBean> temList2 = (List<ForumDetailsBean>) objs[0];
                        if (temList2 != null && temList2.size() > 0) {
                            detailsBean = temList2.get(0);
                            titleText.setText(detailsBean.name);
                            if (detailsBean.is_recommend.equals("1")) {//是推荐的
                                SysPrintUtil.pt("是推荐的帖子", "");
                                // A recommended post shows a badge, so the title's maximum width
                                // leaves room for it: the screen width minus 45dp minus the badge
                                // width, compared with the screen width minus 40dp when there is
                                // no badge.
                                tjText.setVisibility(View.VISIBLE);
                                titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 45) - getViewWidth(tjText));
                            } else {//不是推荐的
                                tjText.setVisibility(View.GONE);
                                titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 40));
                            }
                            if (detailsBean.like) {//已经点赞
                                dzImg.setBackgroundResource(R.drawable.praise_icon_small_press);
                            } else {//没有点赞
                                dzImg.setBackgroundResource(R.drawable.praise_icon_small);
                            }
                            GlideUtils.disPlayImgAvder(context, detailsBean.unit_avatar, headImg);
                            nameText.setText(detailsBean.unit_name);
                            if (detailsBean.follow) {//已经关注
                                gzText.setText("已关注");
                            } else {//未关注
                                gzText.setText("关注");
                            }
                            // The local toggle flags are synced with the server state, so the next
                            // like, follow or collect tap sends the right opposite status.
                            follow = detailsBean.follow;
                            isLike = detailsBean.like;
                            if (detailsBean.collect) {
                                isCollect = true;//已经收藏
                            } else {
                                isCollect = false;//未收藏
                            }
                            seeNumText.setText(detailsBean.visit_no);
                            lyText.setText(detailsBean.nickname);
                            unitText.setText(detailsBean.unit_name + "-" + detailsBean.org_name);
                            // An unapproved post hides the comment area and relabels the right
                            // header control as delete. The can_buy_ad check just below then sets
                            // advPutText's visibility again, whatever this branch chose.
                            if (detailsBean.check_status.equals("1")) {//审核通过
                                advPutText.setVisibility(View.VISIBLE);
                            } else {
                                advPutText.setVisibility(View.GONE);
                                setRightText(R.string.del);
                                scrollView.setVisibility(View.GONE);
                            }
                            if (detailsBean.can_buy_ad) {//可以购买广告
                                advPutText.setVisibility(View.VISIBLE);
                            } else {//不能购买广告
                                advPutText.setVisibility(View.GONE);
                            }
                            // The block container is emptied first because the details can load
                            // more than once, for example after a payment notice.
                            groupLinear.removeAllViews();
                            // Three body layouts: HTML from pc_content in the WebView; structured
                            // content_v2 blocks when version is above 1; otherwise the older
                            // content field, whose content_type 1, 2 or 3 means text, images or
                            // video.
                            if (TextUtil.isValidate(detailsBean.pc_content)) {//PC端发表文章
                                oneImgRela.setVisibility(View.GONE);
                                gridView.setVisibility(View.GONE);
                                groupLinear.setVisibility(View.GONE);
                                contentText.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                setInfoDataShow(detailsBean.pc_content);
                            } else {
                                webView.setVisibility(View.GONE);
                                if (detailsBean.version > 1) {//是新版本
                                    oneImgRela.setVisibility(View.GONE);
                                    gridView.setVisibility(View.GONE);
                                    if (TextUtil.isValidate(detailsBean.content_v2)) {
                                        contentText.setVisibility(View.GONE);
                                        groupLinear.setVisibility(View.VISIBLE);
                                        // imgList gathers the images of all blocks, and k is the
                                        // running index into it, so each image view is tagged with
                                        // its place in the whole list. Example: a first block with
                                        // two images gets tags 0 and 1, and a second block with
                                        // one image gets 2; tapping that one opens the viewer at
                                        // position 2 of three.
                                        List<String> imgList = new ArrayList<>();
                                        int k = -1;
                                        for (int i = 0; i < detailsBean.content_v2.size(); i++) {
                                            ContentBean contentBean = detailsBean.content_v2.get(i);
                                            // Each block inflates its own text view and image row
                                            // container, and the blocks are added to groupLinear
                                            // in server order.
                                            View view = mInflater.inflate(R.layout.cummunity_details_view_item, null);
                                            TextView textView = view.findViewById(R.id.forum_details_head_view_content);
                                            LinearLayout imgsGroupLinear = view.findViewById(R.id.cummunity_details_view_item_group);
                                            textView.setText(contentBean.text);
                                            imgsGroupLinear.removeAllViews();
                                            if (TextUtil.isValidate(contentBean.imgs)) {//有图片
                                                for (int j = 0; j < contentBean.imgs.size(); j++) {
                                                    String url = contentBean.imgs.get(j);
                                                    imgList.add(url);
                                                    k++;
                                                    System.out.println("帖子详情图片地址为" + url);
                                                    View view1 = mInflater.inflate(R.layout.cummunity_details_img_view, null);
                                                    final ImageView imgView = view1.findViewById(R.id.community_details_img_view_img);
                                                    imgView.setTag(R.id.imageloader_uri, k);
                                                    imgView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            int pos = (int) v.getTag(R.id.imageloader_uri);
                                                            System.out.println("点击的位置>" + pos);
                                                            Intent intent = new Intent(context, MaxImageActivity.class);
                                                            intent.putExtra("list", (Serializable) imgList);
                                                            intent.putExtra("pos", pos);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    GlideUtils.getBitmapCache(context, url)
                                                            .into(new SimpleTarget<Bitmap>() {
                                                                @Override
                                                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                                    if (resource != null) {
                                                                        int w = resource.getWidth();
                                                                        int h = resource.getHeight();
                                                                        SysPrintUtil.pt("图片的宽高为", w + " " + h);
                                                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
                                                                        params.width = screenSize.screenW - DensityUtils.dp2px(context, 30);
                                                                        params.height = (int) (1f * params.width * h / w);
                                                                        imgView.setLayoutParams(params);
                                                                        imgView.setImageBitmap(resource);
                                                                    }
                                                                }
                                                            });
                                                    imgsGroupLinear.addView(view1);
                                                }
                                            }
                                            groupLinear.addView(view);
                                        }
                                    }

                                } else {//是旧版本
                                    // The old format shows the text only when content is present;
                                    // the content_type chains below decide the media area.
                                    if (TextUtil.isValidate(detailsBean.content)) {//有内容
                                        contentText.setVisibility(View.VISIBLE);
                                        groupLinear.setVisibility(View.GONE);
                                        contentText.setText(detailsBean.content);
                                    }
                                    if (detailsBean.content_type.equals("1")) {//文本
                                    } else if (detailsBean.content_type.equals("2")) {//图片
                                        if (TextUtil.isValidate(detailsBean.imgs)) {//有图片
                                            // imgs is a comma-separated list of URLs. A single
                                            // entry uses the single image view, and more than one
                                            // goes to the grid.
                                            final List<String> imageList = Arrays.asList(detailsBean.imgs.split(","));
                                            if (imageList != null) {
                                                if (imageList.size() == 1) {//只有一张图片
                                                    gridView.setVisibility(View.GONE);
                                                    oneImgRela.setVisibility(View.VISIBLE);
                                                    GlideUtils.getBitmapCache(context, imageList.get(0))
                                                            .into(new SimpleTarget<Bitmap>() {
                                                                @Override
                                                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                                    if (resource != null) {
                                                                        int w = resource.getWidth();
                                                                        int h = resource.getHeight();
                                                                        SysPrintUtil.pt("图片的宽高为", w + " " + h);
                                                                        // A landscape image spans the full content width,
                                                                        // while a portrait or square one takes half of it.
                                                                        // With a content width of 990px, a 600×900 image
                                                                        // gets width 495px and height 495 × 900 / 600 =
                                                                        // 742px.
                                                                        if (w > h) {//宽>高
                                                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) oneImgRela.getLayoutParams();
                                                                            params.width = screenSize.screenW - DensityUtils.dp2px(context, 30);
                                                                            params.height = (int) (1f * params.width * h / w);
                                                                            oneImgRela.setLayoutParams(params);
                                                                        } else {//宽<高
                                                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) oneImgRela.getLayoutParams();
                                                                            params.width = (int) (1f * (screenSize.screenW - DensityUtils.dp2px(context, 30)) * 1f / 2);
                                                                            params.height = (int) (1f * params.width * h / w);
                                                                            oneImgRela.setLayoutParams(params);
                                                                        }
                                                                        oneImg.setImageBitmap(resource);
                                                                        // The single image opens the full-screen viewer at
                                                                        // position 0 of its one-item list.
                                                                        oneImgRela.setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                Intent intent = new Intent(context, MaxImageActivity.class);
                                                                                intent.putExtra("list", (Serializable) imageList);
                                                                                intent.putExtra("pos", 0);
                                                                                context.startActivity(intent);
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            });
                                                } else {//有多张图片
                                                    oneImgRela.setVisibility(View.GONE);
                                                    gridAdapter.addList(imageList, false);
                                                    gridAdapter.notifyDataSetChanged();
                                                }

                                            }
                                        } else {//没有图片
                                            gridView.setVisibility(View.GONE);
                                        }
                                    } else if (detailsBean.content_type.equals("3")) {//视频
                                        // Only the preview image is loaded here; the video itself
                                        // is started from the video area's click handler.
                                        GlideUtils.disPlayImage(context, detailsBean.video_preview, videoImg);
                                    }
                                    // A second pass over content_type sets which media views show.
                                    // A video area is given half the screen width as its height,
                                    // e.g. 540px on a 1080px screen.
                                    if (detailsBean.content_type.equals("1")) {//文本
                                        gridView.setVisibility(View.GONE);
                                        videoRela.setVisibility(View.GONE);
                                    } else if (detailsBean.content_type.equals("2")) {//图片
                                        videoRela.setVisibility(View.GONE);
                                    } else if (detailsBean.content_type.equals("3")) {//视频
                                        gridView.setVisibility(View.GONE);
                                        videoRela.setVisibility(View.VISIBLE);
                                        final LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoRela.getLayoutParams();
                                        videoParams.height = screenSize.screenW / 2;
                                        videoRela.setLayoutParams(videoParams);
                                    }
                                }
                            }


                            // The counts, the time and the ad image are filled in for every body
                            // layout.
                            commentNumText.setText(detailsBean.comment_no);
                            dzNumText.setText(detailsBean.like_no + "");
                            timeText.setText(TimeRender.getStrTime(detailsBean.create_time));
                            GlideUtils.disPlayImage(context, detailsBean.ad_img, advImg);

                            // Tapping the ad requires login. An ad_site opens in the in-app web
                            // screen, and without one the ad image opens full screen with flag 1.
                            // When the post cannot buy ads, the click is also reported under tag
                            // 163, and that reply can carry a reward amount.
                            advImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    userBean = UserInfoUtil.getUserBean(context);
                                    if (userBean != null && TextUtil.isValidate(userBean.token)) {//已经登录
                                        if (TextUtil.isValidate(detailsBean.ad_site)) {
                                            Intent intent = new Intent(context, OnlineEducationDetailsActivity1.class);
                                            intent.putExtra("url", detailsBean.ad_site);
                                            startActivity(intent);
                                        } else {
                                            List<String> list = new ArrayList<>();
                                            list.add(detailsBean.ad_img);
                                            Intent intent = new Intent(context, MaxImageActivity.class);
                                            intent.putExtra("list", (Serializable) list);
                                            intent.putExtra("pos", 0);
                                            intent.putExtra("flag", 1);
                                            startActivity(intent);
                                        }
                                        if (!detailsBean.can_buy_ad) {//不能购买广告
                                            JsonUtils.clickPostAd(context, userBean.token, detailsBean.id, 163, handler);
                                        }
                                    } else {
                                        ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
                                        startActivity(new Intent(context, LoginActivity.class));
                                    }
                                }
                            });
                        }
                        // This runs even when the details list was empty, so the comment request
                        // follows any successful details reply.
                        getData();
                        break;
                    case 17://点赞
                        List<LikeBean> temList3 = (List<LikeBean>) objs[0];
                        if (temList3 != null && temList3.size() > 0) {
                            // The returned status, not the one sent, decides the new state, and
                            // like_no moves by one to match before it is redisplayed.
                            if (temList3.get(0).status.equals("1")) {//已经点赞
                                isLike = true;
                                dzImg.setBackgroundResource(R.drawable.praise_icon_small_press);
                                detailsBean.like_no++;
                                dzNumText.setText(detailsBean.like_no + "");
                            } else {//未点赞
                                dzImg.setBackgroundResource(R.drawable.praise_icon_small);
                                detailsBean.like_no--;
                                dzNumText.setText(detailsBean.like_no + "");
                                isLike = false;
                            }
                        }
                        break;
                    case 153://关注
                        List<LikeBean> temList4 = (List<LikeBean>) objs[0];
                        if (temList4 != null && temList4.size() > 0) {
                            // The returned status sets follow and the label. follow_no is adjusted
                            // in the bean only, because the header shows the label, not the count.
                            if (temList4.get(0).status.equals("1")) {//已经关注
                                follow = true;
                                detailsBean.follow_no++;
                                gzText.setText("已关注");
                            } else {//未关注
                                follow = false;
                                detailsBean.follow_no--;
                                gzText.setText("关注");
                            }
                        }
                        break;
                    case 19://收藏
                        List<CollectBean> temList5 = (List<CollectBean>) objs[0];
                        if (temList5 != null && temList5.size() > 0) {
                            // The collect flag follows the returned status, so the share menu's
                            // next label and the next request's status match the server.
                            if (temList5.get(0).status.equals("1")) {//收藏
                                isCollect = true;
                                ToastUtil.showToast(context, getResources().getString(R.string.collect_success), 0);
                            } else {//取消收藏
                                isCollect = false;
                                ToastUtil.showToast(context, getResources().getString(R.string.cancel_collect_success), 0);
                            }
                        }
                        break;
                    case 20://删除
                        // Delete broadcasts NOTIFY_DEL_FORUM with an empty payload so that
                        // observers can react, then closes the screen.
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_DEL_FORUM", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.del_success), 0);
                        finish();
                        break;
                    case 18://举报
                        ToastUtil.showToast(context, getResources().getString(R.string.jb_success), 0);
                        break;
                    case 145://审核
                        // The review result is broadcast as NOTIFY_CHECK_FORUM carrying the post
                        // id, then the screen closes.
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_CHECK_FORUM", post_id);
                        ToastUtil.showToast(context, getResources().getString(R.string.cz_success), 0);
                        finish();
                        break;
                    case 163://点击广告
                        List<PostAdBean> temList6 = (List<PostAdBean>) objs[0];
                        if (temList6 != null && temList6.size() > 0) {
                            // The reward amount from the ad-click reply feeds the repeating reward
                            // toast.
                            setToastShow(temList6.get(0).money);
                        }
                        break;
                }
            } else if (code.equals("-1")) {
                // Network failure (-1) drops any pending reply mode and shows the network error,
                // except for ad-click reports, which fail silently.
                isReplay = false;
                if (message.what != 163) {
                    netError();
                }
            } else {
                isReplay = false;
                switch (message.what) {
                    case 14://评论列表
                        // Any other server error on the comment list passes an empty list to the
                        // adapter, which clears the rows on refresh and adds nothing on load-more.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                // The server's message is shown for every tag except ad clicks, which only surface
                // it when the code is 502.
                if (message.what != 163) {
                    ToastUtil.showToast(context, (String) objs[2], 0);
                } else {
                    if (code.equals("502")) {
                        ToastUtil.showToast(context, (String) objs[2], 0);
                    }
                }
            }
        }
    };
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isLoad) {
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are also forwarded to the share SDK so it can finish share flows it
        // launched from this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // A refresh goes back to page 1 and lets the adapter replace its rows.
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request; a failed reply lowers it again in
        // handlerListener.
        isLoad = true;
        p++;
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, so the notice singleton stops calling this
        // activity after it is destroyed.
        NoticeObserver.getInstance().removeObserver(this);
    }

    private void getDetailsData() {
        //获取数据
        JsonUtils.postDetail(context, userBean.token, post_id, 16, handler);
    }

    private void getData() {
        // Requests page p with perpage items under tag 14. isLoad must already be set, because the
        // reply reads it to append or replace.
        JsonUtils.getPostCommentList(context, post_id, p, perpage, 14, handler);
    }

    /**
     * Reads the count back from the displayed text. A blank or non-numeric value counts as 0, so
     * the +1 after a new comment then shows 1.
     */
    private int getShownCommentNum() {
        try {
            return Integer.parseInt(commentNumText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    /**
     * 解决键盘和布局重叠的问题
     */
    private void setSoftKeyboardStat() {
        // Detects the keyboard on each layout pass by comparing the root view height with the
        // bottom of the visible window frame.
        final View decorView = getWindow().getDecorView();
        decorView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                // r将减去bar高度，变成实际内容高度
                                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                                int screenHeight = getWindow().getDecorView().getRootView()
                                        .getHeight();
                                // Example: a root height of 2340px and a visible bottom of 1500px
                                // give 840px, and at density 3 the 200dp threshold is 600px, so
                                // the keyboard counts as shown.
                                int heightDifference = screenHeight - r.bottom;
                                UELog.v("Keyboard Size", "Size: " + heightDifference);
                                if (heightDifference > DensityUtils.dp2px(context, 200)) {
                                    // 键盘弹出
                                    if (!isShow) {
                                        // While the keyboard is up, the list scrolls to its bottom
                                        // whenever its data changes.
                                        listView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                        isShow = true;
                                        SysPrintUtil.pt("Keyboard Size", "Size:显示" + (adapter.getCount() - 1));
                                    }
                                } else {
                                    if (isShow) {
                                        isShow = false;
                                        SysPrintUtil.pt("Keyboard Size", "Size:隐藏");
                                        // Closing the keyboard cancels reply mode: the target
                                        // fields are cleared and the hint goes back to the plain
                                        // comment prompt, so the next Enter sends a top-level
                                        // comment.
                                        beReplayUid = "";
                                        beReplayNickName = "";
                                        beReplayCommentId = "";
                                        editText.setHint(getResources().getString(R.string.write_com));
                                    }
                                }
                            }
                        });
    }

    /**
     * Builds the full-screen share menu over the tapped view. Five rows share through ShareUtil to
     * five SHARE_MEDIA targets, and the remaining rows report, collect, delete or cancel. Each row
     * dismisses the popup before acting.
     */
    public void initSharePopWindow(View e) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_pop_view, null);
        LinearLayout linear1 = view.findViewById(R.id.share_pop_view_linear1);
        LinearLayout linear2 = view.findViewById(R.id.share_pop_view_linear2);
        LinearLayout linear3 = view.findViewById(R.id.share_pop_view_linear3);
        LinearLayout linear4 = view.findViewById(R.id.share_pop_view_linear4);
        LinearLayout linear5 = view.findViewById(R.id.share_pop_view_linear5);
        LinearLayout jbLinear = view.findViewById(R.id.share_pop_view_jb_linear);
        LinearLayout collectLinear = view.findViewById(R.id.share_pop_view_collect_linear);
        TextView collectText = view.findViewById(R.id.share_pop_view_collect_text);
        // The collect row's label reflects the current isCollect, so it reads as cancel-collect
        // for a post that is already collected.
        if (isCollect) {
            collectText.setText(getResources().getString(R.string.cancel_collect));
        } else {
            collectText.setText(getResources().getString(R.string.collect));
        }
        LinearLayout delLinear = view.findViewById(R.id.share_pop_view_del_linear);
        // Delete is offered only for the user's own post. INVISIBLE rather than GONE keeps the
        // row's space, so the menu layout does not shift.
        if (detailsBean.uid.equals(userBean.uid)) {//自己发的
            delLinear.setVisibility(View.VISIBLE);
        } else {//不是自己发的
            delLinear.setVisibility(View.INVISIBLE);
        }
        TextView cancelText = view.findViewById(R.id.share_pop_view_cancel);
        // A focusable popup filling the screen and anchored at 0,0. The background drawable and
        // outside-touchable flag let an outside touch or Back dismiss it.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
                , true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Animation);
        popupWindow.showAtLocation(e, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        jbLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the report popup is built, because building it reassigns
                // popupWindow. In the other order the share menu would stay on screen.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                initReportPopWindow(headLeft);
            }
        });
        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The shared image is the first URL in the comma list, or empty when the post has
                // none. Text and image posts (types 1 and 2) share that URL; video posts share a
                // bitmap drawn from the video area at screen width by half the screen width. The
                // link carries the post id and type=1.
                String img = "";
                if (TextUtil.isValidate(detailsBean.imgs)) {
                    String str[] = detailsBean.imgs.split(",");
                    if (str != null && str.length > 0) {
                        img = str[0];
                    }
                }
                if (detailsBean != null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    if (detailsBean.content_type.equals("1") || detailsBean.content_type.equals("2")) {
                        ShareUtil shareUtil = new ShareUtil(context, img, null, detailsBean.name,
                                detailsBean.content, "https://home.forum-share.example/index/share?id=" + detailsBean.id + "&type=1");
                        shareUtil.share(SHARE_MEDIA.WEIXIN);
                    } else if (detailsBean.content_type.equals("3")) {
                        Bitmap bit = BitmapUtils.getBitmapFromView(videoRela, screenSize.screenW, screenSize.screenW / 2);
                        ShareUtil shareUtil = new ShareUtil(context, "", bit, detailsBean.name,
                                detailsBean.content, "https://home.forum-share.example/index/share?id=" + detailsBean.id + "&type=1");
                        shareUtil.share(SHARE_MEDIA.WEIXIN);
                    }
                }
            }
        });
        // Same steps as the first row, sharing to SHARE_MEDIA.WEIXIN_CIRCLE.
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                String img = "";
                if (TextUtil.isValidate(detailsBean.imgs)) {
                    String str[] = detailsBean.imgs.split(",");
                    if (str != null && str.length > 0) {
                        img = str[0];
                    }
                }
                if (detailsBean != null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    if (detailsBean.content_type.equals("1") || detailsBean.content_type.equals("2")) {
                        ShareUtil shareUtil = new ShareUtil(context, img, null, detailsBean.name,
                                detailsBean.content, "https://home.forum-share.example/index/share?id=" + detailsBean.id + "&type=1");
                        shareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else if (detailsBean.content_type.equals("3")) {
                        Bitmap bit = BitmapUtils.getBitmapFromView(videoRela, screenSize.screenW, screenSize.screenW / 2);
                        ShareUtil shareUtil = new ShareUtil(context, "", bit, detailsBean.name,
                                detailsBean.content, "https://home.forum-share.example/index/share?id=" + detailsBean.id + "&type=1");
                        shareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                }
            }
        });
        // Same steps as the first row, sharing to SHARE_MEDIA.SINA.
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                String img = "";
                if (TextUtil.isValidate(detailsBean.imgs)) {
                    String str[] = detailsBean.imgs.split(",");
                    if (str != null && str.length > 0) {
                        img = str[0];
                    }
                }
                if (detailsBean != null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    if (detailsBean.content_type.equals("1") || detailsBean.content_type.equals("2")) {
                        ShareUtil shareUtil = new ShareUtil(context, img, null, detailsBean.name,
                                detailsBean.content, "https://home.forum-share.example/index/share?id=" + detailsBean.id + "&type=1");
                        shareUtil.share(SHARE_MEDIA.SINA);
                    } else if (detailsBean.content_type.equals("3")) {
                        Bitmap bit = BitmapUtils.getBitmapFromView(videoRela, screenSize.screenW, screenSize.screenW / 2);
                        ShareUtil shareUtil = new ShareUtil(context, "", bit, detailsBean.name,
                                detailsBean.content, "https://home.forum-share.example/index/share?id=" + detailsBean.id + "&type=1");
                        shareUtil.share(SHARE_MEDIA.SINA);
                    }
                }
            }
        });
        // Same steps as the first row, sharing to SHARE_MEDIA.QQ.
        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                String img = "";
                if (TextUtil.isValidate(detailsBean.imgs)) {
                    String str[] = detailsBean.imgs.split(",");
                    if (str != null && str.length > 0) {
                        img = str[0];
                    }
                }
                if (detailsBean != null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    if (detailsBean.content_type.equals("1") || detailsBean.content_type.equals("2")) {
                        ShareUtil shareUtil = new ShareUtil(context, img, null, detailsBean.name,
                                detailsBean.content, "https://home.forum-share.example/index/share?id=" + detailsBean.id + "&type=1");
                        shareUtil.share(SHARE_MEDIA.QQ);
                    } else if (detailsBean.content_type.equals("3")) {
                        Bitmap bit = BitmapUtils.getBitmapFromView(videoRela, screenSize.screenW, screenSize.screenW / 2);
                        ShareUtil shareUtil = new ShareUtil(context, "", bit, detailsBean.name,
                                detailsBean.content, "https://home.forum-share.example/index/share?id=" + detailsBean.id + "&type=1");
                        shareUtil.share(SHARE_MEDIA.QQ);
                    }
                }
            }
        });
        // Same steps as the first row, sharing to SHARE_MEDIA.QZONE.
        linear5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                String img = "";
                if (TextUtil.isValidate(detailsBean.imgs)) {
                    String str[] = detailsBean.imgs.split(",");
                    if (str != null && str.length > 0) {
                        img = str[0];
                    }
                }
                if (detailsBean != null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    if (detailsBean.content_type.equals("1") || detailsBean.content_type.equals("2")) {
                        ShareUtil shareUtil = new ShareUtil(context, img, null, detailsBean.name,
                                detailsBean.content, "https://home.forum-share.example/index/share?id=" + detailsBean.id + "&type=1");
                        shareUtil.share(SHARE_MEDIA.QZONE);
                    } else if (detailsBean.content_type.equals("3")) {
                        Bitmap bit = BitmapUtils.getBitmapFromView(videoRela, screenSize.screenW, screenSize.screenW / 2);
                        ShareUtil shareUtil = new ShareUtil(context, "", bit, detailsBean.name,
                                detailsBean.content, "https://home.forum-share.example/index/share?id=" + detailsBean.id + "&type=1");
                        shareUtil.share(SHARE_MEDIA.QZONE);
                    }
                }
            }
        });
        collectLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // Sends the opposite of isCollect under tag 19, and the reply sets the flag from
                // the returned status.
                String status = isCollect ? "-1" : "1";
                JsonUtils.userCollect(context, userBean.token, post_id, "1", status, 19, handler);
            }
        });
        delLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Delete first asks for confirmation in its own popup before any request is sent.
                initDelWindow(headLeft);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Full-screen list of report reasons. Each reason row uses the shared onClickListener, which
     * sends that row's text as the report.
     */
    public void initReportPopWindow(View e) {
        View view = LayoutInflater.from(context).inflate(R.layout.onther_info_pop_view2, null);
        TextView text1 = view.findViewById(R.id.onther_info_pop_view2_text1);
        TextView text3 = view.findViewById(R.id.onther_info_pop_view2_text3);
        TextView text4 = view.findViewById(R.id.onther_info_pop_view2_text4);
        TextView text5 = view.findViewById(R.id.onther_info_pop_view2_text5);
        TextView text6 = view.findViewById(R.id.onther_info_pop_view2_text6);
        TextView cancelTv = view.findViewById(R.id.onther_info_pop_view2_cancel);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(e, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        text1.setOnClickListener(onClickListener);
        text3.setOnClickListener(onClickListener);
        text4.setOnClickListener(onClickListener);
        text5.setOnClickListener(onClickListener);
        text6.setOnClickListener(onClickListener);
    }

    /**
     * Confirmation popup for deleting the post. Confirm sends the delete request under tag 20,
     * whose reply broadcasts the deletion and closes the screen.
     */
    public void initDelWindow(View e) {
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView sureText = view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = view.findViewById(R.id.del_pop_view_cancel);
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
                , true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        e.getLocationOnScreen(location);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.getMeasuredWidth();
        view.getMeasuredHeight();
        e.getLocationOnScreen(location);
        // The popup fills the screen from the top-left corner, and the measured size and anchor
        // location are not used for its position.
        popupWindow.showAtLocation(e, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, context.getResources().getString(R.string.deling));
                JsonUtils.delPost(context, userBean.token, post_id, 20, handler);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    //奖励
    private void setToastShow(String money) {
        // Shows the reward amount in a custom toast view built from jl_toast_view.
        View view = mInflater.inflate(R.layout.jl_toast_view, null);
        TextView chapterNameTV = view.findViewById(R.id.ts_content);
        chapterNameTV.setText("恭喜你!“你本次对文章广告的关注，已奖励" + money + "元”存入你的钱包");
        Toast toast = new Toast(ForumDetailsActivity.this);
        toast.setView(view);

        // 每500毫秒重复显示，10秒后停止
        final Timer timer = new Timer();
        // The first timer calls show about 20 times over the 10 seconds. The second timer, firing
        // once at 10 seconds, cancels both the toast and the first timer; the first timer is final
        // so that task can reach it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 500);
        Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                if (timer != null) {
                    timer.cancel();
                }
            }
        }, 10000);
    }


    /**
     * 设置html数据
     *
     * @param info html内容
     */
    private void setInfoDataShow(String info) {

        // Turns the post's HTML fragment into a full page. Text autosizing, wide viewport and
        // overview mode fit it to the screen width, and the inline style sets images to 95% width
        // and enlarges body, heading and table text.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // 适应屏幕（网页自适应手机屏幕大小）
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        try {
            // The fragment is encoded to UTF-8 bytes and decoded with the platform default
            // charset, which is UTF-8 on Android, then loaded as utf-8 text/html.
            webView.loadDataWithBaseURL("fake://not/needed",
                    "<html><head>"
                            + "<meta http-equiv='content-type' content='text/html;charset=utf-8'>"
                            + "<style type=\"text/css\">img{ width:95%} h2{font-size: 55px !important} body{font-size:3rem;} table{font-size: 30px !important} td{font-size: 35px !important}</style><STYLE TYPE=\"text/css\"> BODY " +
                            "{margin: 5px 5px 5px 5px} </STYLE><BODY TOPMARGIN=5 LEFTMARGIN=0 MARGINWIDTH=0 MARGINHEIGHT=0>" +
                            "</head><body line-height:150%>" + new String(info.getBytes("utf-8")) + "</body></html>", "text/html", "utf-8", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


}
