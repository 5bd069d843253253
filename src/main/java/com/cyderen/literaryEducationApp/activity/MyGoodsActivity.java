/*
 * Shows the user's goods as a pull-to-refresh list fetched ten per page. getData sends the token,
 * page p and perpage through JsonUtils.goodsList with request tag 82, and handlerListener receives
 * the reply on the MyHandler built in initView. The reply's Object array holds the list, a status
 * code and an error message. On success the handler fills MyGoodsListAdapter and decides from the
 * page size whether load-more stays on. On failure it rolls the page back and reports either no
 * network or the server message.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.MyGoodsListAdapter;
import com.cyderen.literaryEducationApp.bean.GoodsListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyGoodsActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	private XListView listView;
	private MyGoodsListAdapter adapter;
	private  LinearLayout progressLinear;
	private List<GoodsListBean> resultList;
	private MyHandler handler;
	/**
	 * Set by onRefresh and onLoadMore before each request, then read by the handler for the
	 * rollback, the toast text and the flag passed to adapter.addList.
	 */
	private boolean isLoad = false;
	private int p = 1;
	private String perpage = "10";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_goods_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		headTitle.setText(getResources().getString(R.string.my_goods));
		handler = new MyHandler(this);
		// The handler must exist before getData runs later in initView, because the request is
		// given this handler to reply on.
		handler.setOnHandlerListener(handlerListener);

		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.my_goods_activity_listView);
		listView.setPullRefreshEnable(true);
		// Load-more starts off and is enabled only after a full first page arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new MyGoodsListAdapter(context);
		listView.setAdapter(adapter);
		getData();
		headLeft.setOnClickListener(this);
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
		// A refresh always restarts from page 1.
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
		// Tag 82 must match the case in handlerListener, or successful replies fall to the default
		// branch and are dropped.
		JsonUtils.goodsList(context, userBean.token, p + "", perpage, 82, handler);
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
			if (msgCode.equals("200")) {
				// 成功
				switch (msg.what) {
					case 82:
						resultList = (List<GoodsListBean>) objs[0];
						if (resultList != null && resultList.size() > 0) {
							// Example: a page of 7 rows means the end was reached and load-more is
							// switched off. A page of exactly 10 keeps it on, so one more pull may
							// come back empty and show the no-more-data toast.
							if (resultList.size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
						} else {
							listView.setPullLoadEnable(false);
							// An empty load-more keeps the rows already shown; an empty first page
							// is still passed to the adapter.
							if (isLoad) {
								ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
							} else {
								adapter.addList(resultList, isLoad);
								adapter.notifyDataSetChanged();
								ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
							}
						}
						break;

					default:
						break;
				}
			} else {
				// 失败
				if (isLoad) {
					// Here the rollback runs for any failed load-more whatever msg.what is,
					// restoring the page number raised in onLoadMore.
					p--;
				}
				if (msgCode.equals("-1")) {
					// 没网
					netError();
				} else {
					// 有网，查询失败
					switch (msg.what) {
						case 82:
							// On a server-side failure an empty list is passed to the adapter
							// along with isLoad, followed by the server's message.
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
