/*
 * Binds a list of live-stream entries to a grid of square tiles, two per row, and turns taps into
 * server requests. Tapping a tile re-reads the stored user, then either asks to start the user's
 * own stream or asks to enter someone else's room; tapping the follow button sends a follow or
 * unfollow request. Replies come back through a MyHandler whose listener switches on the request
 * code (91, 99 or 101) and the reply code. It then opens a confirmation popup, starts the room or
 * payment screen, or flips the follow flag. The fields pos, followPos, liveId, status and tempView
 * carry the tapped row from the click to its reply.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.LiveRoomActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.SurePayActivity;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.bean.StartLiveBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class LiveChildGridAdapter extends BaseAdapter {

    /**
     * Backing data; addList may replace it with the caller's own list object, so later appends go
     * into that same object.
     */
    private List<LiveListBean> list = new ArrayList<>();
    private Context context = null;
    private ScreenSize screenSize;
    private LayoutInflater inflater = null;
    private UserBean userBean;
    /**
     * Position of the tile last tapped, read when the enter-room or start-live reply arrives, so a
     * second tap before that reply points the reply at the newer row.
     */
    private int pos = 0;
    /**
     * Position of the row whose follow button was last tapped, read by the reply to request 99.
     */
    private int followPos = 0;
    private MyHandler handler;
    /**
     * Id of the stream last tapped, passed on through the popup to the payment screen.
     */
    private String liveId = "";
    /**
     * Follow action last sent: "1" follows and "-1" unfollows; the reply handler picks its toast
     * from it.
     */
    private String status = "1";
    /**
     * Tile last tapped, used as the anchor view for the confirmation popup.
     */
    private View tempView;
    private PopupWindow popupWindow;

    /**
     * Caches the screen size, inflater and stored user, and wires the handler to handlerListener.
     * That field is set by its initializer, which Java runs before this constructor body, so the
     * listener passed here is already assigned.
     */
    public LiveChildGridAdapter(Context context) {
        this.context = context;
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);
        userBean = UserInfoUtil.getUserBean(context);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }


    /**
     * 添加数据
     *
     * @param list   数据
     * @param isLoad 是否为增加数据
     */
    public void addList(List<LiveListBean> list, boolean isLoad) {
        // Appends for paging; otherwise the given list replaces the data wholesale. Neither path
        // calls notifyDataSetChanged, so the grid refreshes only when the caller does. Passing
        // null with isLoad false makes getCount fail on the next layout.
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * 获取所有源数据
     *
     * @return 源数据
     */
    public List<LiveListBean> getAll() {
        // Returns the live backing list, so changes the caller makes to it show up in the grid.
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an item across reloads.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // Inflation and view lookup happen only for a new row; recycled rows reuse the Holder kept
        // in the view tag.
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.live_child_grid_item, null);
            holder.linear = (LinearLayout) view.findViewById(R.id.live_child_grid_item_linear);
            // The position is stored in the tags so the click listeners read the row index at
            // click time instead of capturing it.
            holder.linear.setTag(i);
            holder.rela = (RelativeLayout) view.findViewById(R.id.live_child_grid_item_rela);
            holder.attentText = (TextView) view.findViewById(R.id.live_child_grid_item_attention);
            holder.attentText.setTag(i);
            holder.img = (ImageView) view.findViewById(R.id.live_child_grid_item_img);
            holder.headImg = (ImageView) view.findViewById(R.id.live_child_grid_item_head_img);
            holder.nameText = (TextView) view.findViewById(R.id.live_child_grid_item_name);
            holder.startTimeText = (TextView) view.findViewById(R.id.live_child_grid_item_start_time);
            holder.timeText = (TextView) view.findViewById(R.id.live_child_grid_item_time);
            holder.seeNumText = (TextView) view.findViewById(R.id.live_child_grid_item_see_num);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rela.getLayoutParams();
            // Fits two square tiles per row: 38 dp of spacing is taken off the screen width and
            // the rest is halved. With a 1080 px screen at density 3, dp2px(38) is 114, so each
            // tile is (1080 - 114) / 2 = 483 px wide and 483 px tall.
            params.width = (screenSize.screenW - dp2px(38)) / 2;
            params.height = params.width;
            holder.rela.setLayoutParams(params);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
            // 复用的条目需要更新位置
            holder.linear.setTag(i);
            holder.attentText.setTag(i);
        }

        if (list != null && list.size() > 0) {
            final LiveListBean bean = list.get(i);
            GlideUtils.disPlayImage(context, bean.img, holder.img);
            GlideUtils.disPlayImage(context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.title);
            // live_type maps to a fixed duration label: "1" shows 30 minutes, "2" shows 150
            // minutes, and anything else sets it blank, which also clears text left over from a
            // recycled row.
            if (bean.live_type.equals("1")) {
                holder.timeText.setText("30分钟");
            } else if (bean.live_type.equals("2")) {
                holder.timeText.setText("150分钟");
            } else {
                holder.timeText.setText("");
            }
            holder.startTimeText.setText("开播时间:" + TimeRender.getStrTime(bean.start_time));
            // The follow button appears only for entries of type "3". Its label follows the bean's
            // follow flag, so after a reply flips the flag, notifyDataSetChanged redraws it.
            if (bean.type.equals("3")) {
                holder.attentText.setVisibility(View.VISIBLE);
                if (bean.follow) {
                    holder.attentText.setText(context.getResources().getString(R.string.cancel_attent));
                } else {
                    holder.attentText.setText(context.getResources().getString(R.string.attent));
                }
            } else {
                holder.attentText.setVisibility(View.GONE);
            }
            holder.seeNumText.setText(bean.people_no);
            // A fresh listener is set on every bind and replaces the one from the row's previous
            // item, so the captured bean matches the row shown.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tempView = v;
                    // The user is read again here rather than taken from the constructor's copy,
                    // so a login or logout after the grid was built is seen.
                    UserBean userBean = UserInfoUtil.getUserBean(context);
                    if (userBean != null && TextUtil.isValidate(userBean.token)) {
                        pos = (Integer) v.getTag();
                        SysPrintUtil.pt("点击的位置为", pos + "");
                        LoadDialog.show(context, context.getResources().getString(R.string.loading));
                        liveId = bean.id;
                        // The stream's owner goes down the start-live path (request 101), and
                        // everyone else asks to enter the room (request 91). Both replies reach
                        // handlerListener, which closes the loading dialog.
                        if (bean.uid.equals(userBean.uid)) {
                            JsonUtils.startLive(context, userBean.token, bean.id, 101, handler);
                        } else {
                            JsonUtils.inLiveRoom(context, userBean.token, bean.id, 91, handler);
                        }
                    } else {
                        // Without a valid token the user is sent to the login screen and no
                        // request is made.
                        ToastUtil.showToast(context, context.getResources().getString(R.string.no_login), 0);
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            });

            holder.attentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the tile click, this overwrites the shared userBean field, so the
                    // stored user is reread on each follow tap.
                    userBean = UserInfoUtil.getUserBean(context);
                    if (userBean != null && TextUtil.isValidate(userBean.token)) {
                        followPos = (Integer) v.getTag();
                        // The action is the reverse of the current flag: a followed room sends
                        // "-1" and an unfollowed one sends "1". The flag itself changes only when
                        // the reply arrives.
                        if (bean.follow) {
                            status = "-1";//取消关注
                        } else {
                            status = "1";//关注
                        }
                        JsonUtils.followLiveRoom(context, userBean.token, status, bean.id, 99, handler);
                    } else {
                        ToastUtil.showToast(context, context.getResources().getString(R.string.no_login), 0);
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            });
        }

        return view;
    }

    public int dp2px(int dp) {
        // Converts dp to pixels, rounding to the nearest pixel: 38 dp at density 2.75 gives 104.5
        // + 0.5 = 105 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Shows a full-screen confirmation popup over view. In type 1 the viewer is asked to pay pri
     * for the stream, and confirming opens SurePayActivity. Type 2 is the owner's start prompt,
     * and confirming opens LiveRoomActivity. startLiveBean is read only for type 2, so type 1
     * callers may pass null but type 2 callers must not.
     */
    public void initPayWindow(View view, final float pri, final String live_id, final int type, final StartLiveBean startLiveBean) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView titleText = (TextView) contentView.findViewById(R.id.title);
        if (type == 1) {
            // The price sits between the two halves of the prompt text, after the currency sign; a
            // pri of 9.9 prints as 9.9.
            titleText.setText(context.getResources().getString(R.string.join_ts1) + "\uffe5" + pri + context.getResources().getString(R.string.join_ts2));
        } else if (type == 2) {
            titleText.setText(context.getResources().getString(R.string.join_ts3));
        }

        TextView sureText = (TextView) contentView.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView) contentView.findViewById(R.id.del_pop_view_cancel);

        // The popup is created focusable and sized to the whole window, so it covers the grid and
        // takes key and touch input.
        popupWindow = new PopupWindow(contentView, ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

// 设置PopupWindow的View
        popupWindow.setContentView(contentView);
// 设置PopupWindow的焦点
        popupWindow.setFocusable(true);
// 设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
// 设置非PopupWindow区域可触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] positon = new int[2];
        view.getLocationOnScreen(positon);//获取view距离android窗口最上面的左，上距离，赋值到positon中

        contentView.measure(0, 0);//手动调用measure，不然拿不到下面的宽高（宽度和高度时测量后的值）
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        view.getLocationOnScreen(positon);
        // Shown at the window's top-left corner with no gravity; because the popup fills the
        // window, the anchor view only supplies the window to attach to.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // pos is read when confirm is pressed, not when the popup opened, so it points at
                // whichever tile was tapped last.
                if (type == 1) {
                    LiveListBean liveBean = list.get(pos);
                    Intent intent = new Intent(context, SurePayActivity.class);
                    intent.putExtra("live_id", live_id);
                    intent.putExtra("totalPri", pri);
                    intent.putExtra("isBroadcaster", false);
                    intent.putExtra("liveBean", liveBean);
                    context.startActivity(intent);
                } else {
                    LiveListBean liveBean = list.get(pos);
                    Intent intent = new Intent(context, LiveRoomActivity.class);
                    intent.putExtra("ecHANEL", liveBean.room_no);
                    intent.putExtra("liveBean", liveBean);
                    // rest_time is multiplied by 1000L, so the product is computed as a long. It
                    // is sent as time together with role 1, while the viewer path in the handler
                    // sends role 2 and no time.
                    intent.putExtra("time", startLiveBean.rest_time * 1000L);
                    intent.putExtra("C_Role", 1);
                    context.startActivity(intent);
                }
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
     * 网络错误反馈
     */
    public void netError() {
        // A lost connection gets the network message; if the device is online, the failure is
        // reported as a data error instead.
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), 0);
            return;
        }
        ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), 0);
    }


    /**
     * Holds a row's views so rebinding skips findViewById; one instance lives in the tag of each
     * inflated row.
     */
    class Holder {
        public LinearLayout linear;
        public RelativeLayout rela;
        public ImageView img;
        public ImageView headImg;
        public TextView nameText;
        public TextView seeNumText;
        public TextView timeText;
        public TextView startTimeText;
        public TextView attentText;
    }


    /**
     * handler回调回来的数据
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // msg.obj is an Object array. Index 0 holds the parsed list and index 1 the reply
            // code. Index 2 holds the server's message text, which is shown for any code other
            // than "200" and "-1".
            Object obj[] = (Object[]) msg.obj;
            String code = (String) obj[1];
            // The loading dialog is dismissed for every reply, including follow replies, which
            // never opened it.
            LoadDialog.dismiss(context);
            switch (code) {
                case "200":
                    switch (msg.what) {
                        case 99:
                            // The flag is flipped locally only after a 200 reply, so the button
                            // text changes only once the server has accepted. followPos is the row
                            // whose follow button was last tapped, so it must still index the same
                            // item when the reply arrives.
                            list.get(followPos).follow = !list.get(followPos).follow;
                            notifyDataSetChanged();
                            if (status.equals("1")) {
                                ToastUtil.showToast(context, context.getResources().getString(R.string.attent_success), 0);
                            } else if (status.equals("-1")) {
                                ToastUtil.showToast(context, context.getResources().getString(R.string.cancel_attent_success), 0);
                            }
                            break;
                        case 91: {//进入直播间
                            // Only the first element of the reply is used; an empty or null list
                            // ends the tap with no feedback.
                            List<LiveListBean> inList = (List<LiveListBean>) obj[0];
                            if (inList != null && inList.size() > 0) {
                                LiveListBean bean = inList.get(0);
                                // A paid stream opens the pay popup with the price from the reply.
                                // A free one enters the room at once, using the grid's own bean at
                                // pos rather than the reply's bean.
                                if (bean.need_buy) {//需要购买
                                    SysPrintUtil.pt("购买直播", bean.need_money + "");
                                    initPayWindow(tempView, bean.need_money, liveId, 1, null);
                                } else {//可以直接进入
                                    LiveListBean liveBean = list.get(pos);
                                    Intent intent1 = new Intent(context, LiveRoomActivity.class);
                                    intent1.putExtra("ecHANEL", liveBean.room_no);
                                    intent1.putExtra("liveBean", liveBean);
                                    intent1.putExtra("C_Role", 2);
                                    context.startActivity(intent1);
                                }
                            }
                            break;
                        }
                        case 101: {//是否可以开播(查看自身直播（主播）)
                            List<StartLiveBean> inList = (List<StartLiveBean>) obj[0];
                            if (inList != null && inList.size() > 0) {
                                StartLiveBean bean = inList.get(0);
                                // The owner always sees the start prompt with a zero price; the
                                // reply bean supplies the remaining time that is passed on when
                                // the room opens.
                                initPayWindow(tempView, 0, liveId, 2, bean);
                            }
                            break;
                        }
                    }
                    break;
                // The handler treats "-1" as a failed request and lets netError choose between the
                // network and data messages.
                case "-1":
                    netError();
                    break;
                default:
                    ToastUtil.showToast(context, (String) obj[2], 0);
                    break;
            }
        }
    };
}
