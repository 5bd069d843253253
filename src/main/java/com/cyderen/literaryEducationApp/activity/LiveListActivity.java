/*
 * Shows a pull-to-refresh list of live entries, drawn in a grid that sits in the list's header
 * while the list rows come from an empty adapter. onCreate wires the views and sends the first
 * request. onRefresh and onLoadMore set page and isLoad before calling getData. The handler
 * listener then reads the reply tagged 26 and passes the results to the grid adapter together with
 * isLoad. Because page and isLoad are shared, each reply is read under the flag set by the most
 * recent request.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.LiveChildGridAdapter;
import com.cyderen.literaryEducationApp.adapter.NullListAdapter;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播
 */
public class LiveListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * True while the pending request is a load-more; the handler uses it to roll back page and to
     * pick which toast to show.
     */
    private boolean isLoad = false;
    /**
     * One-based page number sent as a string; reset to 1 on refresh and advanced on load-more.
     */
    private int page = 1;

    /**
     * Page size sent to the server; the handler compares result sizes against a literal 10, so the
     * two must stay equal.
     */
    private String perpage = "10";

    private LinearLayout progressLinear;

    private MyHandler handler;
    private List<LiveListBean> resultList;
    private LiveChildGridAdapter gridAdapter;
    //列表
    private XListView listView;
    private String name = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, so name can become null here.
            name = getIntent().getStringExtra("name");
        }
        headTitle.setText(getResources().getString(R.string.live_list));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.live_child_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // The entries appear in this header grid, not as list rows.
        View headView = mInflater.inflate(R.layout.live_child_head_view,null);
        GridView gridView = (GridView) headView.findViewById(R.id.live_child_head_view_grid);
        gridAdapter = new LiveChildGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        listView.addHeaderView(headView);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // An adapter is still set so the XListView can show its header and its refresh and
        // load-more footers.
        NullListAdapter adapter = new NullListAdapter(context);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;

            default:
                break;
        }
    }

    private void getData() {
        // The what code 26 must match the case handled in handlerListener.
        JsonUtils.getLiveList(context,userBean.token,name,"0","","",""+page,perpage,26,handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // Every reply, whether success or failure, ends the progress view and both pull
            // indicators.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // msg.obj is read as Object[]: index 0 is the result list, 1 is the status code
            // string, and 2 is the error message.
            String msgCode = (String) ((Object[]) msg.obj)[1];
            // A failed load-more undoes its increment, so a retry asks for the same page again;
            // for example, page 2 becomes 3, fails, and goes back to 2.
            if (!msgCode.equals("200") && isLoad) {
                page--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 26:
                        resultList = (List<LiveListBean>) ((Object[]) msg.obj)[0];
                        if (resultList!=null && resultList.size()>0) {
                            // A page of 7 items disables load-more. A full page of 10 enables it
                            // even if nothing follows, and the next load then returns empty and
                            // shows the no-more-data toast.
                            if (resultList.size()<10) {
                                listView.setPullLoadEnable(false);
                            }else {
                                listView.setPullLoadEnable(true);
                            }
                            gridAdapter.addList(resultList, isLoad);
                            gridAdapter.notifyDataSetChanged();
                        }else {
                            listView.setPullLoadEnable(false);
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            }else {
                                // Only a refresh passes the empty result to the grid; an empty
                                // load-more leaves the grid untouched.
                                gridAdapter.addList(resultList, isLoad);
                                gridAdapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }else if(msgCode.equals("-1")){
                // A code of -1 goes to the base activity's network-error handling, with no list
                // update or toast here.
                netError();
            }else {
                switch (msg.what) {
                    case 26:
                        // Any other code sends an empty list to the grid, then toasts the server
                        // message from index 2.
                        resultList = new ArrayList<LiveListBean>();
                        resultList.clear();
                        gridAdapter.addList(resultList, isLoad);
                        gridAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
                ToastUtil.showToast(context, (String) ((Object[]) msg.obj)[2], 0);
            }
        }
    };

    @Override
    public void onRefresh() {
        isLoad = false;
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        page++;
        getData();
    }

}
