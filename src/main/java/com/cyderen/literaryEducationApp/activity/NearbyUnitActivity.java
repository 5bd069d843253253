/*
 * Lists units near the device, loaded page by page into a pull-to-refresh XListView. initView asks
 * for the location permissions and calls initLocation once they are granted. The fix arrives in
 * getLocationSuccess, registered through setMyLocationListener, which stores lat and lon and
 * requests the unit list. Responses come back as Messages with what 13 on a MyHandler and are
 * handled by handlerListener. That listener shares the paging state p and isLoad with onRefresh
 * and onLoadMore. Until a fix arrives, lat and lon are 0.0, so a pull refresh before then sends
 * "0.0" for both.
 */
package com.cyderen.literaryEducationApp.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.UnitsListAdapter;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.impl.MyLocationListener;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * description:周围单位
 */

public class NearbyUnitActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, MyLocationListener {

    private boolean isLoad = false;
    private XListView listView;
    private LinearLayout progressLinear;
    private UnitsListAdapter adapter;
    private List<UnitListBean> resultList;
    private int p = 1;
    private String perpage = "10";
    /**
     * Latitude and longitude stay 0.0 until the first successful fix.
     */
    private double lat;
    private double lon;
    private RxPermissions rxPermissions;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_unit_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.nearby_unit));
        rxPermissions = new RxPermissions(this);
        // RxPermissions emits one combined value, which is true only when both permissions are
        // granted. If either is denied, no location is taken and no list request is sent.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            initLocation();
                        }
                    }
                });
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.nearby_unit_activity_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // Network responses arrive as Messages on this handler and are passed to handlerListener.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        adapter = new UnitsListAdapter(context, 2);
        listView.setAdapter(adapter);

        // Registers this activity so that getLocationSuccess and getLocationFail receive the
        // location results.
        setMyLocationListener(this);
        headLeft.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // The message object holds the list at index 0, the status code at index 1 and the
            // server message at index 2.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Rolls back the page increment of a failed load-more. For example, if p moves from 2
            // to 3 and the request fails, p returns to 2.
            if (!msgCode.equals("200") && isLoad) {
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 13:
                        resultList = (List<UnitListBean>) objs[0];

                        if (resultList != null && resultList.size() > 0) {
                            // Fewer than 10 units means this is the last page, so load-more is
                            // turned off.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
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
                    case 13:
                        // On an error code, a new empty list is handed to the adapter with the
                        // current isLoad value. In refresh mode this gives the adapter an empty
                        // replacement.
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
    public void getLocationSuccess(AMapLocation location) {
        // The request uses the current p and isLoad. On the first fix these are 1 and false, so
        // page 1 is loaded in replace mode.
        lat = location.getLatitude();
        lon = location.getLongitude();
        getData();
    }

    @Override
    public void getLocationFail(AMapLocation location) {
        // Only a toast is shown, and no list request is made.
        ToastUtil.showToast(context, getResources().getString(R.string.loc_fail), Toast.LENGTH_SHORT);
    }

    private void getData() {
        // Longitude is passed before latitude. Four empty filter values come first, and the
        // numbers are sent as strings.
        JsonUtils.getUnitList(context, "", "", "", "", lon + "", lat + "", p + "", perpage, 13, handler);
    }
}
