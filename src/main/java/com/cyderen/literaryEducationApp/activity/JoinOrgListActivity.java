/*
 * Shows a paged, pull-to-refresh list of organizations for the unit whose id arrives in the
 * launching intent. When that id is present, a header button opens CreateOrgActivity. onCreate
 * builds the views and requests page one. onRefresh and onLoadMore set the page counter p and the
 * isLoad flag, then call getData, which asks JsonUtils.getOrgList to post its reply, tagged 25, to
 * the handler. handlerListener reads that reply, updates the adapter and decides whether pull-up
 * loading stays enabled.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.JoinOrgListAdapter;
import com.cyderen.literaryEducationApp.bean.OrgListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class JoinOrgListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private LinearLayout progressLinear;
	private XListView listView;
	private JoinOrgListAdapter adapter;
	private List<OrgListBean> resultList;
	private MyHandler handler;
	/**
	 * True only while the pending request came from onLoadMore; the handler reads it to choose the
	 * adapter update, pick the toast and decide whether to roll p back.
	 */
	private boolean isLoad = false;
	/**
	 * 1-based page number sent with each request; perpage below fixes the page size at 10 rows.
	 */
	private int p = 1;
	private String perpage = "10";
	private String unit_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_org_list_activity);
		init();
		initStat();
		initView();
	}

	private void initView(){
		if(getIntent() != null){
			// If the extra is absent or fails TextUtil.isValidate, the create-organization button
			// below stays hidden.
			unit_id = getIntent().getStringExtra("unit_id");
		}
		headTitle.setText(getResources().getString(R.string.sq_org1));
		if(TextUtil.isValidate(unit_id)){
			headRight.setVisibility(View.VISIBLE);
			headRightImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.VISIBLE);
			headRightText.setText(getResources().getString(R.string.add_org1));
		}
		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.join_org_list_activity_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new JoinOrgListAdapter(context);
		listView.setAdapter(adapter);
		handler = new MyHandler<>(this);
		handler.setOnHandlerListener(handlerListener);

		headLeft.setOnClickListener(this);
		headRight.setOnClickListener(this);
		getData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.head_left:
				finish();
				break;
			case R.id.head_right:
				Intent intent = new Intent(context, CreateOrgActivity.class);
				intent.putExtra("unit_id", unit_id);
				// Request code 101 tags this launch; the same unit_id is passed on to the create
				// screen.
				startActivityForResult(intent,101);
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
		// p advances before the request is sent; the handler undoes this on failure, so a failed
		// load of page 3 leaves p at 2 and the next pull asks for page 3 again.
		p++;
		getData();
	}

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			LoadDialog.dismiss(context);
			// Reply layout: objs[0] is the parsed list, objs[1] the status code as a string, and
			// objs[2] the server text shown for other failures.
			Object[] objs = (Object[])msg.obj;
			String msgCode = (String)objs[1];
			if(msgCode.equals("200")){
				switch (msg.what){
					case 25:
						resultList = (List<OrgListBean>)objs[0];
						if(resultList != null && resultList.size() >0){
							// A page shorter than the 10 requested rows means nothing follows, so
							// load-more is switched off; exactly 10 rows keeps it on, and an empty
							// next page is handled by the else branch below.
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
				// "-1" goes to netError from the base class; any other non-200 code empties the
				// list for request 25 and shows the server's text.
				if(msgCode.equals("-1")){
					netError();
				}else{
					switch (msg.what){
						case 25:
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
		JsonUtils.getOrgList(context, unit_id,userBean.token,"1",""+p,perpage,25,handler);
	}

}
