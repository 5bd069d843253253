/*
 * Shows a paged, pull-to-refresh list of ResumeListBean entries for the id passed in the launching
 * Intent. onRefresh and onLoadMore set the shared page number p and the isLoad flag, then getData
 * sends an asynchronous request. Its reply comes back through MyHandler to handlerListener, which
 * reads the same isLoad and p. From them it decides whether results replace or extend the
 * adapter's list, whether to roll back the page, and whether more pages can be loaded.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.MyResumeListAdapter;
import com.cyderen.literaryEducationApp.bean.ResumeListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

public class RecruitmentResumeListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private LinearLayout progressLinear;
    private XListView listView;
    private MyResumeListAdapter adapter;//适配器
    private List<ResumeListBean> resultList;
    /**
     * True while the request in flight is a load-more; the handler passes it to the adapter and
     * uses it to undo the page increment on failure.
     */
    private boolean isLoad = false;
    /**
     * One-based page number sent with each request; reset to 1 on refresh.
     */
    private int p = 1;
    private String perpage = "10";
    private MyHandler handler;
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recruitment_resume_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // getStringExtra gives null when the extra is absent, which then replaces the empty
            // default.
            id = getIntent().getStringExtra("id");
        }
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        headTitle.setText(getResources().getString(R.string.resume_list1));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.collect_forum_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a reply returns a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new MyResumeListAdapter(context, 0);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;

            default:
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
        // p is raised before the request and lowered again by the handler if it fails, so a failed
        // page 3 sets p back to 2 and the next pull retries page 3.
        p++;
        getData();
    }

    /**
     * 获取列表数据信息
     */
    private void getData() {

        // Request code 151 comes back as msg.what and selects the branch in handlerListener.
        JsonUtils.applyJobList(context, userBean.token, id, p + "", perpage, 151, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // Both spinners are stopped before any status check, so they end on success and
            // failure alike.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // The reply array holds the result list at index 0, the status code at 1 and a message
            // at 2.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Only a failed load-more rolls back p; a failed refresh leaves p at 1.
            if (!msgCode.equals("200") && isLoad) {
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 151:
                        resultList = (List<ResumeListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Fewer than 10 items marks the last page, e.g. 7 items disables
                            // load-more while exactly 10 leaves it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty reply on load-more only shows a toast and keeps the list;
                            // on refresh the empty result is still passed to the adapter with
                            // isLoad false before the no-data toast.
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

                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // Status -1 goes to the base network-error handling; any other code shows the
                // message from index 2.
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };
}
