/*
 * Lists the user's own short videos ten at a time in a pull-to-refresh XListView. Refresh and
 * load-more set isLoad and p. getData then requests page p through JsonUtils.myVideoList with
 * what-code 148, and handlerListener updates the adapter from the reply. No notice observer is
 * registered, so the list reloads only in initView and on user pulls.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.SmallVideoListAdapter;
import com.cyderen.literaryEducationApp.bean.SmallVideoBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

/**
 * 说明：发布的小视频页面
 */
public class ReleaseSmallVideoFragment extends BaseFragment implements XListView.IXListViewListener{


    private LinearLayout progressLinear;//加载框
    private List<SmallVideoBean> resultList;//数据
    private XListView listView;//列表
    private SmallVideoListAdapter adapter;
    private MyHandler handler;

    /**
     * True while the pending request is for a further page; it decides whether addList appends and
     * whether a failure rolls p back.
     */
    private boolean isLoad = false;
    private int p = 1;
    /**
     * Page size sent to the server; the handler's check for fewer than 10 items relies on it.
     */
    private String perpage = "10";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.release_small_video_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.collect_forum_fragment_listView);
        // Pull-to-refresh is on from the start; load-more waits until a full page is seen.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new SmallVideoListAdapter(context);
        listView.setAdapter(adapter);

        isLoad = false;
        p = 1;
        getData();
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // The spinner and pull indicators are stopped before the status is inspected, so a
            // failed request does not leave them running.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The rollback runs before the branches for every non-200 reply to a load-more, so the
            // -1 case and the message case share it.
            if (!msgCode.equals("200") && isLoad) {
                p--;
            }
            if (msgCode.equals("200")){
                switch (msg.what) {
                    case 148:
                        resultList = (List<SmallVideoBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Example: 10 videos back means another page may exist and load-more
                            // is enabled; 4 back means this was the last page.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();

                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty further page only toasts. An empty first page or refresh
                            // still goes to addList with isLoad false.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;

                }
            }else if (msgCode.equals("-1")){
                // Code -1 goes to netError; any other non-200 code toasts the text in objs[2].
                netError();
            }else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };


    @Override
    public void onClick(View view) {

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
        // The page number goes up before the request is sent and back down if that request fails.
        p++;
        getData();
    }
    private void getData(){
        // The reply is delivered to handler as what 148, matching the case in handlerListener.
        JsonUtils.myVideoList(context,userBean.token,""+p,perpage, 148,handler);
    }
}
