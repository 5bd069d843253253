/*
 * Shows one small video with its comment thread and lets the user comment, reply, like, collect,
 * share, report or delete it. The video id comes from the launching intent, either as an "id"
 * extra or as the "id" query parameter of a link, and initView then asks for the details with
 * request code 112. Every network call reports back to one MyHandler listener, which switches on
 * the request code. A successful details reply starts the first comment page (113), so comments
 * load only after details arrive. The callbacks share state through fields: the reply target set
 * by the comment adapter, the page counter, the like and collect flags, and the one popupWindow
 * that every popup reuses.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.ueueo.log.UELog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ForumDetailsCommentListAdapter;
import com.cyderen.literaryEducationApp.bean.CollectBean;
import com.cyderen.literaryEducationApp.bean.ForumCommentBean;
import com.cyderen.literaryEducationApp.bean.LikeBean;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.bean.VideoDetailBean;
import com.cyderen.literaryEducationApp.util.AndroidBug5497Workaround;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ShareUtil;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.CustomJZVideoPlayerStandard;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class SmallVideoDetailsActivity extends BaseActivity implements
        XListView.IXListViewListener, View.OnClickListener {
    /**
     * Video id sent with every request; initView sets it before the first call.
     */
    private String id = "";
    /**
     * True while the pending comment request is a load-more and false for a refresh. On failure
     * the handler uses it to undo the page step. On an empty page it chooses between a "no more
     * data" toast and showing the empty list.
     */
    private boolean isLoad = false;
    /**
     * One-based page of comments last requested; refresh resets it to 1 and load-more advances it.
     */
    private int p = 1;
    private String perpage = "10";
    private TextView titleText, nameText, seeNumText, dzNumText, lyText, unitText, commentNumText;//标题
    private ImageView headImg, dzImg;//头像
    private XListView listView;
    private ForumDetailsCommentListAdapter adapter;
    private List<ForumCommentBean> resultList;
    private MyHandler handler;
    private LinearLayout progressLinear;
    /**
     * Whether the comment being sent is a reply; it is recomputed from beReplayCommentId when
     * ENTER sends, and every response clears it.
     */
    private boolean isReplay = false;
    /**
     * content keeps the last text sent, which the reply success branch reuses. The beReplay fields
     * describe the comment chosen through the adapter callback, and they are cleared when the
     * keyboard hides.
     */
    private String content = "", beReplayUid = "", beReplayNickName = "", beReplayCommentId = "";
    private int beReplayPos = 0;
    /**
     * Copy of beReplayPos taken at send time, so the keyboard-hide reset of beReplayPos cannot
     * move the reply to another row before the response arrives.
     */
    private int sentReplayPos = 0;
    /**
     * Local like and collect state; they choose "-1" or "1" for the next toggle request and are
     * updated from each response.
     */
    private boolean isLike = false, isCollect = false;

    private CustomJZVideoPlayerStandard jzVideoPlayerStandard;
    private RelativeLayout videoRela;
    private EditText editText;
    /**
     * One field holds the share, report and delete popups; opening any of them replaces the
     * reference to the previous one.
     */
    private PopupWindow popupWindow;
    /**
     * Null until the details request succeeds; the more button and the avatar click check it, and
     * the share actions read it.
     */
    private VideoDetailBean detailsBean;//视频详情
    /**
     * isShow records whether the soft keyboard is judged open, so the layout listener acts only
     * when that state changes.
     */
    private boolean isShow = false, isAdvShow = false;

    /**
     * 举报
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label of the tapped option is itself sent as the report reason, under request
            // code 18, whose success shows the report toast.
            String str = ((TextView) v).getText().toString();
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            LoadDialog.show(context, getResources().getString(R.string.loading));
            JsonUtils.reportUser(context, userBean.token, id, "3", str, 18, handler);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up views inside it.
        setContentView(R.layout.small_video_details_activity);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // The "id" extra is read first; a launch URI, checked next, replaces it with its "id"
            // query parameter.
            id = getIntent().getStringExtra("id");

            String scheme = getIntent().getScheme();
            Uri uri = getIntent().getData();
            System.out.println("scheme:" + scheme);
            if (uri != null) {
                // host部分
                String host = uri.getHost();
                // 完整的链接
                String dateStr = getIntent().getDataString();
                String parameter = uri.getQueryParameter("id");
                id = parameter;
            }

        }

        // The header shows no title and only the more icon on the right, which opens the share
        // sheet.
        headTitle.setText("");
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.GONE);
        headRightImg.setBackgroundResource(R.mipmap.more_icon);

        // The head view holds the player, title and counters, and it is added as the list header
        // so it scrolls with the comments.
        View headView = mInflater.inflate(R.layout.small_video_details_head_view, null);
        titleText = (TextView) headView.findViewById(R.id.small_video_details_head_view_title);
        headImg = (ImageView) headView.findViewById(R.id.small_video_details_head_view_head_img);
        nameText = (TextView) headView.findViewById(R.id.small_video_details_head_view_name);
        dzImg = (ImageView) headView.findViewById(R.id.small_video_details_head_view_dz_img);
        seeNumText = (TextView) headView.findViewById(R.id.small_video_details_head_view_see_num);
        dzNumText = (TextView) headView.findViewById(R.id.small_video_details_head_view_dz_num);
        lyText = (TextView) headView.findViewById(R.id.small_video_details_head_view_ly);
        unitText = (TextView) headView.findViewById(R.id.small_video_details_head_view_unit);

        videoRela = (RelativeLayout) headView.findViewById(R.id.small_video_details_head_view_video_rela);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoRela.getLayoutParams();
        // The player box spans the screen width minus 30dp and keeps a 345:231 ratio. On a 1080 px
        // screen at density 3 the width is 1080 - 90 = 990 and the height is 990 / 345 * 231,
        // truncated to 662.
        params.width = screenSize.screenW - DensityUtils.dp2px(context, 30);
        params.height = (int) (params.width * 1.0f / 345 * 231);
        videoRela.setLayoutParams(params);

        jzVideoPlayerStandard = (CustomJZVideoPlayerStandard) headView.findViewById(R.id.small_video_details_head_view_videoplayer);

        editText = (EditText) findViewById(R.id.small_video_details_activity_edit);
        commentNumText = (TextView) findViewById(R.id.small_video_details_activity_comment_no);

        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.small_video_details_activity_listView);
        listView.setPullRefreshEnable(true);//设置可以刷新
        // Load-more stays off until a comment page comes back with a full ten rows.
        listView.setPullLoadEnable(false);//设置不可以加载更多
        listView.setXListViewListener(this);//设置监听器
        listView.addHeaderView(headView);

        adapter = new ForumDetailsCommentListAdapter(context, 2);
        listView.setAdapter(adapter);
        // Tapping reply on a comment stores the author, the comment id and the row position, sets
        // the hint to the reply label plus the nickname, and opens the keyboard. The ENTER handler
        // sends with this stored target.
        adapter.setCommentCallback(new ForumDetailsCommentListAdapter.CommentCallback() {
            @Override
            public void call(String uid, String nickname, String id, int pos) {
                beReplayUid = uid;
                beReplayNickName = nickname;
                beReplayPos = pos;
                beReplayCommentId = id;
                editText.setHint(getResources().getString(R.string.reply) + nickname + ":");
                showSoftInputFromWindow(SmallVideoDetailsActivity.this, editText);
                isReplay = true;
            }
        });
        // Registers the keyboard watcher, which scrolls to the end when the keyboard opens and
        // clears the reply target when it closes.
        setSoftKeyboardStat();

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down half of ENTER sends, so one press posts once.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(SmallVideoDetailsActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The keyboard-hide listener that clears the reply target runs on a later
                    // layout pass, so beReplayCommentId is still set when it is read just below.
                    content = editText.getText().toString().trim();
                    isReplay = !TextUtil.isEmpty(beReplayCommentId);
                    // Empty or whitespace-only text is rejected with a toast worded either for a
                    // reply or for a comment.
                    if (TextUtil.isEmpty(content)) {
                        if (isReplay) {
                            ToastUtil.showToast(context, getResources().getString(R.string.replay_null), 0);
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.comment_null), 0);
                        }
                    } else {
                        // The login is read again on every send, so a login made after this screen
                        // opened is used; without a valid token the user is sent to LoginActivity.
                        userBean = UserInfoUtil.getUserBean(context);
                        if (userBean != null && TextUtil.isValidate(userBean.token)) {
                            // The input is cleared and the target row copied before the request,
                            // because closing the keyboard can reset the reply target while the
                            // request is in flight. An empty beReplayCommentId makes the request a
                            // top-level comment.
                            editText.setText("");
                            sentReplayPos = beReplayPos;
                            JsonUtils.addVideoComment(context, userBean.token, id, beReplayCommentId, content, 114, handler);
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so it still reaches the
                // EditText.
                return false;
            }
        });
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        dzImg.setOnClickListener(this);
        headImg.setOnClickListener(this);
        // The handler must exist before the first request, which takes it as the callback target.
        handler = new MyHandler(SmallVideoDetailsActivity.this);
        handler.setOnHandlerListener(handlerListener);
        // Request code 112 asks for the video details, and their arrival starts the comment load.
        JsonUtils.videoDetail(context, userBean.token, id, 112, handler);
    }

    /**
     * 监听点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Clicks from the back button, the more button, the unit avatar and the like image all
        // arrive here and are told apart by view id.
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // The share sheet opens only when no popup is showing and the details have loaded,
                // because its entries read detailsBean.
                if (popupWindow == null || !popupWindow.isShowing()) {
                    if (detailsBean != null) {
                        initSharePopWindow(view);
                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1), 0);
                    }
                }
                break;
            case R.id.small_video_details_head_view_head_img:
                if (detailsBean != null) {
                    // The unit page receives a UnitListBean that carries only the unit id taken
                    // from the details.
                    UnitListBean unitListBean = new UnitListBean();
                    unitListBean.id = detailsBean.unit_id;
                    Intent intent = new Intent(context, UnitDetailsActivity.class);
                    intent.putExtra("UnitListBean", unitListBean);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.data_error1), 0);
                }
                break;
            case R.id.small_video_details_head_view_dz_img:
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean != null && TextUtil.isValidate(userBean.token)) {
                    // Like is a toggle: "-1" is sent when already liked and "1" otherwise. The
                    // icon and counter change only when the code 17 response arrives.
                    String szJb = isLike ? "-1" : "1";
                    JsonUtils.userLike(context, userBean.token, id, "3", szJb, 17, handler);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result on to UMShareAPI as well, for the share flows started from
        // the share sheet.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        // Pull-to-refresh restarts at page 1.
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // Load-more advances p before the request; the handler steps it back if the request fails.
        p++;
        getData();
    }

    /**
     * 加载评论
     */
    private void getData() {
        // Comments are fetched without the user token, under request code 113, with perpage as the
        // page size.
        JsonUtils.getVideoCommentList(context, id, p, perpage, 113, handler);
    }

    private int getShownCommentNum() {
        // Reads the shown comment counter as a number and returns 0 when the text is empty or not
        // an integer, so the counter can be raised locally.
        try {
            return Integer.parseInt(commentNumText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 软键盘改变监听
     */
    private void setSoftKeyboardStat() {
        // Runs on every global layout of the window and compares the visible frame with the root
        // height to tell whether the soft keyboard is open.
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        // 获取屏幕的可见区域域
                        getWindow().getDecorView()
                                .getWindowVisibleDisplayFrame(r);
                        int screenHeight = getWindow().getDecorView()
                                .getRootView().getHeight();
                        // The gap between the root view height and the bottom of the visible frame
                        // is taken as the keyboard height. A 2340 px root with a visible bottom of
                        // 1500 gives 840, which is above 200dp (600 px at density 3), so the
                        // keyboard counts as open.
                        int heightDifference = screenHeight - r.bottom;
                        UELog.v("Keyboard Size", "Size: " + heightDifference);
                        if (heightDifference > DensityUtils.dp2px(context, 200)) {// 显示键盘
                            // The isShow check makes the scroll happen once per opening instead of
                            // on every layout pass while the keyboard stays up.
                            if (!isShow) {
                                // Always-scroll transcript mode keeps the list at its end when
                                // rows change while the keyboard is up.
                                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                isShow = true; // 显示状态
                                SysPrintUtil.pt("Keyboard Size", "Size:显示" + (adapter.getCount() - 1));

                                listView.setSelection(adapter.getCount() - 1);
                            }
                        } else if (isShow) { // 隐藏输入法
                            isShow = false; // 隐藏状态.
                            SysPrintUtil.pt("Keyboard Size", "Size:隐藏");
                            // Hiding the keyboard drops the reply target and restores the default
                            // hint, so the next send becomes a top-level comment. isReplay is
                            // recomputed from beReplayCommentId when that comment is sent.
                            beReplayUid = "";
                            beReplayNickName = "";
                            beReplayPos = 0;
                            beReplayCommentId = "";
                            editText.setHint(getResources().getString(R.string.write_com));
                        }
                    }
                });
    }

    /**
     * 消息回调监听
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Every response, whether it succeeds or fails, first hides the progress view, ends
            // any refresh or load-more animation and closes the loading dialog. objs holds the
            // payload at 0, the status string at 1 and, on errors, the message at 2.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String s = (String) objs[1];
            // A failed load-more steps the page back, so the next load-more asks for the same page
            // again. For example, p goes from 1 to 2, the request fails, p returns to 1, and the
            // next pull requests page 2 again.
            if (!s.equals("200") && msg.what == 113 && isLoad) {
                p--;
            }
            if (s.equals("200")) {
                switch (msg.what) {
                    case 112://视频详情
                        List<VideoDetailBean> resultList1 = (List<VideoDetailBean>) objs[0];
                        if (resultList1 != null && resultList1.size() > 0) {
                            // Only the first item of the details list is used. It sets the like
                            // state, the collect state that the share sheet reads, the header
                            // texts and the player source.
                            detailsBean = resultList1.get(0);
                            titleText.setText(detailsBean.name);
                            if (detailsBean.like) {
                                dzImg.setBackgroundResource(R.mipmap.praise_img_press);
                            } else {
                                dzImg.setBackgroundResource(R.mipmap.praise_img);
                            }
                            isLike = detailsBean.like;
                            if (detailsBean.collect) {
                                isCollect = true;
                            } else {
                                isCollect = false;
                            }
                            GlideUtils.disPlayImgAvder(context, detailsBean.unit_avatar, headImg);
                            nameText.setText(detailsBean.unit_name);
                            seeNumText.setText(detailsBean.visit_no);
                            lyText.setText(detailsBean.nickname);
                            unitText.setText(detailsBean.unit_name + "-" + detailsBean.org_name);
                            commentNumText.setText(detailsBean.comment_no);
                            dzNumText.setText(detailsBean.like_no + "");

                            // The player gets the video URL in list-window mode, and its thumbnail
                            // shows the preview image cropped to fill.
                            jzVideoPlayerStandard.setUp(detailsBean.video,
                                    JZVideoPlayer.SCREEN_WINDOW_LIST, "");
                            jzVideoPlayerStandard.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            Glide.with(context)
                                    .load(detailsBean.preview_img)
                                    .into(jzVideoPlayerStandard.thumbImageView);
                        }
                        // The first comment page is requested only after the details succeed, with
                        // the current p and isLoad.
                        getData();
                        break;
                    case 113://获取评论
                        resultList = (List<ForumCommentBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Fewer than ten rows, which is the page size, marks the last page, so
                            // load-more is turned off; a full page turns it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // isLoad is passed through to addList together with the new page.
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page turns load-more off. For a load-more it only shows "no
                            // more data", while for a refresh the empty result still goes to the
                            // adapter.
                            listView.setPullLoadEnable(false);
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 114://评论
                        if (isReplay) {
                            // The reply shown locally uses the logged-in nickname and the text
                            // saved in content at send time.
                            ToastUtil.showToast(context, getResources().getString(R.string.replay_success), 0);
                            ForumCommentBean.ReplyBean replyBean = new ForumCommentBean.ReplyBean();
                            replyBean.nickname = userBean.nickname;
                            replyBean.content = content;
                            List<ForumCommentBean> list = adapter.getAll();
                            // A successful reply is appended locally to the comment at the
                            // position and with the text captured when it was sent, rather than
                            // reloading the list. The position must still point at the same
                            // comment when the response arrives.
                            list.get(sentReplayPos).reply.add(replyBean);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.comment_success), 0);
                            // A top-level comment's response carries the new comment. It is placed
                            // first in the list and the counter rises by one, for example from 25
                            // to 26.
                            List<ForumCommentBean> resultList2 = (List<ForumCommentBean>) objs[0];
                            if (resultList2 != null && resultList2.size() > 0) {
                                adapter.getAll().add(0, resultList2.get(0));
                                adapter.notifyDataSetChanged();
                                commentNumText.setText((getShownCommentNum() + 1) + "");
                            }
                        }
                        isReplay = false;
                        // After either branch the counter is reconciled with the loaded rows. With
                        // 26 shown and 11 rows loaded it stays 26, with 3 shown and 11 rows it
                        // becomes 11, and an empty list sets it to "0".
                        List<ForumCommentBean> list = adapter.getAll();
                        if (list != null && list.size() > 0) {
                            // The counter keeps the shown total, which starts from the server's
                            // comment_no, or the number of loaded rows if that is larger.
                            commentNumText.setText(Math.max(list.size(), getShownCommentNum()) + "");
                        } else {
                            commentNumText.setText("0");
                        }
                        break;

                    case 115://删除
                        // A successful delete broadcasts NOTIFY_DEL_FORUM through NoticeObserver
                        // and then closes this screen.
                        NoticeObserver.getInstance().notifyObservers(
                                "NOTIFY_DEL_FORUM", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.del_success), 0);
                        finish();
                        break;
                    case 17://点赞
                        List<LikeBean> resultList3 = (List<LikeBean>) objs[0];
                        if (resultList3 != null && resultList3.size() > 0) {
                            LikeBean likeBean = resultList3.get(0);
                            // Like status "1" means liked: the icon turns pressed and like_no
                            // rises by one. Any other status turns the icon back and lowers
                            // like_no.
                            if (likeBean.status.equals("1")) {
                                isLike = true;
                                dzImg.setBackgroundResource(R.mipmap.praise_img_press);
                                detailsBean.like_no++;
                                dzNumText.setText(detailsBean.like_no + "");
                            } else {
                                dzImg.setBackgroundResource(R.mipmap.praise_img);
                                detailsBean.like_no--;
                                dzNumText.setText(detailsBean.like_no + "");
                                isLike = false;
                            }
                        }
                        break;
                    case 18://举报
                        ToastUtil.showToast(context, getResources().getString(R.string.jb_success), 0);
                        break;

                    case 19://收藏
                        List<CollectBean> resultList4 = (List<CollectBean>) objs[0];
                        if (resultList4 != null && resultList4.size() > 0) {
                            CollectBean collectBean = resultList4.get(0);
                            // Collect status "1" means collected; the new isCollect sets the label
                            // the share sheet shows the next time it opens.
                            if (collectBean.status.equals("1")) {
                                isCollect = true;
                                ToastUtil.showToast(context, getResources().getString(R.string.collect_success), 0);
                            } else {
                                isCollect = false;
                                ToastUtil.showToast(context, getResources().getString(R.string.cancel_collect_success), 0);
                            }
                        }
                        break;
                }
            } else if (s.equals("-1")) {
                isReplay = false;
                netError();
            } else {
                isReplay = false;
                switch (msg.what) {
                    case 14:
                        resultList = new ArrayList<ForumCommentBean>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    /**
     * 分享
     *
     * @param v
     */
    public void initSharePopWindow(View v) {
        // Builds a full-screen share sheet that also holds collect, report and delete entries;
        // each entry dismisses the sheet before it acts.
        View view = LayoutInflater.from(context).inflate(R.layout.share_pop_view, null);
        LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.share_pop_view_linear1);
        LinearLayout linear2 = (LinearLayout) view.findViewById(R.id.share_pop_view_linear2);
        LinearLayout linear3 = (LinearLayout) view.findViewById(R.id.share_pop_view_linear3);
        LinearLayout linear4 = (LinearLayout) view.findViewById(R.id.share_pop_view_linear4);
        LinearLayout linear5 = (LinearLayout) view.findViewById(R.id.share_pop_view_linear5);
        LinearLayout jbLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_jb_linear);
        LinearLayout collectLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_collect_linear);
        TextView collectText = (TextView) view.findViewById(R.id.share_pop_view_collect_text);
        // The collect label follows isCollect as it stands when the sheet opens.
        if (isCollect) {
            collectText.setText(getResources().getString(R.string.cancel_collect));
        } else {
            collectText.setText(getResources().getString(R.string.collect));
        }
        LinearLayout delLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_del_linear);
        // The delete entry is visible only when the video's uid equals the logged-in user's uid.
        // INVISIBLE keeps its space in the layout.
        if (detailsBean.uid.equals(userBean.uid)) {
            delLinear.setVisibility(View.VISIBLE);
        } else {
            delLinear.setVisibility(View.INVISIBLE);
        }

        TextView cancelText = (TextView) view.findViewById(R.id.share_pop_view_cancel);
        // The popup fills the window from its origin with clipping off. Being focusable and
        // outside-touchable with a background drawable, it is dismissed by taps outside its
        // content.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Animation);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        jbLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The report sheet takes the share sheet's place in popupWindow and is anchored on
                // the back button.
                initReportPopWindow(headLeft);
            }
        });
        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Each share entry shows the loading dialog and shares the preview image, the
                // video name and a link built from detailsBean.id. The five entries differ only in
                // their SHARE_MEDIA target.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                //微信好友
                ShareUtil shareUtil = new ShareUtil(context, detailsBean.preview_img, null,
                        detailsBean.name, "-", "https://app.example/index/share?id=" + detailsBean.id + "&type=4");
                shareUtil.share(SHARE_MEDIA.WEIXIN);
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                //微信朋友圈
                ShareUtil shareUtil = new ShareUtil(context, detailsBean.preview_img, null,
                        detailsBean.name, "-", "https://app.example/index/share?id=" + detailsBean.id + "&type=4");
                shareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                //微博
                ShareUtil shareUtil = new ShareUtil(context, detailsBean.preview_img, null,
                        detailsBean.name, "-", "https://app.example/index/share?id=" + detailsBean.id + "&type=4");
                shareUtil.share(SHARE_MEDIA.SINA);
            }
        });
        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                //QQ
                ShareUtil shareUtil = new ShareUtil(context, detailsBean.preview_img, null,
                        detailsBean.name, "-", "https://app.example/index/share?id=" + detailsBean.id + "&type=4");
                shareUtil.share(SHARE_MEDIA.QQ);
            }
        });
        linear5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                //QQ空间
                ShareUtil shareUtil = new ShareUtil(context, detailsBean.preview_img, null,
                        detailsBean.name, "-", "https://app.example/index/share?id=" + detailsBean.id + "&type=4");
                shareUtil.share(SHARE_MEDIA.QZONE);
            }
        });
        collectLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Collect toggles the same way as like: "-1" if already collected and "1"
                // otherwise, under request code 19. Without a login the user is sent to
                // LoginActivity.
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean != null && TextUtil.isValidate(userBean.token)) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    String szJb = isCollect ? "-1" : "1";
                    JsonUtils.userCollect(context, userBean.token, id, "3", szJb, 19, handler);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
        delLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Deleting first checks the login again; the confirmation dialog then sends the
                // request.
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean != null && TextUtil.isValidate(userBean.token)) {
                    initDelWindow(headLeft);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 举报弹窗
     *
     * @param v
     */
    public void initReportPopWindow(View v) {
        // Report sheet: each of the five option texts reports through onClickListener, whose label
        // becomes the reason, and cancel only dismisses.
        View view = LayoutInflater.from(context).inflate(R.layout.onther_info_pop_view2, null);
        TextView text1 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text1);
        TextView text3 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text3);
        TextView text4 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text4);
        TextView text5 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text5);
        TextView text6 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text6);
        TextView cancelTv = (TextView) view.findViewById(R.id.onther_info_pop_view2_cancel);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, 0, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * 删除弹窗
     *
     * @param v
     */
    public void initDelWindow(View v) {
        // Full-screen delete confirmation; only the confirm button sends the delete, under code
        // 115, and its success closes this screen.
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0, 0);
        int popupWidth = view.getMeasuredWidth();// 获取测量后的宽度
        int popupHeight = view.getMeasuredHeight();// 获取测量后的高度
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // 确定
                LoadDialog.show(context,
                        context.getResources().getString(R.string.deling));
                // Uses the userBean that the delete entry's login check just read.
                JsonUtils.delVideo(context, userBean.token, id, 115, handler);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes to the player first; when the player handles it, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen releases every player, so playback stops and must be started again
        // after returning.
        JZVideoPlayer.releaseAllVideos();
    }
}
