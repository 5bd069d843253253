/*
 * Entry screen that leads to the enterprise recruitment list or the talent market. On create it
 * fires three lookups through the shared httpCallback: positions (117), experience levels (118)
 * and salary ranges (119). Each reply is cached in its own field. Whichever list screen the user
 * opens receives all three lists as Serializable extras, so they need not be fetched again there.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.ExperienceListBean;
import com.cyderen.literaryEducationApp.bean.PostListBean;
import com.cyderen.literaryEducationApp.bean.SalaryListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class RecruitmentCenterActivity extends BaseActivity implements View.OnClickListener{

    private TextView textView1;
    private TextView textView2;

    private List<PostListBean> postList;
    private List<ExperienceListBean> experienceList;
    private List<SalaryListBean> salaryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recruitment_center_activity);
        init();
        initStat();
        initView();
    }

    private void initView(){
        headTitle.setText(getResources().getString(R.string.recruitment_center1));
        textView1 = findViewById(R.id.recruitment_center_activity_text1);
        textView2 = findViewById(R.id.recruitment_center_activity_text2);

        headLeft.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);

        // The three requests can finish in any order, which does not matter because each reply
        // writes only its own field.
        JsonUtils.positionList(context,"", "1", 117, httpCallback);
        JsonUtils.experienceList(context, 118, httpCallback);
        JsonUtils.salaryList(context, 119, httpCallback);
    }

    @Override
    public void onClick(View view) {
        // Stays null for the back button, so only the two list entries start a screen.
        Intent intent = null;
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;

            case R.id.recruitment_center_activity_text1://企业招聘
                intent = new Intent(context, EnterpriseRecruitmentListActivity.class);
                // The lists are sent as they are at tap time, which is null if their request has
                // not succeeded yet. The cast needs the runtime list to be Serializable, while
                // null passes.
                intent.putExtra("PostList", (Serializable) postList);
                intent.putExtra("ExperienceList", (Serializable) experienceList);
                intent.putExtra("SalaryList", (Serializable) salaryList);
                break;

            case R.id.recruitment_center_activity_text2://人才市场
                intent = new Intent(context, TalentMarketActivity.class);
                intent.putExtra("PostList", (Serializable) postList);
                intent.putExtra("ExperienceList", (Serializable) experienceList);
                intent.putExtra("SalaryList", (Serializable) salaryList);
                break;
        }
        if (intent != null){
            startActivity(intent);
        }
    }

    /**
     * A "200" reply is stored by request type, "-1" goes to netError, and any other code shows the
     * server message from objs[2] and leaves the cached list unchanged.
     */
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            final String code = (String) objs[1];
            if (code.equals("200")){
                switch (requestType){
                    case 117:
                        postList  = (List<PostListBean>) objs[0];
                        break;
                    case 118:
                        experienceList  = (List<ExperienceListBean>) objs[0];
                        break;
                    case 119:
                        salaryList  = (List<SalaryListBean>) objs[0];
                        break;
                }
            }else if (code.equals("-1")){
                netError();
            }else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };
}
