/*
 * Shows the wallet balance and links to bill details and withdrawal. The balance is read from
 * UserInfoUtil in onResume, so it is shown again every time the screen returns to the front, for
 * example after a withdrawal.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

/**
 * description:我的钱包
 */

public class MyWalletActivity extends BaseActivity implements View.OnClickListener{
    private TextView moneyText1;
    private TextView txText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.my_wallet));
        // The right side of the header shows a text label, and its image is hidden below.
        headRight.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.zd_xx));
        moneyText1 = (TextView) findViewById(R.id.my_wallet_activity_money1);
        txText = (TextView) findViewById(R.id.my_wallet_activity_tx);

        headRightImg.setVisibility(View.GONE);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        moneyText1.setOnClickListener(this);
        txText.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored user, replacing the base class's userBean, and prints the money value
        // unchanged after the "￥" sign.
        userBean = UserInfoUtil.getUserBean(context);
        moneyText1.setText("￥" + userBean.money);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            // Tapping the header's right side opens the bill details screen.
            case R.id.head_right:
                startActivity(new Intent(context, BillDetailsActivity.class));
                break;
            case R.id.my_wallet_activity_tx:
                startActivity(new Intent(context, WithdrawActivity.class));
                break;
        }
    }

}
