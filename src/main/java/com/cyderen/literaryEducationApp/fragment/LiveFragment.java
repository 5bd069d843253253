/*
 * Hosts the live-stream tab: a three-page pager of LiveChildFragment pages under a tab strip, plus
 * header taps for search, starting a broadcast (only once logged in) and the share list. It also
 * listens on NoticeObserver for a "NOTIFY_LIVE_PUSH1" notice carrying "liveId,hostId". update
 * turns that notice into a JsonUtils request, and the reply comes back through MyHandler to
 * handlerListener with what code 101 (host start) or 91 (viewer join). A viewer either enters
 * LiveRoomActivity directly or, if the live must be bought, confirms in the popup from
 * initPayWindow and goes on to SurePayActivity. A host confirms in the same popup and enters the
 * room. live_id is set in update and read again when the reply arrives.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.LiveRoomActivity;
import com.cyderen.literaryEducationApp.activity.LiveShareListActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.ReleaseLiveActivity;
import com.cyderen.literaryEducationApp.activity.SearchActivity;
import com.cyderen.literaryEducationApp.activity.SurePayActivity;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.bean.StartLiveBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

import java.util.List;

public class LiveFragment extends BaseFragment implements NoticeObserver.Observer {
    private View view;
    private LinearLayout linear;
    private TextView shareText;

    private PagerSlidingTabStrip pagersliding;
    private ViewPager viewpagerview;
    private PopupWindow popupWindow;
    /**
     * The adapter reads this array for both the page count and each tab label, so adding a title
     * adds a page.
     */
    private String[] TITLES = {"回放下载", "正在直播", "即将开始"};
    private MyPagerAdapter adapter;

    private MyHandler handler;
    /**
     * update writes this from the notice and handlerListener reads it later for the popup, so a
     * second notice that arrives before the first reply replaces the id the first reply will use.
     */
    private String live_id = "";


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.live_fragment, null);
        initStat(view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The fragment is registered from view creation until onDestroy, so update can be called
        // at any time in between.
        NoticeObserver.getInstance().addObserver(this);
        headStat.setBackgroundColor(getResources().getColor(R.color.red_f04134));
        headRightText = (TextView) view.findViewById(R.id.head_right_text);
        shareText = (TextView) view.findViewById(R.id.live_fragment_share);
        linear = (LinearLayout) view.findViewById(R.id.live_fragment_linear);
        pagersliding = (PagerSlidingTabStrip) view.findViewById(R.id.live_fragment_tabs);
        viewpagerview = (ViewPager) view.findViewById(R.id.live_fragment_viewpager);
        adapter = new MyPagerAdapter(getChildFragmentManager());
        viewpagerview.setAdapter(adapter);


        // Converts 4dp to pixels for the gap between pages; at a density of 2.0 this gives 8
        // pixels.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewpagerview.setPageMargin(pageMargin);
        pagersliding.setViewPager(viewpagerview);
        viewpagerview.setCurrentItem(0);
        // ViewPager treats any limit below 1 as its default of 1, so the next page is still built
        // ahead of time.
        viewpagerview.setOffscreenPageLimit(0);

        // All three callbacks are empty, so changing pages has no side effects in this fragment.
        pagersliding.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // JsonUtils replies are posted to this handler and passed on to handlerListener, so the
        // handler must exist before update sends a request.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // All three clickable views share onClick, which dispatches on the view id.
        linear.setOnClickListener(this);
        headRightText.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.live_fragment_linear:
                //搜索点击
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("flag", 2);
                startActivity(intent);
                break;
            case R.id.head_right_text:

                // The stored user is read again on every tap, so a login made since the last tap
                // is picked up; a missing user or an invalid token sends the user to log in.
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean == null || !TextUtil.isValidate(userBean.token)) {
                    //去登录
                    ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
                    startActivity(new Intent(context, LoginActivity.class));
                } else
                    startActivity(new Intent(context, ReleaseLiveActivity.class));

                break;
            case R.id.live_fragment_share:
                //分享列表
                startActivity(new Intent(context, LiveShareListActivity.class));
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Each reply is an array: index 0 holds the result list, index 1 the status code
            // string and index 2 the error text. The loading dialog is closed first, whatever the
            // outcome.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            // "200" is success, "-1" shows the network error and any other code shows the server
            // text; in both failure branches replies tagged 90 stay silent.
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 91:
                        List<LiveListBean> resultList = (List<LiveListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            final LiveListBean liveBean = resultList.get(0);
                            // A live that must be bought opens the pay popup (type 1, anchored on
                            // the header text). Otherwise the viewer enters the room directly with
                            // C_Role 2.
                            if (liveBean.need_buy) {
                                SysPrintUtil.pt("购买直播", liveBean.need_money + "");

                                initPayWindow(headRightText, liveBean.need_money, live_id, 1, liveBean, null);
                            } else {

                                Intent intent = new Intent(context, LiveRoomActivity.class);
                                intent.putExtra("ecHANEL", liveBean.room_no);
                                intent.putExtra("liveBean", liveBean);
                                intent.putExtra("C_Role", 2);
                                context.startActivity(intent);
                            }

                        }
                        break;
                    case 101:

                        List<StartLiveBean> resultList1 = (List<StartLiveBean>) objs[0];
                        if (resultList1 != null && resultList1.size() > 0) {
                            StartLiveBean liveBean = resultList1.get(0);
                            // The host path always goes through the confirm popup, with type 2 and
                            // a price of 0, before entering the room.
                            initPayWindow(headRightText, 0f, live_id, 2, null, liveBean);
                        }

                        break;
                }
            } else if (msgCode.equals("-1")) {
                if (msg.what != 90)
                    netError();
            } else {
                if (msg.what != 90)
                    ToastUtil.showToast(context, ((String) objs[2]), 0);
            }
        }
    };

    @Override
    public <T> void update(String key, T t) {
        // The payload is "liveId,hostId"; for example, "15,7" sets live_id to "15" and host_id to
        // "7". A payload without a comma is ignored.
        if (key.equals("NOTIFY_LIVE_PUSH1")) {
            String s = (String) t;
            if (s.contains(",")) {
                String[] s1 = s.split(",");
                live_id = s1[0];
                String host_id = s1[1];
                LoadDialog.show(context, context.getResources().getString(R.string.loading));
                // If the host id matches the uid of the stored user, the start-live call is made
                // with code 101; otherwise the join call is made with code 91. Both replies reach
                // handlerListener.
                if (host_id.equals(userBean.uid)) {
                    //主播进入直播间
                    JsonUtils.startLive(context, userBean.token, live_id, 101, handler);
                } else {
                    //进入直播间
                    JsonUtils.inLiveRoom(context, userBean.token, live_id, 91, handler);
                }
            }

        }

    }

    /**
     * type 1 shows the price inside the join text and type 2 shows the host's confirmation text;
     * any other type leaves the layout's own title.
     */
    public void initPayWindow(View v, final float pri, final String live_id, final int type, final LiveListBean liveBean, final StartLiveBean startLiveBean) {

        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        if (type == 1)
            titleText.setText(context.getResources().getString(R.string.join_ts1) + "￥" + pri + context.getResources().getString(R.string.join_ts2));
        else if (type == 2) {
            titleText.setText(context.getResources().getString(R.string.join_ts3));
        }
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);
        // A focusable popup that fills the parent. Because a background drawable is set, touches
        // outside it and the back key can close it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // Shown at the window origin with no gravity, so the full-screen popup covers the whole
        // window whatever the anchor's position.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewy) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                // type 1 passes the price and the bought live to SurePayActivity with
                // isBroadcaster false. Every other type copies the StartLiveBean fields into a
                // LiveListBean, so LiveRoomActivity gets the same extras as on the viewer path.
                if (type == 1) {
                    Intent intent = new Intent(context, SurePayActivity.class);
                    intent.putExtra("live_id", live_id);
                    intent.putExtra("totalPri", pri);
                    intent.putExtra("isBroadcaster", false);
                    intent.putExtra("liveBean", liveBean);
                    context.startActivity(intent);
                } else {
                    LiveListBean liveBean1 = new LiveListBean();
                    liveBean1.room_no = startLiveBean.room_no;
                    liveBean1.avatar = startLiveBean.avatar;
                    liveBean1.title = startLiveBean.title;
                    liveBean1.people_no = startLiveBean.people_no;
                    liveBean1.img = startLiveBean.img;
                    liveBean1.id = startLiveBean.id;
                    Intent intent = new Intent(context, LiveRoomActivity.class);
                    intent.putExtra("ecHANEL", liveBean1.room_no);
                    intent.putExtra("liveBean", liveBean1);
                    // rest_time is multiplied by 1000 as a long, so 30 becomes 30000.
                    intent.putExtra("time", startLiveBean.rest_time * 1000L);
                    // Role 1 on this host path, against role 2 when a viewer enters from
                    // handlerListener.
                    intent.putExtra("C_Role", 1);
                    context.startActivity(intent);
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops update calls once the fragment is destroyed, which matches the
        // registration in initView.
        NoticeObserver.getInstance().removeObserver(this);
    }

    /**
     * Builds a new LiveChildFragment for each position and passes it the index, so each of the
     * three tabs gets its own child page.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return LiveChildFragment.newInstance(position, "");
        }

        /**
         * With three pages and no detaching, every page stays alive once it has been visited,
         * keeping its view and state when the user swipes away.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept instead of being detached
        }
    }
}
