/*
 * Shows a pull-to-refresh XListView filled by PositionListAdapter, with load-more turned off. The
 * refresh and load-more callbacks have empty bodies, so no position data is fetched or reloaded in
 * this activity.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.PositionListAdapter;
import com.cyderen.literaryEducationApp.view.XListView;

public class PositionListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private LinearLayout progressLinear;
    private XListView listView;
    private PositionListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.position_list_activity);

        init();
        initStat();
        initView();
    }

    private void initView() {
        progressLinear = findViewById(R.id.progress_linear);
        listView = findViewById(R.id.enterprise_recruitment_list_activity_listView);
        // Only pull-down refresh is enabled; with load-more off, onLoadMore is not triggered by
        // scrolling.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new PositionListAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
