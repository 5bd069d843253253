/*
 * Hub screen with three rows that open order and goods screens, plus two badges showing counts. On
 * every onResume where the user has a valid token, it requests counts through
 * JsonUtils.unfinishedOrderCount with code 100. The handler listener reads the first OrderNumBean
 * and puts sell_count on the seller badge and buy_count on the order badge. A badge whose count is
 * invalid or "0" is hidden. Because the request runs in onResume, the badges refresh each time the
 * screen returns to the front.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.OrderNumBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TextUtil;

import java.util.List;

/**
 * 交易信息
 */
public class TradeInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout orderLinear, goodsLinear, sellerLinear;
    private TextView orderNumText, sellerNumText;

    /**
     * Created in initView during onCreate, which runs before the first onResume, so it exists when
     * onResume sends the count request.
     */
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_info_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.jy_info));
        orderLinear = (LinearLayout) findViewById(R.id.my_release_activity_order_linear);
        goodsLinear = (LinearLayout) findViewById(R.id.my_release_activity_goods_linear);
        sellerLinear = (LinearLayout) findViewById(R.id.my_release_activity_seller_linear);
        orderNumText = (TextView) findViewById(R.id.trade_info_activity_order_num);
        sellerNumText = (TextView) findViewById(R.id.trade_info_activity_seller_num);

        headLeft.setOnClickListener(this);
        orderLinear.setOnClickListener(this);
        goodsLinear.setOnClickListener(this);
        sellerLinear.setOnClickListener(this);

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View v) {
        // Stays null for head_left, so after the switch only the three row clicks start an
        // activity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.my_release_activity_order_linear:
                intent = new Intent(context, MyOrderActivity.class);
                // The order row and the seller row both open MyOrderActivity and differ only in
                // the userType extra, 1 here and 2 for the seller row.
                intent.putExtra("userType", 1);
                break;
            case R.id.my_release_activity_goods_linear:
                intent = new Intent(context, MyGoodsActivity.class);
                break;
            case R.id.my_release_activity_seller_linear:
                intent = new Intent(context, MyOrderActivity.class);
                intent.putExtra("userType", 2);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            // msg.obj is read as an Object[] with the result list at index 0 and the status code
            // at index 1.
            Object[] objects = (Object[]) msg.obj;
            String code = (String) objects[1];

            if (code.equals("200")) {
                switch (msg.what) {
                    case 100:
                        List<OrderNumBean> orderNullist = (List<OrderNumBean>) objects[0];
                        if (orderNullist != null && orderNullist.size() > 0) {
                            // Only the first element of the list is used, and any others are
                            // ignored.
                            OrderNumBean orderNumBean = orderNullist.get(0);

                            // The seller badge shows only a valid string other than "0". For
                            // example, "3" shows 3, while "0" hides it. INVISIBLE keeps the
                            // badge's layout space, so the row does not shift.
                            if (TextUtil.isValidate(orderNumBean.sell_count)
                                    && !orderNumBean.sell_count
                                    .equals("0")) {
                                sellerNumText.setVisibility(View.VISIBLE);
                                sellerNumText.setText(orderNumBean.sell_count);
                            } else {
                                sellerNumText.setVisibility(View.INVISIBLE);
                            }

                            // Same rule as the seller badge, applied to buy_count on the order
                            // badge.
                            if (TextUtil.isValidate(orderNumBean.buy_count)
                                    && !orderNumBean.buy_count
                                    .equals("0")) {
                                orderNumText.setVisibility(View.VISIBLE);
                                orderNumText.setText(orderNumBean.buy_count);
                            } else {
                                orderNumText.setVisibility(View.INVISIBLE);
                            }

                        }
                        break;
                }
            } else if (code.equals("-1")) {
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // With no user or no valid token, no request is sent and the badges keep whatever state
        // they had.
        if (userBean != null && TextUtil.isValidate(userBean.token)) {
            JsonUtils.unfinishedOrderCount(context, userBean.token, 100, handler);
        }
    }
}
