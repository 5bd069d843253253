/*
 * Lets a logged-in user attach a phone number. A verification code is requested for the typed
 * number, and then the number, the code and a new password are checked and sent with the user's
 * token. Both requests share one MyHandler, and handlerListener tells their replies apart by the
 * request code each call was given: 22 for the code and 164 for binding. After a successful bind
 * the phone is saved into the user and returned to the caller, and the screen closes.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.CheckFormatUtil;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TimeCount;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

/**
 * 描述
 * 绑定手机号
 */

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit, yzmEdit, pwdEdit, repwdEdit;
    private TextView getCodeText, submitText;
    /**
     * Set at submit time, so the reply handler stores the number that was actually sent rather
     * than whatever the phone box holds when the reply arrives.
     */
    private String phoneStr2 = "", pwdStr = "";
    private TimeCount time;
    private MyHandler handler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.bind_phone));
        phoneEdit = (EditText) findViewById(R.id.bind_phone_activity_phone);
        getCodeText = (TextView) findViewById(R.id.bind_phone_activity_get_code);
        yzmEdit = (EditText) findViewById(R.id.bind_phone_activity_yzm);
        pwdEdit = (EditText) findViewById(R.id.bind_phone_activity_pwd);
        repwdEdit = (EditText) findViewById(R.id.bind_phone_activity_re_pwd);
        submitText = (TextView) findViewById(R.id.bind_phone_activity_submit);
        // Built with 60000 and 1000 and the get-code view; it is started only after a number
        // passes both checks in onClick.
        time = new TimeCount(60000, 1000, getCodeText);
        headLeft.setOnClickListener(this);
        submitText.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            // An empty or badly formed number shows a toast and sends nothing. A valid one starts
            // the timer first and then requests the code, so the countdown runs whether or not the
            // send succeeds.
            case R.id.bind_phone_activity_get_code:
                String phoneStr1 = phoneEdit.getText().toString().trim();
                if (phoneStr1.equals("")) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null), 0);
                } else if (!CheckFormatUtil.checkPhone(phoneStr1)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_error), 0);
                } else {
                    time.start();
                    JsonUtils.sendPhoneCode(context, phoneStr1, "bind_phone", 22, handler);
                }
                break;
            case R.id.bind_phone_activity_submit:
                phoneStr2 = phoneEdit.getText().toString().trim();
                String codeStr = yzmEdit.getText().toString().trim();
                pwdStr = pwdEdit.getText().toString().trim();
                String repwdStr = repwdEdit.getText().toString().trim();
                // The checks run in this order and stop at the first failure; for example, a
                // 5-character password that passes isLetterDigit still stops at the length check.
                // The loading dialog opens only once every check has passed.
                if (phoneStr2.equals("")) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null), 0);
                } else if (codeStr.equals("")) {
                    ToastUtil.showToast(context, getResources().getString(R.string.code_null), 0);
                } else if (!CheckFormatUtil.checkPhone(phoneStr2)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_error), 0);
                } else if (!CheckFormatUtil.isLetterDigit(pwdStr)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_error), 0);
                } else if (pwdStr.length() < 6) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_length_error), 0);
                } else if (!pwdStr.equals(repwdStr)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_dif), 0);
                } else {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    // 164 is the value handlerListener switches on to recognise the bind reply.
                    JsonUtils.bindPhone(context, userBean.token, phoneStr2, codeStr, pwdStr, 164, handler);
                }
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs[1] holds the status string, and objs[2] holds the message shown when the status
            // is neither 200 nor -1.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Dismissed for every reply, including a code reply for which no dialog was shown.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 22:
                        ToastUtil.showToast(context, getResources().getString(R.string.send_ver_success), 0);
                        break;
                    case 164:
                        // userBean is updated and saved before the screen finishes, so the stored
                        // user carries the new phone. The caller receives the number as the
                        // "phone" extra, with result code 200.
                        userBean.phone = phoneStr2;
                        UserInfoUtil.saveUserBean(context, userBean);
                        ToastUtil.showToast(context, getResources().getString(R.string.bind_success), 0);
                        Intent intent = new Intent();
                        intent.putExtra("phone", phoneStr2);
                        setResult(200, intent);
                        finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
}
