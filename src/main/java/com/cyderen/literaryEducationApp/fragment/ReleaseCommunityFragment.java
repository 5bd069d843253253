/*
 * Shows the signed-in user's own forum posts in a pull-to-refresh list, 10 per page. initView
 * loads page 1 at once. Refresh resets p to 1 and load-more advances it, and getData sends that
 * page with the user's token as request 149. handlerListener takes each reply, fills the adapter
 * or shows an error, and steps p back when a load-more fails.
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
import com.cyderen.literaryEducationApp.adapter.CommunityListAdapter;
import com.cyderen.literaryEducationApp.bean.CommunityListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

public class ReleaseCommunityFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView listView;
    private LinearLayout progressLinear;

    private CommunityListAdapter adapter;

    private List<CommunityListBean> resultList;

    private MyHandler handler;

    private boolean isLoad = false;
    private int p = 1;
    private String perpage = "10";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated anew on every call, so each call also runs initView and requests
        // page 1 again.
        final View view = inflater.inflate(R.layout.release_community_fragment,null);
        initView(view);
        return view;
    }

    private void initView(View view){
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);

        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.collect_forum_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        adapter = new CommunityListAdapter(context);
        listView.setAdapter(adapter);
        // The first request is always a replace-mode load of page 1.
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes back to page 1 in replace mode.
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before sending; the handler undoes this when the reply is not
        // "200".
        isLoad = true;
        p++;
        getData();
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Every reply hides the spinner and ends both pull gestures, whatever its code.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object [] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Any failed load-more undoes onLoadMore's p++, so the same page is asked for again;
            // e.g. a failed request for p 3 leaves p at 2.
            if (!msgCode.equals("200") && isLoad) p--;
            if (msgCode.equals("200")){
                switch (msg.what){
                    case 149:
                        resultList =(List<CommunityListBean>)objs[0];
                        if (resultList!=null&&resultList.size()>0){
                            // Fewer rows than the page size of 10 means this is the last page, so
                            // pull-load is switched off.
                            if (resultList.size()<10){
                                listView.setPullLoadEnable(false);
                            }else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList,isLoad);
                            adapter.notifyDataSetChanged();
                        }else {
                            listView.setPullLoadEnable(false);
                            // An empty load-more keeps the current rows and only shows a toast; an
                            // empty refresh goes to the adapter.
                            if (isLoad){
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            }else {
                                adapter.addList(resultList,isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            }else if (msgCode.equals("-1")){
                netError();
            }else {
                // Any code other than "200" or "-1" shows the server's text from objs[2].
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    private void getData() {
        // Sends page p as a string with the inherited userBean's token; the reply returns as
        // message 149.
        JsonUtils.myForumList(context, userBean.token, p + "", perpage, 149, handler);
    }
}
