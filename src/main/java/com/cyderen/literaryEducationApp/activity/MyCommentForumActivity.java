/*
 * Lists forum posts for the current user in a pull-to-refresh list that pages ten at a time. By
 * default these are the posts the user commented on; when the intent's "flag" extra is 1, they are
 * the user's own posts. onRefresh and onLoadMore set the page counter p and the isLoad mode, then
 * getData sends a request tagged 66 through JsonUtils with the shared handler. The reply arrives
 * in handlerListener, which reads the Object array in msg.obj (result list, status code, error
 * text), feeds the adapter and turns load-more on or off from the page size.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ForumListAdapter;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我评论过的帖子Activity
 */
public class MyCommentForumActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private XListView listView;
	private ForumListAdapter adapter;
	private LinearLayout progressLinear;
	private List<ForumListBean> resultList;
	private MyHandler handler;
	/**
	 * True while the request in flight is a load-more, so the handler knows whether to roll back p
	 * on failure and which empty-result toast to show.
	 */
	private boolean isLoad = false;
	/**
	 * Page number sent to the server, starting at 1; reset to 1 by onRefresh and advanced by
	 * onLoadMore.
	 */
	private int p = 1;
	private String perpage = "10";
	private int flag = 0;// 0评论 1我的帖子

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_comment_forum_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		if (getIntent() != null) {
			// An absent extra leaves flag at 0, and any value other than 1 is handled as the
			// commented-posts list.
			flag = getIntent().getIntExtra("flag", 0);
		}
		if (flag == 1) {
			headTitle.setText(getResources().getString(R.string.my_forum));
		} else {
			headTitle.setText(getResources().getString(R.string.my_comment));
		}
		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.my_comment_forum_activity_listView);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a first page comes back full.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new ForumListAdapter(context);
		listView.setAdapter(adapter);
		handler = new MyHandler(this);
		handler.setOnHandlerListener(handlerListener);
		headLeft.setOnClickListener(this);
		// Requests the first page (p 1, isLoad false) once the list, adapter and handler are
		// wired.
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;

		default:
			break;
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
		// Example: after page 1, p becomes 2; if that request fails the handler brings it back to
		// 1, so the next pull asks for page 2 again.
		p++;
		getData();
	}

	private void getData() {
		if (flag == 1) {
			// Both branches tag the request with 66, the what value the handler matches.
			JsonUtils.postList(context, userBean.token, p + "", perpage, 66,
					handler);
		} else {
			JsonUtils.commentedPostList(context, userBean.token, p + "",
					perpage, 66, handler);
		}
	}

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void handlerMessage(Message msg) {
			// Both stop calls run on every reply, since the handler is not told whether a refresh
			// or a load-more started it.
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			if (msgCode.equals("200")) {
				// 成功
				switch (msg.what) {
				case 66:
					resultList = (List<ForumListBean>) objs[0];
					if (resultList != null && resultList.size() > 0) {
						// A page shorter than 10, the same size as perpage, means the end was
						// reached and load-more is switched off; a full page of 10 keeps it on.
						if (resultList.size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);
						// An empty load-more only shows the no-more-data toast and leaves the list
						// as it is, while an empty first page is still handed to the adapter
						// before the no-data toast.
						if (isLoad) {
							ToastUtil.showToast(context,
									getResources().getString(
											R.string.no_more_data), 0);
						} else {
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
							ToastUtil.showToast(
									context,
									getResources().getString(R.string.no_data),
									0);
						}
					}
					break;

				default:
					break;
				}
			} else {
				// 失败
				if (isLoad && msg.what == 66) {
					// Undoes the increment from onLoadMore so the failed page is asked for again
					// on the next pull.
					p--;
				}
				// Code "-1" means no network and goes to netError; any other failure code shows
				// the server message from objs[2].
				if (msgCode.equals("-1")) {
					// 没网
					netError();
				} else {
					// 有网，查询失败
					switch (msg.what) {
					case 66:
						// On a query failure an empty list is handed to the adapter together with
						// isLoad.
						resultList = new ArrayList<>();
						resultList.clear();
						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
						break;

					default:
						break;
					}
					ToastUtil.showToast(context, (String) objs[2], 0);
				}
			}
		}
	};
}
