/*
 * Lists the articles of one education category, chosen by the integer flag argument, and pages
 * through them with JsonUtils.getArticleList. The first page is requested as soon as initView
 * runs, with no visibility check. Pull-to-refresh and load-more change the page number p and then
 * request again. Replies arrive at handlerListener, which follows the same paging rules as the
 * other list fragments: short pages turn load-more off, failed load-mores step p back and error
 * codes empty the list.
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
import com.cyderen.literaryEducationApp.adapter.OnlineEducationChildListAdapter;
import com.cyderen.literaryEducationApp.bean.ArticleListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文学教育首页一级文学教育分类下的二级教育内容
 */

public class OnlineEducationChildFragment extends BaseFragment implements XListView.IXListViewListener{

	private XListView listView;
	private LinearLayout progressLinear;
	
	private OnlineEducationChildListAdapter adapter;

	private MyHandler handler;
	
	/**
	 * Category sent to getArticleList; it stays 1 when no arguments are set, and
	 * OnlineEducationFragment passes 1, 2 or 3.
	 */
	private int flag = 1;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getArguments() != null) {
			// Read in onAttach so the value is ready before onCreateView reaches getData.
			flag = (Integer) getArguments().get("flag");
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A new view is inflated, and a new first request made, each time onCreateView runs.
		View view = inflater.inflate(R.layout.online_education_child_fragment, null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
		listView = (XListView) view.findViewById(R.id.online_education_child_fragment_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		adapter = new OnlineEducationChildListAdapter(context);
		listView.setAdapter(adapter);
		
		handler = new MyHandler(this);
		handler.setOnHandlerListener(handlerListener);
		
		getData();
	}
	
	@Override
	public void onClick(View v) {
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
		p ++;
		getData();
	}
	
	private void getData() {
		// 12 is passed along with the handler, and handlerListener only updates the list for
		// msg.what 12; the page is sent as an int here, not as a string.
		JsonUtils.getArticleList(
				context, "", flag + "", p, perpage, 12, handler
		);
	}

	private List<ArticleListBean> resultList;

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
			// Undoes the p++ of a failed load-more, so retrying asks for the same page.
			if (isLoad && !msgCode.equals("200")) p --;
			if (msgCode.equals("200")) {
				switch(msg.what) {
					case 12: {
						resultList = (List<ArticleListBean>) objs[0];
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
				}
			} else if (msgCode.equals("-1")) {
				netError();
			} else {
				// Any other code hands the adapter an empty list before the message text in
				// objs[2] is shown.
				switch(msg.what) {
					case 12: {
						resultList = new ArrayList<ArticleListBean>();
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
	
}
