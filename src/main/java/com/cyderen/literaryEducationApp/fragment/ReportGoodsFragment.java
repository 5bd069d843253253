/*
 * Loads GoodsListBean pages from JsonUtils.report and shows them in a GridView placed in the
 * header of a pull-to-refresh XListView. The list's own adapter is a TestListAdapter that never
 * receives goods. Refresh and load-more set isLoad and p before getData. handlerListener reacts to
 * what-code 72: it feeds the grid adapter and attaches the header on the first non-empty reply. On
 * an error code other than -1 it empties the grid. A failed load-more rolls p back by one.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.MallChildGridAdapter;
import com.cyderen.literaryEducationApp.adapter.TestListAdapter;
import com.cyderen.literaryEducationApp.bean.GoodsListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ReportGoodsFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView listView;//展示数据
    private View headView;//头部布局
    private MallChildGridAdapter gridAdapter;//商品
    private LinearLayout progressLinear;//加载

    /**
     * True while the pending request is for a further page; read by the handler for paging,
     * rollback and which toast to show.
     */
    private boolean isLoad = false;
    private int p = 1;
    /**
     * Page size sent to the server; the handler's check for fewer than 10 items must agree with
     * it.
     */
    private String perpage = "10";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_goods_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.report_goods_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // The grid goes into a header view when the first goods arrive, so it scrolls with the list.
        headView = mInflater.inflate(R.layout.mall_child_head_view, null);
        GridView gridView = (GridView) headView.findViewById(R.id.mall_child_head_view_grid);
        // All goods go to this grid adapter; the list below only hosts the header.
        gridAdapter = new MallChildGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        // The list needs an adapter set; goods are never passed to this one.
        TestListAdapter adapter = new TestListAdapter(context);
        listView.setAdapter(adapter);

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // isLoad and p still hold their field defaults, false and 1, for this first request.
        getData();
    }

    private MyHandler handler;
    //获取数据成功后的handler，也是处理ui操作的handler，请把UI操作（setText等操作交给这个handler处理）
    private List<GoodsListBean> resultList;
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Rolled back for any non-200 reply to a load-more, before the branches below run.
            if (!msgCode.equals("200") && isLoad) {
                p--;
            }
            if (msgCode.equals("200")){
                switch (msg.what) {
                    case 72:
                        resultList = (List<GoodsListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Example: 10 goods back enables load-more; 6 back means the last page
                            // and disables it.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            gridAdapter.addList(resultList, isLoad);
                            gridAdapter.notifyDataSetChanged();
                            // The header is attached only on the first non-empty reply. It then
                            // stays attached through later refreshes, including empty ones.
                            if (isFirst) {
                                isFirst = false;
                                listView.addHeaderView(headView);
                            }
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty further page only toasts no_more_data. An empty first page
                            // or refresh empties the grid and toasts no_data.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                gridAdapter.addList(resultList, isLoad);
                                gridAdapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                            }
                        }
                        break;
                }
            }else if (msgCode.equals("-1")){
                netError();
            }else {
                switch (msg.what) {
                    case 72:
                        // Any other error for what 72 replaces the grid with an empty list, even
                        // on load-more, before the server's message is toasted.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        gridAdapter.addList(resultList, isLoad);
                        gridAdapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    public void onClick(View view) {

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
        // The page number goes up before the request is sent and back down if that request fails.
        p++;
        getData();
    }


    //获取列表
    private void getData() {
        // The reply comes back to handler as what 72. The "2" argument is passed unchanged on
        // every page.
        JsonUtils.report(context, userBean.token, "2", "" + p, perpage, 72, handler);
    }
}
