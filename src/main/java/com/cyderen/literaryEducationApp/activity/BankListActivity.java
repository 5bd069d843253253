/*
 * Shows a pull-to-refresh list of banks, fetched page by page from the server for the logged-in
 * user. initView reads an optional BankListBean from the intent, hands it to the adapter, wires
 * the list and a MyHandler, and then requests page 1. onRefresh resets the page counter p and
 * onLoadMore advances it, and both call getData again. Each reply arrives in handlerListener,
 * which stops the spinners, steps p back after a failed load-more and feeds the adapter. isLoad
 * and p are shared between the request side and the reply side.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.BankListAdapter;
import com.cyderen.literaryEducationApp.bean.BankListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class BankListActivity extends BaseActivity implements View.OnClickListener , XListView.IXListViewListener{
    private XListView listView;
    private LinearLayout progressLinear;
    public List<BankListBean> resultList;
    private BankListAdapter adapter;
    private MyHandler handler;
    /**
     * True while the pending request is a load-more. The reply handler uses it to choose its
     * empty-result feedback and to decide whether to step p back.
     */
    private boolean isLoad = false;
    /**
     * 1-based page number sent with each request, alongside the fixed page size in perpage.
     */
    private int p = 1;
    private String perpage = "10";
    private BankListBean bankListBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_list_activity);
        init();
        initStat();
        initView();
    }
    private void initView(){
        if (getIntent() != null) {
            bankListBean = (BankListBean) getIntent().getSerializableExtra("BankListBean");
        }
        headTitle.setText(getResources().getString(R.string.select_bank));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.bank_list_activity_listView);
        listView.setPullRefreshEnable(true);
        // Loading more stays off until a reply returns a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new BankListAdapter(context,bankListBean);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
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
        // p is advanced before the request is sent and is stepped back if that request fails.
        p++;
        getData();
    }
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Indicators are cleared first so they stop whatever the outcome.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            // msg.obj is an Object array: index 0 holds the parsed list, index 1 the status code
            // string and index 2 the server message.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // A failed load-more undoes the p++ from onLoadMore. For example, a failure while
            // fetching page 3 returns p to 2, so the next pull asks for page 3 again; p never
            // drops below 1 here.
            if (!msgCode.equals("200") && isLoad && p > 1) {
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    // 41 is the what code passed in getData, marking a bank-list reply.
                    case 41:
                        resultList = (List<BankListBean>) objs[0];
                        if (resultList != null && resultList.size()>0){
                            // Fewer than 10 rows, the same size as perpage, means the last page
                            // was reached, so pull-to-load is switched off; a full page of 10
                            // keeps it on.
                            if (resultList.size()< 10){
                                listView.setPullLoadEnable(false);
                            }else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        }else {
                            listView.setPullLoadEnable(false);
                            if (isLoad){
                                ToastUtil.showToast(context,getResources().getString(R.string.no_more_data),0);
                            }else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context,getResources().getString(R.string.no_data),0);
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                switch (msg.what) {
                    case 41:
                        // Any other code hands the adapter an empty list, then shows the server's
                        // message from index 2.
                        resultList = new ArrayList<BankListBean>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context,(String) objs[2],0);
            }
        }
    };
    private void getData() {
        // p is sent as text, and the reply comes back through handler with what code 41.
        JsonUtils.getBankList(context, userBean.token, p+"", perpage, 41, handler);
    }
}
