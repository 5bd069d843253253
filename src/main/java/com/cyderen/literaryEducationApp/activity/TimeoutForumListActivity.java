/*
 * Shows a paged list of forum posts from JsonUtils.expirePostList, ten per page, with
 * pull-to-refresh and load-more on an XListView. onRefresh and onLoadMore set page and isLoad
 * before each getData call. The callback then uses isLoad to tell the adapter whether to append or
 * replace, and rolls page back when a load-more fails. The header's right text opens
 * MyPutInActivity.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ForumListAdapter;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

/**
 * 超时论坛
 */
public class TimeoutForumListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView listView;
    private LinearLayout progressLinear;
    private ForumListAdapter adapter;
    /**
     * True while the pending request is a load-more. It is passed to adapter.addList as the append
     * flag.
     */
    private boolean isLoad = false;
    /**
     * Page number of the latest request, starting at 1. It is raised before a load-more and
     * lowered again if that request fails.
     */
    private int page = 1;
    /**
     * Page size sent as a string. The callback's "fewer than 10" last-page test assumes this same
     * value.
     */
    private String perpage = "10";
    private List<ForumListBean> resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeout_forum_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {

        headTitle.setText(getResources().getString(R.string.timeout_forum));
        setRightText(R.string.my_tf);

        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.enterprise_recruitment_list_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a full page has arrived.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new ForumListAdapter(context);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);

        // The first fetch uses page 1 with isLoad false, so its result replaces the adapter
        // content.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                Intent intent = new Intent(context, MyPutInActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // page is bumped before the request is sent, and the callback undoes the bump if the reply
        // is not "200".
        page++;
        getData();
    }

    private void getData() {
        JsonUtils.expirePostList(context, page, perpage, 155, httpCallback);
    }

    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            // The progress view, the list's refresh/load indicators and the dialog are reset
            // before the code is read, so they end on every outcome.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);

            String code = (String) objs[1];
            // For example, a load-more from page 2 sends page 3, and if it fails page goes back to
            // 2 so the next load-more asks for 3 again. A failed refresh leaves page at 1.
            if (!code.equals("200") && isLoad) {
                page--;
            }
            if (code.equals("200")) {
                switch (requestType) {
                    case 155:
                        // objs[0] is cast to the post list without a check, so the reply for
                        // request 155 must carry a List<ForumListBean> there.
                        resultList = (List<ForumListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A short page marks the end. For example, 7 posts turns load-more
                            // off. Exactly 10 leaves it on, and if nothing follows, the next
                            // load-more comes back empty and shows the no-more-data toast.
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
                                ToastUtil.showToast(context, getResources().getString(
                                        R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(
                                        R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            } else if (code.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2],
                        Toast.LENGTH_SHORT);
            }
        }
    };

}
