/*
 * Withdraws money from the user's balance to a chosen bank card. The screen shows the stored
 * balance, and either card row opens MyBankCardActivity with request 101; the picked
 * BankCardListBean comes back in onActivityResult and is stored in listBean. Tapping confirm saves
 * the typed text in money, checks it, and sends request 93. On a "200" reply the handler subtracts
 * that same money from the saved balance, stores it with two decimals, and closes the screen.
 * Because money is read again in the reply handler, it ties the submit step to the success step.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.BankCardListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.text.DecimalFormat;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout bankLinear;
	private TextView bankNameText, bankNumText, sureText, moneyNumText;
	private EditText moneyEdit;
	private LinearLayout noBankLinear;
	private MyHandler handler;
	/**
	 * Holds the trimmed amount text from the last confirm tap, and the success handler subtracts
	 * it from the balance.
	 */
	private String money = "";
	/**
	 * Stays null until a card comes back from MyBankCardActivity, and while it is null confirm
	 * refuses to send.
	 */
	private BankCardListBean listBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_activity);
		init();
		initStat();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		headTitle.setText(getResources().getString(R.string.withdraw));
		moneyNumText = (TextView) findViewById(R.id.withdraw_activity_money_num);
		// The balance is shown exactly as the stored string, with only the currency sign added in
		// front.
		moneyNumText.setText("￥" + userBean.money);
		moneyEdit = (EditText) findViewById(R.id.withdraw_activity_money_edit);
		bankLinear = (LinearLayout) findViewById(R.id.withdraw_activity_bank_linear);
		bankNameText = (TextView) findViewById(R.id.withdraw_activity_bank_name);
		bankNumText = (TextView) findViewById(R.id.withdraw_activity_bank_num);
		noBankLinear = (LinearLayout) findViewById(R.id.withdraw_activity_no_bank_linear);
		sureText = (TextView) findViewById(R.id.withdraw_activity_sure);
		headLeft.setOnClickListener(this);
		bankLinear.setOnClickListener(this);
		noBankLinear.setOnClickListener(this);
		sureText.setOnClickListener(this);
		handler = new MyHandler<WithdrawActivity>(this);
		handler.setOnHandlerListener(handlerListener);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.head_left:
				finish();
				break;
			// Both the card row and the no-card placeholder open the same picker with request 101,
			// which onActivityResult checks.
			case R.id.withdraw_activity_bank_linear:
				intent = new Intent(context, MyBankCardActivity.class);
				startActivityForResult(intent, 101);
				break;
			case R.id.withdraw_activity_no_bank_linear:
				intent = new Intent(context, MyBankCardActivity.class);
				startActivityForResult(intent, 101);
				break;
			case R.id.withdraw_activity_sure:/* 提现 */
				// The checks run in this order: empty text, no card, text that is not a number,
				// then more than the balance. For example, with a balance of "50.00" and an entry
				// of "80", 50.0 < 80 shows money_error and nothing is sent.
				money = moneyEdit.getText().toString().trim();
				if (TextUtil.isEmpty(money)) {
					ToastUtil.showToast(context, getResources().getString(R.string.money_null), Toast.LENGTH_SHORT);
					return;
				}
				if (listBean == null) {
					ToastUtil.showToast(context, getResources().getString(R.string.bank_null), Toast.LENGTH_SHORT);
					return;
				}
				float amount;
				try {
					amount = Float.valueOf(money);
				} catch (NumberFormatException e) {
					ToastUtil.showToast(context, getResources().getString(R.string.money_error), Toast.LENGTH_SHORT);
					return;
				}
				if ((Float.valueOf(userBean.money)) < amount) {
					ToastUtil.showToast(context, getResources().getString(R.string.money_error), Toast.LENGTH_SHORT);
					return;
				}
				/* 显示dialog */
				LoadDialog.show(context, getResources().getString(R.string.loading));
				// The trimmed text is sent as typed, not the parsed float, and the reply comes
				// back tagged 93.
				JsonUtils.tx(context, userBean.token, listBean.id, money, 93, handler);
				break;
		}

	}

	/**
	 * handler
	 */
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			/* 关闭dialog */
			LoadDialog.dismiss(context);
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			if (msgCode.equals("200")) {
				switch (msg.what) {
					case 93:
						// Reloads the user from storage before subtracting, so the deduction
						// applies to the saved balance. For example, a saved "120.50" minus "20"
						// gives 100.5, which is stored as "100.50".
						userBean = UserInfoUtil.getUserBean(context);
						float money1 = (Float.valueOf(userBean.money) - Float.valueOf(money));
						// The pattern "0.00" always gives two decimals and at least one integer
						// digit, so 0.5 becomes "0.50".
						DecimalFormat df = new DecimalFormat("0.00");
						userBean.money = df.format(money1);
						UserInfoUtil.saveUserBean(context, userBean);
						ToastUtil.showToast(context, getResources().getString(R.string.apply_success), Toast.LENGTH_SHORT);
						finish();
						break;
				}
			}  else if (msgCode.equals("-1")) {
				netError();
			} else {
				ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
			}

		}
	};

	/**
	 * 返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker has to return result code 200, not RESULT_OK, along with a "BankCardListBean"
		// extra. Any other return keeps the current selection.
		if (requestCode == 101 && resultCode == 200 && data != null) {
			listBean = (BankCardListBean) data.getSerializableExtra("BankCardListBean");
			if (listBean != null) {
				// Hides the no-card placeholder and shows the card row filled with the chosen bank
				// name and card number.
				noBankLinear.setVisibility(View.GONE);
				bankLinear.setVisibility(View.VISIBLE);
				bankNameText.setText(listBean.bank_name);
				bankNumText.setText(listBean.card_no);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
