/*
 * Lists the user's resumes page by page in a pull-to-refresh XListView, and opens BaseInfoActivity
 * to add a new one. initView sends four lookup requests (post, experience, salary and degree
 * lists) and the first resume page. One HttpCallback answers all of them and routes each response
 * by its request code. The stored lookup lists are passed as extras when adding. The paging state
 * p and isLoad is shared by onRefresh, onLoadMore, update and the callback. The activity registers
 * with NoticeObserver in initView and leaves it in onDestroy, and add or delete notices reload
 * page 1.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.MyResumeListAdapter;
import com.cyderen.literaryEducationApp.bean.DegreeListBean;
import com.cyderen.literaryEducationApp.bean.ExperienceListBean;
import com.cyderen.literaryEducationApp.bean.PostListBean;
import com.cyderen.literaryEducationApp.bean.ResumeListBean;
import com.cyderen.literaryEducationApp.bean.SalaryListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.io.Serializable;
import java.util.List;

/**
 * description:我的简历列表页
 */

public class MyResumeListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer {

    /**
     * True while a further page is being fetched. The callback uses it to choose between appending
     * and replacing rows, and to roll p back when a request fails.
     */
    private boolean isLoad = false;
    private XListView listView;
    private LinearLayout progressLinear;
    private MyResumeListAdapter adapter;
    private List<ResumeListBean> resultList;
    /**
     * The page number starts at 1. The callback compares the result size with a literal 10, which
     * matches perpage.
     */
    private int p = 1;
    private String perpage = "10";
    private TextView addText;
    private int flag = 0;
    private List<PostListBean> postList;
    private List<ExperienceListBean> experienceList;
    private List<DegreeListBean> degreeList;
    private List<SalaryListBean> salaryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_resume_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            flag = getIntent().getIntExtra("flag", 0);
        }
        headTitle.setText(getResources().getString(R.string.my_resume));
        NoticeObserver.getInstance().addObserver(this);

        addText = (TextView) findViewById(R.id.my_resume_list_activity_add);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.forum_list_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a response returns a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // A flag extra of 1 gives the adapter mode 3. Any other value, including a missing extra,
        // gives mode 2.
        if (flag == 1) {
            adapter = new MyResumeListAdapter(context, 3);
        } else {
            adapter = new MyResumeListAdapter(context, 2);
        }
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        addText.setOnClickListener(this);

        // Request codes 117, 118, 119 and 124 mark the lookup responses in httpCallback, and 126
        // marks a resume page. If the user taps add before a lookup response arrives, that list is
        // still null when it is put into the intent.
        JsonUtils.positionList(context, "", "1", 117, httpCallback);
        JsonUtils.experienceList(context, 118, httpCallback);
        JsonUtils.salaryList(context, 119, httpCallback);
        JsonUtils.degreeList(context, 124, httpCallback);
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.my_resume_list_activity_add:
                Intent intent = new Intent(context, BaseInfoActivity.class);
                intent.putExtra("PostList", (Serializable) postList);
                intent.putExtra("ExperienceList", (Serializable) experienceList);
                intent.putExtra("DegreeList", (Serializable) degreeList);
                intent.putExtra("SalaryList", (Serializable) salaryList);
                startActivity(intent);

                break;
        }
    }

    @Override
    public <T> void update(String key, T t) {
        // Each reload starts again from page 1 in replace mode (isLoad false). A null key would
        // throw here.
        if (key.equals("NOTIFY_ADDRESUME") || key.equals("NOTIFY_DELRESUME")) {
            isLoad = false;
            p = 1;
            getData();
        }
    }

    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            // Every response, including the lookup ones, hides the progress view, stops both list
            // indicators and dismisses the load dialog.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            // Each response array holds the data at index 0, a status code string at index 1 and a
            // message at index 2. "200" means success and "-1" means a network error.
            String code = (String) objs[1];
            // This rolls back the page increment of a failed load-more. For example, if onLoadMore
            // raises p from 2 to 3 and the request fails, p goes back to 2, so the next pull asks
            // for page 3 again.
            if (!code.equals("200") && isLoad) {
                p--;
            }
            if (code.equals("200")) {
                switch (requestType) {
                    case 126:
                        resultList = (List<ResumeListBean>) objs[0];

                        if (resultList != null && resultList.size() > 0) {
                            // Fewer than 10 items means this is the last page. Exactly 10 keeps
                            // load-more on, so an empty final page later shows the "no more data"
                            // toast.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                // On a refresh with no results, the null or empty list is passed
                                // with isLoad false, so the adapter receives it in replace mode
                                // rather than append mode.
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    case 117:
                        postList = (List<PostListBean>) objs[0];
                        break;
                    case 118:
                        experienceList = (List<ExperienceListBean>) objs[0];

                        break;
                    case 124:
                        degreeList = (List<DegreeListBean>) objs[0];

                        break;
                    case 119:
                        salaryList = (List<SalaryListBean>) objs[0];
                        break;
                }

            } else if (code.equals("-1")) {
                netError();
            } else {
                // Any code other than "200" or "-1" shows the server's message from index 2.
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onRefresh() {
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // The page is raised before the request is sent, and the callback lowers it again on
        // failure.
        p++;
        getData();
    }

    private void getData() {
        JsonUtils.myResumeList(context, userBean.token, p, perpage, 126, httpCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This balances the addObserver call in initView, so notices stop reaching a destroyed
        // activity.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
