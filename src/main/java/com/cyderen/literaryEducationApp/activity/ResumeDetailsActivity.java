/*
 * Shows one resume's details: the id comes from the "id" intent extra, a loading dialog opens and
 * a detail request of type 121 is sent. httpCallback dismisses the dialog and sorts the reply by
 * its status string: success casts the payload to resultList, "-1" goes to netError, and other
 * codes show the server message.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.view.View;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.ResumeDetailBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.List;

/**
 * 简历详情页面
 */
public class ResumeDetailsActivity extends BaseActivity implements View.OnClickListener {
    private String id = "";

    private ResumeDetailBean resumeDetailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resume_details_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
        }

        headTitle.setText(getResources().getString(R.string.resume_details));
        headLeft.setOnClickListener(this);

        // The dialog stays up until httpCallback dismisses it, which it does first on every reply.
        LoadDialog.show(context, getResources().getString(R.string.loading));
        JsonUtils.resumeDetail(context, userBean.token, id, 121, httpCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:  // 返回
                finish();
                break;
        }
    }

    HttpCallback httpCallback = new HttpCallback() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResult(int requestType, Object[] objs) {
            LoadDialog.dismiss(context);
            // objs[1] is the status string; objs[0] holds the payload and objs[2] the error
            // message.
            String code = (String) objs[1];

            if (code.equals("200")) {
                switch (requestType) {
                    case 121:  // 简历详情
                        List<ResumeDetailBean> resultList = (List<ResumeDetailBean>) objs[0];
                        if (resumeDetailBean != null) {
                            // 简历详情的拼接
                        }
                        break;
                }
            } else if (code.equals("-1")){
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
}
