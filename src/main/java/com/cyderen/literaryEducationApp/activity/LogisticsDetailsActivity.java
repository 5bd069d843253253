/*
 * Shows the courier company and tracking number for one order. initView reads the order_no extra,
 * opens a loading dialog and calls JsonUtils.deliverDetail with the inherited user token, asking
 * for the reply with what 53 on a MyHandler. The listener closes the dialog and fills the two
 * TextViews from the first DeliverDetailBean in the reply.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.DeliverDetailBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.List;

public class LogisticsDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView            comNameText, ydNumText;
    private String              order_no = "";
    private MyHandler           handler;
    /**
     * objs holds [0] the result list, [1] the status code string and [2] a server message. "200"
     * fills the views, "-1" goes to netError, and any other code shows objs[2]. An empty list
     * leaves both views unchanged.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 53:
                        List<DeliverDetailBean> resultList = (List<DeliverDetailBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            DeliverDetailBean bean = resultList.get(0);
                            comNameText.setText(bean.express);
                            ydNumText.setText(bean.express_no);
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2],0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logistics_details_activity);
        init();
        initStat();
        initView();
    }
    private void initView() {
        if(getIntent()!=null){
            // getStringExtra returns null when the extra is absent, and that replaces the ""
            // default.
            order_no = getIntent().getStringExtra("order_no");
        }
        headTitle.setText(getResources().getString(R.string.wl_info));
        comNameText = (TextView) findViewById(R.id.logistics_details_activity_com_name);
        ydNumText = (TextView) findViewById(R.id.logistics_details_activity_yd_num);
        handler = new MyHandler(this);
        // The listener is attached before the request is sent, so the reply for what 53 always has
        // a target.
        handler.setOnHandlerListener(handlerListener);
        LoadDialog.show(context, getResources().getString(R.string.loading));
        JsonUtils.deliverDetail(context,userBean.token,order_no, 53, handler);
        headLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_left:
                finish();
                break;
        }
    }
}
