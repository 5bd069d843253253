/*
 * Shows one unit's home page: its name, follower count, description, address, phone, photo banner
 * and its spot on an AMap map, plus buttons that open the unit's sub-pages. The unit chosen by the
 * caller arrives as a UnitListBean extra. initView uses its id to request the unit detail, whose
 * reply comes back through handlerListener, and three recruitment lookup lists, whose replies come
 * back through httpCallback. Each reply is routed by the integer request code that was sent with
 * it. The detail reply fills detailBean, which most buttons need before they act. Join and exit
 * update the button text at once and undo it if the server rejects the request.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ViewPagerAdapters;
import com.cyderen.literaryEducationApp.bean.ExperienceListBean;
import com.cyderen.literaryEducationApp.bean.PostListBean;
import com.cyderen.literaryEducationApp.bean.SalaryListBean;
import com.cyderen.literaryEducationApp.bean.UnitDetailBean;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 单位主页
 */

public class UnitDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Unit picked on the previous screen. Its id drives the detail, join, exit and sub-page
     * requests. It must be present in the intent, because initView reads its id without a null
     * check.
     */
    private UnitListBean unitListBean;

    private ImageView gfImg;
    /**
     * Header labels and the row of buttons that open the unit's sub-pages. They are all bound in
     * initView before any request is sent.
     */
    private TextView unitNameText,attentNumText,gfText,addrText,phoneText,webText,inviteText,communityText,liveText,forumText,smallVideoText,joinText,manageText;
    private ExpandableTextView desText;

    private LinearLayout gfLinear;

    /**
     * The map view has to be told about every activity lifecycle step (create, resume, pause,
     * destroy), so each of those callbacks forwards to it.
     */
    private MapView mMapView;
    private AMap aMap;
    private UiSettings mUiSettings;//定义一个UiSettings对象

    /**
     * Receives the replies to the detail, join and exit requests and passes them to
     * handlerListener.
     */
    private MyHandler handler;
    /**
     * Stays null until the detail reply (code 80) arrives with at least one item. Until then, the
     * manage, invite, community and web buttons only show a data error toast.
     */
    private UnitDetailBean detailBean;
    /**
     * Mirrors whether the user belongs to the unit. It is first set from the detail reply, flipped
     * as soon as the join button is tapped, and reverted by handlerListener if that request fails.
     */
    private boolean has_join = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_details_activity);
        mMapView = (MapView) findViewById(R.id.mapView);
        //地图
        LinearLayout.LayoutParams listParam = (LinearLayout.LayoutParams)mMapView.getLayoutParams();
        // Sets the map height to half the screen width, so a 1080 px wide screen gets a 540 px
        // tall map.
        listParam.height = (int) (screenSize.screenW * 1.0f / 2.0f);
        mMapView.setLayoutParams(listParam);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        // aMap is always null at this point in onCreate. The controller can only be taken from the
        // MapView after mMapView.onCreate has run.
        if (aMap == null) {
            //初始化地图控制器对象
            aMap = mMapView.getMap();
        }
        mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setZoomControlsEnabled(false);//默认true  隐藏缩放控件
        mUiSettings.setRotateGesturesEnabled(false);//默认true 禁止旋转手势
        mUiSettings.setTiltGesturesEnabled(false);//默认true 禁止倾斜手势

        // init and initStat run first, then initView binds the views and sends the network
        // requests.
        init();
        initStat();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the map so it restarts rendering.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the map so it stops rendering while the screen is hidden.
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the banner timer and clears its queued page-advance messages before the map is
        // destroyed. Without this, vpHandle could still move the ViewPager after the activity is
        // gone.
        if (bannerExecutor != null) {
            bannerExecutor.shutdownNow();
        }
        vpHandle.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void initView() {
        if (getIntent() != null){
            // Reads the unit the caller passed under the key "UnitListBean".
            unitListBean = (UnitListBean) getIntent().getSerializableExtra("UnitListBean");
        }

        headTitle.setText(getResources().getString(R.string.unit_info));
        // The title text is set but kept invisible, and the right-hand header shows text instead
        // of an icon.
        headTitle.setVisibility(View.INVISIBLE);
        headRight.setVisibility(View.GONE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.join));

        unitNameText = (TextView) findViewById(R.id.unit_details_activity_name);
        attentNumText = (TextView) findViewById(R.id.unit_details_activity_attent_num);
        gfLinear = (LinearLayout) findViewById(R.id.unit_details_activity_gf_linear);
        gfImg = (ImageView) findViewById(R.id.unit_details_activity_gf);
        gfText = (TextView) findViewById(R.id.unit_details_activity_gf_text);
        manageText = (TextView) findViewById(R.id.unit_details_activity_manage);
        joinText = (TextView) findViewById(R.id.unit_details_activity_join);
        desText = (ExpandableTextView) findViewById(R.id.expand_text_view);
        addrText = (TextView) findViewById(R.id.unit_details_activity_addr);
        phoneText = (TextView) findViewById(R.id.unit_details_activity_phone);
        webText = (TextView) findViewById(R.id.unit_details_activity_web);
        inviteText = (TextView) findViewById(R.id.unit_details_activity_invite);
        communityText = (TextView) findViewById(R.id.unit_details_activity_community);
        liveText = (TextView) findViewById(R.id.unit_details_activity_live);
        forumText = (TextView) findViewById(R.id.unit_details_activity_forum);
        smallVideoText = (TextView) findViewById(R.id.unit_details_activity_small_video);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        webText.setOnClickListener(this);
        manageText.setOnClickListener(this);
        communityText.setOnClickListener(this);
        forumText.setOnClickListener(this);
        liveText.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        smallVideoText.setOnClickListener(this);
        joinText.setOnClickListener(this);

        // Creates the handler before the requests are sent, so a detail, join or exit reply always
        // has a listener to reach.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        // The loading dialog opened here is closed at the start of handlerListener, whichever
        // reply arrives first.
        LoadDialog.show(context,getResources().getString(R.string.loading));
        // Requests the unit detail with request code 80. The reply is handled in the case 80
        // branch of handlerListener.
        JsonUtils.unitDetail(context,unitListBean.id,userBean.token,80,handler);

        // Loads the post, experience and salary lists under codes 117, 118 and 119. httpCallback
        // stores them so the invite button can pass them on.
        JsonUtils.positionList(context,"","1",117,httpCallback);
        JsonUtils.experienceList(context,118,httpCallback);
        JsonUtils.salaryList(context,119,httpCallback);
    }

    @Override
    public void onClick(View view) {
        // Every button first checks that the data it needs has loaded. Actions that need an
        // account read the stored user again, so a login made after the screen opened counts, and
        // they open LoginActivity when there is no valid token.
        switch (view.getId()){
            case R.id.head_left:
                this.finish();
                break;
            case R.id.unit_details_activity_manage:
                if (detailBean != null) {
                    userBean = UserInfoUtil.getUserBean(context);
                    if (userBean != null && TextUtil.isValidate(userBean.token)) {
                        Intent intent = new Intent(context, UnitManageActivity.class);
                        intent.putExtra("unit_id",unitListBean.id);
                        // Passes the unit's certification state (the auth value from the detail
                        // reply) to the management screen.
                        intent.putExtra("auth",detailBean.auth);
                        startActivityForResult(intent,101);
                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.no_login), Toast.LENGTH_SHORT);
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }else {
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),Toast.LENGTH_SHORT);
                }
                break;
            case R.id.unit_details_activity_join:
                if (unitListBean != null) {
                    userBean = UserInfoUtil.getUserBean(context);
                    if (userBean != null && TextUtil.isValidate(userBean.token)) {
                        // Updates the button and flips has_join before the reply arrives. For
                        // example, when has_join is false a tap shows the exit label, sends a join
                        // request with code 162 and sets has_join to true. If that request then
                        // fails, handlerListener sets it back to false.
                        if (has_join) {
                            joinText.setText("添加到我的单位");
                            //退出
                            JsonUtils.exitUnit(context, userBean.token, unitListBean.id, 62, handler);
                        } else {
                            joinText.setText("退出发帖单位");
                            //加入
                            JsonUtils.joinUnit(context, userBean.token, unitListBean.id, 162, handler);
                        }
                        has_join = !has_join;
                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.no_login), Toast.LENGTH_SHORT);
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }else {
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),Toast.LENGTH_SHORT);
                }
                break;
            case R.id.unit_details_activity_invite:
                //跳转到企业招聘列表
                if (detailBean != null) {
                    Intent intent = new Intent(context, EnterpriseRecruitmentListActivity.class);
                    // These lists are filled by httpCallback. Any list whose request has not yet
                    // returned successfully is still null when it is passed on.
                    intent.putExtra("PostList", (Serializable) postList);
                    intent.putExtra("ExperienceList", (Serializable) experienceList);
                    intent.putExtra("SalaryList", (Serializable) salaryList);
                    intent.putExtra("unit_id", unitListBean.id);
                    startActivity(intent);
                }else {
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),Toast.LENGTH_SHORT);
                }
                break;
            case R.id.unit_details_activity_community:
                /**跳转到社团列表*/
                if (detailBean != null) {
                    userBean = UserInfoUtil.getUserBean(context);
                    if (userBean != null && TextUtil.isValidate(userBean.token)) {
                        Intent intent = new Intent(context, JoinOrgListActivity.class);
                        // This is the only sub-page opened with the id from the detail reply. The
                        // small video, live and forum pages use the id from unitListBean.
                        intent.putExtra("unit_id", detailBean.id);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.no_login), Toast.LENGTH_SHORT);
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }else {
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),Toast.LENGTH_SHORT);
                }
                break;
            case R.id.unit_details_activity_web:
                if (detailBean != null) {
                    Intent intent = new Intent(context, WebActivity.class);
                    // Opens the unit's website address from the detail reply inside WebActivity,
                    // with flag 2.
                    intent.putExtra("url", detailBean.site);
                    intent.putExtra("flag", 2);
                    startActivity(intent);
                }else {
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),Toast.LENGTH_SHORT);
                }
                break;
            case R.id.unit_details_activity_small_video:
                // Small video, live and forum only need the unit id from the intent, so they work
                // before the detail has loaded.
                if (unitListBean != null) {
                    Intent intent = new Intent(context, SmallVideoActivity.class);
                    intent.putExtra("unit_id", unitListBean.id);
                    startActivity(intent);
                }else {
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),Toast.LENGTH_SHORT);
                }
                break;
            case R.id.unit_details_activity_live:
                if (unitListBean != null) {
                    Intent intent = new Intent(context, UnitLiveListActivity.class);
                    intent.putExtra("unit_id", unitListBean.id);
                    startActivity(intent);
                }else {
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),Toast.LENGTH_SHORT);
                }
                break;
            case R.id.unit_details_activity_forum:
                if (unitListBean != null) {
                    Intent intent = new Intent(context, ForumListActivity.class);
                    intent.putExtra("unit_id", unitListBean.id);
                    startActivity(intent);
                }else {
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),Toast.LENGTH_SHORT);
                }
                break;
            default:break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Closes the loading dialog for every reply. objs[0] holds the result, objs[1] the
            // status code as a string, and objs[2] the server message.
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Undoes the early join or exit change when that request fails. Code 62 is an exit, so
            // a failed exit means the user is still joined and has_join becomes true; a failed
            // join (162) makes it false.
            if (!msgCode.equals("200") && (msg.what == 62 || msg.what == 162)) {
                has_join = msg.what == 62;
                joinText.setText(has_join ? "退出发帖单位" : "添加到我的单位");
            }
            if (msgCode.equals("200")){
                switch (msg.what){
                    case 162://加入
                        ToastUtil.showToast(context,getResources().getString(R.string.join_success),Toast.LENGTH_SHORT);
                        // Both join and exit send the same "NOTIFY_ADD_UNIT" notice so that
                        // observers can refresh their unit lists.
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_ADD_UNIT","");
                        break;
                    case 62://退出
                        ToastUtil.showToast(context,getResources().getString(R.string.exit_success),Toast.LENGTH_SHORT);
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_ADD_UNIT","");
                        break;
                    case 80://详情
                        List<UnitDetailBean> resultList = (List<UnitDetailBean>) objs[0];
                        // Only the first item of the detail list is used. An empty or null list
                        // leaves detailBean null, and the buttons that need it keep showing the
                        // data error toast.
                        if (resultList != null && resultList.size() > 0){
                            detailBean = resultList.get(0);
                            unitNameText.setText(detailBean.name);
                            // Shows the follow count as 关注: followed by the count and 粉丝.
                            attentNumText.setText("关注: " + detailBean.follow_no + " 粉丝");
                            desText.setText(detailBean.intro);
                            addrText.setText(detailBean.address);
                            if (TextUtil.isValidate(detailBean.contact)){
                                phoneText.setText("电话：" + detailBean.contact);
                            }else {
                                phoneText.setText("电话：暂无");
                            }
                            /**设置轮播图*/
                            if (TextUtil.isValidate(detailBean.imgs)) {
                                // imgs holds image URLs separated by commas. For example,
                                // "a.jpg,b.jpg" gives a banner with two images.
                                String[] imgs = detailBean.imgs.split(",");
                                if (imgs != null && imgs.length > 0) {
                                    setViewPager(Arrays.asList(imgs));
                                }
                            }
                            //是否金牌认证机构:0为未审核，1为审核通过，-1为审核未通过
                            if (detailBean.auth.equals("-1")){
                                //-1审核未通过
                                SysPrintUtil.pt("是推荐的帖子", detailBean.uid + " " + userBean.uid);
                                // A certification value of -1 (rejected) and one of 0 (pending)
                                // both show the grey badge and hide the badge text.
                                gfImg.setBackgroundResource(R.drawable.ic_vip_gold_gray);
                                gfText.setVisibility(View.GONE);
                            }else if(detailBean.auth.equals("0")){
                                //未审核
                                gfImg.setBackgroundResource(R.drawable.ic_vip_gold_gray);
                                gfText.setVisibility(View.GONE);
                            }else if (detailBean.auth.equals("1")){
                                //审核通过
                                gfImg.setBackgroundResource(R.drawable.ic_vip_gold);
                                gfText.setVisibility(View.VISIBLE);
                                // Once the gold badge and its text are shown, the name is limited
                                // to the screen width minus 40 dp minus the width getViewWidth
                                // reports for the badge row, so the name does not push the badge
                                // off screen.
                                unitNameText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context,40.0f) - getViewWidth(gfLinear));
                            }
                            // Only members see the manage button. The join button's text and
                            // has_join are set to match the server's answer here.
                            if (detailBean.has_join){
                                has_join = true;
                                manageText.setVisibility(View.VISIBLE);
                                joinText.setText("退出发帖单位");
                            }else {
                                has_join = false;
                                joinText.setText("添加到我的单位");
                                manageText.setVisibility(View.GONE);
                            }
                            /**
                             * 将地图移动到单位所在位置
                             */
                            LatLng point = new LatLng(Double.valueOf(detailBean.lat), Double.valueOf(detailBean.lon));
                            // Centres the map on the unit at zoom level 18, with no tilt and no
                            // rotation. lat and lon arrive as strings, and Double.valueOf throws
                            // if either one is not numeric.
                            CameraUpdate mCameraUpdate = CameraUpdateFactory
                                    .newCameraPosition(new CameraPosition(
                                            //new CameraPosition的第一个参数为目标位置，第二个参数为缩放等级，第三个为倾斜角度，第四个为视角
                                            point, 18, 0, 0));
                            aMap.moveCamera(mCameraUpdate);
                            /**
                             * 添加Marker标记物
                             */
                            BitmapDescriptor bitm = BitmapDescriptorFactory
                                    .fromBitmap(BitmapFactory
                                            .decodeResource(getResources(), R.mipmap.mark_img));
                            MarkerOptions markerOption = new MarkerOptions();
                            markerOption.draggable(false);//设置Marker不可拖动
                            markerOption.icon(bitm);
                            markerOption.setFlat(true);//设置marker平贴地图效果
                            markerOption.position(point);
                            // Adds a flat, fixed marker at the unit's position. Each detail reply
                            // adds a new marker.
                            aMap.addMarker(markerOption);
                        }
                        break;
                    default:break;
                }
            }else if(msgCode.equals("-1")){
                netError();
            }else {
                ToastUtil.showToast(context,(String) objs[2],Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Lookup lists for the recruitment screen. Each stays null until its request returns code 200.
     */
    private List<PostListBean> postList;
    private List<ExperienceListBean> experienceList;
    private List<SalaryListBean> salaryList;

    /**
     * Handles the three lookup requests, routed by their request codes. Code "-1" goes to
     * netError, and any other code that is not 200 shows the server message from objs[2].
     */
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            String code = (String) objs[1];
            if (code.equals("200")) {
                switch (requestType) {
                    case 117:
                        postList = (List<PostListBean>) objs[0];
                        break;
                    case 118:
                        experienceList = (List<ExperienceListBean>) objs[0];
                        break;
                    case 119:
                        salaryList = (List<SalaryListBean>) objs[0];
                        break;
                    default:
                        break;
                }
            } else if (code.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    private ViewPager viewPager;
    // 装点点的ImageView数组
    private ImageView[] mImageViews;
    private ImageView mImageView;
    /**
     * Set to the selected page index whenever the banner page changes.
     */
    private int currentItem = 0;// 当前图片的索引号
    /**
     * Single-thread timer that advances the banner. It is replaced on each setViewPager call and
     * shut down in onDestroy.
     */
    private ScheduledExecutorService bannerExecutor;
    /**
     * Builds the banner pages, the dot indicator and the auto-advance timer from a list of image
     * URLs. Tapping an image opens MaxImageActivity with the full list and that image's index.
     */
    public void setViewPager(final List<String> list) {
        viewPager = (ViewPager) findViewById(R.id.home_fragment_head_view_pager);
        final ArrayList<View> mPageViews = new ArrayList<View>();
        View view_01;
        RelativeLayout rela = (RelativeLayout) findViewById(R.id.forum_viewpager_rela);
        ViewGroup.LayoutParams listParam_1 = rela.getLayoutParams();
        // Sets the banner height to 6/15 of the screen width. On a 1080 px screen that is 1080 /
        // 15 × 6 = 432 px.
        listParam_1.height = (int) (screenSize.screenW * 1.0f / 15.0f * 6.0f);
        rela.setLayoutParams(listParam_1);
        LinearLayout indicatorViewGroup = (LinearLayout) findViewById(R.id.forum_viewpager_viewGroup);
        // An empty list produces one blank page. In that case no adapter, dots or timer are set
        // up.
        if (list != null && list.size() == 0) {
            view_01 = mInflater.inflate(R.layout.view_pager_item, null);
            mPageViews.add(view_01);
        } else {
            for (int i = 0; i < list.size(); i++) {
                view_01 = mInflater.inflate(R.layout.view_pager_item, null);
                ImageView view_pager_item_image = (ImageView) view_01
                        .findViewById(R.id.view_pager_item_image);
                if (TextUtil.isValidate(list.get(i))) {
                    // An entry that fails TextUtil.isValidate is still given a page, loaded with
                    // an empty URL.
                    GlideUtils.disPlayImage(context, list.get(i),
                            view_pager_item_image);
                } else {
                    GlideUtils.disPlayImage(context, "",
                            view_pager_item_image);
                }
                // Copies the loop index into a final variable so that each click listener keeps
                // its own image position.
                final int finalI = i;
                view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,MaxImageActivity.class);
                        intent.putExtra("list", (Serializable) list);
                        intent.putExtra("pos", finalI);
                        startActivity(intent);
                    }
                });
                mPageViews.add(view_01);
            }

            // When there are exactly two images, the pages are added a second time, so two URLs
            // give four pages (A, B, A, B). Each copy opens the same index in the full-size
            // viewer.
            if (list.size() < 3 && list.size() > 1) {
                for (int i = 0; i < list.size(); i++) {
                    view_01 = mInflater.inflate(R.layout.view_pager_item,
                            null);
                    ImageView view_pager_item_image = (ImageView) view_01
                            .findViewById(R.id.view_pager_item_image);
                    if (TextUtil.isValidate(list.get(i))) {
                        GlideUtils.disPlayImage(context, list.get(i),
                                view_pager_item_image);
                    } else {
                        GlideUtils.disPlayImage(context, "",
                                view_pager_item_image);
                    }
                    final int finalI = i;
                    view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,MaxImageActivity.class);
                            intent.putExtra("list", (Serializable) list);
                            intent.putExtra("pos", finalI);
                            startActivity(intent);
                        }
                    });
                    mPageViews.add(view_01);
                }
            }

            // There is one dot per image, not per page, so two images give two dots even though
            // there are four pages.
            mImageViews = new ImageView[list.size()];
            indicatorViewGroup.removeAllViews();
            // 将小圆点图片添加到ViewGroup中
            for (int i = 0; i < mImageViews.length; i++) {
                mImageView = new ImageView(context);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 0, 5, 0);
                mImageView.setLayoutParams(layoutParams);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (i == 0) {
                    // The first dot starts as the selected one, matching the setCurrentItem(0)
                    // call below.
                    mImageView.setBackgroundResource(R.mipmap.point_01);
                } else {
                    mImageView.setBackgroundResource(R.mipmap.point_02);
                }
                mImageViews[i] = mImageView;

                indicatorViewGroup.addView(mImageViews[i]);
            }

            viewPager.setAdapter(new ViewPagerAdapters(mPageViews, UnitDetailsActivity.this));
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int arg0) {
                    switch (arg0) {
                        default:
                            currentItem = arg0;
                            for (int i = 0; i < mImageViews.length; i++) {
                                // Converts the page index into a dot index with a modulo. With two
                                // images and four pages, page 3 gives 3 % 2 = 1, which selects the
                                // second dot. Above three images, the page count equals the image
                                // count, so both branches give the same result.
                                if (list.size() > 3) {
                                    if (i == arg0 % mPageViews.size()) {
                                        mImageViews[i]
                                                .setBackgroundResource(R.mipmap.point_01);
                                    } else {
                                        mImageViews[i]
                                                .setBackgroundResource(R.mipmap.point_02);
                                    }
                                } else {
                                    if (i == arg0 % list.size()) {
                                        mImageViews[i]
                                                .setBackgroundResource(R.mipmap.point_01);
                                    } else {
                                        mImageViews[i]
                                                .setBackgroundResource(R.mipmap.point_02);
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

            // The timer is only started when the adapter reports more than one page. Any earlier
            // timer is shut down first, so repeated detail replies do not stack several timers.
            if(viewPager.getAdapter().getCount()>1){
                if (bannerExecutor != null) {
                    bannerExecutor.shutdownNow();
                }
                bannerExecutor = Executors.newScheduledThreadPool(1);
                // Every 3 seconds, after a 3 second delay, posts a message. The page change itself
                // happens in vpHandle on the thread the handler was created on, because views must
                // not be touched from the timer thread.
                bannerExecutor.scheduleAtFixedRate(new Runnable() {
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
            // Moves to the next page. What happens past the last page is decided by the adapter's
            // page count.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    boolean isExpandDescripe = false;
    /**
     * Shortens originText to fit within minLines lines of textView and then appends endText in the
     * colour endColorID. When isExpand is true, the full text is shown instead. An empty
     * originText does nothing.
     */
    public void toggleEllipsize(final Context context, final TextView textView, final int minLines, final String originText, final String endText, final int endColorID, final boolean isExpand) {
        if (!TextUtils.isEmpty(originText)) {
            //对view进行观察，在绘制之前 把整个View树中所有View进行绘制的方法进行监听。实现收缩
            textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (isExpand) {  //展开
                        textView.setText(originText);
                    } else {//收缩
                        //计算可包容的字数
                        int paddingLeft = textView.getPaddingLeft();
                        int paddingRight = textView.getPaddingRight();
                        // TextPaint: 所有样式、颜色、字体大小等都在这里提供;
                        TextPaint paint = textView.getPaint();
                        //末尾追加的文字的长度
                        float moreText = textView.getTextSize() * endText.length();
                        //缩略可显示的长度
                        float availableTextWidth = (textView.getWidth() - paddingLeft - paddingRight) * minLines - moreText;
                        //按可显示长度截断原文
                        CharSequence ellipsizeStr = TextUtils.ellipsize(originText, paint, availableTextWidth, TextUtils.TruncateAt.END);
                        // The suffix is only added when the text really was shortened. Otherwise
                        // the original text is shown unchanged.
                        if (ellipsizeStr.length() < originText.length()) {
                            //插入后缀
                            CharSequence temp = ellipsizeStr + endText;
                            SpannableStringBuilder ssb = new SpannableStringBuilder(temp);
                            // Colours only the appended suffix, from its start position to the end
                            // of the combined text.
                            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(endColorID)), temp.length() - endText.length(), temp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            textView.setText(ssb);
                        } else {
                            textView.setText(originText);
                        }
                    }
                    // The listener removes itself after its first run so that later layouts do not
                    // shorten the text again. API 16 and above use removeOnGlobalLayoutListener,
                    // and older versions use the earlier method name.
                    if (Build.VERSION.SDK_INT >= 16) {
                        //避免全局观察者被多次调用
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }
}
