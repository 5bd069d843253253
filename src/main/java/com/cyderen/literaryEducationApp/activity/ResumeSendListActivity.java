/*
 * Paged list of submitted resume applications shown in an XListView. Pull-to-refresh resets to
 * page 1 and load-more moves to the next page; both call getData, and the reply lands in
 * httpCallback. The callback stops the list's loading indicators, rolls the page back after a
 * failed load-more, and hands each page to adapter.addList together with isLoad. Load-more stays
 * enabled only while full pages of 10 keep arriving.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ResumeSendListAdapter;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

/**
 * 简历投递列表
 */
public class ResumeSendListActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {
    private XListView listView;

    private ResumeSendListAdapter adapter;

    private List<ForumListBean> resultList;

    /**
     * True while the pending request is a load-more; passed to the adapter with each page and
     * decides whether a failure rolls back p.
     */
    private boolean isLoad = false;
    /**
     * 1-based page number sent with each request.
     */
    private int p = 1;
    private String perpage = "10";
    private LinearLayout progressLinear;  // 进度条布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resume_send_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.resume_send_list));

        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.resume_send_list_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until the first page comes back full.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new ResumeSendListAdapter(context);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);

        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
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
        p++;
        getData();
    }

    private void getData() {
        JsonUtils.checkPostList(context, userBean.token, p, perpage, 142, httpCallback);
    }

    HttpCallback httpCallback = new HttpCallback() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResult(int requestType, Object[] objs) {
            // The indicators and dialog are cleared first, whatever the reply code.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            String code = (String) objs[1];
            // A failed load-more undoes the increment: if loading page 3 fails, p returns to 2 and
            // the next pull asks for page 3 again.
            if (!code.equals("200") && isLoad) {
                p--;
            }

            if (code.equals("200")) {
                switch (requestType) {
                    case 142:  // 申请的列表
                        resultList = (List<ForumListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page shorter than 10, matching perpage, is taken as the last one,
                            // so load-more is switched off.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);

                            // An empty load-more keeps the rows already shown and reports no more
                            // data; an empty refresh passes the empty result to the adapter and
                            // reports no data.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                            }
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
