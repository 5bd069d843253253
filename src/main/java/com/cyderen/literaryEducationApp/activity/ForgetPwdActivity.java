/*
 * Runs the password-recovery screen, where the user enters a phone number, a verification code and
 * a new password twice. Tapping the code button validates the phone and sends request 22, and
 * tapping submit validates every field and sends request 23; both send MyHandler `handler`.
 * Replies come back through handlerListener, which uses `msg.what` to tell the two requests apart.
 * After a successful reset, the screen returns the phone and new password to its caller with
 * result code 200 and closes.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.CheckFormatUtil;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TimeCount;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.List;

/**
 * @Description : 找回密码
 **/
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Filled in initView with the push registration ID from JPushInterface and sent along with the
     * reset request.
     */
    private String device_id = "";
    private EditText phoneEdit, yzmEdit, pwdEdit, repwdEdit;
    /**
     * These are fields, not locals, because the reply handler needs the phone and password from
     * the last submit after the request returns, to put them into the result intent.
     */
    private String phoneStr2 = "", pwdStr = "";
    private TextView getCodeText, submitText;
    private MyHandler handler;
    private TimeCount time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.forget_pwd));
        device_id = JPushInterface.getRegistrationID(context);
        phoneEdit = findViewById(R.id.forget_pwd_activity_phone);
        getCodeText = findViewById(R.id.forget_pwd_activity_get_code);
        yzmEdit = findViewById(R.id.forget_pwd_activity_yzm);
        pwdEdit = findViewById(R.id.forget_pwd_activity_pwd);
        repwdEdit = findViewById(R.id.forget_pwd_activity_re_pwd);
        submitText = findViewById(R.id.forget_pwd_activity_submit);
        /**
         * 倒计时
         */
        time = new TimeCount( 60000, 1000, getCodeText);
        headLeft.setOnClickListener(this);
        submitText.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        // The handler must exist before any click, because both requests are given this instance
        // to deliver their replies to.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.forget_pwd_activity_get_code:
                // The code button reads the phone itself, without touching phoneStr2, so
                // requesting a code does not change the values returned after a reset.
                String phoneStr1 = phoneEdit.getText().toString().trim();
                if(phoneStr1.equals("")){
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null), 0);
                } else if(!CheckFormatUtil.checkPhone(phoneStr1)){
                    ToastUtil.showToast(context,getResources().getString(R.string.phone_error),0);
                } else {
                    // The countdown starts before the request is sent, so it runs even if the send
                    // later fails.
                    time.start();
                    JsonUtils.sendPhoneCode(context,phoneStr1,"find_pwd",22,handler);
                }
                break;
            case R.id.forget_pwd_activity_submit:
                phoneStr2 = phoneEdit.getText().toString().trim();
                String codeStr = yzmEdit.getText().toString().trim();
                pwdStr = pwdEdit.getText().toString().trim();
                String repwdStr = repwdEdit.getText().toString().trim();
                // Checks run in this order and the first failure shows its toast and stops. For
                // example, "abc12" with a valid phone and code is stopped by the length check,
                // since 5 < 6, before the two passwords are compared.
                if(phoneStr2.equals("")){
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null), 0);
                }else if(codeStr.equals("")){
                    ToastUtil.showToast(context, getResources().getString(R.string.code_null), 0);
                }else if(!CheckFormatUtil.checkPhone(phoneStr2)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_error), 0);
                }else if(!CheckFormatUtil.isLetterDigit(pwdStr)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_error), 0);
                }else if(pwdStr.length() < 6) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_length_error), 0);
                }else if(!pwdStr.equals(repwdStr)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_dif), 0);
                }else{
                    // The loading dialog opened here is dismissed by the handler for every reply,
                    // whatever its code.
                    LoadDialog.show(context,getResources().getString(R.string.loading));
                    JsonUtils.forgetPassword(context, phoneStr2, codeStr, pwdStr, device_id, 23, handler);
                }
                break;
            default:
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {

        // Each reply's object array holds the result at index 0, the status code string at index 1
        // and a server message at index 2.
        Object[] objs = (Object[]) msg.obj;
        String msgCode = (String) objs[1];
        LoadDialog.dismiss(context);

        // "200" means success, "-1" goes to netError(), and any other code shows the server
        // message from index 2.
        if (msgCode.equals("200")) {

            switch (msg.what) {
                case 22:
                    //获取验证码的接口，不用处理返回的数据
                    ToastUtil.showToast(context,getResources().getString(R.string.send_ver_success),0);
                    break;
                case 23:
                    List<UserBean> resultList = (List<UserBean>) objs[0];
                    // A 200 reply with a null or empty list shows nothing and leaves the screen
                    // open.
                    if (resultList != null && resultList.size() > 0) {
                        ToastUtil.showToast(context, getResources().getString(R.string.get_pwd_success), 0);
                        Intent intent = new Intent();
                        intent.putExtra("phone",phoneStr2);
                        intent.putExtra("pwd",pwdStr);
                        // The caller receives result code 200 with the extras "phone" and "pwd",
                        // which it can use to fill in its own login fields.
                        setResult(200,intent);
                        finish();
                    }
                    break;
            }

        }else if (msgCode.equals("-1")){
            netError();
        } else {
            ToastUtil.showToast(context, (String) objs[2], 0);
        }
    }};

}
