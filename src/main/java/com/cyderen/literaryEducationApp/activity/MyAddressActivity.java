/*
 * Shows the signed-in user's address list in a pull-to-refresh XListView and keeps it current.
 * initView wires up the list, the adapter and a MyHandler, then getData sends a request whose
 * reply comes back as message 33 to handlerListener, which fills or empties the adapter.
 * Pull-to-refresh, load-more and an "ADDRESS_UPDATE" notice from NoticeObserver all repeat that
 * same request. The observer registered in initView is removed in onDestroy. Tapping the add text
 * opens AddOrEditAddressActivity.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.MyAddressAdapter;
import com.cyderen.literaryEducationApp.bean.AddressBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的地址管理页面
 */
public class MyAddressActivity extends BaseActivity  implements View.OnClickListener,
        XListView.IXListViewListener,NoticeObserver.Observer{
    private LinearLayout progressLinear;
    private XListView listView;
    private List<AddressBean> resultList;//请求回来的列表
    private MyAddressAdapter adapter;
    private TextView addAddrText;//添加地址
    /**
     * No method here changes this flag, so every reply reaches the adapter with isLoad false.
     */
    private boolean isLoad = false;//加载更多
    private int p = 1;//页码
    private String perpage = "10";//每页数量

    private MyHandler handler;
    /**
     * msg.obj is read as an Object array: the result list at index 0, the status code string at
     * index 1 and the message text at index 2. The spinner and both XListView pull states are
     * reset first, so every outcome ends the loading UI.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener(){
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // "200" fills the list, "-1" goes to netError(), and any other code empties the list
            // and toasts the text from index 2.
            if (msgCode.equals("200")) {
                switch (msg.what){
                    case 33:
                        resultList = (List<AddressBean>) objs[0];
                        // A null or empty result with isLoad false is still passed to the adapter,
                        // so the old rows are replaced before the no-data toast. With isLoad true,
                        // only the no-more-data toast is shown.
                        if(resultList!=null&&resultList.size()>0){
                            adapter.addList(resultList,isLoad);
                            adapter.notifyDataSetChanged();
                        }else{
                            if(isLoad){
                                ToastUtil.showToast(context,getResources()
                                        .getString(R.string.no_more_data),0);
                            }else{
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
                switch (msg.what){
                    case 33:
                        // After an error code the rows on screen are replaced by an empty list, so
                        // old addresses do not stay visible.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList,isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context,(String)objs[2],0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_address_activity);
        initStat();
        init();
        initView();
    }


    /**
     * 初始化布局
     */
    private void initView() {
        headTitle.setText(getResources().getString(R.string.my_address));
        // This registration is paired with the removal in onDestroy. Without that removal, the
        // observer would stay registered after the screen is gone.
        NoticeObserver.getInstance().addObserver(this);

        addAddrText = (TextView) findViewById(R.id.my_address_activity_add_addr);

        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.my_address_activity_listView);

        //启用下拉刷新
        listView.setPullRefreshEnable(true);
        //不启用加载更多
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new MyAddressAdapter(this);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        addAddrText.setOnClickListener(this);
        // The handler must exist before getData runs, because the request is given this handler to
        // deliver its reply.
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
            case R.id.my_address_activity_add_addr:
                Intent intent = new Intent(context,AddOrEditAddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh reissues the whole request. No page state is reset, because the request
        // carries none.
        getData();
    }

    @Override
    public void onLoadMore() {
        getData();
    }

    @Override
    public <T> void update(String key, T t) {
        // Only the "ADDRESS_UPDATE" key triggers a reload. The payload t is ignored, and any other
        // key from the shared notifier is dropped.
        if (key.equals("ADDRESS_UPDATE")){
            getData();
        }
    }

    private void getData() {
        // The code 33 must match case 33 in handlerListener, the only what value it acts on.
        JsonUtils.addressList(context,userBean.token,
                33,handler);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
