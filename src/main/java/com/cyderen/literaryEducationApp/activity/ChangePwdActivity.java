/*
 * Changes the user's password after phone verification. A code is requested for the typed number;
 * then the number, the code and the new password typed twice are checked and sent with the user's
 * token. Both calls share one MyHandler, and handlerListener tells their replies apart by the
 * request code each call was given: 22 for the code and 98 for the change. A successful change
 * replaces the stored user with the first bean of the reply and closes the screen.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.CheckFormatUtil;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeCount;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.List;

/**
 * 描述
 * 修改密码
 */

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit, yzmEdit, pwdEdit, repwdEdit;
    private TextView getCodeText, submitText;
    private TimeCount time;
    private MyHandler handler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.change_pwd));
        phoneEdit = (EditText) findViewById(R.id.change_pwd_activity_phone);
        getCodeText = (TextView) findViewById(R.id.change_pwd_activity_get_code);
        yzmEdit = (EditText) findViewById(R.id.change_pwd_activity_yzm);
        pwdEdit = (EditText) findViewById(R.id.change_pwd_activity_pwd);
        repwdEdit = (EditText) findViewById(R.id.change_pwd_activity_re_pwd);
        submitText = (TextView) findViewById(R.id.change_pwd_activity_submit);
        // Built with 60000 and 1000 and the get-code view; time.start() runs only after the number
        // passes both checks.
        time = new TimeCount(60000, 1000, getCodeText);
        headLeft.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            // The number must be non-empty and pass checkPhone before any countdown or code
            // request happens. The string "modify_pwd" is passed where the bind screen passes its
            // own value.
            case R.id.change_pwd_activity_get_code:
                String phoneStr1 = phoneEdit.getText().toString().trim();
                if (phoneStr1.equals("")) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null), 0);
                } else if (!CheckFormatUtil.checkPhone(phoneStr1)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_error), 0);
                } else {
                    time.start();
                    JsonUtils.sendPhoneCode(context, phoneStr1, "modify_pwd", 22, handler);
                }
                break;
            case R.id.change_pwd_activity_submit:
                String phone = phoneEdit.getText().toString().trim();
                String code = yzmEdit.getText().toString().trim();
                String password = pwdEdit.getText().toString().trim();
                String pwd = repwdEdit.getText().toString().trim();
                // All four boxes are checked for emptiness first, then the two passwords for
                // equality, then the phone format, then isLetterDigit and the six-character
                // minimum. Because the passwords already match by then, testing pwd is the same as
                // testing password. For example, "abc12" typed twice passes the equality check
                // and, if isLetterDigit accepts it, fails only on length.
                if (TextUtil.isEmpty(phone)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null), 0);
                } else if (TextUtil.isEmpty(code)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.code_null), 0);
                } else if (TextUtil.isEmpty(password)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_null), 0);
                } else if (TextUtil.isEmpty(pwd)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.re_pwd_null), 0);
                } else if (!password.equals(pwd)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_dif), 0);
                } else if (!CheckFormatUtil.checkPhone(phone)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_error), 0);
                } else if (!CheckFormatUtil.isLetterDigit(pwd)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_error), 0);
                } else if (pwd.length() < 6) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_length_error), 0);
                } else {
                    // The dialog opens only after every check passes and stays open until
                    // handlerListener dismisses it when a reply arrives.
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                        // The reply comes back under 98. password is sent rather than the
                        // confirmation, though the two are equal at this point.
                        JsonUtils.modifyPwd(context, userBean.token, phone, code, password, 98, handler);
                }
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs[0] carries the result list, objs[1] the status string and objs[2] the message
            // text.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 22:
                        ToastUtil.showToast(context, getResources().getString(R.string.send_ver_success), 0);
                        break;
                    case 98:
                        // The cast assumes that a reply under code 98 holds a list of UserBean.
                        List<UserBean> resultList = (List<UserBean>) objs[0];
                        // A null or empty list with status 200 shows nothing and leaves the screen
                        // open; the dialog was already dismissed above.
                        if (resultList != null && resultList.size() > 0) {
                            ToastUtil.showToast(context, getResources().getString(R.string.change_success), 0);
                            UserBean userBean1 = resultList.get(0);
                            // The bean from the reply replaces the stored user, with the new
                            // password as its pwd, so a remembered password still logs in.
                            userBean1.pwd = pwdEdit.getText().toString().trim();
                            UserInfoUtil.saveUserBean(context, userBean1);
                            finish();
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // A status of -1 goes to netError() in the base class; any other status shows the
                // message in objs[2].
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
}
