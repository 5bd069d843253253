/*
 * Shows the forum posts waiting for audit, fetched 10 at a time with checkPostList (request 142)
 * using the logged-in user's token. Pull-to-refresh resets to page 1 and load-more moves to the
 * next page, with `p` and `isLoad` telling the callback whether a page is new or added on. The
 * screen also registers with the NoticeObserver singleton in initView and unregisters in
 * onDestroy. While registered, a "NOTIFY_CHECK_FORUM" notice carrying a post id removes that post
 * from the visible list.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ForumListAdapter;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

/**
 * @Description : 论坛帖子审核列表
 **/
public class ForumAuditListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer {
    private XListView listView;
    private ForumListAdapter adapter;
    private List<ForumListBean> resultList;
    /**
     * True while a load-more request is in flight and false after a refresh. The callback reads it
     * both to roll back `p` and to tell the adapter how to take the page.
     */
    private boolean isLoad = false;
    /**
     * One-based page number sent with each request.
     */
    private int p = 1;
    /**
     * Page size sent to the server. The callback's `< 10` check assumes this same value to detect
     * the last page.
     */
    private String perpage = "10";
    private LinearLayout progressLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_audit_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        NoticeObserver.getInstance().addObserver(this);
        headTitle.setText(getResources().getString(R.string.forum_audit_list));
        progressLinear = findViewById(R.id.progress_linear);
        listView = findViewById(R.id.forum_audit_list_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a full page of 10 has arrived.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new ForumListAdapter(context, 4);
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

    @Override
    public <T> void update(String key, T value) {
        if (key.equals("NOTIFY_CHECK_FORUM")) {
            String id = (String)  value;
            List<ForumListBean> adapterList = adapter.getAll();
            // The id comes from the notice value and is cast to String, so senders must pass the
            // post id as a String.
            if (TextUtil.isValidate(adapterList)) {
                for (int i = 0; i < adapterList.size(); i++) {
                    ForumListBean bean = adapterList.get(i);
                    if (bean.id.equals(id)) {
                        adapterList.remove(i);
                        // After a removal, stepping `i` back makes the element that shifted into
                        // slot `i` get checked too, so every row with that id goes. With ids [a,
                        // b, b, c] and id b, both b rows are removed.
                        i--;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            // Every reply, success or not, hides the first-load progress view, stops both list
            // animations and dismisses any loading dialog.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            String code = (String) objs[1];
            if (!code.equals("200") && isLoad) {
                // A failed load-more undoes the increment from onLoadMore, so the next try asks
                // for the same page again: p goes 2 → 3, fails, and returns to 2.
                p--;
            }
            if (code.equals("200")) {
                switch (requestType) {
                    case 142:
                        resultList = (List<ForumListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A short page means the server has no more, so load-more is turned
                            // off. A full page of 10 turns it back on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // The adapter receives the page together with isLoad, which is true
                            // for a load-more page and false for a refresh.
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty load-more only shows "no more data" and keeps the rows
                            // already shown. An empty refresh hands the empty result to the
                            // adapter and then shows "no data".
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                            }
                        }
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
    public void onRefresh() {
        isLoad = false;
        // Refresh always restarts from page 1.
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // The page is incremented before the request, and the callback rolls it back if the
        // request fails.
        p++;
        getData();
    }

    private void getData() {
        JsonUtils.checkPostList(context, userBean.token, p, perpage, 142, httpCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton from calling update on this finished screen.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
