/*
 * Registers a new account from a phone number, an SMS code and a password. The get-code button
 * validates the number, starts a countdown on that button and asks for a code with request code
 * 22. The next button validates every field and the agreement flag, shows a loading dialog and
 * sends the registration with request code 24 and the push registration ID. Both replies arrive in
 * handlerListener, which dismisses the dialog. After a successful registration it saves the first
 * returned user and, depending on the type extra, either opens MainActivity or returns result 200
 * to the caller.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.CheckFormatUtil;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TimeCount;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.List;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit, yzmEdit, pwdEdit;
	private TextView getCodeText, nextText, agreeText;
	private TimeCount time;
	private MyHandler handler;
	/**
	 * Push registration ID read once in initView and sent with the registration request.
	 */
	private String device_id = "";
	private String phoneStr2 = "";
	private String pwdStr = "";
	private RelativeLayout checkRela;
	private ImageView checkImg;
	/**
	 * The agreement starts accepted; the check row toggles it and registration is refused while it
	 * is false.
	 */
	private boolean isCheck = true;
	/**
	 * Launch mode from the Intent, default 0; 1 makes a successful registration open MainActivity
	 * instead of returning a result.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		if (getIntent() != null) {
			type = getIntent().getIntExtra("type", 0);
		}
		headTitle.setText(getResources().getString(R.string.regist));
		device_id = JPushInterface.getRegistrationID(context);
		phoneEdit = (EditText) findViewById(R.id.regist_activity_phone);
		getCodeText = (TextView) findViewById(R.id.regist_activity_get_code);
		yzmEdit = (EditText) findViewById(R.id.regist_activity_yzm);
		pwdEdit = (EditText) findViewById(R.id.regist_activity_pwd);
		nextText = (TextView) findViewById(R.id.regist_activity_next);
		checkRela = (RelativeLayout) findViewById(R.id.regist_activity_check_rela);
		checkImg = (ImageView) findViewById(R.id.regist_activity_check);
        agreeText = (TextView) findViewById(R.id.regist_activity_use_agree);
		// Countdown built with 60000 ms in total and 1000 ms steps, bound to the get-code text.
		time = new TimeCount(60000, 1000, getCodeText);
		headLeft.setOnClickListener(this);
		getCodeText.setOnClickListener(this);
		checkRela.setOnClickListener(this);
		nextText.setOnClickListener(this);
        agreeText.setOnClickListener(this);

		// Replies to both requests come back through this handler, told apart by msg.what.
		handler = new MyHandler(RegistActivity.this);
		handler.setOnHandlerListener(handlerListener);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.regist_activity_get_code:
			String phoneStr1 = phoneEdit.getText().toString().trim();
			if (phoneStr1.equals("")) {
				ToastUtil.showToast(context,
						getResources().getString(R.string.phone_null),
						Toast.LENGTH_SHORT);
				return;
			}
			if (!CheckFormatUtil.checkPhone(phoneStr1)) {
				ToastUtil.showToast(context, getResources().getString(R.string.phone_error), Toast.LENGTH_SHORT);
				return;
			}
			// The countdown starts before the code request is sent, so it runs even if the send
			// later fails.
			time.start();
			JsonUtils.sendPhoneCode(context, phoneStr1, "register", 22,
					handler);

			break;
		case R.id.regist_activity_next:
			// Checks run in a fixed order and stop at the first failure: empty phone, empty code,
			// phone format, password characters, password length, then agreement, so only one
			// toast appears per tap.
			phoneStr2 = phoneEdit.getText().toString().trim();
			String yzmStr = yzmEdit.getText().toString().trim();
			pwdStr = pwdEdit.getText().toString().trim();
			if (phoneStr2.equals("")) {
				ToastUtil.showToast(context,
						getResources().getString(R.string.phone_null),
						Toast.LENGTH_SHORT);
				return;
			}
			if (yzmStr.equals("")) {
				ToastUtil.showToast(context,
						getResources().getString(R.string.code_null),
						Toast.LENGTH_SHORT);
				return;
			}
			if (!CheckFormatUtil.checkPhone(phoneStr2)) {
				ToastUtil.showToast(context,
						getResources().getString(R.string.phone_error),
						Toast.LENGTH_SHORT);
				return;
			}
			if (!CheckFormatUtil.isLetterDigit(pwdStr)) {
				ToastUtil.showToast(context,
						getResources().getString(R.string.pwd_error),
						Toast.LENGTH_SHORT);
				return;
			}
			// Length is checked after the character check, so a 5-character password that passes
			// isLetterDigit is still refused here.
			if (pwdStr.length() < 6) {
				ToastUtil.showToast(context, getResources().getString(R.string.pwd_length_error), Toast.LENGTH_SHORT);
				return;
			}
			if (!isCheck) {
				ToastUtil.showToast(context, getResources().getString(R.string.no_agree), Toast.LENGTH_SHORT);
				return;
			}
			// The dialog opened here is closed at the top of handlerListener for every reply.
			LoadDialog.show(context, getResources().getString(R.string.loading));
			JsonUtils.reg(context, phoneStr2, yzmStr, pwdStr, device_id, 24,
					handler);
			break;
		case R.id.regist_activity_check_rela:
			// The image is chosen from the state before the flip: when accepted it switches to
			// xz_img, then isCheck becomes false.
			if (isCheck) {
				checkImg.setBackgroundResource(R.mipmap.xz_img);
			} else {
				checkImg.setBackgroundResource(R.mipmap.xz_img_press);
			}
			isCheck = !isCheck;
			break;
        case R.id.regist_activity_use_agree:

            Intent agreeIntent = new Intent(context,WebActivity.class);
            agreeIntent.putExtra("flag", 4);
            startActivity(agreeIntent);
            break;
		default:
			break;
		}
	}

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void handlerMessage(Message msg) {
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// Dismissed before the status check so the loading dialog closes on success and on
			// error; it is also called for code-request replies, when this screen showed no
			// dialog.
			LoadDialog.dismiss(context);
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 22:
					ToastUtil.showToast(context,getResources().getString(R.string.send_ver_success), Toast.LENGTH_SHORT);
					break;
				case 24:
					List<UserBean> result = (List<UserBean>) objs[0];
					// An empty or null user list leaves the screen open with no message.
					if (result != null && result.size() > 0) {
                        // The uid of the first returned user is reported to analytics, and that
                        // user is saved before the screen is left.
                        MobclickAgent.onProfileSignIn(result.get(0).uid);
						UserInfoUtil.saveUserBean(context, result.get(0));
						if (type == 1) {
							startActivity(new Intent(context, MainActivity.class));
							finish();
						} else {
							// Result code 200 with an empty Intent tells the calling screen that
							// registration succeeded.
							setResult(200, new Intent());
							finish();
						}
					}
					break;

				default:
					break;
				}
			} else if (msgCode.equals("-1")) {
				// Status -1 triggers the base network-error handling; any other status shows the
				// message at index 2.
				netError();
			} else {
				ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
			}
		}
	};
}
