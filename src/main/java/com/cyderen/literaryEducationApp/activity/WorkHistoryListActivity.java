/*
 * Lists and manages the work history entries of one resume passed in as a ResumeDetailBean. The
 * first rows come straight from the bean's undergo_list. The screen then registers with the
 * NoticeObserver singleton, and its update method applies delete, add and edit notices directly to
 * the adapter's list. Both the header back button and the hardware back key return the adapter's
 * current list under "list" with result code 200, so the caller gets the edited list either way.
 * The network path (getData, httpCallback, request 128) pages with isLoad, but both pull gestures
 * are switched off in initView.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.WorkHistoryListAdapter;
import com.cyderen.literaryEducationApp.bean.ResumeDetailBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkHistoryListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer {
    private LinearLayout progressLinear;
    private XListView listView;
    private WorkHistoryListAdapter adapter;
    private List<ResumeDetailBean.UndergoListBean> resultList;
    private ResumeDetailBean bean;
    private TextView addText;
    /**
     * true表示上啦,false表示第一次进来或者下拉刷新
     */
    private boolean isLoad = false;
    /**
     * Page counter: onRefresh resets it to 1 and onLoadMore increases it by one.
     */
    private int p = 1;
    private String perpage = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_history_list_activity);
        init();
        initStat();
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        if (getIntent() != null) {
            bean = (ResumeDetailBean) getIntent().getSerializableExtra("ResumeDetailBean");
        }
        // This registration is paired with removeObserver in onDestroy, so the singleton stops
        // calling back once the screen is gone.
        NoticeObserver.getInstance().addObserver(this);
        headTitle.setText(getResources().getString(R.string.work_history_list));
        addText = (TextView) findViewById(R.id.work_history_list_activity_add);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        // The progress view is hidden at once because the first rows come from the intent, not
        // from the network.
        progressLinear.setVisibility(View.GONE);
        listView = (XListView) findViewById(R.id.work_history_list_activity_listView);
        // With both pull gestures disabled, rows change only through the bean and through notices.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new WorkHistoryListAdapter(context);
        listView.setAdapter(adapter);
        // Rows are filled only when a bean arrived and TextUtil.isValidate accepts its work list.
        if (bean != null && TextUtil.isValidate(bean.undergo_list)) {
            adapter.addList(bean.undergo_list, false);
            adapter.notifyDataSetChanged();
        }
        headLeft.setOnClickListener(this);
        addText.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.head_left:
                intent = new Intent();
                // The cast needs the list returned by getAll to be serializable at runtime, or
                // putExtra cannot carry it.
                intent.putExtra("list", (Serializable) adapter.getAll());
                setResult(200, intent);
                finish();
                break;
            case R.id.work_history_list_activity_add:
                // A new entry needs the resume id, so without a bean the screen only shows
                // data_error1.
                if (bean != null) {
                    intent = new Intent(context, EditWorkHistoryActivity.class);
                    intent.putExtra("resume_id", bean.id);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.data_error1), Toast.LENGTH_SHORT);
                }
                break;
        }

    }


    @Override
    public <T> void update(String key, T t) {
        // A delete notice carries the entry id as a String. Matching entries are removed from the
        // adapter's own list, and that list is then passed back through addList with false.
        if (key.equals("NOTIFY_DEL_UNDERGO")) {
            String id = (String) t;
            List<ResumeDetailBean.UndergoListBean> adapterList = adapter.getAll();
            if (TextUtil.isValidate(adapterList)) {
                ResumeDetailBean.UndergoListBean bean;
                for (int i = 0; i < adapterList.size(); i++) {
                    bean = adapterList.get(i);
                    if (bean.id.equals(id)) {
                        adapterList.remove(bean);
                    }
                }
                adapter.addList(adapterList, false);
                adapter.notifyDataSetChanged();
            }
        } else if (key.equals("NOTIFY_ADD_UNDERGO")) {
            // An add notice carries the whole entry, which is appended to the list returned by
            // getAll before the view is refreshed.
            ResumeDetailBean.UndergoListBean bean = (ResumeDetailBean.UndergoListBean) t;
            List<ResumeDetailBean.UndergoListBean> adapterList = adapter.getAll();
            if (adapterList == null) {
                adapterList = new ArrayList<>();
            }
            adapterList.add(bean);
            adapter.notifyDataSetChanged();
        } else if (key.equals("NOTIFY_EDIT_UNDERGO")) {
            // An edit notice replaces the entry with the same id at the same index, so the order
            // is kept. For example, with ids [a, b, c] and an edited b, index 1 gets the new bean.
            ResumeDetailBean.UndergoListBean bean = (ResumeDetailBean.UndergoListBean) t;
            List<ResumeDetailBean.UndergoListBean> adapterList = adapter.getAll();
            if (adapterList == null) {
                adapterList = new ArrayList<>();
                adapterList.add(bean);
            } else {
                ResumeDetailBean.UndergoListBean temp;
                for (int i = 0; i < adapterList.size(); i++) {
                    temp = adapterList.get(i);
                    if (temp.id.equals(bean.id)) {
                        adapterList.remove(i);
                        adapterList.add(i, bean);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void getData() {
        if (this.bean != null) {
            // Does nothing without a bean. Otherwise the reply is tagged 128, which httpCallback
            // matches.
            JsonUtils.undergoList(context, userBean.token, bean.id, 128, httpCallback);
        }
    }

    @Override
    public void onRefresh() {
        // isLoad decides whether addList gets true or false and which empty-result toast appears.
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


    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            /* 关闭prgressBar */
            progressLinear.setVisibility(View.GONE);
            /* 关闭上拉和下拉 */
            listView.stopRefresh();
            listView.stopLoadMore();
            /* 关闭dialog */
            LoadDialog.dismiss(context);
            String code = (String) objs[1];
            if (code.equals("200")) {
                switch (requestType) {
                    case 128:
                        // A non-empty page goes to the adapter with isLoad. An empty page turns
                        // off pull-up loading and shows no_more_data after a load more, or no_data
                        // after a refresh.
                        resultList = (List<ResumeDetailBean.UndergoListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            /* 关闭加载更多 */
                            listView.setPullLoadEnable(false);
                            if (isLoad) {/* 加载更多无数据 */
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {/* 第一次进来和下拉刷新无数据 */
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            } else if (code.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Mirrors the header back button, and returning true consumes the key so the default
            // back handling does not run again.
            Intent intent = new Intent();
            intent.putExtra("list", (Serializable) adapter.getAll());
            setResult(200, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);

    }
}
