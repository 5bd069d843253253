/*
 * Confirms a successful payment and offers a link to the order list. Tapping the link opens
 * MyOrderActivity with flag 2 and userType 1.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView seeOrderTextView;
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // The flag is 0 when the intent carries no "flag" extra.
            flag = getIntent().getIntExtra("flag", 0);
        }
        headTitle.setText(getResources().getString(R.string.pay_success));
        seeOrderTextView = (TextView) findViewById(R.id.pay_success_activity_order);
        headLeft.setOnClickListener(this);
        seeOrderTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.pay_success_activity_order:
                Intent intent = new Intent(context, MyOrderActivity.class);
                intent.putExtra("flag", 2);
                intent.putExtra("userType", 1);
                startActivity(intent);
                // This screen is finished right after the order list starts, so going back from
                // the order list does not return to this confirmation.
                finish();
                break;
        }
    }
}
