/*
 * Shows a paged, pull-to-refresh list of community posts for the org_id taken from the intent,
 * asking for ten posts a page. Refresh, load-more and a NOTIFY_ADD_COMMUNITY notice each set p and
 * isLoad and then call getData. The reply returns to httpCallback tagged 134, which replaces or
 * appends the adapter's rows and turns load-more on only after a full page. The header's right
 * button opens the release screen for the same org_id.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.CommunityListAdapter;
import com.cyderen.literaryEducationApp.bean.CommunityListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

public class CommunityListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer {

    private List<CommunityListBean> resultList;
    private XListView listView;
    private CommunityListAdapter adapter;
    private String org_id = "";
    private LinearLayout progressLinear;
    /**
     * True while the pending request is a load-more; it tells the reply to append instead of
     * replace and whether to roll back p.
     */
    private boolean isLoad = false;
    /**
     * 1-based page number sent with each request.
     */
    private int p = 1;
    private String perpage = "10";
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            // Both the pull-refresh and load-more indicators are stopped on every reply, whichever
            // one started the request.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            String code = (String) objs[1];
            // A failed load-more undoes the increment from onLoadMore so the next pull asks for
            // the same page again: p goes from 2 to 3, the request fails, p returns to 2, and the
            // next load-more requests page 3 again.
            if (!code.equals("200") && isLoad && p > 1) {
                p--;
            }
            if (code.equals("200")) {
                switch (requestType) {
                    case 134:
                        resultList = (List<CommunityListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // 10 matches perpage: a full page means more may follow, so load-more
                            // stays on, while a short page of, say, 7 posts turns it off.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // On an empty page a load-more keeps the current rows and only reports
                            // no more data, whereas a refresh hands the empty result to the
                            // adapter and then reports no data.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (code.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            org_id = getIntent().getStringExtra("org_id");
        }
        // Registered here and removed in onDestroy, so update is only called while this activity
        // exists.
        NoticeObserver.getInstance().addObserver(this);
        headTitle.setText(getResources().getString(R.string.community_center));
        headRightText.setText(getResources().getString(R.string.release));
        progressLinear = (LinearLayout) this.findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.community_list_activity_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new CommunityListAdapter(context);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                Intent intent = new Intent(context, ReleaseCommunityActivity.class);
                intent.putExtra("org_id", org_id);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override 
    public <T> void update(String key, T obj) {
        // On this notice the list reloads from page 1 with replace semantics, so it is rebuilt
        // from the first page.
        if (key.equals("NOTIFY_ADD_COMMUNITY")) {
            isLoad = false;
            p = 1;
            getData();
        }
    }

    private void getData() {
        JsonUtils.forumList(context, org_id, p, perpage, 134, httpCallback);
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1 and replaces the rows.
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // p is raised before the request goes out; httpCallback lowers it again if the request
        // fails.
        isLoad = true;
        ++p;
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
