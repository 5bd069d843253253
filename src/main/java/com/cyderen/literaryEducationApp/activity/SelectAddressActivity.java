/*
 * Lists the user's shipping addresses for selection, fetching them through JsonUtils.addressList
 * and showing them in a pull-to-refresh list. The fetch answers through MyHandler with message id
 * 33, and handlerListener updates the adapter or shows a toast depending on the returned code. The
 * activity registers with NoticeObserver in initView and unregisters in onDestroy, and it
 * refetches whenever an "ADDRESS_UPDATE" notice arrives.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.SelectAddressAdapter;
import com.cyderen.literaryEducationApp.bean.AddressBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择收货地址
 */

public class SelectAddressActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer {

    private LinearLayout progressLinear;
    private XListView listView;
    private SelectAddressAdapter adapter;
    private MyHandler handler;
    private List<AddressBean> resultList;
    /**
     * Address passed in by the caller under "AddressBean", possibly null, and handed to the
     * adapter unchanged.
     */
    private AddressBean addressBean;

    /**
     * False on the first load and on refresh, true after onLoadMore; it decides whether an empty
     * result means no more data or no data at all.
     */
    private boolean isLoad = false;
    private int p = 1;
    private String perpage = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_address_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            addressBean = (AddressBean) getIntent().getSerializableExtra("AddressBean");
        }
        NoticeObserver.getInstance().addObserver(this);
        headTitle.setText(getResources().getString(R.string.select_address));
        headRight.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.mange));
        headRightImg.setVisibility(View.GONE);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.select_address_activity_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        //设置adapter
        adapter = new SelectAddressAdapter(context, addressBean);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);

        // The handler must exist before getData runs, because addressList is given it to post the
        // result.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        getData();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right: //管理地址
                Intent intent = new Intent(context, MyAddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // The spinner and both list animations stop before the code is checked, so they end on
            // every outcome.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // msg.obj is expected to be an Object[] holding the list at index 0, the result code
            // string at 1 and, on failure, the message text at 2.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Code "200" means success, "-1" a network failure handled by netError, and anything
            // else an error whose text is toasted.
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 33:

                        resultList = (List<AddressBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {

                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();

                        } else {

                            // An empty page while loading more only toasts and keeps the current
                            // rows; an empty first load passes the empty or null list to the
                            // adapter and toasts no data.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                switch (msg.what) {
                    case 33:
                        // On an error code the adapter gets an empty list, with isLoad as its
                        // second argument.
                        resultList = new ArrayList<AddressBean>();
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
    public void onRefresh() {
        isLoad = false;
        // Refresh resets the page counter to 1 and marks the next result as a fresh load.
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
        // Other notice keys are ignored.
        if (key.equals("ADDRESS_UPDATE")) {
            getData();
        }
    }

    //网络请求
    private void getData() {
        // Only the token and message id 33 are sent; the handler's case 33 branch picks up the
        // answer.
        JsonUtils.addressList(context, userBean.token, 33, handler);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops NoticeObserver from calling update on a finished activity.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
