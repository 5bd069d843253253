/*
 * Binds live sessions to list rows that show the cover, title, duration, price, viewer count,
 * start time and a follow toggle, and handles the row's two buttons. With flag 0 the action button
 * opens a confirmation popup; otherwise it sends a request to enter the session. Requests go
 * through JsonUtils under request codes 91 (enter as viewer), 101 (start as owner) and 99 (follow
 * or unfollow), and all replies come back to the same MyHandler, whose listener dispatches on
 * msg.what. Each reply arrives after the click, so the click stores the clicked view, bean, id and
 * follow status in fields, and the listener reads them back. A newer click overwrites them. A
 * reply can open a pay or start popup through initPayWindow, launch LiveRoomActivity, or flip a
 * row's follow flag and redraw.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.LiveRoomActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.SurePayActivity;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.bean.StartLiveBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class LiveListAdapter extends BaseAdapter {
    private List<LiveListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private PopupWindow popupWindow;
    /**
     * 0 relabels the action button to the "down" string and makes it open the confirmation popup;
     * any other value makes it request entry into the session.
     */
    private int flag = 0;

    private MyHandler handler;
    private UserBean userBean;
    /**
     * Id of the session last clicked for entry, read again when that reply arrives and passed on
     * to initPayWindow.
     */
    private String liveId = "";
    /**
     * "1" means follow and "-1" means unfollow; set by the follow click and read again by the 99
     * reply to pick the toast.
     */
    private String status = "1";

    /**
     * Anchor view for the popup shown after an entry reply; tempBean below is the row that reply
     * belongs to.
     */
    private View tempView;
    private LiveListBean tempBean;
    /**
     * Row whose follow flag is flipped when a 99 reply succeeds.
     */
    private LiveListBean followBean;

    /**
     * The user is read once here, but both click handlers read it again, so a login after
     * construction is still seen; registering the listener routes every request reply to
     * handlerListener.
     */
    public LiveListAdapter(Context context, int flag) {
        this.context = context;
        this.flag = flag;
        userBean = UserInfoUtil.getUserBean(context);
        inflater = LayoutInflater.from(context);
        handler  = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    /**
     * isLoad true appends a page; false adopts the caller's list object itself, so later appends
     * also change that list. Nothing is redrawn here, so the caller must notify the adapter.
     */
    public void addList(List<LiveListBean> list, boolean isLoad) {
        if(isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<LiveListBean> getAll() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder=null;

        // Children are inflated and looked up once per new row and cached in the row's tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.live_list_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.live_list_item_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.live_list_item_name);
            holder.timeLengthText = (TextView) convertView.findViewById(R.id.live_list_item_time_length);
            holder.moneyTypeText = (TextView) convertView.findViewById(R.id.live_list_item_money_type);
            holder.seeNumText = (TextView) convertView.findViewById(R.id.live_list_item_see_num);
            holder.timeText = (TextView) convertView.findViewById(R.id.live_list_item_time);
            holder.attentText = (TextView) convertView.findViewById(R.id.live_list_item_attent);
            holder.intoText = (TextView) convertView.findViewById(R.id.live_list_item_into);

            holder.attentText.setTag(position);
            holder.intoText.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if(list != null && list.size() > 0) {
            final LiveListBean bean = list.get(position);

            GlideUtils.disPlayImage(context, bean.img, holder.img);
            holder.nameText.setText(bean.title);
            // Only "1" shows 30 minutes; every other type value, including "2", shows 150 minutes.
            if(bean.live_type.equals("1")) {
                holder.timeLengthText.setText("时长30分钟");
            } else {
                holder.timeLengthText.setText("时长150分钟");
            }

            // Missing or invalid prices, "0" and "0.00" read as free; any other text is shown as
            // given after the currency sign, e.g. "12.5" becomes "￥12.5".
            if(!TextUtil.isValidate(bean.price) || bean.price.equals("0") || bean.price.equals("0.00")) {
                holder.moneyTypeText.setText("免费");
            } else {
                holder.moneyTypeText.setText("￥" + bean.price);
            }


            holder.seeNumText.setText(bean.people_no);
            holder.timeText.setText(TimeRender.getStrTime(bean.start_time));

            if(bean.follow) {
                holder.attentText.setText(context.getResources().getString(R.string.cancel_collect1));
            } else {
                holder.attentText.setText(context.getResources().getString(R.string.collect));
            }

            // Only flag 0 relabels the button; otherwise the layout's own text stays.
            if(flag == 0) {
                holder.intoText.setText(context.getResources().getString(R.string.down));
            }


            // Listeners are set on every bind so they capture this position's bean, replacing
            // those from a recycled row's earlier binding.
            holder.intoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(flag == 0) {
                        initDelWindow(v, "");
                    } else {
                        // The view, bean and id are stored because the reply comes later through
                        // the handler, which has no other link to the clicked row.
                        tempView = v;
                        UserBean userBean = UserInfoUtil.getUserBean(context);
                        if(userBean != null && TextUtil.isValidate(userBean.token)){
                            tempBean = bean;

                            // The loading dialog opened here is closed by the listener when any
                            // reply arrives.
                            LoadDialog.show(context, context.getResources().getString(R.string.loading));

                            liveId = bean.id;

                            // When the row's uid matches the logged-in user, the owner starts the
                            // session (code 101); anyone else asks to enter it (code 91).
                            if(bean.uid.equals(userBean.uid)) {
                                JsonUtils.startLive(context, userBean.token, bean.id, 101, handler);

                            } else {
                                JsonUtils.inLiveRoom(context, userBean.token, bean.id, 91, handler);
                            }
                        }else{
                            // With no valid token, the user gets a toast and is sent to the login
                            // screen instead of sending a request.
                            ToastUtil.showToast(context, context.getResources().getString(R.string.no_login), 0);
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                    }


                }
            });

            holder.attentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read again on each click so a login made after the adapter was built counts.
                    userBean = UserInfoUtil.getUserBean(context);

                    if(userBean != null && TextUtil.isValidate(userBean.token)){
                        followBean = bean;

                        // The status comes from the current flag: following means the request
                        // unfollows ("-1"), otherwise it follows ("1"). The flag itself changes
                        // only when the 99 reply succeeds.
                        if(bean.follow) {
                            status = "-1";
                        } else {
                            status = "1";
                        }

                        JsonUtils.followLiveRoom(context, userBean.token, status, bean.id, 99, handler);
                    }else{
                        ToastUtil.showToast(context, context.getResources().getString(R.string.no_login), 0);
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }

                }
            });
        }

        return convertView;
    }

    /**
     * Type 1 asks the viewer to pay pri; confirming opens SurePayActivity with the live id, price
     * and tempBean. Type 2 is the owner's start: confirming opens LiveRoomActivity as role 1 with
     * the time left from startLiveBean, which only this path reads, so type 1 callers pass null.
     */
    public void initPayWindow(View v,float pri, String live_id, final int type, final StartLiveBean startLiveBean) {
        final View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        final TextView titleText = (TextView) view.findViewById(R.id.title);

        // A type other than 1 or 2 keeps the layout's own title text.
        if(type == 1) {
            titleText.setText(context.getResources().getString(R.string.join_ts1) + "￥" + pri + context.getResources().getString(R.string.join_ts2));
        } else if(type == 2) {
            titleText.setText(context.getResources().getString(R.string.join_ts3));
        }



        final TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        final TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);

        // Both dimensions are MATCH_PARENT, so the popup covers the window; it is focusable and
        // dismissable by outside touch.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int [] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0, 0);
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // Shown at offset 0,0 with no gravity in v's window.
        popupWindow.showAtLocation(v,0, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null) {
                    popupWindow.dismiss();
                }

                if(type == 1) { // 购买直播
                    Intent intent = new Intent(context, SurePayActivity.class);
                    intent.putExtra("live_id", live_id);
                    intent.putExtra("totalPri", pri);
                    intent.putExtra("isBroadcaster", false);
                    intent.putExtra("liveBean", tempBean);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LiveRoomActivity.class);
                    // Room number goes under "ecHANEL" and role 1 marks the owner; viewers
                    // entering through reply 91 get role 2.
                    intent.putExtra("ecHANEL", tempBean.room_no);
                    intent.putExtra("liveBean", tempBean);
                    // rest_time is multiplied by 1000L, so the product is a long, e.g. 90 becomes
                    // 90000.
                    intent.putExtra("time", startLiveBean.rest_time * 1000L);
                    intent.putExtra("C_Role", 1);
                    context.startActivity(intent);
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }


    /**
     * Opens a full-window confirmation popup with the down_ts text; each of its buttons dismisses
     * it.
     */
    public void initDelWindow(View v, final String url) {
        final View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        final TextView titleText = (TextView) view.findViewById(R.id.title);
        final TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        final TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);
        titleText.setText(context.getResources().getString(R.string.down_ts));

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int [] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0, 0);
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v,0, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Tells a missing connection apart from a bad reply and shows a toast for each case.
     */
    public void netError() {
        boolean isTure = NetworkCheckUtil.isNetworkConnected(context);
        if(!isTure) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), 0);
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), 0);
        }
    }

    /**
     * msg.obj is an Object array: [0] the parsed payload list, [1] the result code string, [2] the
     * server message. The dialog is closed first for every reply, including follow replies, which
     * never opened one.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            List<LiveListBean> list = null;
            LoadDialog.dismiss(context);
            if(msgCode.equals("200")) {
                switch (msg.what) {
                    // Only the first element decides: need_buy opens the pay popup for need_money;
                    // otherwise the user enters directly as viewer role 2.
                    case 91:
                        list = (List<LiveListBean>) objs[0];
                        if(list != null && list.size() > 0) {
                            LiveListBean bean = list.get(0);
                            if(bean.need_buy) { // 需要购买
                                SysPrintUtil.pt("购买直播", bean.need_money + "");
                                initPayWindow(tempView, bean.need_money, liveId, 1, null);
                            } else {
                                Intent intent = new Intent(context, LiveRoomActivity.class);
                                intent.putExtra("ecHANEL", tempBean.room_no);
                                intent.putExtra("liveBean", tempBean);
                                intent.putExtra("C_Role", 2);
                                context.startActivity(intent);

                            }
                        }

                        break;
                    case 99:
                        // The flag flips only after the server confirms, and the redraw then
                        // updates the row's label.
                        followBean.follow = followBean.follow ? false : true;
                        LiveListAdapter.this.notifyDataSetChanged();
                        // status still holds the value from the latest follow click, so a second
                        // click before this reply changes which toast shows.
                        if(status.equals("1")) {
                            ToastUtil.showToast(context, context.getResources().getString(R.string.collect_success), 0);
                        } else if(status.equals("-1")) {
                            ToastUtil.showToast(context, context.getResources().getString(R.string.cancel_collect_success), 0);
                        }
                        break;
                    case 101:
                        // The first StartLiveBean feeds the type 2 popup, which needs no price, so
                        // 0 is passed.
                        List<StartLiveBean> list2 = (List<StartLiveBean>) objs[0];
                        if(list2 != null && list2.size() > 0) {
                            initPayWindow(tempView, 0, liveId, 2, list2.get(0));
                        }

                        break;
                }
            } else if(msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String)objs[2], 0);
            }
        }
    };

    /**
     * Caches a row's child views so a recycled row skips findViewById.
     */
    class Holder {
        public ImageView img;
        public TextView nameText;
        public TextView timeLengthText;
        public TextView moneyTypeText;
        public TextView seeNumText;
        public TextView timeText;
        public TextView attentText;
        public TextView intoText;
    }
}
