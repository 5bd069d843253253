/*
 * Shows the user's own published job list in a pull-to-refresh XListView, ten items per page.
 * Refresh, load-more and the NOTIFY_DELJOB notice each set isLoad and p, then call getData.
 * getData requests page p through JsonUtils.myJobList with what-code 150 and this fragment's
 * handler. The reply arrives in handlerListener, which passes the list and isLoad to the adapter
 * and rolls p back when a load-more fails. The fragment joins NoticeObserver in initView and
 * leaves it in onDestroy.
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
import com.cyderen.literaryEducationApp.adapter.EnterpriseRecruitmentListAdapter;
import com.cyderen.literaryEducationApp.bean.JobListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

/**
 * 说明：发布的招聘页面
 */
public class ReleaseRecruitFragment extends BaseFragment implements XListView.IXListViewListener ,NoticeObserver.Observer{


    private LinearLayout progressLinear;//加载框
    private List<JobListBean> resultList;//数据
    private XListView listView;//列表
    private EnterpriseRecruitmentListAdapter adapter;
    private MyHandler handler;

    /**
     * True while the pending request is for a further page, false for the first load or a refresh;
     * it is read when the reply arrives.
     */
    private boolean isLoad = false;
    /**
     * Page number sent with each request, starting at 1.
     */
    private int p = 1;
    /**
     * Page size sent to the server; the literal 10 in the handler's size check has to match it.
     */
    private String perpage = "10";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.release_recruit_fragment,null);
        initView(view);
        return view;
    }

    private void initView(View view){
        // Registration is paired with removeObserver in onDestroy, so update can reach this
        // fragment only while it exists.
        NoticeObserver.getInstance().addObserver(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.collect_forum_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a page comes back with at least ten items.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new EnterpriseRecruitmentListAdapter(context,2);//招聘列表
        listView.setAdapter(adapter);

        isLoad = false;
        p = 1;
        getData();
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // The spinner and both pull indicators are stopped first, whatever the outcome.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // objs carries the parsed list at [0], the status code string at [1], and at [2] the
            // text toasted for codes other than 200 and -1.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")){
                switch (msg.what) {
                    case 150://我的已发布职位列表
                        resultList = (List<JobListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Example: a page of 10 items may not be the last, so load-more is
                            // enabled; a page of 7 is the last, so it is disabled.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();

                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty further page only toasts no_more_data and leaves the rows
                            // alone. An empty first page or refresh is still handed to addList
                            // with isLoad false.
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
                // On a failed load-more, p steps back so the next pull asks for the same page.
                // Example: p goes 2 to 3 on the pull, the request fails, and p returns to 2.
                if (isLoad) p--;
                netError();
            }else {
                if (isLoad) p--;
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    public void onClick(View view) {

    }

    @Override
    public <T> void update(String key, T t) {
        // Only NOTIFY_DELJOB is acted on; it reloads from page 1. Other keys are ignored.
        if (key.equals("NOTIFY_DELJOB")) {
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
        p++;
        getData();
    }
    //获取职位列表
    private void getData(){
        // The reply comes back to handler as what 150, the only case handlerListener handles.
        JsonUtils.myJobList(context,userBean.token,"",""+p, perpage,150,handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
