/*
 * Shows a paged list of units whose name filter comes from the Intent extra "name". The list is
 * fetched through JsonUtils.getUnitList with request code 13, ten per page. onRefresh and
 * onLoadMore set page and isLoad, then call getData. The handler listener replaces or appends rows
 * in UnitsListAdapter and enables load-more only after a full page. For any server error code
 * other than "-1", it hands the adapter an empty list.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.UnitsListAdapter;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位列表
 */
public class UnitListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView listView;
    private LinearLayout progressLinear;
    private MyHandler handler;
    private UnitsListAdapter adapter;
    /**
     * True while the pending request is a load-more, and passed to adapter.addList as the append
     * flag.
     */
    private boolean isLoad = false;
    private int page = 1;
    private String perpage = "10";
    private List<UnitListBean> resultList;
    /**
     * Starts as "", but initView overwrites it with getStringExtra, which yields null when the
     * extra is absent. That null is then sent as the name filter.
     */
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            name = getIntent().getStringExtra("name");
        }

        headTitle.setText(getResources().getString(R.string.unit_list));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.unit_list_activity_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);

        adapter = new UnitsListAdapter(context, 1);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);

        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {

            // List indicators are stopped before the code is read, so they end on every outcome.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();

            Object[] objects = (Object[]) msg.obj;
            String code = (String) objects[1];
            // Rolls back only a failed load-more of request 13. The page > 1 guard keeps page from
            // dropping below 1. For example, page 2 after a failed onLoadMore returns to 1.
            if (!code.equals("200") && isLoad && msg.what == 13 && page > 1) {
                page--;
            }
            if (code.equals("200")) {
                switch (msg.what) {
                    case 13:
                        // objects[0] is cast without a check, so a "200" reply to request 13 must
                        // carry a List<UnitListBean>.
                        resultList = (List<UnitListBean>) objects[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Fewer than 10 units means the last page. Exactly 10 leaves load-more
                            // on, and an empty next page then shows the no-more-data toast.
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
                                ToastUtil.showToast(context, getResources().getString(
                                        R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(
                                        R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            } else if (code.equals("-1")) {
                netError();
            } else {
                // For request 13, the adapter receives a fresh empty list with the current isLoad
                // flag before the server's message from objects[2] is shown.
                switch (msg.what) {
                    case 13:
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objects[2],
                        Toast.LENGTH_SHORT);
            }
        }

    };

    @Override
    public void onRefresh() {
        isLoad = false;
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        page++;
        getData();
    }

    private void getData() {
        // name is the only filter filled in, and the other filters are sent as empty strings. page
        // is converted to text to match perpage.
        JsonUtils.getUnitList(context, "",
                name, "", "", "", "",
                "" + page, perpage, 13, handler);
    }

}
