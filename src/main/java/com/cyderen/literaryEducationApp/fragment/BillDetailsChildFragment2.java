/*
 * Lists the user's withdrawal records page by page in a pull-to-refresh list. initView builds the
 * list, the MyHandler and the adapter, then requests page 1. Pull-down refresh and pull-up
 * load-more both set the page counter p and the isLoad flag, then call getData, whose reply comes
 * back to handlerListener as request type 71. The handler updates the adapter, turns load-more on
 * or off depending on whether a full page arrived, and rolls p back after a failed load-more.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.BillDetailsChildListAdapter2;
import com.cyderen.literaryEducationApp.bean.TxLogBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class BillDetailsChildFragment2 extends BaseFragment implements XListView.IXListViewListener{
    /**
     * 布局文件
     */
    private LinearLayout progressLinear;
    private XListView listView;

    /**
     * 适配器
     */
    private BillDetailsChildListAdapter2 adapter;

    private boolean isLoad = false;
    //获取数据分页
    private int p = 1;
    /**
     * Page size for each request; the handler's literal 10 must match it for the last-page check
     * to hold.
     */
    private String perpage = "10";

    /**
     * 自定义handler
     */
    private MyHandler handler;

    private List<TxLogBean> resultList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bill_details_child_list_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        //布局文件
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.bill_details_child_list_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        // Only needs to exist before getData runs, since the request carries this handler to
        // deliver the reply.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        //设置适配器
        adapter = new BillDetailsChildListAdapter2(context);
        listView.setAdapter(adapter);

        getData();
    }

    @Override
    public void onClick(View v) {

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
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // p is raised before the request and lowered again by the handler if the reply fails.
        isLoad = true;
        p++;
        getData();
    }

    private void getData()
    {
        // Sends the inherited userBean's token and the page as a string. The 71 is what
        // handlerListener switches on.
        JsonUtils.txLogList(context,userBean.token,""+p,perpage,71,handler);
    }


    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The p > 1 guard keeps p from dropping below 1. A failed load-more at p 3 returns to
            // 2, and p stays at 1 if it is already 1.
            if (isLoad && !msgCode.equals("200") && p > 1) {
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 71://获取提现记录列表
                        resultList = (List<TxLogBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page shorter than 10 rows is the last: 4 rows disables load-more,
                            // while 10 rows enables it.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty load-more leaves the shown rows and only shows a toast. An
                            // empty first page, possibly null, is passed to the adapter.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // The "-1" code is handled by the inherited netError alone.
                netError();
            } else {
                switch (msg.what) {
                    case 71://获取提现记录列表
                        // Other failure codes pass an empty list to the adapter with the current
                        // isLoad flag, then show the message from objs[2].
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

}
