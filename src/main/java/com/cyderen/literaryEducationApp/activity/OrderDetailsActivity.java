/*
 * Shows one order's details, fetched by order number, and offers the actions its status allows to
 * either the buyer (userType 1) or the seller (userType 2). initView reads the intent extras,
 * binds the views and sends the detail request with what-code 54. Every request made here passes
 * the same handler, so handlerListener fills the page, lays out the four buttons and reacts to
 * each action's result by its what-code. onClick maps each button to another screen or, for server
 * actions, to initTsPopWindow, whose confirm button sends the request. The activity listens on
 * NoticeObserver so comment and delivery notices reload the details, and it stops listening in
 * onDestroy.
 */
package com.cyderen.literaryEducationApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ForumDetailsGridAdapter;
import com.cyderen.literaryEducationApp.bean.GoodsInfoBean;
import com.cyderen.literaryEducationApp.bean.OrderDetailBean;
import com.cyderen.literaryEducationApp.bean.OrderListBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click listener for the header and the four buttons, and as a NoticeObserver
 * observer so other screens can make it reload.
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener, NoticeObserver.Observer
{
    /**
     * Filled from the "order_no" extra in initView and sent with every detail reload; it becomes
     * null if the extra is absent.
     */
    private String order_no = "";

    /**
     * btn1 to btn4 have no fixed meaning: handlerListener sets their text and visibility from
     * status and userType, and onClick must pick the matching action from the same two values.
     */
    private TextView shrNameText, shrPhoneText, shrAddrText, storeNameText, orderStatText,
                     priText, orderNumText, timeText, tjPriText, lyText, btn1, btn2, btn3,
                     btn4;
    private LinearLayout goodsLinear, botLinear, lyLinear;

    private GridView lyGridView;

    private ForumDetailsGridAdapter gridAdapter;

    private MyHandler handler;

    /**
     * Holds the last parsed detail reply; only its first element is used, as bean.
     */
    public List<OrderDetailBean> resultList;
    /**
     * Stays null until the first successful detail reply, so any button pressed before then sees
     * no order; btn1 checks for this and shows a toast.
     */
    private OrderDetailBean bean;

    private int userType = 1; // 1: 采购商    2: 卖家

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initView runs last because it reads fields such as headTitle, headLeft, context,
        // userBean and mInflater that this class uses but never assigns.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_details_activity);

        init();

        initStat();

        initView();
    }

    private void initView()
    {
        // userType falls back to 1 (buyer) when the caller passes no "userType" extra.
        if(getIntent() != null){
            order_no = getIntent().getStringExtra("order_no");
            userType = getIntent().getIntExtra("userType", 1);
        }

        headTitle.setText(getResources().getString(R.string.order_details));

        // Registration is paired with removeObserver in onDestroy; update() then reloads the order
        // on comment and delivery notices.
        NoticeObserver.getInstance().addObserver(this);

        shrNameText = findViewById(R.id.order_details_activity_shr_name);
        shrPhoneText = findViewById(R.id.order_details_activity_shr_phone);
        shrAddrText = findViewById(R.id.order_details_activity_shr_addr);

        storeNameText = findViewById(R.id.order_details_activity_store_name);
        orderStatText = findViewById(R.id.order_details_activity_stat);

        priText = findViewById(R.id.order_details_activity_pri);
        orderNumText = findViewById(R.id.order_details_activity_order_num);
        timeText = findViewById(R.id.order_details_activity_time);

        goodsLinear = findViewById(R.id.order_details_activity_goods_linear);

        botLinear = findViewById(R.id.order_details_activity_bottom_linear);
        // The button bar stays hidden until a detail reply with at least one order makes it
        // visible, so no button shows before bean is set.
        botLinear.setVisibility(View.GONE);
        lyLinear = findViewById(R.id.order_details_activity_ly_linear);
        lyText = findViewById(R.id.order_details_activity_ly);
        tjPriText = findViewById(R.id.order_details_activity_tj_je);
        lyGridView = findViewById(R.id.order_details_activity_grid);
        // The grid holds the refund's images, filled only when the order has a refund.
        gridAdapter = new ForumDetailsGridAdapter(context);
        lyGridView.setAdapter(gridAdapter);

        btn1 = findViewById(R.id.order_details_activity_btn1);
        btn2 = findViewById(R.id.order_details_activity_btn2);
        btn3 = findViewById(R.id.order_details_activity_btn3);
        btn4 = findViewById(R.id.order_details_activity_btn4);

        headLeft.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);

        // The handler is built and given its listener before the first request, because the
        // request delivers its reply to it.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        // userType goes to the server as the string "1" or "2"; what-code 54 routes the reply to
        // the detail branch of handlerListener.
        JsonUtils.orderDetail(context, userBean.token, order_no, userType + "", 54, handler);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            //返回
            case R.id.head_left:
                finish();
                break;
            // Buyer: status 1 or 4 opens the refund screen with the order price, and status 2
            // opens the delay-receipt popup (flag 3). Seller: status 1 opens the delivery screen,
            // and status 6 opens the agree-refund popup (flag 4).
            case R.id.order_details_activity_btn1:
                if(bean != null){
                    if(userType == 1){
                        // Status "4" is the completed order, where btn1 reads "申请售后"; it leads to
                        // the same refund screen as status "1".
                        if(bean.status.equals("1") || bean.status.equals("4")){
                            Intent intent = new Intent(context, ApplyRefundActivity.class);
                            intent.putExtra("order_no", bean.order_no);
                            intent.putExtra("price", bean.price);
                            context.startActivity(intent);
                        }else if(bean.status.equals("2")){
                            initTsPopWindow(view, bean, 3);
                        }
                    }else if(userType == 2){
                        if(bean.status.equals("1")){    // 发货
                            Intent intent = new Intent(context, DeliverGoodsActivity.class);
                            intent.putExtra("order_no", bean.order_no);
                            context.startActivity(intent);
                        }else if(bean.status.equals("6")){  //同意退款
                            initTsPopWindow(view, bean, 4);
                        }
                    }
                }else{
                    ToastUtil.showToast(context, getResources().getString(R.string.goods_data_error), Toast.LENGTH_SHORT);
                }
                break;
            // Buyer: status -1 asks to cancel (flag 1), 2 opens the refund screen, 3 shows
            // logistics. Seller: status 2 shows logistics, 6 asks to refuse the refund (flag 5).
            case R.id.order_details_activity_btn2:
                if(userType == 1){
                    if(bean.status.equals("-1")){
                        initTsPopWindow(view, bean, 1);
                    }else if(bean.status.equals("2")){  //退货
                        Intent intent = new Intent(context, ApplyRefundActivity.class);
                        intent.putExtra("order_no", bean.order_no);
                        intent.putExtra("price", bean.price);
                        context.startActivity(intent);
                    }else if(bean.status.equals("3")){  //物流
                        Intent intent = new Intent(context, LogisticsDetailsActivity.class);
                        intent.putExtra("order_no", bean.order_no);
                        context.startActivity(intent);
                    }
                }else if(userType == 2){
                    if(bean.status.equals("2")){    // 物流
                        Intent intent = new Intent(context, LogisticsDetailsActivity.class);
                        intent.putExtra("order_no", bean.order_no);
                        context.startActivity(intent);
                    }else if(bean.status.equals("6")){  //拒绝退款
                        initTsPopWindow(view, bean, 5);
                    }
                }
                break;
            // Only the buyer has a third button. It pays at status -1, reminds the seller to ship
            // at 1, shows logistics at 2 and opens commenting at 3.
            case R.id.order_details_activity_btn3:
                if(userType == 1){
                    if(bean.status.equals("-1")){   //支付
                        Intent intent = new Intent(context, SurePayActivity.class);
                        intent.putExtra("order_no", bean.order_no);
                        // bean.price must be a decimal string; for example "12.50" is passed on as
                        // 12.5f under "totalPri".
                        intent.putExtra("totalPri", Float.valueOf(bean.price));
                        ((Activity) context).startActivityForResult(intent, 101);
                    }else if(bean.status.equals("1")){  //提醒发货
                        LoadDialog.show(context, context.getResources().getString(R.string.loading));
                        // The loading dialog shown above is closed when the what-50 reply reaches
                        // handlerListener.
                        JsonUtils.tipsSendGoods(context, userBean.token, bean.order_no, 50, handler);
                    }else if(bean.status.equals("2")){  //物流
                        Intent intent = new Intent(context, LogisticsDetailsActivity.class);
                        intent.putExtra("order_no", bean.order_no);
                        context.startActivity(intent);
                    }else if(bean.status.equals("3")){  //评论
                        // The comment screen takes an OrderListBean, so one is built here carrying
                        // just the goods list and the order number.
                        OrderListBean orderListBean = new OrderListBean();
                        orderListBean.goodsList = bean.goodsList;
                        orderListBean.order_no = bean.order_no;

                        Intent intent = new Intent(context, GoodsCommentActivity.class);
                        intent.putExtra("OrderListBean", orderListBean);
                        context.startActivity(intent);
                    }
                }else if(userType == 2){
                    //无按钮
                }
                break;
            // Buyer only: confirm receipt at status 2 (flag 2) or file a complaint at status 3,
            // which gets the whole detail bean.
            case R.id.order_details_activity_btn4:
                if(userType == 1){
                    if(bean.status.equals("2")){    //确认收货
                        initTsPopWindow(view, bean, 2);
                    }else if(bean.status.equals("3")){  //投诉
                        Intent intent = new Intent(context, ComplaintActivity.class);
                        intent.putExtra("OrderDetailBean", bean);
                        context.startActivity(intent);
                    }
                }else if(userType == 2){
                    //无按钮
                }
                break;
        }
    }

    @Override
    public <T> void update(String key, T t)
    {
        // Other notice keys are ignored. The reload shows no loading dialog and rebuilds the whole
        // page through the what-54 branch.
        if(key.equals("NOTIFY_COMMENTGOODS") || key.equals("NOTIFY_DELIVERGOODS")){
            JsonUtils.orderDetail(context, userBean.token, order_no, userType + "", 54, handler);
        }
    }

    /**
     * Handles every reply to requests made here. msg.what tells which request it was, and the code
     * string decides between success, server error and network error.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener()
    {
        @Override
        public void handlerMessage(Message msg)
        {
            // Reply layout: objs[0] is the parsed result, objs[1] the status code string, and
            // objs[2] the server's message, which is read only on an error code.
            Object[] objs = (Object[]) msg.obj;
            final String msgCode = (String) objs[1];
            // The dialog is dismissed for each reply, including detail loads that never showed
            // one.
            LoadDialog.dismiss(context);
            if(msgCode.equals("200")){
                switch (msg.what)
                {
                    case 54:    //信息
                        resultList = (List<OrderDetailBean>) objs[0];
                        // A null or empty list leaves the page unchanged, and the button bar stays
                        // hidden on first load.
                        if(resultList != null && resultList.size() > 0){
                            bean = resultList.get(0);

                            shrNameText.setText(bean.real_name);
                            shrPhoneText.setText(bean.phone);
                            shrAddrText.setText("收货地址：" + bean.address);

                            if(bean.user != null){
                                storeNameText.setText(bean.user.nickname);
                            }else{
                                storeNameText.setText("暂无");
                            }

                            orderStatText.setText(getStat(bean.status));

                            // 商品
                            goodsLinear.removeAllViews();
                            // goodsLinear was cleared just above, so a reload after a notice
                            // rebuilds the goods rows instead of adding to them.
                            if(bean.goodsList != null && bean.goodsList.size() > 0){
                                for(int i = 0; i < bean.goodsList.size(); i ++){
                                    final GoodsInfoBean goodBean = bean.goodsList.get(i);

                                    // Each goods row is a fresh goods_order_item view, filled and
                                    // then appended to goodsLinear.
                                    View view = mInflater.inflate(R.layout.goods_order_item, null);

                                    ImageView goodsImg = view.findViewById(R.id.goods_order_item_img);
                                    TextView goodsNameText = view.findViewById(R.id.goods_order_item_name);
                                    // This local priText hides the field of the same name inside
                                    // the loop only; the field is set to the order total after the
                                    // loop.
                                    TextView priText = view.findViewById(R.id.goods_order_item_pri);
                                    TextView numText = view.findViewById(R.id.goods_order_item_num);

                                    GlideUtils.disPlayImage(context, goodBean.img, goodsImg);
                                    goodsNameText.setText(goodBean.name);
                                    priText.setText(goodBean.price);
                                    numText.setText("x" + goodBean.number);

                                    goodsLinear.addView(view);

                                    // goodBean is final and belongs to this iteration, so each
                                    // image opens the details of its own item by goods_id.
                                    goodsImg.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            Intent intent = new Intent(context, GoodsDetailsActivity.class);
                                            intent.putExtra("id", goodBean.goods_id);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }

                            // This is the field priText again, showing the order total.
                            priText.setText("￥" + bean.price);
                            orderNumText.setText(bean.order_no);
                            timeText.setText(TimeRender.getStrTime(bean.create_time));

                            // The refund block shows only when the order carries a refund record.
                            if(bean.refund != null){
                                lyLinear.setVisibility(View.VISIBLE);
                                lyText.setText(bean.refund.reason);
                                tjPriText.setText("￥" + bean.refund.price);
                                // imgs is a comma-separated list; for example "a.jpg,b.jpg" gives
                                // two grid entries.
                                String[] arr = bean.refund.imgs.split(",");
                                List<String> list = Arrays.asList(arr);
                                gridAdapter.addList(list, false);
                                gridAdapter.notifyDataSetChanged();
                            }else{
                                lyLinear.setVisibility(View.GONE);
                            }

                            // 操作(-1待付款 1待发货 2待收货 3待评价 4已完成 5已取消 6退款中 7已退款)
                            botLinear.setVisibility(View.VISIBLE);

                            // Each branch sets text and visibility to match what onClick does for
                            // the same status. For example, a buyer at status 2 gets delay receipt
                            // (btn1), refund or return (btn2), logistics (btn3) and confirm
                            // receipt (btn4).
                            if(bean.status.equals("-1")){
                                if(userType == 1){
                                    btn1.setVisibility(View.GONE);
                                    btn2.setText("取消订单");
                                    btn3.setText("付款");
                                }else if(userType == 2){
                                    btn1.setVisibility(View.GONE);
                                    btn2.setVisibility(View.GONE);
                                    btn3.setVisibility(View.GONE);
                                    btn4.setVisibility(View.GONE);
                                }
                            }else if(bean.status.equals("1")){
                                if(userType == 1){
                                    btn1.setText("退款");
                                    btn2.setVisibility(View.GONE);
                                    btn3.setText("提醒发货");
                                }else if(userType == 2){
                                    btn1.setVisibility(View.VISIBLE);
                                    btn1.setText("发货");
                                    btn2.setVisibility(View.GONE);
                                    btn3.setVisibility(View.GONE);
                                    btn4.setVisibility(View.GONE);
                                }
                            }else if(bean.status.equals("2")){
                                if(userType == 1){
                                    btn1.setText("延迟收货");
                                    btn2.setText("退款／退货");
                                    btn4.setVisibility(View.VISIBLE);
                                    btn4.setText("确认收货");
                                    btn3.setText("查看物流");
                                }else if(userType == 2){
                                    btn1.setVisibility(View.GONE);
                                    btn2.setText("查看物流");
                                    btn3.setVisibility(View.GONE);
                                }
                            }else if(bean.status.equals("3")){
                                if(userType == 1){
                                    btn1.setVisibility(View.GONE);
                                    btn2.setText("查看物流");
                                    btn3.setText("评价");
                                    btn4.setVisibility(View.VISIBLE);
                                    btn4.setText("投诉");
                                }else if(userType == 2){
                                    btn1.setVisibility(View.GONE);
                                    btn2.setVisibility(View.GONE);
                                    btn3.setVisibility(View.GONE);
                                    btn4.setVisibility(View.GONE);
                                }
                            }else if(bean.status.equals("4")){   //已完成
                                if(userType == 1){
                                    btn1.setVisibility(View.VISIBLE);
                                    btn1.setText("申请售后");
                                    btn2.setVisibility(View.GONE);
                                    btn3.setVisibility(View.GONE);
                                    btn4.setVisibility(View.GONE);
                                }else if(userType == 2){
                                    btn1.setVisibility(View.GONE);
                                    btn2.setVisibility(View.GONE);
                                    btn3.setVisibility(View.GONE);
                                    btn4.setVisibility(View.GONE);
                                }
                            }else if(bean.status.equals("5") || bean.status.equals("7")){
                                btn1.setVisibility(View.GONE);
                                btn2.setVisibility(View.GONE);
                                btn3.setVisibility(View.GONE);
                                btn4.setVisibility(View.GONE);
                            }else if(bean.status.equals("6")){
                                if(userType == 2){
                                    btn1.setVisibility(View.VISIBLE);
                                    btn2.setVisibility(View.VISIBLE);
                                    btn1.setText("同意");
                                    btn2.setText("拒绝");
                                    btn3.setVisibility(View.GONE);
                                    btn4.setVisibility(View.GONE);
                                }else{
                                    btn1.setVisibility(View.GONE);
                                    btn2.setVisibility(View.GONE);
                                    btn3.setVisibility(View.GONE);
                                    btn4.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    // Other screens are told the order was cancelled, and result code 200 goes
                    // back to the caller before this page closes.
                    case 49:    //取消订单
                        ToastUtil.showToast(context, context.getResources().getString(R.string.cancel_success), Toast.LENGTH_SHORT);
                        //通知上一级
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_CANCELORDER", "");
                        Intent intent = new Intent();
                        setResult(200, intent);
                        finish();
                        break;
                    // btn4 is disabled after success so receipt cannot be confirmed twice; the
                    // page is not reloaded, so the status shown stays the same.
                    case 51:    //确认收货
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_CONFIRMRECEIPT", "");
                        btn4.setText("已确认");
                        btn4.setEnabled(false);
                        break;
                    case 50:    //提醒发货
                        ToastUtil.showToast(context, context.getResources().getString(R.string.tx_success), Toast.LENGTH_SHORT);
                        break;
                    case 79:    //延迟收货
                        ToastUtil.showToast(context, context.getResources().getString(R.string.cz_success), Toast.LENGTH_SHORT);
                        break;
                    // Agree (64) and refuse (65) send the same notice and differ only in their
                    // toast. The page is not reloaded here.
                    case 64:    //同意
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_DOREFUND", "");
                        ToastUtil.showToast(context, context.getResources().getString(R.string.have_ty), Toast.LENGTH_SHORT);
                        break;
                    case 65:    //拒绝
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_DOREFUND", "");
                        ToastUtil.showToast(context, context.getResources().getString(R.string.have_jj), Toast.LENGTH_SHORT);
                        break;
                }
            }

            // A code other than "200" or "-1" shows the server's text from objs[2], and "-1" is
            // treated as a network failure. A "200" reply whose what-code matches no case does
            // nothing.
            if(!msgCode.equals("-1") && !msgCode.equals("200")){
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }else if(msgCode.equals("-1")){
                netError();
            }
        }
    };

    /**
     * Holds the most recent confirmation popup so its own buttons can dismiss it; each new popup
     * replaces the reference.
     */
    private PopupWindow popupWindow;

    /**
     * flag picks the title and the request sent on confirm: 1 cancel (49), 2 confirm receipt (51),
     * 3 delay receipt (79), 4 agree refund (64), 5 refuse refund (65). Any other flag leaves the
     * title unset and makes confirm only close the popup.
     */
    public void initTsPopWindow(View v, final OrderDetailBean orderBean, final int flag)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);

        TextView titleText = view.findViewById(R.id.title);
        if(flag == 1)   //取消订单
        {
            titleText.setText(context.getResources().getString(R.string.del_order_ts));
        }else if(flag == 2) {
            titleText.setText(context.getResources().getString(R.string.sure_sh));
        }else if(flag == 3){
            titleText.setText(context.getResources().getString(R.string.sure_yc_sh));
        }else if(flag == 4){
            titleText.setText(context.getResources().getString(R.string.ts_sh_ty_ts));
        }else if(flag == 5){
            titleText.setText(context.getResources().getString(R.string.ts_sh_jj_ts));
        }

        TextView sureText = view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = view.findViewById(R.id.del_pop_view_cancel);

        // The popup fills the window and takes focus. A background drawable is set because
        // PopupWindow needs one on older Android versions to dismiss on outside touch or back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        view.measure(0, 0);

        int viewW = view.getMeasuredWidth();
        int viewH = view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // With NO_GRAVITY at offset 0,0, the full-size popup covers the window from its top-left
        // corner.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        sureText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The popup closes before the request starts. orderBean is the order as it was
                // when the popup opened.
                if(popupWindow != null){
                    popupWindow.dismiss();
                }

                if(flag == 1)   //取消订单
                {
                    LoadDialog.show(context, context.getResources().getString(R.string.canceling));
                    JsonUtils.cancelOrder(context, userBean.token, orderBean.order_no, 49, handler);
                }else if(flag == 2) { //确认收货
                    LoadDialog.show(context, context.getResources().getString(R.string.loading));
                    JsonUtils.confirmReceive(context, userBean.token, orderBean.order_no, 51, handler);
                }else if(flag == 3){    //延迟收货
                    LoadDialog.show(context, context.getResources().getString(R.string.loading));
                    JsonUtils.delayConfirm(context, userBean.token, orderBean.order_no, 79, handler);
                }else if(flag == 4){    //同意
                    LoadDialog.show(context, context.getResources().getString(R.string.loading));
                    JsonUtils.doRefund(context, userBean.token, orderBean.order_no, "1", 64, handler);
                }else if(flag == 5){    //拒绝
                    LoadDialog.show(context, context.getResources().getString(R.string.loading));
                    JsonUtils.doRefund(context, userBean.token, orderBean.order_no, "2", 65, handler);
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Maps a status code to its label, following the code list in the comment below; an unknown
     * code gives an empty label.
     */
    private String getStat(String flag)
    {
        String s = "";
        //-1待付款 1待发货 2待收货 3待评价 4已完成 5已取消 6退款中 7已退款
        if(flag.equals("-1")){
            s = "待付款";
        }else if(flag.equals("1")){
            s = "待发货";
        }else if(flag.equals("2")){
            s = "待收货";
        }else if(flag.equals("3")){
            s = "待评价";
        }else if(flag.equals("4")){
            s = "已完成";
        }else if(flag.equals("5")) {
            s = "已取消";
        }else if(flag.equals("6")){
            s = "退款中";
        }else if(flag.equals("7")){
            s = "已退款";
        }
        return s;
    }

    @Override
    protected void onDestroy()
    {
        // Removing the observer stops notices from reloading an activity that has been destroyed.
        super.onDestroy();

        NoticeObserver.getInstance().removeObserver(this);
    }
}
