/*
 * Shows the user's collected resumes in a paged list with pull-to-refresh. getData requests page p
 * at ten items per page under request type 160. onRefresh and a NOTIFY_DELJOB notice reload page
 * 1, while onLoadMore moves to the next page. The shared httpCallback stops the list indicators,
 * rolls p back when a load-more fails, and hands each page to the adapter, flagged by isLoad as
 * either a first page or a further page.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.MyResumeListAdapter;
import com.cyderen.literaryEducationApp.bean.ResumeListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

public class CollectResumeListFragment extends BaseFragment implements XListView.IXListViewListener, NoticeObserver.Observer {

    private LinearLayout progressLinear;
    private XListView listView;
    private MyResumeListAdapter adapter;
    private MyHandler handler;
    private List<ResumeListBean> resultList;
    // 是否为加载下一页数据
    private boolean isLoad = false;

    /**
     * Current page number, starting at 1; raised before a load-more request and lowered again if
     * that request fails.
     */
    private int p = 1;
    /**
     * Page size, sent to the server as text and also parsed in the callback to decide whether
     * another page may exist.
     */
    private String perpage = "10";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collect_enterprise_recruitment_list_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Registers for app-wide notices so update can react to them; onDestroy removes the
        // registration again.
        NoticeObserver.getInstance().addObserver(this);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.enterprise_recruitment_list_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a full page arrives in the callback.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new MyResumeListAdapter(context, 1);
        listView.setAdapter(adapter);

        getData();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTIFY_DELJOB")) {
            isLoad = false;
            p = 1;
            getData();
        }
    }


    /**
     * 获得数据
     */
    private void getData() {
        // Request code 160 comes back as requestType in httpCallback and picks the case that reads
        // the resume list.
        JsonUtils.getResumeCollectList(context, userBean.token, "6", p+"", perpage, 160, httpCallback);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        isLoad = false;
        p = 1;
        getData();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        isLoad = true;
        p++;
        getData();
    }


    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            String code = (String) objs[1];
            // A failed load-more undoes its p++ so the next attempt asks for the same page; for
            // example, a failed request for page 3 sets p back to 2.
            if (!code.equals("200") && isLoad && p > 1) p--;
            if (code.equals("200")) {
                switch (requestType) {
                    case 160:
                        resultList = (List<ResumeListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A short page marks the end. With perpage 10, a page of 7 rows turns
                            // load-more off, while a page of 10 rows leaves it on.
                            if (resultList.size() < Integer.parseInt(perpage))
                                listView.setPullLoadEnable(false);
                            else
                                listView.setPullLoadEnable(true);
                            // isLoad tells the adapter whether these rows follow earlier pages or
                            // form a fresh first page.
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty or null page ends paging. On load-more only a toast is
                            // shown, but on a refresh the adapter still receives the result as a
                            // first page.
                            listView.setPullLoadEnable(false);
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            } else if (code.equals("-1")) {
                // Code -1 goes to netError; any other non-200 code shows the message text carried
                // in objs[2].
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
