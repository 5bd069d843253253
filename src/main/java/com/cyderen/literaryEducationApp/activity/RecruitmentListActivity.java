/*
 * Shows the current user's job list page by page, with pull-to-refresh and load-more. Every
 * request goes through getData with the page number p and arrives at handlerListener as message
 * 150. isLoad tells the handler whether to append the page or replace the list. A "NOTIFY_DELJOB"
 * notice reloads from the first page, and the observer registered in initView is removed in
 * onDestroy.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.EnterpriseRecruitmentListAdapter;
import com.cyderen.literaryEducationApp.bean.JobListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

public class RecruitmentListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer{

    private XListView listView;
    private LinearLayout progressLinear;
    private EnterpriseRecruitmentListAdapter adapter;

    /**
     * True while the pending request is a load-more. The handler uses it to append, to roll back p
     * on failure, and to choose between the "no more" and "no data" toasts.
     */
    private boolean isLoad = false;
    /**
     * 1-based page number sent with each request; refresh resets it to 1 and load-more increments
     * it before asking.
     */
    private int p = 1;
    private String perpage = "10";

    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recruitment_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView(){
        headTitle.setText(getResources().getString(R.string.job_list));
        NoticeObserver.getInstance().addObserver(this);
        progressLinear = findViewById(R.id.progress_linear);
        listView = findViewById(R.id.collect_forum_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a full page has arrived.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new EnterpriseRecruitmentListAdapter(context, 1);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);

        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
        }
    }

    @Override
    public <T> void update(String key, T t) {
        // Posted when a job is deleted; the list reloads from page 1 exactly as a pull-to-refresh
        // does.
        if (key.equals("NOTIFY_DELJOB")){
            isLoad = false;
            p = 1;
            getData();
        }
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        p += 1;
        getData();
    }

    private List<JobListBean> resultList;
    private void getData(){
        // The user's token, "1", the page and the page size of 10 go out as request 150, with the
        // reply delivered to handler.
        JsonUtils.myJobList(context, userBean.token, "1", p + "", perpage, 150,handler);
    }

    /**
     * Stops both list animations first, whatever the outcome, so a failed request does not leave
     * the spinner running.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (!msgCode.equals("200") && isLoad && p > 1){
                // A failed load more keeps the same page for the next attempt.
                p -= 1;
            }
            if (msgCode.equals("200")){
                switch (msg.what){
                    case 150:
                        resultList = (List<JobListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0){
                            // A page shorter than 10 is taken as the last one, so load-more is
                            // switched off. For example, 23 jobs arrive as 10, 10 and 3, and
                            // load-more turns off after the third page. This 10 has to match
                            // perpage.
                            if (resultList.size() < 10){
                                listView.setPullLoadEnable(false);
                            }else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        }else {
                            // An empty page after load-more only reports that nothing more exists
                            // and keeps the rows already shown. An empty refresh passes the empty
                            // result with isLoad false, as a refresh does, and reports no data.
                            listView.setPullLoadEnable(false);
                            if (isLoad){
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            }else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            }else if (msgCode.equals("-1")){
                netError();
            }else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
