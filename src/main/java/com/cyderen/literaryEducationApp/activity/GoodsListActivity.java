/*
 * Shows the goods found for the "name" extra as a grid placed in the header of an XListView, ten
 * per page. getData asks JsonUtils.getGoodsList for the current page with request code 27, and
 * handlerListener puts the reply into the grid adapter. A pull refresh resets the page to 1 and
 * load-more moves to the next page, and isLoad tells the reply handler which of the two started
 * the request. A page shorter than perpage turns load-more off.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.MallChildGridAdapter;
import com.cyderen.literaryEducationApp.adapter.NullListAdapter;
import com.cyderen.literaryEducationApp.bean.GoodsListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class GoodsListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    //listview
    private LinearLayout progressLinear;
    private XListView listView;
    private MallChildGridAdapter gridAdapter;

    //网络请求
    private MyHandler handler;
    //网络请求集合数据集合
    public List<GoodsListBean> resultList;
    //是否为加载更多
    private boolean isLoad = false;
    //当前页数
    private int page = 1;

    /**
     * Kept as a string because it is passed straight into the request; it is parsed as a number
     * when a reply is compared against it.
     */
    private String perpage = "10";
    /**
     * Search term sent with every page request; it stays empty when the intent has no "name"
     * extra.
     */
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            name = getIntent().getStringExtra("name");
        }
        headTitle.setText(getResources().getString(R.string.goods_list));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.live_child_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only after a full page arrives.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        //头布局视图
        View headView = mInflater.inflate(R.layout.live_child_head_view, null);
        GridView gridView = (GridView) headView.findViewById(R.id.live_child_head_view_grid);
        gridAdapter = new MallChildGridAdapter(context);
        gridView.setAdapter(gridAdapter);

        listView.addHeaderView(headView);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // The list's own adapter is NullListAdapter; the XListView supplies the header and the
        // pull gestures.
        NullListAdapter adapter = new NullListAdapter(context);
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
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Every reply, good or bad, hides the progress view and ends any refresh or load-more
            // indicator.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // A failed load-more undoes the page increment from onLoadMore, so the next attempt
            // asks for the same page again.
            if (!msgCode.equals("200") && isLoad) {
                page--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 27:
                        resultList = (List<GoodsListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A short page means the end of the results, e.g. 7 items against a
                            // perpage of 10 turns load-more off, while 10 items leaves it on.
                            if (resultList.size() < Integer.parseInt(perpage)) {
                                listView.setPullLoadEnable(false);//禁止上拉
                            } else {
                                listView.setPullLoadEnable(true);//开启上拉
                            }
                            // isLoad is passed as addList's second argument, the same flag that
                            // tells a load-more reply from a first page.
                            gridAdapter.addList(resultList, isLoad);
                            gridAdapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);//禁止上拉
                            // An empty later page only shows a toast, while an empty first page is
                            // still passed to the grid adapter before the no-data toast.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                gridAdapter.addList(resultList, isLoad);
                                gridAdapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                switch (msg.what) {
                    case 27:
                        // On a server error the grid adapter is given an empty list, with the same
                        // isLoad flag.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        gridAdapter.addList(resultList, isLoad);
                        gridAdapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    private void getData() {
        // The page number is sent as a string, with reply code 27.
        JsonUtils.getGoodsList(context, name, "0", "" + page, perpage, 27, handler);
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        // A refresh always goes back to the first page.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // The page is advanced before the request and stepped back if that request fails.
        page++;
        getData();
    }
}
