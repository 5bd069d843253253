/*
 * Records the shipment of an order. The user enters a courier company and a tracking number, which
 * are sent with the order number from the Intent to JsonUtils.deliverGoods. The reply comes back
 * through a MyHandler to handlerListener, which on success notifies NOTIFY_DELIVERGOODS observers,
 * shows a toast and closes the page.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

/**
 * 功能描述:发货页面
 */
public class DeliverGoodsActivity extends BaseActivity implements View.OnClickListener {

    private EditText comEdit, numEdit;
    private TextView submitText;
    private MyHandler handler;
    /**
     * Order number from the Intent, sent unchanged with the request.
     */
    private String order_no = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deliver_goods_activity);
        init();
        initStat();
        initView();
    }

    /**
     * 功能描述:初始化View
     */
    private void initView() {
        if (getIntent() != null) {
            order_no = getIntent().getStringExtra("order_no");
        }
        headTitle.setText(getResources().getString(R.string.deliver_goods));
        comEdit = (EditText) findViewById(R.id.deliver_goods_activity_com);
        numEdit = (EditText) findViewById(R.id.deliver_goods_activity_num);
        submitText = (TextView) findViewById(R.id.deliver_goods_activity_submit);
        headLeft.setOnClickListener(this);
        submitText.setOnClickListener(this);
        // handler carries the deliverGoods reply to handlerListener.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.deliver_goods_activity_submit:
                String express = comEdit.getText().toString().trim();
                String express_no = numEdit.getText().toString().trim();
                // The company is checked before the tracking number, so with both empty only the
                // company message shows.
                if (TextUtil.isEmpty(express)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.yd_com_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(express_no)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.yd_num_null), Toast.LENGTH_SHORT);
                    return;
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // 78 tags this request and is matched as msg.what in handlerListener.
                JsonUtils.deliverGoods(context, userBean.token, order_no, express, express_no, 78, handler);
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // The loading dialog is closed before the status is examined, so it goes away on
            // success, network error and server error alike.
            LoadDialog.dismiss(context);
            Object objs[] = (Object[]) msg.obj;
            // objs[1] is the status code string; "-1" goes to netError, and any other non-"200"
            // code shows the server message in objs[2].
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 78:
                        // Observers registered for NOTIFY_DELIVERGOODS are told, with an empty
                        // payload, before the page closes.
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_DELIVERGOODS", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.fh_success), Toast.LENGTH_SHORT);
                        finish();
                        break;

                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };
}
