/*
 * Lists the user's message threads in a paged, pull-to-refresh view. getData calls
 * JsonUtils.goodsMsgList with the current page and tag 67, and handlerListener turns the reply
 * into adapter updates. Pages hold 10 rows, and a shorter page turns pull-up loading off. A failed
 * load-more rolls p back by one. The first fetch comes from onResume rather than initView.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.LeaveMsgListAdapter;
import com.cyderen.literaryEducationApp.bean.LeaveMsgBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class LeaveMsgActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private LinearLayout progressLinear;
	private XListView listView;
	private LeaveMsgListAdapter adapter;
	private List<LeaveMsgBean> resultList;
	private MyHandler handler;
	/**
	 * Set true only by onLoadMore; the handler uses it to choose between the "no more data" and
	 * "no data" toasts and to decide whether to undo the page increment.
	 */
	private boolean isLoad = false;
	private int p = 1;
	private String perpage = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.leave_msg_activity);
		init();
		initStat();
		initView();
	}

	private void initView(){
		headTitle.setText(getResources().getString(R.string.leave_msg));
		handler = new MyHandler<>(this);
		handler.setOnHandlerListener(handlerListener);
		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.leave_msg_activity_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new LeaveMsgListAdapter(context);
		listView.setAdapter(adapter);
		// No request is made here, because onResume runs right after onCreate and fetches page
		// one.
		headLeft.setOnClickListener(this);
	}

	/**
	 * Fetching here instead of in initView requests the first page again each time the screen
	 * returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isLoad = false;
		p = 1;
		getData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.head_left:
				finish();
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
		// Incremented before the request; on any non-200 reply the handler decrements it, so p
		// always names the last page that loaded.
		p++;
		getData();
	}

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			// objs[0] holds the parsed list, objs[1] the status code string, and objs[2] the
			// server message for non-network failures.
			Object[] objs = (Object[])msg.obj;
			String msgCode = (String)objs[1];
			if(msgCode.equals("200")){
				switch (msg.what){
					case 67:
						resultList = (List<LeaveMsgBean>)objs[0];
						if(resultList != null && resultList.size() >0){
							// Fewer than 10 rows, for example 7, marks the last page and disables
							// pull-up; 10 rows keeps it enabled for another try.
							if(resultList.size() < 10){
								listView.setPullLoadEnable(false);
							}else{
								listView.setPullLoadEnable(true);
							}
							adapter.addList(resultList,isLoad);
							adapter.notifyDataSetChanged();
						}else{
							listView.setPullLoadEnable(false);
							if (isLoad) {
								ToastUtil.showToast(context,
										getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
							} else {
								adapter.addList(resultList,isLoad);
								adapter.notifyDataSetChanged();
								ToastUtil.showToast(context,
										getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
							}
						}
						break;
				}
			}else{
				if(isLoad){
					p--;
				}
				// "-1" is handed to netError; any other failure code clears the list for request
				// 67 and toasts objs[2].
				if(msgCode.equals("-1")){
					netError();
				}else{
					switch (msg.what){
						case 67:
							resultList = new ArrayList<>();
							resultList.clear();
							adapter.addList(resultList,isLoad);
							adapter.notifyDataSetChanged();
							break;
					}
					ToastUtil.showToast(context, (String)objs[2],Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private void getData(){
		JsonUtils.goodsMsgList(context,userBean.token,""+p,perpage,67,handler);
	}

}
