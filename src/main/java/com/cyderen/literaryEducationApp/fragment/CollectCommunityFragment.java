/*
 * Lists the user's collected community items page by page in a pull-to-refresh list. The reply is
 * delivered to an HttpCallback as request type 147, not through a Handler. initView sets up the
 * list and adapter and requests page 1. Refresh and load-more set the page counter p and the
 * isLoad flag before calling getData, and the callback reads them back to append or replace rows,
 * toggle load-more and roll p back after a failed next-page request.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.CommunityListAdapter;
import com.cyderen.literaryEducationApp.bean.CommunityListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

public class CollectCommunityFragment extends BaseFragment implements XListView.IXListViewListener{

    /**
     * 布局文件
     */
    private LinearLayout progressLinear;
    private XListView listView;

    /**
     * 适配器
     */
    private CommunityListAdapter adapter;

    /**
     * True while the pending request is a next-page load; the callback uses it for rollback and
     * for the no-more-data toast.
     */
    private boolean isLoad = false;
    //获取数据分页
    private int p = 1;
    private String perpage = "10";


    /**
     * 自定义handler
     */
    private MyHandler handler;

    private List<CommunityListBean> resultList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collect_enterprise_recruitment_list_fragment,null);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        //布局文件
        progressLinear = (LinearLayout)view.findViewById(R.id.progress_linear);
        listView = (XListView)view.findViewById(R.id.enterprise_recruitment_list_activity_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        //设置适配器
        adapter = new CommunityListAdapter(context);
        listView.setAdapter(adapter);
        // Fragment fields survive when the view is rebuilt, so onCreateView can run again with an
        // old page number; resetting here restarts at page 1.
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Receives the request type and the reply array directly: objs[0] holds the rows, objs[1] the
     * status code string, objs[2] the failure message. It also dismisses LoadDialog on every
     * reply.
     */
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        @SuppressWarnings("unchecked")
        public void onResult(int requestType, Object[] objs) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            String code = (String) objs[1];
            // Only a failed load-more rolls p back, so the next pull retries the same page: p 3
            // becomes 2.
            if (!code.equals("200") && isLoad) {
                p--;
            }
            if(code.equals("200")){
                switch (requestType) {
                    case 147://获取收藏列表
                        resultList = (List<CommunityListBean>)objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Fewer than 10 rows is taken as the last page, matching perpage: 6
                            // rows disables load-more.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty load-more keeps the current rows. An empty first page,
                            // possibly null, is still handed to the adapter.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            }else {
                                adapter.addList(resultList,isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            }else if(code.equals("-1")){
                // The "-1" code is handled by the inherited netError.
                netError();
            }else {
                // Unlike the code "-1" path, other failures leave the adapter as it is and only
                // show the message from objs[2].
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    private void getData()
    {
        // The 147 passed here is the requestType the callback switches on; p is sent as a string.
        JsonUtils.getCommunityCollectList(context,userBean.token,"4",""+p,perpage,147,httpCallback);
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
        // p is raised before the request; a failed reply lowers it again in the callback.
        isLoad = true;
        p++;
        getData();
    }
}
