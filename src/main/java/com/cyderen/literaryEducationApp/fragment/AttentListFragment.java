/*
 * Shows a pull-to-refresh list of forum posts for the signed-in user, requested with the follow
 * flag set. initView wires up the list, the adapter and a MyHandler, then loads page 1. Pull-down
 * refresh, pull-up load-more, a login notice and the parent HomeFragment's relocation callback all
 * lead into getData. The reply comes back to handlerListener as request type 11 and is merged into
 * the adapter. The page number p and the isLoad flag are shared by these entry points and the
 * reply handler: each caller sets them before calling getData, and the handler rolls p back when a
 * load-more fails.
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
import com.cyderen.literaryEducationApp.adapter.ForumListAdapter;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛关注列表页面
 */

public class AttentListFragment extends BaseFragment implements View.OnClickListener,
        XListView.IXListViewListener, NoticeObserver.Observer{
    /**
     * 布局文件
     */
    private LinearLayout progressLinear;
    private XListView listView;

    /** 适配器 */
    private ForumListAdapter adapter;

    /**
     * True while the pending request is a load-more for the next page, not a first-page load. The
     * reply handler reads it to decide whether to roll p back and whether an empty reply means
     * there is no more data.
     */
    private boolean isLoad=false;
    //获取数据分页
    private int p=1;
    private String perpage="10";
    private String city="";
    /** 自定义handler */
    private MyHandler handler;

    public List<ForumListBean> resultList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attent_list_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        // Assumes the parent fragment is a HomeFragment; with any other parent this cast throws.
        city= ((HomeFragment) getParentFragment()).getCity();
        //添加监听
        NoticeObserver.getInstance().addObserver(this);
        // Must exist before getData runs, because the request is given this handler and the reply
        // reaches handlerListener through it.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        //布局文件
        progressLinear = (LinearLayout)view.findViewById(R.id.progress_linear);
        listView = (XListView)view.findViewById(R.id.forum_list_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a full page of rows has arrived.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        //设置适配器
        adapter = new ForumListAdapter(context);
        listView.setAdapter(adapter);
        //获取数据
        getData();
        //重新定位
        ((HomeFragment) getParentFragment()).setLocCallback(new HomeFragment.LocCallback() {
            @Override
            public void onLocCallback(String city1) {
                SysPrintUtil.pt("回调的定位为",city1);
                // The new city is stored here, but getData re-reads it from HomeFragment on every
                // call. p and isLoad are reset, so the list is reloaded from page 1.
                city=city1;
                isLoad=false;
                p=1;
                getData();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 当fragment可见时
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            // Refreshes the inherited userBean so that a login made after creation is seen. An
            // empty token only shows a toast; no request is made here.
            userBean= UserInfoUtil.getUserBean(context);
            if (TextUtil.isEmpty(userBean.token)){
                ToastUtil.showToast(context,"登录后方可查看关注！",Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public <T> void  update(String key,T t){
        // After a login the list reloads from page 1, and getData reads the new token.
        if (key.equals("LOGIN_SUCCESS")){
            isLoad=false;
            p=1;
            getData();
        }
    }

    private void getData() {
        city= ((HomeFragment) getParentFragment()).getCity();
        String is_follow = "1";
        // The token is read from stored user info on every call, not from the cached userBean, so
        // it reflects the current login.
        String token=  UserInfoUtil.getUserBean(context).token;
        // The 11 passed here comes back as msg.what in handlerListener; both of its switches
        // handle only that value.
        JsonUtils.getPostList(context, token, "", "", "0", "", "", "", is_follow, p, perpage, 11, handler);
    }

    /** 下拉刷新 */
    @Override
    public void onRefresh() {
        isLoad = false;
        p = 1;
        getData();
    }

    /** 上拉加载更多 */
    @Override
    public void onLoadMore() {
        // p is raised before the request. If the reply fails, the handler lowers it again so the
        // next pull asks for the same page: at page 2, onLoadMore sets p to 3, and an error brings
        // it back to 2.
        isLoad = true;
        p++;
        getData();
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void handlerMessage(Message msg) {
            // Every reply, including errors, first clears the progress view and both pull
            // indicators.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // Reply layout: objs[0] is the row list, objs[1] the status code string, objs[2] the
            // message shown on failure.
            Object[] objs = (Object[]) msg.obj;
            String code = (String) objs[1];
            if (!code.equals("200") && isLoad) {
                p--;
            }
            if(code.equals("200")){
                switch (msg.what) {
                    case 11://获取列表
                        resultList = (List<ForumListBean>)objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page shorter than 10 rows is treated as the last one: 7 rows turns
                            // load-more off, 10 rows keeps it on. The 10 mirrors perpage.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // On load-more an empty reply leaves the adapter untouched, so the
                            // rows already shown stay. On a first-page load the list, which may be
                            // null here, is still handed to the adapter.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            }else if(code.equals("-1")){
                netError();
            }else {
                switch (msg.what) {
                    case 11://获取列表
                        // Any other code hands an empty list to the adapter with the current
                        // isLoad flag, then shows the server message from objs[2].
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that NoticeObserver stops calling update on a destroyed fragment.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
