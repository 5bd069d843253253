/*
 * Shows a list of category entries built from a CateBean passed in the intent, and fills it from
 * one network request. initView reads the bean, builds the adapter around it, attaches the handler
 * listener, then calls getData. The reply reaches handlerListener, which first clears every
 * loading indicator and then reads a status code. Only a "200" reply tagged 10 with a non-empty
 * list changes the rows, "-1" goes to netError, and any other code shows the server's message
 * text.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.UnitTypeListAdapter;
import com.cyderen.literaryEducationApp.bean.CateBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.List;

public class UnitTypeActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private UnitTypeListAdapter adapter;
	private LinearLayout progressLinear;
	private XListView listView;
	private MyHandler handler;
	private CateBean cateBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_type_activity);
		init();
		initStat();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		if (getIntent() != null) {
			// cateBean stays null when the extra is absent, and it is handed to the adapter either
			// way.
			cateBean = (CateBean) getIntent().getSerializableExtra("CateBean");
		}
		headTitle.setText(getResources().getString(R.string.unit_type));
		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.unit_type_activity_listView);
		// Pull-down refresh is enabled but pull-up loading is disabled, so the only automatic
		// request is the one at the end of initView.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new UnitTypeListAdapter(context, cateBean);
		listView.setAdapter(adapter);
		/* handler */
		handler = new MyHandler<UnitTypeActivity>(this);
		// The listener is attached before getData runs, so the reply already has somewhere to go.
		handler.setOnHandlerListener(handlerListener);
		headLeft.setOnClickListener(this);
		getData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_left:
				finish();
				break;

		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// The request is tagged 10, which is the only tag handlerListener acts on, and the reply
		// is delivered through handler.
		JsonUtils.getCateList(context,"1,2", 10, handler);
	}

	/**
	 * handler
	 */
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			/* 关闭prgressBar */
			progressLinear.setVisibility(View.GONE);
			/* 关闭上拉和下拉 */
			listView.stopRefresh();
			listView.stopLoadMore();
			/* 关闭dialog */
			LoadDialog.dismiss(context);
			// The reply array holds the payload at index 0, the status code string at index 1 and
			// a message text at index 2.
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			if (msgCode.equals("200")) {
				List<CateBean> cList;
				switch (msg.what) {
					case 10:
						cList = (List<CateBean>) objs[0];
						if (cList != null && cList.size() > 0) {
							// False is the flag value WorkHistoryListActivity uses for a first
							// load or pull-down refresh. An empty or null list leaves the current
							// rows untouched.
							adapter.addList(cList, false);
							adapter.notifyDataSetChanged();
						}
						break;
				}
			}  else if (msgCode.equals("-1")) {
				netError();
			} else {
				ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
			}
		}
	};
}
