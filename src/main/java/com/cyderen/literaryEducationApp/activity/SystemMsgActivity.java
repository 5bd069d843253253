/*
 * Shows system messages in a paged list that supports pull-to-refresh and load-more. getData asks
 * for page p with perpage items under request code 45. handlerListener replaces the list on
 * refresh or appends on load-more through adapter.addList with isLoad, and it enables load-more
 * only after a full page arrives. onRefresh resets to page 1, onLoadMore moves to the next page,
 * and a failed load-more steps p back so the same page is requested again.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.SystemMsgListAdapter;
import com.cyderen.literaryEducationApp.bean.SystemMsgBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Use: 系统消息列表 页
 */

public class SystemMsgActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private LinearLayout progressLinear;
    private XListView listView;
    private SystemMsgListAdapter adapter;
    private MyHandler handler;
    /**
     * Tells the reply handler whether to append (true) or replace (false) the adapter contents.
     */
    private boolean isLoad = false; //是否加载更多
    private List<SystemMsgBean> resultList;
    /**
     * Page number, starting at 1.
     */
    private int p = 1;
    /**
     * Kept as text for the request and parsed to compare with the size of each page.
     */
    private String perpage = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_msg_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.system_msg));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.system_msg_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a reply brings a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new SystemMsgListAdapter(context);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        getData();
    }


    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // The reply may answer either a refresh or a load-more, so both indicators and the
            // loading views are stopped every time.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // For example, load-more raises p from 2 to 3, and a failed reply brings it back to 2.
            if (!msgCode.equals("200") && isLoad) {
                p--;
            }
            if (msgCode.equals("200")) {        //请求数据成功
                switch (msg.what) {
                    case 45:      //列表消息
                        resultList = (List<SystemMsgBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // With perpage "10", a page of 7 items turns load-more off and a page
                            // of 10 turns it on.
                            if (resultList.size() < Integer.parseInt(perpage)) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            if (isLoad) {       //加载更多
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {        //获取新数据
                                // On refresh, the null or empty result is still passed with isLoad
                                // false, so the adapter drops the old rows before the no-data
                                // message.
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                switch (msg.what) {
                    case 45:      //列表消息
                        // On an error, an empty list is passed with the current isLoad, so a
                        // refresh empties the list and a load-more adds nothing.
                        resultList = new ArrayList<SystemMsgBean>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Restarts from the first page and replaces the list.
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page and appends it; handlerListener undoes the increment if the
        // request fails.
        isLoad = true;
        p++;
        getData();
    }

    private void getData() {
        JsonUtils.messageList(context, userBean.token, p + "", perpage, 45, handler);
    }

}
