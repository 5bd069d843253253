/*
 * Lists the user's bank cards page by page in a pull-to-refresh XListView. getData asks for page p
 * of perpage cards with reply code 42. handlerListener feeds the reply to MyBankCardAdapter, turns
 * load-more on or off from the page size, and rolls p back when a load-more fails. Pull-down,
 * load-more and a "BANK_CARD_UPDATE" notice from NoticeObserver all drive the same request;
 * pull-down and the notice reset it to page 1. The head-right button opens AddBankCardActivity,
 * and the observer added in initView is removed in onDestroy.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.MyBankCardAdapter;
import com.cyderen.literaryEducationApp.bean.BankCardListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行卡列表
 */
public class MyBankCardActivity  extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener,NoticeObserver.Observer{
    private LinearLayout progressLinear;
    private XListView listView;
    /**
     * Holds the page most recently delivered, or an empty list after an error code. Each reply
     * replaces it rather than adding to it.
     */
    public List<BankCardListBean> resultList;//请求回来的列表
    private MyBankCardAdapter adapter;
    private boolean isLoad = false;//加载更多
    private int p = 1;//页码
    private String perpage = "10";//每页数量
    private MyHandler handler;

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener(){
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            Object[] objs = (Object[])msg.obj;
            String msgCode = (String) objs[1];
            // Undoes the p++ from onLoadMore on any non-200 reply, so a retry asks for the same
            // page: a failed load at p 4 sets it back to 3.
            if(!msgCode.equals("200") && isLoad){
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what){
                    case 42:
                        resultList = (List<BankCardListBean>) objs[0];
                        if(resultList!=null&&resultList.size()>0){
                            // Fewer than 10 cards means there is no further page. With perpage
                            // "10", a reply of exactly 10 keeps load-more on, and the next, empty,
                            // reply turns it off. This 10 must track perpage.
                            if(resultList.size()<10){
                                listView.setPullLoadEnable(false);
                            }else{
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList,isLoad);
                            adapter.notifyDataSetChanged();
                        }else{
                            listView.setPullLoadEnable(false);
                            if(isLoad){
                                ToastUtil.showToast(context,getResources()
                                        .getString(R.string.no_more_data),0);
                            }else{
                                // On a refresh, an empty or null result is still handed to the
                                // adapter with isLoad false, so previous cards are replaced before
                                // the no-data toast.
                                adapter.addList(resultList,isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context,getResources().getString(R.string.no_data),0);
                            }
                        }

                        break;
                }
            } else if(msgCode.equals("-1")){
                netError();
            } else {

                // Error codes other than "-1" swap in an empty list, passed with the current
                // isLoad, and then toast the server text at index 2.
                switch (msg.what){
                    case 42:
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList,isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bank_card_activity);
        init();
        initStat();
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Registered before the first request. onDestroy removes it, so update is no longer
        // delivered to a closed screen.
        NoticeObserver.getInstance().addObserver(this);
        headTitle.setText(getResources().getString(R.string.my_bank_card));

        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.my_bank_card_activity_listView);

        //启用下拉刷新
        listView.setPullRefreshEnable(true);
        //先不启用加载更多
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new MyBankCardAdapter(context);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        // The handler must exist before getData hands it to the request.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        getData();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // Opening the add screen does not reload this list. Here it reloads only on a pull
                // or a "BANK_CARD_UPDATE" notice.
                startActivity(new Intent(context, AddBankCardActivity.class));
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
        p++;
        getData();
    }

    @Override
    public <T> void update(String key, T t) {
        // Same reset as onRefresh (page 1, isLoad false), so the notified change replaces the
        // whole list instead of adding to it.
        if (key.equals("BANK_CARD_UPDATE")){
            isLoad = false;
            p = 1;
            getData();
        }
    }

    private void getData() {
        // The code 42 must match case 42 in handlerListener. The page goes out as text, so page 2
        // is sent as "2".
        JsonUtils.getBankCardList(context,userBean.token,p+"",
                perpage,42,handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
