/*
 * Shows a paged, pull-to-refresh list of comments for the item whose id arrives in the fragment
 * arguments. onRefresh and onLoadMore set p and isLoad, then call getData, and the reply comes
 * back to handlerListener as message 29 carrying an array of data, status code and message text. A
 * reply shorter than 10 entries ends load-more, and any failed load-more gives its page number
 * back.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.GoodsCommentListAdapter;
import com.cyderen.literaryEducationApp.bean.GoodsCommentBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 商品评论
 */
public class GoodsCommentFragment extends BaseFragment implements XListView.IXListViewListener {

    private MyHandler handler;
    private LinearLayout progressLinear;
    private XListView listView;
    private GoodsCommentListAdapter adapter;
    private List<GoodsCommentBean> resultList;
    private boolean isLoad = false;
    private int p = 1;
    private String perpage = "10";
    /**
     * Item id from the "id" argument; it stays an empty string when there are no arguments.
     */
    private String id = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null)
            id = (String) getArguments().get("id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Nothing is cached, so every new view reinflates the layout and initView requests page p
        // again.
        View view = inflater.inflate(R.layout.goods_comment_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.goods_comment_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        adapter = new GoodsCommentListAdapter(context);
        listView.setAdapter(adapter);
        // The first load runs right away with p = 1 and isLoad false.
        getData();
    }

    @Override
    public void onClick(View view) {

    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Status "200" means success; "-1" goes to netError, and any other code shows objs[2]
            // as a toast.
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 29://商品评论列表
                        resultList = (List<GoodsCommentBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page shorter than the requested 10 is taken as the last page and
                            // turns load-more off.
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
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // A failed load-more gives back its page number, for example 3 back to 2, so the
                // next pull asks for the same page again.
                if (isLoad) p--;
                netError();
            } else {
                switch (msg.what) {
                    case 29:
                        if (isLoad) p--;
                        // 请求失败时清空列表
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], 0);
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

    private void getData() {
        // 29 is the msg.what that routes the reply to the comment-list case in handlerListener.
        JsonUtils.goodsCommentList(context, id, p, perpage, 29, handler);
    }

}
