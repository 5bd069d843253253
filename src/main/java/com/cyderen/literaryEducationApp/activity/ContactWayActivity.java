/*
 * Lets the user edit the phone, email and QQ entries of a résumé passed in as a ResumeDetailBean
 * extra, then saves them by resending the whole résumé through JsonUtils.editResume. initView
 * fills the three inputs from the bean, onClick checks them and sends the request, and
 * httpCallback handles the reply. The phone, email and qq fields carry the submitted values from
 * onClick into that callback, which returns them to the caller in a result Intent with code 200.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.ResumeDetailBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

/**
 * 功能描述:编辑联系方式页
 */
public class ContactWayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Résumé received from the caller; every field other than phone, email and qq is sent back
     * unchanged with each save.
     */
    private ResumeDetailBean bean;
    private EditText phoneEdit, emailEdit, qqEdit;
    /**
     * Trimmed values from the last save attempt, kept so the callback returns exactly what was
     * sent rather than re-reading the inputs.
     */
    private String phone = "", email = "", qq = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_way_activity);
        init();
        initStat();
        initView();
    }

    /**
     * 功能描述:初始化View
     */
    private void initView() {
        if (getIntent() != null) {
            bean = (ResumeDetailBean) getIntent().getSerializableExtra("ResumeDetailBean");
        }
        headRightText.setText(getResources().getString(R.string.save));
        headTitle.setText(getResources().getString(R.string.contact_way));
        phoneEdit = (EditText) findViewById(R.id.contact_way_activity_phone);
        emailEdit = (EditText) findViewById(R.id.contact_way_activity_email);
        qqEdit = (EditText) findViewById(R.id.contact_way_activity_qq);
        // When no bean was passed, the three inputs start empty.
        if (bean != null) {
            phoneEdit.setText(bean.phone);
            emailEdit.setText(bean.email);
            qqEdit.setText(bean.qq);
        }
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                phone = phoneEdit.getText().toString().trim();
                email = emailEdit.getText().toString().trim();
                qq = qqEdit.getText().toString().trim();
                // Only the phone number is required; an empty email or QQ is sent as an empty
                // string.
                if (TextUtil.isEmpty(phone)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null), Toast.LENGTH_SHORT);
                    return;
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // 133 tags this request and comes back as requestType, where the callback matches
                // it.
                JsonUtils.editResume(context, userBean.token, bean.id, bean.realname, phone, bean.avatar,
                        bean.experience_id, bean.degree_id, bean.salary_id, bean.birth_date, bean.province,
                        bean.city, bean.region, bean.sex, qq, bean.wx, email, bean.wx_qr_code,
                        bean.certificate_photos, bean.is_public, 133, httpCallback);
                break;
        }
    }

    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            LoadDialog.dismiss(context);
            LoadDialog.dismiss(context);
            // objs[1] holds the status code as a string: "200" is success, "-1" goes to netError,
            // and any other code shows the message in objs[2].
            String code = (String) objs[1];
            if (code.equals("200")) {
                switch (requestType) {
                    case 133:
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), Toast.LENGTH_SHORT);
                        Intent intent = new Intent();
                        intent.putExtra("phone", phone);
                        intent.putExtra("email", email);
                        intent.putExtra("qq", qq);
                        // The caller reads the new values from the phone, email and qq extras;
                        // result code 200 marks a saved change.
                        setResult(200, intent);
                        finish();
                        break;
                }
            } else if (code.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

}
