/*
 * Shows a paged list of forum posts, and the flag argument picks which server list is loaded.
 * onAttach reads flag, initView builds the adapter with it and calls getData, and getData chooses
 * the request and its code. Replies come through MyHandler to handlerListener, which switches on
 * msg.what. Refresh and load-more share the page and isLoad state with that listener, which turns
 * load-more on only after a full page of ten rows arrives.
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
import com.cyderen.literaryEducationApp.adapter.ForumListAdapter;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class CollectForumFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private ForumListAdapter adapter;

	private XListView listView;

	private LinearLayout progressLinear;
	
	private List<ForumListBean> resultList;

	private MyHandler handler = null;

	private boolean isLoad = false;

	private int page = 1;

	private String perpage = "10";
	
	/**
	 * Defaults to 1 when no arguments are set; getData sends no request for values other than 1,
	 * 2, 3, 5 and 6.
	 */
	private int flag = 1;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Read in onAttach, before onCreateView, so the adapter and the first getData call both
		// see the chosen flag.
		if(getArguments() != null){
			flag = (Integer) getArguments().get("flag");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.collect_forum_fragment,
				null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// The handler delivers each request's reply to handlerListener on this fragment.
		handler = new MyHandler(this);
		handler.setOnHandlerListener(handlerListener);
		progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
		listView = (XListView) view
				.findViewById(R.id.collect_forum_fragment_listView);
		listView.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only after a full page arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new ForumListAdapter(context, flag);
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

	/**
	 * msg.what is the request code given in getData, and msg.obj is an Object[] of rows, status
	 * string and error message.
	 */
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void handlerMessage(Message msg) {
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// The page > 1 guard keeps the rollback from taking page below 1; for example, a
			// failed load-more of page 3 returns it to 2.
			if (!msgCode.equals("200") && isLoad && page > 1) {
				page = page - 1;
			}
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 46:
					resultList = (List<ForumListBean>) objs[0];
					if (resultList != null && resultList.size() > 0) {
						// Ten rows matches perpage, so fewer than ten means this was the last
						// page.
						if (resultList.size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}

						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);
						// For code 46, an empty refresh also shows the no_data toast; cases 165,
						// 166 and 72 only hand the adapter the empty result.
						if (isLoad) {// 加载
							ToastUtil.showToast(context,
									getResources().getString(
											R.string.no_more_data),
									Toast.LENGTH_SHORT);
						} else {
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
							ToastUtil.showToast(context,
									getResources()
											.getString(R.string.no_data),
									Toast.LENGTH_SHORT);
						}

					}

					break;
				// Expired and unexpired post lists share one branch and differ from 46 only in
				// skipping the no_data toast.
				case 165:
				case 166:
					resultList = (List<ForumListBean>) objs[0];
					if (resultList != null && resultList.size() > 0) {
						if (resultList.size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}

						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);
						if (isLoad) {// 加载
							ToastUtil.showToast(context, getResources()
									.getString(R.string.no_more_data),
									Toast.LENGTH_SHORT);
						} else {
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
						}
					}
					break;
				// Report list replies are handled the same way as 165 and 166.
				case 72:
					resultList = (List<ForumListBean>) objs[0];
					if (resultList != null && resultList.size() > 0) {
						if (resultList.size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}

						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);
						if (isLoad) {// 加载
							ToastUtil.showToast(context,
									getResources().getString(
											R.string.no_more_data),
									Toast.LENGTH_SHORT);
						} else {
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
				// On a server error, each known code hands the adapter a new empty list with the
				// current isLoad, then the server message is shown.
				switch (msg.what) {

				case 46:
					resultList = new ArrayList<ForumListBean>();
					resultList.clear();
					adapter.addList(resultList, isLoad);
					adapter.notifyDataSetChanged();

					break;
				case 165:
					resultList = new ArrayList<ForumListBean>();
					resultList.clear();
					adapter.addList(resultList, isLoad);
					adapter.notifyDataSetChanged();

					break;
				case 166:
					resultList = new ArrayList<ForumListBean>();
					resultList.clear();
					adapter.addList(resultList, isLoad);
					adapter.notifyDataSetChanged();

					break;

				case 72:
					resultList = new ArrayList<ForumListBean>();
					resultList.clear();
					adapter.addList(resultList, isLoad);
					adapter.notifyDataSetChanged();

					break;
				default:
					break;
				}
				// This toast shows for every status other than "200" and "-1", including unknown
				// request codes.
				ToastUtil.showToast(context, (String) objs[2],
						Toast.LENGTH_SHORT);
			}
		}
	};

	private void getData() {
		//我的收藏flag = 1, 我的举报flag = 2；
		if(flag == 1){
			JsonUtils.getCollectForumList(context, userBean.token, "1", page + "",
					perpage, 46, handler);
		}else if(flag == 2){
			JsonUtils.report(context, userBean.token, "1", page + "",
					perpage, 72, handler);
		}else if(flag == 3){
//			我的帖子
			JsonUtils.postList(context, userBean.token, page + "", perpage,
					46, handler);
		}else if(flag == 5){
//           未过期的帖子
			JsonUtils.myNoExpiredPostList(context, userBean.token,  page + "", perpage,
					165, handler);
		}else if(flag == 6){
//            已过期的帖子
			JsonUtils.myExpiredPostList(context, userBean.token,  page + "", perpage,
					166, handler);
		}
	}
}
