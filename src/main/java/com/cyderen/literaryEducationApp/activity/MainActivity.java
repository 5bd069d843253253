/*
 * Runs the app's main screen: a bottom bar of five buttons, four of which switch between fragments
 * that share one container, while the fifth opens a full-screen function menu. The start tab comes
 * from the launch intent: an s_type of 1 or a deep link carrying an id opens the live tab, and any
 * pushed live data is forwarded to it. NoticeObserver messages can switch to the live tab later.
 * At start the screen also requests version and setting data, whose replies arrive through
 * MyHandler at handlerListener, and a newer server version opens an update popup. Each onResume
 * fetches a post list through httpCallback, and that list decides whether the function menu shows
 * its red dot.
 */
package com.cyderen.literaryEducationApp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.manager.DownloadManager;
import com.cyderen.literaryEducationApp.CustomMediaPlayer.JZExoPlayer;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.bean.VersionBean;
import com.cyderen.literaryEducationApp.fragment.HomeFragment;
import com.cyderen.literaryEducationApp.fragment.LiveFragment;
import com.cyderen.literaryEducationApp.fragment.MallFragment;
import com.cyderen.literaryEducationApp.fragment.MineFragment;
import com.cyderen.literaryEducationApp.fragment.SmallVideoFragment;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.AppUtils;
import com.cyderen.literaryEducationApp.util.CallServer;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * The same instance is the click listener for all five bar buttons and a NoticeObserver observer
 * from initView until onDestroy.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener , NoticeObserver.Observer{
    /**
     * Bottom bar buttons; linear1 to linear4 select tabs 0, 1, 2 and 3 in that order (home, live,
     * small video, mine), and linear5 only opens the function popup.
     */
    private LinearLayout linear1,linear2,linear3,linear4,linear5;
    /**
     * Icons of the four tabs; every tab switch sets all four, so exactly one shows its pressed
     * image.
     */
    private ImageView img1,img2,img3,img4;
    /**
     * Labels of the four tabs; the selected one is red_fe3c16 and the rest gray_999999, always set
     * together with the icons.
     */
    private TextView text1,text2,text3,text4;
    /**
     * Receives the replies to the update and setting requests started in initView; handlerListener
     * tells them apart by msg.what.
     */
    private MyHandler handler;

    /**
     * A new transaction is begun on each loadFragment call and committed at its end, so this field
     * only holds the latest one.
     */
    private FragmentTransaction ft;
    private FragmentManager fm;
    /**
     * Cached tab fragments stay null until loadFragment first adds them or finds them in fm by
     * their class-name tag.
     */
    private HomeFragment homeFragment;
    private LiveFragment liveFragment;
    private MallFragment mallFragment;
    private MineFragment mineFragment;
    private SmallVideoFragment smallVideoFragment;
    /**
     * Shared by the three popup builders; each overwrites it, so the dismiss handlers close
     * whichever popup was shown last.
     */
    private PopupWindow popupWindow;
    /**
     * Launch extra; 1 opens the live tab at start, and a missing extra leaves 0.
     */
    private int s_type = 0;
    /**
     * Pushed live payload from the intent; getStringExtra returns null when the extra is absent,
     * which replaces this empty default.
     */
    private String live_data = "";
    /**
     * The id query parameter of a deep link; a valid value makes the screen start on the live tab.
     */
    private String id = "";
    /**
     * Post list from the reply with request code 142; its validity decides the red dot in
     * initPopWindow.
     */
    private List<ForumListBean> resultList;
    /**
     * Download progress panel that downFile shows, and that onFinish hides again.
     */
    private LinearLayout proDialog;
    private TextView proText;
    private SeekBar seekBar;
    /**
     * Total download size in bytes, saved in onStart so that each onProgress call can print it as
     * the denominator.
     */
    private long tempAllCount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.main_activity);


        setImmerseLayout();

        initView();
    }

    /**
     * Reads the launch intent, binds views, picks the start tab, starts the version and setting
     * requests, and may finish a duplicate launcher instance; order matters because fm must exist
     * before loadFragment.
     */
    private void initView() {
        if (getIntent()!=null){
            s_type = getIntent().getIntExtra("s_type",0);
            // Left null when the intent has no such extra; the live_data != null check below
            // relies on this.
            live_data = getIntent().getStringExtra("live_data");

            // The scheme is only printed; the deep link's meaning is taken from its data Uri
            // alone.
            String scheme = getIntent().getScheme();
            //Get data
            Uri uri = getIntent().getData();

            System.out.println("scheme:"+scheme);
            //Judge uri is not empty
            if (uri != null) {
                //Get the host
                String host = uri.getHost();
                //Get the whole link
                String dataString = getIntent().getDataString();
                // Stays null when the link has no id parameter, which keeps the default home-tab
                // start.
                id = uri.getQueryParameter("id");
            }
        }

        // Must be assigned before any loadFragment call, which reads fm to begin transactions and
        // look up tags.
        fm = getSupportFragmentManager();

        // Registered here and removed in onDestroy; from now on update receives every notified
        // key.
        NoticeObserver.getInstance().addObserver(this);

        proDialog = (LinearLayout)findViewById(R.id.pop_pogress_view_id);
        seekBar = (SeekBar) findViewById(R.id.pop_pogress_view_bar);
        proText = (TextView)findViewById(R.id.pop_pogress_view_pro);

        linear1 = (LinearLayout)findViewById(R.id.main_activity_linear1);
        linear2 = (LinearLayout)findViewById(R.id.main_activity_linear2);
        linear3 = (LinearLayout)findViewById(R.id.main_activity_linear3);
        linear4 = (LinearLayout)findViewById(R.id.main_activity_linear4);
        linear5 = (LinearLayout)findViewById(R.id.main_activity_linear5);

        img1 = (ImageView)findViewById(R.id.main_activity_img1);
        img2 = (ImageView)findViewById(R.id.main_activity_img2);
        img3 = (ImageView)findViewById(R.id.main_activity_img3);
        img4 = (ImageView)findViewById(R.id.main_activity_img4);
        text1 = (TextView)findViewById(R.id.main_activity_text1);
        text2 = (TextView)findViewById(R.id.main_activity_text2);
        text3 = (TextView)findViewById(R.id.main_activity_text3);
        text4 = (TextView)findViewById(R.id.main_activity_text4);

        linear1.setOnClickListener(this);
        linear2.setOnClickListener(this);
        linear3.setOnClickListener(this);
        linear4.setOnClickListener(this);
        linear5.setOnClickListener(this);

        if (s_type == 1 || TextUtil.isValidate(id)){
            img1.setBackgroundResource(R.mipmap.homepage_img);
            img2.setBackgroundResource(R.mipmap.live_img_press);
            img3.setBackgroundResource(R.drawable.video_img);
            img4.setBackgroundResource(R.mipmap.mine_img);
            text1.setTextColor(getResources().getColor(R.color.gray_999999));
            text2.setTextColor(getResources().getColor(R.color.red_fe3c16));
            text3.setTextColor(getResources().getColor(R.color.gray_999999));
            text4.setTextColor(getResources().getColor(R.color.gray_999999));
            loadFragment(1);
            // The live tab listens once its view is made, after this commit runs: post the push's
            // live to it then. A deep link carries no live_data.
            if (live_data != null) {
                // new Handler() here binds to the main looper, because onCreate runs on the main
                // thread, so the runnable queues behind the transaction that was just committed.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity's own update ignores NOTIFY_LIVE_PUSH1, so this
                        // notification reaches the live fragment without looping back here.
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_LIVE_PUSH1",live_data);
                    }
                });
            }
        }else {
            loadFragment(0);
        }

        // The listener is attached right after creation and before any request is started, so no
        // reply can arrive without a listener.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        // 109 comes back as msg.what and selects the version-check case in handlerListener.
        JsonUtils.updateApp(context,109,handler);
        // 获取启动广告
        JsonUtils.getSetting(context,"start_img",75,handler);


        // After a one-second delay on the main thread, the global media engine of JZVideoPlayer is
        // set to JZExoPlayer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JZVideoPlayer.setMediaInterface(new JZExoPlayer());
            }
        },1000);

        // A launcher MAIN intent reaching an instance that is not the task root means the task
        // already exists; finishing this copy returns the user to it, although the requests above
        // have already been sent.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)){
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab cases repaint all four icons and labels, then call loadFragment; linear5 only opens
        // the popup and leaves the current highlight as it is.
        switch (v.getId()){
            // 首页
            case R.id.main_activity_linear1:
                img1.setBackgroundResource(R.mipmap.homepage_img_press);
                img2.setBackgroundResource(R.mipmap.live_img);
                img3.setBackgroundResource(R.drawable.video_img);
                img4.setBackgroundResource(R.mipmap.mine_img);
                text1.setTextColor(getResources().getColor(R.color.red_fe3c16));
                text2.setTextColor(getResources().getColor(R.color.gray_999999));
                text3.setTextColor(getResources().getColor(R.color.gray_999999));
                text4.setTextColor(getResources().getColor(R.color.gray_999999));
                loadFragment(0);
                break;
            // 直播
            case R.id.main_activity_linear2:
                img1.setBackgroundResource(R.mipmap.homepage_img);
                img2.setBackgroundResource(R.mipmap.live_img_press);
                img3.setBackgroundResource(R.drawable.video_img);
                img4.setBackgroundResource(R.mipmap.mine_img);
                text1.setTextColor(getResources().getColor(R.color.gray_999999));
                text2.setTextColor(getResources().getColor(R.color.red_fe3c16));
                text3.setTextColor(getResources().getColor(R.color.gray_999999));
                text4.setTextColor(getResources().getColor(R.color.gray_999999));
                loadFragment(1);
                break;
            // 功能
            case R.id.main_activity_linear5:
                initPopWindow(v);
                break;
            // 小视频
            case R.id.main_activity_linear3:
                img1.setBackgroundResource(R.mipmap.homepage_img);
                img2.setBackgroundResource(R.mipmap.live_img);
                img3.setBackgroundResource(R.drawable.video_img_press);
                img4.setBackgroundResource(R.mipmap.mine_img);
                text1.setTextColor(getResources().getColor(R.color.gray_999999));
                text2.setTextColor(getResources().getColor(R.color.gray_999999));
                text3.setTextColor(getResources().getColor(R.color.red_fe3c16));
                text4.setTextColor(getResources().getColor(R.color.gray_999999));
                loadFragment(2);
                break;
            // 我的
            case R.id.main_activity_linear4:
                // The user is reread on every tap; without a valid token the method returns before
                // repainting, so the previous tab stays selected and login opens instead.
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean==null || !TextUtil.isValidate(userBean.token)){
                    ToastUtil.showToast(context,getResources().getString(R.string.no_login),0);
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                img1.setBackgroundResource(R.mipmap.homepage_img);
                img2.setBackgroundResource(R.mipmap.live_img);
                img3.setBackgroundResource(R.drawable.video_img);
                img4.setBackgroundResource(R.mipmap.mine_img_press);
                text1.setTextColor(getResources().getColor(R.color.gray_999999));
                text2.setTextColor(getResources().getColor(R.color.gray_999999));
                text3.setTextColor(getResources().getColor(R.color.gray_999999));
                text4.setTextColor(getResources().getColor(R.color.red_fe3c16));
                loadFragment(3);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The post list is refetched each time the screen returns to the foreground; the reply
        // arrives later in httpCallback, so a popup opened in between uses the previous list.
        getData();
    }

    @Override
    public <T> void update(String key, T t) {
        // Only two keys are handled and others are ignored; both switch to the live tab exactly as
        // its bar button does.
        if (key.equals("NOTIFY_SEARCH_LIVE")){
            img1.setBackgroundResource(R.mipmap.homepage_img);
            img2.setBackgroundResource(R.mipmap.live_img_press);
            img3.setBackgroundResource(R.drawable.video_img);
            img4.setBackgroundResource(R.mipmap.mine_img);
            text1.setTextColor(getResources().getColor(R.color.gray_999999));
            text2.setTextColor(getResources().getColor(R.color.red_fe3c16));
            text3.setTextColor(getResources().getColor(R.color.gray_999999));
            text4.setTextColor(getResources().getColor(R.color.gray_999999));
            loadFragment(1);
        }else if (key.equals("NOTIFY_LIVE_PUSH")){
            img1.setBackgroundResource(R.mipmap.homepage_img);
            img2.setBackgroundResource(R.mipmap.live_img_press);
            img3.setBackgroundResource(R.drawable.video_img);
            img4.setBackgroundResource(R.mipmap.mine_img);
            text1.setTextColor(getResources().getColor(R.color.gray_999999));
            text2.setTextColor(getResources().getColor(R.color.red_fe3c16));
            text3.setTextColor(getResources().getColor(R.color.gray_999999));
            text4.setTextColor(getResources().getColor(R.color.gray_999999));
            loadFragment(1);
            // Forwards the payload under a new key for the live fragment; the payload must be a
            // String, or this cast throws ClassCastException.
            NoticeObserver.getInstance().notifyObservers("NOTIFY_LIVE_PUSH1",(String)t);
        }
    }

    private void getData(){
        // userBean is the field inherited from BaseActivity; the reply is routed by request code
        // 142 to httpCallback.
        JsonUtils.checkPostList(context,userBean.token,1,"1", 142,httpCallback);
    }

    /**
     * Hides every known tab fragment and then adds or shows the one at pos, all in one
     * transaction, so two tabs are never visible together.
     */
    private void loadFragment(int pos){
        SysPrintUtil.pt("加载的页面的位置为", pos+"");
        ft = fm.beginTransaction();
        // Looking up by tag recovers fragments that the FragmentManager recreated after a restore,
        // so a new copy is not stacked on top of them; the tag must match the one used in ft.add
        // below.
        if (homeFragment==null)homeFragment = (HomeFragment) fm.findFragmentByTag(HomeFragment.class.getName());
        if (liveFragment==null)liveFragment = (LiveFragment) fm.findFragmentByTag(LiveFragment.class.getName());
        if (smallVideoFragment==null)smallVideoFragment = (SmallVideoFragment) fm.findFragmentByTag(SmallVideoFragment.class.getName());
        if (mineFragment==null)mineFragment = (MineFragment) fm.findFragmentByTag(MineFragment.class.getName());

        if (homeFragment!=null){
            ft.hide(homeFragment);
        }
        if (liveFragment!=null){
            ft.hide(liveFragment);
        }
        if (smallVideoFragment!=null){
            ft.hide(smallVideoFragment);
        }
        if (mineFragment!=null){
            ft.hide(mineFragment);
        }

        // A pos outside 0 to 3 hides every tab and shows none, but the transaction is still
        // committed.
        switch (pos){
            case 0:
                if (homeFragment==null){
                    homeFragment = new HomeFragment();
                    ft.add(R.id.main_activity_fragment,homeFragment,HomeFragment.class.getName());
                }else {
                    ft.show(homeFragment);
                }
                break;
            case 1:
                if (liveFragment==null){
                    liveFragment = new LiveFragment();
                    ft.add(R.id.main_activity_fragment,liveFragment,LiveFragment.class.getName());
                }else{
                    ft.show(liveFragment);
                }
                break;
            case 2:
                if (smallVideoFragment==null){
                    smallVideoFragment = new SmallVideoFragment();
                    Bundle bundle1 = new Bundle();
                    // The flag argument of 1 is set only when the fragment is first created; later
                    // visits just show the existing instance.
                    bundle1.putInt("flag",1);
                    smallVideoFragment.setArguments(bundle1);
                    ft.add(R.id.main_activity_fragment,smallVideoFragment,SmallVideoFragment.class.getName());
                }else {
                    ft.show(smallVideoFragment);
                }
                break;

            case 3:
                if (mineFragment==null){
                    mineFragment = new MineFragment();
                    ft.add(R.id.main_activity_fragment,mineFragment,MineFragment.class.getName());
                }else {
                    ft.show(mineFragment);
                }
                break;
        }

        // Allowing state loss lets a tab switch from update run even after the state has been
        // saved; such a change may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds a second function menu with forum, live, goods and unit entries; every entry first
     * dismisses the popup and then requires a logged-in user before opening its screen.
     */
    public void initPopWindow1(View v){
        //设置PopupWindow弹出窗体的布局View
        View view = LayoutInflater.from(context).inflate(R.layout.function_pop_view1, null);
        LinearLayout releasForumLinear = (LinearLayout)view.findViewById(R.id.function_pop_view_release_forum_linear);
        LinearLayout releasLiveLinear = (LinearLayout)view.findViewById(R.id.function_pop_view_release_live_linear);
        LinearLayout releasGoodsLinear = (LinearLayout)view.findViewById(R.id.function_pop_view_release_goods_linear);
        LinearLayout myUnitLinear = (LinearLayout)view.findViewById(R.id.function_pop_view_my_unit_linear);
        RelativeLayout cancelRela = (RelativeLayout)view.findViewById(R.id.function_pop_view_cancel_rela);

        //参数依次为View：表示PopupWindow的内容，width：表示PopupWindow的宽度，height：表示PopupWindow的高度
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        //设置PopupWindow的焦点
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable set together with outside-touchable lets a touch outside or the
        // back key dismiss the window, which older platform versions ignore when no background is
        // set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow出现和消失的动画效果
        popupWindow.setAnimationStyle(R.style.Animation);
        //设置PopupWindow的显示方式
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // 发布论坛
        releasForumLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean==null || !TextUtil.isValidate(userBean.token)){
                    ToastUtil.showToast(context,getResources().getString(R.string.no_login),0);
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(context, ReleaseForumActivity1.class));
            }
        });
        // 发布直播
        releasLiveLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean==null || !TextUtil.isValidate(userBean.token)){
                    ToastUtil.showToast(context,getResources().getString(R.string.no_login),0);
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(context, ReleaseLiveActivity.class));
            }
        });
        // 发布商品
        releasGoodsLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean==null || !TextUtil.isValidate(userBean.token)){
                    ToastUtil.showToast(context,getResources().getString(R.string.no_login),0);
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(context, ReleaseGoodsActivity.class));
            }
        });
        // 我的单位
        myUnitLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean==null || !TextUtil.isValidate(userBean.token)){
                    ToastUtil.showToast(context,getResources().getString(R.string.no_login),0);
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(context,SelectUnitActivity.class);
                // Flag 2 is passed to SelectUnitActivity and tells it which caller opened it.
                intent.putExtra("flag",2);
                startActivity(intent);
            }
        });
        // 取消
        cancelRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Builds the main function menu; forum posting and audit info require login, while the
     * recruitment, mall and expired-info entries open without it.
     */
    public void initPopWindow(View v){
        //设置PopupWindow弹出窗体的布局View
        View view = LayoutInflater.from(context).inflate(R.layout.function_pop_view, null);
        LinearLayout releasForumLinear = (LinearLayout)view.findViewById(R.id.function_pop_view_release_forum_linear);
        LinearLayout recruitCenterLinear = (LinearLayout)view.findViewById(R.id.function_pop_view_zp_linear);
        LinearLayout mallLinear = (LinearLayout)view.findViewById(R.id.function_pop_view_mall_linear);
        LinearLayout advLinear = (LinearLayout)view.findViewById(R.id.function_pop_view_adv_linear);
        RelativeLayout shRela = (RelativeLayout)view.findViewById(R.id.function_pop_view_form_linear);
        RelativeLayout cancelRela = (RelativeLayout)view.findViewById(R.id.function_pop_view_cancel_rela);
        ImageView redImg = (ImageView)view.findViewById(R.id.function_pop_view_red);

        // The dot reflects resultList at the moment the popup opens and does not change while it
        // stays open; INVISIBLE keeps the dot's layout space.
        if (TextUtil.isValidate(resultList)){
            redImg.setVisibility(View.VISIBLE);
        }else {
            redImg.setVisibility(View.INVISIBLE);
        }

        //参数依次为View：表示PopupWindow的内容，width：表示PopupWindow的宽度，height：表示PopupWindow的高度
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        // Turning clipping off lets the full-size window extend past the screen bounds, so it can
        // also cover the status-bar area.
        popupWindow.setClippingEnabled(false);
        //设置PopupWindow的焦点
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow出现和消失的动画效果
        popupWindow.setAnimationStyle(R.style.Animation);
        //设置PopupWindow的显示方式
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // 发布论坛
        releasForumLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Dismissal happens before the login check, so the menu closes even when the tap
                // leads to LoginActivity instead.
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean==null || !TextUtil.isValidate(userBean.token)){
                    ToastUtil.showToast(context,getResources().getString(R.string.no_login),0);
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(context, ReleaseForumActivity.class));
            }
        });
        // 招聘中心
        recruitCenterLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The recruitment center opens without a login check, unlike forum posting.
                startActivity(new Intent(context, RecruitmentCenterActivity.class));
            }
        });
        // 商城
        mallLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                startActivity(new Intent(context, MallActivity.class));
            }
        });
        // 过期信息
        advLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(context, TimeoutForumListActivity.class);
                startActivity(intent);
            }
        });
        // 审核信息
        shRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Audit info uses the same login gate as forum posting, reading the stored user
                // afresh on each tap.
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean==null || !TextUtil.isValidate(userBean.token)){
                    ToastUtil.showToast(context,getResources().getString(R.string.no_login),0);
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }

                Intent intent = new Intent(context, ForumAuditListActivity.class);
                startActivity(intent);
            }
        });
        // 取消
        cancelRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in initView; without it the singleton would keep this destroyed
        // activity and keep calling its update.
        NoticeObserver.getInstance().removeObserver(this);
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player consumed the key, for example by leaving
        // fullscreen, and the activity then stays open.
        if (JZVideoPlayer.backPress()){
            return;
        }
        super.onBackPressed();
    }


    /**
     * handler回调接口
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        // Each reply is an Object[] with the payload at index 0, the status code string at 1 and a
        // message at 2; the load dialog is dismissed for every reply, whatever its code.
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            // Only "200" reaches the per-request cases; "-1" goes to netError, and any other code
            // shows the server message from objs[2].
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    // 检查是否需要更新
                    case 109:
                        List<VersionBean> verList = (List<VersionBean>) objs[0];
                        if (verList!=null && verList.size()>0){
                            VersionBean versionBean = verList.get(0);
                            // The server version must be a whole-number string, compared with the
                            // local code as a float: for example "110" against 109.0 gives 110 >
                            // 109, so the update popup opens, while "109" does not.
                            int newVerCode = Integer.valueOf(versionBean.version);
                            float vercode = AppUtils.getVerCode(context);
                            SysPrintUtil.pt("版本信息为", newVerCode + "===" + vercode);
                            if (newVerCode!=-1 && newVerCode>vercode){
                                // linear1 is passed only so the popup has a window to attach to;
                                // the popup is placed at 0,0 regardless of it.
                                initUpdateWindow(linear1,versionBean);
                            }
                        }
                        break;
                    // 获取启动广告
                    case 75:
                        // This local list shadows the resultList field and holds settings, not
                        // posts; only the first entry's start_img is stored.
                        List<SetBean> resultList = (List<SetBean>) objs[0];
                        if (resultList!=null && resultList.size()>0){
                            String s = resultList.get(0).start_img;
                            UserInfoUtil.rememberAdvTag(context,s);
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

    /**
     * 网络请求回调接口
     */
    HttpCallback httpCallback = new HttpCallback() {
        // Only a "200" reply with request code 142 replaces the post list; failures leave the
        // previous list in place, so the red dot keeps its old state.
        @Override
        public void onResult(int requestType, Object[] objs) {
            String code = (String) objs[1];
            if (code.equals("200")) {
                switch (requestType) {
                    case 142:
                        resultList = (List<ForumListBean>) objs[0];
                        break;
                }
            } else if (code.equals("-1")) {
            }
        }
    };
    /**
     * Confirmation dialog: the positive button closes it and starts downFile with the same version
     * bean, and the negative button only closes it.
     */
    protected void dialogs(final VersionBean verData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.cancel_ts));
        builder.setTitle(context.getResources().getString(R.string.ts));
        builder.setPositiveButton(context.getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downFile(verData);
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    /**
     * Shows the progress panel and downloads bean.apk_url through NoHttp into
     * Configs.APK_FILE_PATH under a fixed file name, then hands the finished file to install.
     */
    private void downFile(VersionBean bean) {
        proDialog.setVisibility(View.VISIBLE);
        // 创建一个请求。
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(bean.apk_url, RequestMethod.GET, Configs.APK_FILE_PATH, "literaryEducationApp.apk", true, true);
        // The activity serves as the cancel sign, so a cancel by that sign can stop this download.
        downloadRequest.setCancelSign(context);
        CallServer.getDownloadInstance().add(0, downloadRequest, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                // allCount is the total size in bytes that later progress text divides by.
                tempAllCount = allCount;
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                seekBar.setProgress(progress);
                // Bytes are divided by 1,024,000 and rounded half-up to two decimals: for example
                // 5,120,000 bytes gives 5.00, and with a total of 10,240,000 bytes the text reads
                // "5.00M/10.00M".
                BigDecimal bd =new BigDecimal(fileCount/(1024*1000.00));
                bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);

                BigDecimal bd1 =new BigDecimal(tempAllCount/(1024*1000.00));
                bd1 = bd1.setScale(2,BigDecimal.ROUND_HALF_UP);

                proText.setText(bd.toString()+"M"+"/"+bd1.toString()+"M");

            }

            @Override
            public void onFinish(int what, String filePath) {
                // The panel is hidden before the installer opens, so it does not stay on screen
                // when the user returns.
                proDialog.setVisibility(View.GONE);
                // 文件下载完成了。
                install(filePath);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                // 下载发生了错误。
            }

            @Override
            public void onCancel(int what) {
                // 下载被取消了。
            }
        });
    }
    // 安装apk
    public void install(String filePath) {
        // Opens the system package installer on the downloaded file by viewing its file Uri with
        // the APK MIME type.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    /**
     * Shows a full-screen confirm popup for a newer version; confirming hands the download and
     * install to the app-update DownloadManager, and cancelling only closes the popup.
     */
    public void initUpdateWindow(View v,VersionBean versionBean){
        //设置PopupWindow弹出窗体的布局View
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView sureText = (TextView)view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView)view.findViewById(R.id.del_pop_view_cancel);
        TextView title = (TextView) view.findViewById(R.id.title);

        title.setText(context.getResources().getString(R.string.cancel_ts));

        //参数依次为View：表示PopupWindow的内容，width：表示PopupWindow的宽度，height：表示PopupWindow的高度
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        //设置PopupWindow的焦点
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //获取控件在屏幕上的位置
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0, 0);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }


                // Breakpoint download lets an interrupted download resume rather than start again,
                // and the other options follow the notes beside them.
                UpdateConfiguration configuration = new UpdateConfiguration()
                        //输出日志
                        .setEnableLog(true)
                        //跳转安装页面
                        .setJumpInstallPage(true)
                        //显示通知栏
                        .setShowNotification(true)
                        .setBreakpointDownload(true)
                        //设置强制更新
                        .setForcedUpgrade(false);
                // The name and path match those in downFile, so both download routes write the
                // same file in Configs.APK_FILE_PATH.
                DownloadManager manager = DownloadManager.getInstance(context);
                manager.setApkName("literaryEducationApp.apk")
                        .setApkUrl(versionBean.apk_url)
                        .setDownloadPath(Configs.APK_FILE_PATH)
                        .setSmallIcon(R.mipmap.icon)
                        .setConfiguration(configuration)
                        .download();
            }
        });
        // Cancelling only closes the popup; since the version check runs in initView, a later
        // launch asks again.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }
}
