/*
 * Shows a paged list of goods, either the user's saved goods or their own items, chosen by the
 * flag argument. onAttach reads flag, initView sets up the list and MyHandler and then calls
 * getData, and both requests reply with code 47 to handlerListener. Refresh sets page to 1 and
 * load-more increments it, with isLoad marking which one is pending. The listener turns load-more
 * on only after a full page of ten rows, and a failed load-more rolls page back.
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
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.CollectGoodsListAdapter;
import com.cyderen.literaryEducationApp.bean.GoodsListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class CollectGoodsFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private CollectGoodsListAdapter adapter;

	private XListView listView;

	private LinearLayout progressLinear;
	
	private List<GoodsListBean> resultList;

	private MyHandler handler = null;

	private boolean isLoad = false;

	private int page = 1;

	private String perpage = "10";
	
	/**
	 * Stays 0 when the fragment has no arguments.
	 */
	private int flag = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Read before onCreateView so that the first getData call already uses it.
		if(getArguments() != null){
			flag = (Integer) getArguments().get("flag");
		}
		
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.collect_goods_fragment,
				null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		handler = new MyHandler(this);
		// Replies from both request paths arrive here, with msg.what set to 47.
		handler.setOnHandlerListener(handlerListener);
		progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
		listView = (XListView) view
				.findViewById(R.id.collect_goods_fragment_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new CollectGoodsListAdapter(context);
		listView.setAdapter(adapter);
		getData();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() {
		isLoad = false;
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		page = page + 1;
		getData();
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
			// A failed load-more undoes its page step, and the page > 1 guard keeps page at 1 or
			// more.
			if (!msgCode.equals("200") && isLoad && page > 1) {
				page = page - 1;
			}
			// objs[1] carries the status as a string; "200" means success and "-1" goes to
			// netError.
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 47:
					resultList = (List<GoodsListBean>) objs[0];
					if (resultList != null && resultList.size() > 0) {
						// Ten matches perpage; for example, a reply of 4 rows turns load-more off
						// because no further page is expected.
						if (resultList.size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}

						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);
						// An empty load-more leaves the shown rows untouched, while an empty
						// refresh still passes the result to addList.
						if (isLoad) {// 加载
							ToastUtil.showToast(context,
									getResources().getString(
											R.string.no_more_data),
									Toast.LENGTH_SHORT);
						}else {
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
						}

					}

					break;
				default:
					break;
				}
			} else if (msgCode.equals("-1")) {
				netError();
			} else {
				// For code 47, a server error hands the adapter a new empty list with the current
				// isLoad before the server's message is shown.
				switch (msg.what) {
				case 47:
					resultList = new ArrayList<GoodsListBean>();
					resultList.clear();
					adapter.addList(resultList, isLoad);
					adapter.notifyDataSetChanged();
					
					break;

				default:
					break;
				}
				ToastUtil.showToast(context, (String) objs[2],
						Toast.LENGTH_SHORT);
			}
		}
	};

	private void getData() {
		// 如果收藏跳转，flag=0；如果我的物品跳转，flag=1
		if (flag == 0) {
			JsonUtils.getCollectGoodsList(context, userBean.token, "2", page + "",
					perpage, 47, handler);
		}else if (flag == 1) {
			JsonUtils.goodsList(context, userBean.token, page + "", perpage,
					47, handler);
		}
	}
}
