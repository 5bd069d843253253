/*
 * Shows the user's saved job postings in a list with pull-to-refresh and load-more paging. Each
 * refresh or load-more sets the page number, then getData requests that page, and httpCallback
 * receives the result. The callback stops the loading indicators, gives the rows to the adapter
 * and turns load-more on only after a full page of ten. The fragment registers with NoticeObserver
 * when its view is built and unregisters in onDestroy.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.EnterpriseRecruitmentListAdapter;
import com.cyderen.literaryEducationApp.bean.JobListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

public class CollectEnterpriseRecruitmentListFragment extends BaseFragment implements
		XListView.IXListViewListener, NoticeObserver.Observer {

	private EnterpriseRecruitmentListAdapter adapter;

	private XListView listView;

	private LinearLayout progressLinear;

	private List<JobListBean> resultList;

	private MyHandler handler = null;

	/**
	 * True while the pending request is a load-more rather than a refresh; the callback reads it
	 * to undo the page step on failure and passes it to addList with each batch.
	 */
	private boolean isLoad = false;

	/**
	 * 1-based page number sent with each request; reset to 1 on refresh and incremented before
	 * each load-more request.
	 */
	private int page = 1;

	private String perpage = "10";

	/**
	 * Handles results for request type 146: objs[0] holds the job list, objs[1] the status code as
	 * a string, and objs[2] the message shown for other failures.
	 */
	HttpCallback httpCallback = new HttpCallback() {

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(int requestType, Object[] objs) {
			// Indicators are cleared before the status check, so they stop on failures too.
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			LoadDialog.dismiss(context);
			String code = (String) objs[1];
			// Rolls back the page step of a failed load-more: page 2 goes to 3 in onLoadMore, a
			// non-200 reply returns it to 2, and the next load-more asks for page 3 again.
			if (!code.equals("200") && isLoad) {
				page = page - 1;
			}
			if (code.equals("200")) {
				switch (requestType) {
				case 146:
					resultList = (List<JobListBean>) objs[0];
					if (resultList != null && resultList.size() > 0) {
						// Ten rows matches perpage, so a full page keeps load-more on; for
						// example, 7 rows means the last page was reached.
						if (resultList.size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}

						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);
						// With no rows, a load-more only shows a toast and leaves the adapter as
						// it is, while a refresh still passes the empty or null result to addList.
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
			} else if (code.equals("-1")) {
				netError();
			} else {
				ToastUtil.showToast(context, (String) objs[2],
						Toast.LENGTH_SHORT);
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collect_enterprise_recruitment_list_fragment,
				null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// Registration here is paired with removeObserver in onDestroy.
		NoticeObserver.getInstance().addObserver(this);
		progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
		listView = (XListView) view
				.findViewById(R.id.enterprise_recruitment_list_activity_listView);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a reply brings a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new EnterpriseRecruitmentListAdapter(context, 0);
		listView.setAdapter(adapter);
		// The first page is requested as soon as the view is built.
		getData();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public <T> void update(String msg, T t) {

	}

	private void getData() {
		// The page number goes out as a string, and 146 is the request type the callback switches
		// on.
		JsonUtils.getEnterCollectList(context, userBean.token, "5", page + "",
				perpage, 146, httpCallback);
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		NoticeObserver.getInstance().removeObserver(this);
	}
}
