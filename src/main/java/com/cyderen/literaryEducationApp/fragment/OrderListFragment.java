/*
 * Shows one tab of a user's orders, filtered by an order status derived from the tab index and the
 * user type, and paged through JsonUtils.orderList. The view is built once; initView maps the
 * arguments to orderType and registers for NoticeObserver notifications, and lazyLoad requests
 * page 1 when the fragment is prepared and visible. Refresh, load-more and the NOTIFY_DOREFUND and
 * NOTIFY_DELIVERGOODS notifications all request again. handlerListener applies each reply to the
 * adapter with the same paging rules as the other list fragments, and the registration is removed
 * in onDestroy.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.OrderListAdapter;
import com.cyderen.literaryEducationApp.bean.OrderListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表fragment
 */

public class OrderListFragment extends BaseFragment implements XListView.IXListViewListener, NoticeObserver.Observer{

	private View view;

	/**
	 * Bundle keys: "flag" holds the tab index and "terId" holds the user type, both stored as
	 * ints.
	 */
	private static final String ARG_POSITION = "flag";
	private static final String TERID_POSITION = "terId";

	private int flag = 0;
	/**
	 * 1 and 2 are the user types mapped in initView; the value is also given to OrderListAdapter
	 * and sent with each request.
	 */
	private int userType = 1;
	
	private boolean isPrepared;

	private boolean mHasLoadedOnce = false;

	private LinearLayout progressLinear;
	private OrderListAdapter adapter;
	private XListView listView;

	private MyHandler handler;
	
	/**
	 * Status sent to orderList; it stays 0 when the userType or flag match no branch in initView.
	 */
	private int orderType = 0;

	public static OrderListFragment newInstance(int position, int sectionId) {
		OrderListFragment cFragment = new OrderListFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putInt(TERID_POSITION, sectionId);
		cFragment.setArguments(b);
		return cFragment;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		context = getActivity();
		// The view is cached, so initView and the observer registration run once per instance,
		// matching the single removeObserver in onDestroy.
		if (view == null) {
			view = inflater.inflate(R.layout.order_list_fragment, null);
			flag = getArguments().getInt(ARG_POSITION);
			userType = getArguments().getInt(TERID_POSITION);
			initView(view);
			isPrepared = true;
			lazyLoad();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	private void initView(View view) {
		// 按用户类型和标签位置确定请求的订单状态
		if (userType == 1) {
			// User type 1 maps six tabs: flags 0 to 5 give 0, -1, 1, 2, 3 and 9; e.g. flag 4
			// requests status 3.
			if (flag == 0) {
				orderType = 0;
			} else if (flag == 1) {
				orderType = -1;
			} else if (flag == 2) {
				orderType = 1;
			} else if (flag == 3) {
				orderType = 2;
			} else if (flag == 4) {
				orderType = 3;
			} else if (flag == 5) {
				orderType = 9;
			}
		} else if (userType == 2) {
			// User type 2 maps four tabs: flags 0 to 3 give 0, 1, 2 and 9, so flag 3 requests 9
			// here while for user type 1 it requests 2.
			if (flag == 0) {
				orderType = 0;
			} else if (flag == 1) {
				orderType = 1;
			} else if (flag == 2) {
				orderType = 2;
			} else if (flag == 3) {
				orderType = 9;
			}
		}

		// Registered during view setup and paired with removeObserver in onDestroy.
		NoticeObserver.getInstance().addObserver(this);

		progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
		listView = (XListView) view.findViewById(R.id.order_list_activity_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		adapter = new OrderListAdapter(context, userType);
		listView.setAdapter(adapter);

		handler = new MyHandler(this);
		handler.setOnHandlerListener(handlerListener);
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}

		if (!mHasLoadedOnce) {
			// Starts again from page 1 with isLoad false, so the reply is treated as a first page,
			// not a load-more.
			isLoad = false;
			p = 1;
			getOrderData();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	@Override
	public <T> void update(String key, T t) {
		// Only user type 2 reloads on these two notifications, and it restarts at page 1; user
		// type 1 ignores them.
		if (key.equals("NOTIFY_DOREFUND") || key.equals("NOTIFY_DELIVERGOODS")) {
			if (userType == 2) {
				isLoad = false;
				p = 1;
				getOrderData();
			}
		}
	}

	//获取订单列表
	private void getOrderData() {
		// 48 is passed along with the handler, and handlerListener only updates the list for
		// msg.what 48.
		JsonUtils.orderList(
				context, userBean.token, orderType + "", userType + "", p + "", perpage, 48, handler
		);
	}

	@Override
	public void onRefresh() {
		isLoad = false;
		p = 1;
		getOrderData();
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		p++;
		getOrderData();
	}

	private List<OrderListBean> resultList;

	private boolean isLoad = false;//是否为加载更多
	private int p = 1;
	private String perpage = "10";
	
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// The extra msg.what check leaves p unchanged for replies that carry any other code.
			if (!msgCode.equals("200") && isLoad && msg.what == 48) {
				p--;
			}
			if (msgCode.equals("200")) {
				switch(msg.what) {
					case 48:
						resultList = (List<OrderListBean>) objs[0];
						if (resultList != null && resultList.size() > 0) {
							// Fewer than 10 items, the perpage size, marks the last page and turns
							// load-more off.
							if (resultList.size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
						} else {
							// An empty reply during load-more keeps the current rows and reports
							// no more data; an empty first page is passed to addList and reports
							// no data.
							listView.setPullLoadEnable(false);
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
			} else if (msgCode.equals("-1")) {
				netError();
			} else {
				switch(msg.what) {
					case 48: {
						resultList = new ArrayList<OrderListBean>();
						resultList.clear();
						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addObserver in initView, so a destroyed fragment is no longer registered.
		NoticeObserver.getInstance().removeObserver(this);
	}
}
