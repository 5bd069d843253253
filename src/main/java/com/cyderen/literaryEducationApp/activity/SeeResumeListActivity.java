/*
 * Shows a pull-to-refresh list through SeeResumeListAdapter, with the header's left button closing
 * the page.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.SeeResumeListAdapter;
import com.cyderen.literaryEducationApp.view.XListView;

/**
 * 查看求职简历
 */

public class SeeResumeListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private LinearLayout progressLinear;
    private XListView listView;
    private SeeResumeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.see_resume_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.see_resume_list_activity_listView);
        // Pulling down to refresh is enabled while paging from the bottom is disabled; both
        // gestures report to this activity through setXListViewListener.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        //设置adapter
        adapter = new SeeResumeListAdapter(context);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only head_left is handled; any other view id falls through the switch and does nothing.
        switch (view.getId()){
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
