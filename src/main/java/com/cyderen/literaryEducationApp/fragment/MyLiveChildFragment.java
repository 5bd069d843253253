/*
 * Shows one category of live listings, fetched a page at a time through JsonUtils.liveList, in a
 * grid placed in the list header. onCreateView builds the view once and runs lazyLoad, which
 * fetches the first page only when the fragment is both prepared and visible. Pull-to-refresh
 * resets to page 1 and load-more moves to the next page. Each reply reaches handlerListener
 * through MyHandler, which stops the list's refresh and load-more indicators, updates the grid and
 * steps the page back when a load-more fails.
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
import com.cyderen.literaryEducationApp.adapter.LiveChildGridAdapter;
import com.cyderen.literaryEducationApp.adapter.NullListAdapter;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表
 */

public class MyLiveChildFragment extends BaseFragment implements XListView.IXListViewListener {

	private View view;

	private static final String ARG_POSITION = "position";
	private static final String TERID_POSITION = "terId";
	private int position = 0;
	private boolean isPrepared;

	private boolean mHasLoadedOnce = false;

	private LinearLayout progressLinear;
	private XListView listView;
	private LiveChildGridAdapter gridAdapter;

	private MyHandler handler;

	public String name = "";

	public String type = "";

	private String unit_id = "";

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		context = getActivity();
		// The inflated view is kept in a field and reused on later calls, so reading the
		// arguments, initView and the first lazyLoad run only once per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.live_child_fragment, null);
			position = getArguments().getInt(ARG_POSITION);
			unit_id = getArguments().getString(TERID_POSITION);
			initView(view);
			isPrepared = true;
			lazyLoad();
		}
		// A reused view can still be attached to the container from an earlier creation, and
		// Android does not let a view have two parents, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	public static MyLiveChildFragment newInstance(int position, String sectionId) {
		MyLiveChildFragment cFragment = new MyLiveChildFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString(TERID_POSITION, sectionId);
		cFragment.setArguments(b);
		return cFragment;
	}

	private void initView(View view) {
		progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
		listView = (XListView) view.findViewById(R.id.live_child_fragment_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		// Fetched items are shown by the grid inside this header view, not by the list rows; the
		// list itself only gets the NullListAdapter set below.
		View headView = mInflater.inflate(R.layout.live_child_head_view, null);
		GridView gridView = (GridView) headView.findViewById(R.id.live_child_head_view_grid);
		gridAdapter = new LiveChildGridAdapter(context);
		gridView.setAdapter(gridAdapter);
		listView.addHeaderView(headView);

		handler = new MyHandler(this);
		handler.setOnHandlerListener(handlerListener);

		NullListAdapter adapter = new NullListAdapter(context);
		listView.setAdapter(adapter);
	}

	@Override
	protected void lazyLoad() {
		// isPrepared becomes true only after initView has created the views that the reply handler
		// touches.
		if (!isPrepared || !isVisible) {
			return;
		}

		// mHasLoadedOnce makes any later call skip the fetch, so the data already loaded is kept.
		if (!mHasLoadedOnce) {
			getData();
			mHasLoadedOnce = true;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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
		p++;
		getData();
	}

	private void getData() {
			// The request type is the one-based form of the tab position, e.g. position 0 sends
			// "1" and position 2 sends "3".
			type = (position + 1) + "";

		// 84 is passed along with the handler, and handlerListener only processes msg.what 84, so
		// the two values must stay equal.
		JsonUtils.liveList(
				context, userBean.token, type
				, "", p + "", perpage, 84, handler
		);
	}

	private List<LiveListBean> resultList;

	/**
	 * isLoad is passed to addList and also decides which toast is shown and whether p is stepped
	 * back on failure; p is the one-based page number.
	 */
	private boolean isLoad = false;//是否为加载更多
	private int p = 1;
	private String perpage = "10";

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			// objs holds the result list at index 0, the status code string at 1 and a message
			// text at 2.
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// A failed load-more leaves p one page ahead, so it is stepped back: onLoadMore moves
			// p from 1 to 2, the reply fails, and p returns to 1 so the next attempt asks for page
			// 2 again.
			if (!msgCode.equals("200") && isLoad) {
				p--;
			}
			if (msgCode.equals("200")) {
				switch(msg.what) {
					case 84:
						resultList = (List<LiveListBean>) objs[0];
						if (resultList != null && resultList.size() > 0) {
							// A page shorter than perpage (10) is taken as the last page, so
							// load-more is turned off; a full page of 10 keeps it on.
							if (resultList.size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							gridAdapter.addList(resultList, isLoad);
							gridAdapter.notifyDataSetChanged();
						} else {
							// An empty reply during load-more keeps the grid and only reports no
							// more data, while an empty first page is passed to addList and
							// reports no data.
							listView.setPullLoadEnable(false);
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
			} else if (msgCode.equals("-1")) {
				netError();
			} else {
				switch(msg.what) {
					case 84: {
						resultList = new ArrayList<LiveListBean>();
						resultList.clear();
						gridAdapter.addList(resultList, isLoad);
						gridAdapter.notifyDataSetChanged();
						break;
					}
				}
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
		}
	};
	
}
