/*
 * Logs a user in with a phone number and password, or through WeChat or Weibo authorization, then
 * saves the returned user and closes the screen. A phone login is checked in onClick and sent with
 * JsonUtils.phoneLogin, whose reply reaches handlerListener through the MyHandler with what 21. A
 * third-party login runs three steps: doOauthVerify, then getPlatformInfo from umAuthListener's
 * onComplete, then JsonUtils.thirdLogin, whose reply reaches chandler1 with what 92. Both reply
 * paths end the same way: store the UserBean with the typed password, broadcast LOGIN_SUCCESS
 * through NoticeObserver, sign in the MobclickAgent profile, start MainActivity when type is 1,
 * and finish. The activity observes NoticeObserver from initView until onDestroy.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.CheckFormatUtil;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener, NoticeObserver.Observer {
    private EditText            phoneEdit, pwdEdit;
    private ImageView           remImg;
    private LinearLayout        remLinear, wxLinear, wbLinear;
    private TextView            submitText, forgetText, registText;
    /**
     * Read from UserInfoUtil.getPwdTag in initView and written back through
     * UserInfoUtil.rememberPwd on each toggle of the checkbox.
     */
    private boolean             pwdTag   = false;//记住密码标志
    /**
     * Set from the trimmed password field on each submit and copied into the saved UserBean on
     * success; a third-party login copies whatever this holds, which is "" if no phone submit
     * happened first.
     */
    private String              pwd          = "";
    private MyHandler           handler;
    /**
     * Filled from the JPush registration ID in initView before any listener is attached, so both
     * login requests send it.
     */
    private String              device_id = "";//设备id
    /**
     * Also passed on to RegistActivity under the same extra name.
     */
    private int                 type      = 0;//进入途径,为1时登录成功后需启动MainActivity
    private String              openId    = "";//第三方平台id
    private UMShareAPI          mShareAPI;
    private SHARE_MEDIA         platform;
    /**
     * First step of third-party login, handed to doOauthVerify. Success requests the user profile
     * and leaves the loading dialog open for the second step; error or cancel closes the dialog
     * here.
     */
    private UMAuthListener      umAuthListener   = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // umAuthListener1 is declared after this field, but this body runs only when the
            // callback fires, and by then construction has assigned it.
            mShareAPI.getPlatformInfo(LoginActivity.this, platform,
                    umAuthListener1);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LoadDialog.dismiss(context);
            SysPrintUtil.pt("第三方登录异常", t.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LoadDialog.dismiss(context);
        }
    };
    /**
     * Second step, receiving the platform profile map. Every outcome closes the loading dialog
     * that was opened on the WeChat or Weibo click.
     */
    private UMAuthListener      umAuthListener1  = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LoadDialog.dismiss(context);
            ToastUtil.showToast(getApplicationContext(), "授权成功",0);
            StringBuilder sb = new StringBuilder();
            Set<String> keys = data.keySet();
            for (String key : keys) {
                // 只记录字段名，不记录令牌等敏感值
                sb.append(key + "  ");
            }
            SysPrintUtil.pt("TestData", sb.toString());
            // Weibo logs in as type "2" with the "id" key and WeChat as type "1" with the "openid"
            // key. Both also send screen_name and profile_image_url with an empty fourth text
            // argument, and ask for the reply with what 92 on chandler1. Any other platform sends
            // no request.
            if (platform == SHARE_MEDIA.SINA) {
                openId = data.get("id").toString();
                JsonUtils.thirdLogin(context, device_id, data.get("id").toString(), "2",
                        data.get("screen_name").toString(), "",
                        data.get("profile_image_url").toString(), 92, chandler1);
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                openId = data.get("openid").toString();
                JsonUtils.thirdLogin(context, device_id, data.get("openid").toString(), "1",
                        data.get("screen_name").toString(), "",
                        data.get("profile_image_url").toString(), 92, chandler1);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SysPrintUtil.pt("第三方登录异常1", t.toString());
            LoadDialog.dismiss(context);
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LoadDialog.dismiss(context);
            Toast.makeText(getApplicationContext(), "登录取消", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Reply for phone login. objs holds [0] the result list, [1] the status code string and [2] a
     * server message. "200" is success, "-1" goes to netError, and any other code shows objs[2].
     * Only what 21 is handled, and a "200" reply with an empty list leaves the screen open with no
     * toast.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 21:
                        List<UserBean> resultList = (List<UserBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            ToastUtil.showToast(context, getResources().getString(R.string.login_success),0);
                            userBean = resultList.get(0);
                            // Keeping the typed password in the saved bean lets initView refill
                            // the password field on a later visit when remember-password is on.
                            userBean.pwd = pwd;
                            UserInfoUtil.saveUserBean(context, userBean);
                            // This activity is itself an observer, but update reacts only to
                            // NOTIFY_JOIN_ORG, so it ignores this broadcast.
                            NoticeObserver.getInstance().notifyObservers("LOGIN_SUCCESS", "");
                            MobclickAgent.onProfileSignIn(userBean.uid);
                            // With type 1, MainActivity is opened before this screen closes;
                            // otherwise finish just returns to the screen that started the login.
                            if (type == 1) {
                                startActivity(new Intent(context, MainActivity.class));
                            }
                            finish();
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
    /**
     * Same success, "-1" and error handling as handlerListener, but for third-party login replies
     * with what 92. It is a plain Handler rather than a MyHandler.
     */
    private Handler             chandler1        = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 92:
                        List<UserBean> resultList = (List<UserBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            ToastUtil.showToast(context, getResources().getString(R.string.login_success),0);
                            userBean = resultList.get(0);
                            userBean.pwd = pwd;
                            UserInfoUtil.saveUserBean(context, userBean);
                            NoticeObserver.getInstance().notifyObservers("LOGIN_SUCCESS", "");
                            MobclickAgent.onProfileSignIn(userBean.uid);
                            if (type == 1) {
                                startActivity(new Intent(context, MainActivity.class));
                            }
                            finish();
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
        setContentView(R.layout.login_activity);
        // initView runs last, after BaseActivity's init and initStat; it uses the inherited
        // context, userBean, headTitle and headLeft.
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
        }
        NoticeObserver.getInstance().addObserver(this);
        device_id = JPushInterface.getRegistrationID(context);
        mShareAPI = UMShareAPI.get(this);
        headTitle.setText(getResources().getString(R.string.login));
        phoneEdit = (EditText) findViewById(R.id.login_activity_phone);
        pwdEdit = (EditText) findViewById(R.id.login_activity_pwd);
        remImg = (ImageView) findViewById(R.id.login_activity_rem_img);
        remLinear = (LinearLayout) findViewById(R.id.login_activity_rem_pwd);
        submitText = (TextView) findViewById(R.id.login_activity_submit);
        forgetText = (TextView) findViewById(R.id.login_activity_forget);
        registText = (TextView) findViewById(R.id.login_activity_regist);
        wxLinear = (LinearLayout) findViewById(R.id.login_activity_wx_linear);
        wbLinear = (LinearLayout) findViewById(R.id.login_activity_wb_linear);
        pwdTag = UserInfoUtil.getPwdTag(context);//是否记住密码
        // When remember-password is on, both fields are prefilled from the inherited userBean,
        // whose pwd was set at the last successful login.
        if (pwdTag) {
            remImg.setBackgroundResource(R.mipmap.check_img_press);
            phoneEdit.setText(userBean.phone);
            pwdEdit.setText(userBean.pwd);
        }
        remLinear.setOnClickListener(this);
        submitText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        registText.setOnClickListener(this);
        wxLinear.setOnClickListener(this);
        wbLinear.setOnClickListener(this);
        headLeft.setOnClickListener(this);
        // The reply handler is bound here. A submit click can only arrive after onCreate returns,
        // so it always exists before phoneLogin uses it.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.login_activity_rem_pwd://记住密码
                // The icon is switched according to the old flag, and only then is the flag
                // inverted and stored. For example, false shows the pressed icon, the flag becomes
                // true and rememberPwd(true) is called.
                if(pwdTag){
                    remImg.setBackgroundResource(R.mipmap.check_img);
                }else{
                    remImg.setBackgroundResource(R.mipmap.check_img_press);
                }
                pwdTag = !pwdTag?true:false;
                UserInfoUtil.rememberPwd(context,pwdTag);
                break;
            case R.id.login_activity_submit://登录
                // Checks run in this order: empty phone, empty password, phone format, letters and
                // digits only, then a length of at least 6. The first failure shows its toast and
                // no request is sent. For example, "abc12" passes the letter-digit check but fails
                // on length.
                String phone = phoneEdit.getText().toString().trim();
                pwd = pwdEdit.getText().toString().trim();
                if (TextUtil.isEmpty(phone)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null),0);
                } else if (TextUtil.isEmpty(pwd)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_null),0);
                } else if (!CheckFormatUtil.checkPhone(phone)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_error),0);
                } else if (!CheckFormatUtil.isLetterDigit(pwd)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_error),0);
                } else if (pwd.length() < 6) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_length_error),0);
                } else {
                    // This dialog is closed by handlerListener when the reply arrives.
                    LoadDialog.show(context, getResources().getString(R.string.logining));
                    JsonUtils.phoneLogin(context, phone, pwd, device_id, 21, handler);
                }
                break;
            case R.id.login_activity_forget://忘记密码
                // Request 101 comes back in onActivityResult, which refills the phone and password
                // fields on result code 200.
                startActivityForResult(new Intent(context,ForgetPwdActivity.class),101);
                break;
            case R.id.login_activity_regist://注册
                Intent intent = new Intent(context, RegistActivity.class);
                intent.putExtra("type", type);
                // Request 102 closes this screen as well when registration returns result code
                // 200.
                startActivityForResult(intent,102);
                break;
            case R.id.login_activity_wx_linear://微信
                // The dialog opens before the install check. WeChat requires the client to be
                // installed, while the Weibo branch authorizes without any check.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    platform = SHARE_MEDIA.WEIXIN;
                    authorize(platform);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.az_wx),0);
                }
                break;
            case R.id.login_activity_wb_linear://微博
                LoadDialog.show(context, getResources().getString(R.string.loading));
                platform = SHARE_MEDIA.SINA;
                authorize(platform);
                break;
        }
    }

    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTIFY_JOIN_ORG")) {//加入机构后关闭当前界面
            finish();
        }
    }

    /**
     * 第三方登录的授权
     */
    private void authorize(SHARE_MEDIA plat) {
        // Starts the chain umAuthListener → getPlatformInfo → umAuthListener1 → thirdLogin →
        // chandler1.
        mShareAPI.doOauthVerify(LoginActivity.this, plat, umAuthListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 200 here is a value the app agrees on, not RESULT_OK. The returned phone and
        // password only fill the fields; no login is sent automatically.
        if(requestCode == 101 && resultCode == 200 && data !=null){
            String phone = data.getStringExtra("phone");
            String pwd = data.getStringExtra("pwd");
            phoneEdit.setText(phone);
            pwdEdit.setText(pwd);
        }else if(requestCode == 102 && resultCode == 200){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including requests 101 and 102, is also forwarded to UMShareAPI so the
        // Umeng SDK can complete a pending authorization.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver call in initView.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
