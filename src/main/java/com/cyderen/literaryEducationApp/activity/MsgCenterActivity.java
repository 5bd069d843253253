/*
 * Shows three unread-message badges and opens the matching message list when a row is tapped. On
 * every resume it re-reads the stored user and, if there is a token, asks the server for the
 * counts through JsonUtils with the shared handler. The reply arrives in handlerListener as a
 * Message whose obj is an array of the data list, a status code string and a message text; on
 * "200" each badge is set through showCount, while other codes report a network error or show the
 * server's message.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.UnReadMsgCountBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import java.util.List;

/**
 * Message centre: system messages, goods messages and post messages (posts waiting for the
 * user's audit), each with its unread count, refreshed whenever the screen shows.
 */
public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView systemNumText;
    private TextView goodsNumText;
    private TextView postNumText;
    /**
     * Created in onCreate, which runs before the first onResume, so the request always has a
     * handler to answer to.
     */
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_center_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText("消息中心");
        headLeft.setOnClickListener(this);
        systemNumText = (TextView) findViewById(R.id.msg_center_activity_system_num);
        goodsNumText = (TextView) findViewById(R.id.msg_center_activity_goods_num);
        postNumText = (TextView) findViewById(R.id.msg_center_activity_post_num);
        findViewById(R.id.msg_center_activity_system_linear).setOnClickListener(this);
        findViewById(R.id.msg_center_activity_goods_linear).setOnClickListener(this);
        findViewById(R.id.msg_center_activity_post_linear).setOnClickListener(this);
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume, so a login change elsewhere is picked up and counts refresh
        // after returning from a list screen.
        userBean = UserInfoUtil.getUserBean(context);
        // Without a user or token no request is made and the badges keep their current state.
        if (userBean != null && TextUtil.isValidate(userBean.token)) {
            JsonUtils.unReadMsgCount(context, userBean.token, Configs.UNREADMSGCOUNT, handler);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.msg_center_activity_system_linear:
                startActivity(new Intent(context, SystemMsgActivity.class));
                break;
            case R.id.msg_center_activity_goods_linear:
                startActivity(new Intent(context, LeaveMsgActivity.class));
                break;
            case R.id.msg_center_activity_post_linear:
                // post_msg counts the posts waiting for this user's audit.
                startActivity(new Intent(context, ForumAuditListActivity.class));
                break;
        }
    }

    /**
     * Counts above 99 show "99+" and zero or less hides the badge; for example 150 shows "99+" and
     * 7 shows "7".
     */
    private void showCount(TextView textView, int count) {
        if (count > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // Expected layout of the array: [0] the list of counts, [1] the status code, [2] the
            // server's message text.
            Object[] objs = (Object[]) msg.obj;
            String code = (String) objs[1];
            if (code.equals("200")) {
                List<UnReadMsgCountBean> list = (List<UnReadMsgCountBean>) objs[0];
                // An empty or missing list gives a new bean, whose default counts are what the
                // badges show.
                UnReadMsgCountBean bean = (list != null && list.size() > 0) ? list.get(0) : new UnReadMsgCountBean();
                showCount(systemNumText, bean.system_msg);
                showCount(goodsNumText, bean.goods_msg);
                showCount(postNumText, bean.post_msg);
            } else if (code.equals("-1")) {
                // "-1" is handled as a network failure.
                netError();
            } else {
                // Any other code shows the server's message from objs[2].
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
}
