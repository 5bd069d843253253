/*
 * Shows one goods message conversation, described by a LeaveMsgBean from the intent, and lets the
 * user send a reply. Pages of messages come from JsonUtils.goodsMsgDetail tagged 74. Sending calls
 * JsonUtils.addGoodsMsg tagged 81. Both replies reach handlerListener. Pull-down, not pull-up,
 * advances the page, and only the first page scrolls the list to its last row. A global layout
 * listener on the decor view also scrolls to the last row whenever the visible frame shrinks past
 * a keyboard-sized threshold.
 */
package com.cyderen.literaryEducationApp.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.LeaveMsgDetailsListAdapter;
import com.cyderen.literaryEducationApp.bean.GoodsMsgDetailBean;
import com.cyderen.literaryEducationApp.bean.LeaveMsgBean;
import com.cyderen.literaryEducationApp.util.AndroidBug5497Workaround;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class LeaveMsgDetailsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private LinearLayout progressLinear;
	private XListView listView;
	private LeaveMsgDetailsListAdapter adapter;
	private List<GoodsMsgDetailBean> resultList;
	private MyHandler handler;
	private boolean isLoad = false;
	private int p = 1;
	private String perpage = "10";
	/**
	 * Supplies goods_id and to_uid for every request plus the header contents; getData and the
	 * send path read it without a null check, so the screen needs this extra.
	 */
	private LeaveMsgBean leaveMsgBean;
	private ImageView goodsImg;
	private TextView titleText,timeText,sendText;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidBug5497Workaround.assistActivity(this.findViewById(android.R.id.content));
		setContentView(R.layout.leave_msg_details_activity);
		init();
		initStat();
		initView();
	}

	private void initView(){
		if(getIntent() != null){
			leaveMsgBean = (LeaveMsgBean)getIntent().getSerializableExtra("LeaveMsgBean");
		}
		headTitle.setText(getResources().getString(R.string.leave_msg_details));
		goodsImg = (ImageView)findViewById(R.id.leave_msg_details_activity_head_img);
		titleText = (TextView)findViewById(R.id.leave_msg_details_activity_title);
		timeText = (TextView)findViewById(R.id.leave_msg_details_activity_time);
		contentEdit = (EditText)findViewById(R.id.leave_msg_details_activity_edit);
		sendText = (TextView)findViewById(R.id.leave_msg_details_activity_send);
		if(leaveMsgBean != null){
			if(TextUtil.isValidate(leaveMsgBean.imgs)){
				// Only the first entry of the comma-separated imgs value is displayed, e.g.
				// "a.jpg,b.jpg" shows a.jpg.
				String[] imgs = leaveMsgBean.imgs.split(",");
				if(imgs != null && imgs.length > 0){
					GlideUtils.disPlayImage(context,imgs[0],goodsImg);
				}
			}
			titleText.setText(leaveMsgBean.name);
			// Replaces the title set above with the bean's nickname whenever a bean was passed.
			headTitle.setText(leaveMsgBean.nickname);
			timeText.setText(TimeRender.getStrTime(leaveMsgBean.create_time));
		}

		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.leave_msg_details_activity_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new LeaveMsgDetailsListAdapter(context);
		listView.setAdapter(adapter);
		headLeft.setOnClickListener(this);
		sendText.setOnClickListener(this);
		handler = new MyHandler<>(this);
		handler.setOnHandlerListener(handlerListener);
		// Registered once here, the layout listener stays attached for the activity's lifetime.
		setSoftKeyboardStat();
		getData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.head_left:
				finish();
				break;
			case R.id.leave_msg_details_activity_send:
				// Because of trim, whitespace-only input counts as empty and only triggers the
				// warning toast.
				String content = contentEdit.getText().toString().trim();
				if(TextUtil.isEmpty(content)){
					ToastUtil.showToast(context,getResources().getString(R.string.leave_msg_content_null),Toast.LENGTH_SHORT);
				}else{
					contentEdit.setText("");
					// The message goes into the list before the request is sent, so it appears at
					// once; i_send marks it as this user's, and the user fields are copied from
					// userBean.
					GoodsMsgDetailBean detailBean = new GoodsMsgDetailBean();
					detailBean.i_send = true;
					detailBean.content = content;
					// Keeps the first 10 digits of the millisecond clock, i.e. whole seconds, e.g.
					// 1234567890123 becomes "1234567890".
					detailBean.create_time = (System.currentTimeMillis()+"").substring(0,10);
					detailBean.user = new GoodsMsgDetailBean.GoodsMsgDetailUserBean();
					detailBean.user.avatar = userBean.avatar;
					detailBean.user.uid = userBean.uid;
					detailBean.user.nickname = userBean.nickname;
					adapter.addList(detailBean);
					adapter.notifyDataSetChanged();
					if(listView != null){
						listView.setSelection(adapter.getCount()-1);
					}
					JsonUtils.addGoodsMsg(context,userBean.token,leaveMsgBean.goods_id,leaveMsgBean.to_uid,content,81,handler);
				}
				break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down asks for the next page instead of reloading page 1; the handler rolls p back
		// on a failed or empty page, so the next pull requests the same page again.
		isLoad = true;
		p++;
		getData();
	}

	@Override
	public void onLoadMore() {
	}

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			Object[] objs = (Object[])msg.obj;
			String msgCode = (String)objs[1];
			// Undoes the onRefresh increment before branching when a page request fails, e.g. p
			// goes from 3 back to 2; a failed send (81) leaves p alone.
			if(!msgCode.equals("200") && msg.what == 74 && isLoad){
				--p;
			}
			if(msgCode.equals("200")){
				switch (msg.what){
					case 74:
						resultList = (List<GoodsMsgDetailBean>)objs[0];
						if(resultList != null && resultList.size() >0){
							adapter.addList(resultList,isLoad);
							adapter.notifyDataSetChanged();
							// Only the initial load jumps to the last row; pages fetched by
							// pull-down leave the position to the adapter.
							if(!isLoad){
								if(listView != null){
									listView.setSelection(adapter.getCount()-1);
								}
							}
						}else{
							listView.setPullLoadEnable(false);
							if (isLoad) {
								// An empty page while paging also undoes the increment, so the
								// next pull retries the same page number.
								--p;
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
					case 81:
						// On success only a toast is shown, because onClick already added the sent
						// message to the list.
						ToastUtil.showToast(context,getResources().getString(R.string.tj_success),Toast.LENGTH_SHORT);
						break;
				}
			}else{
				// "-1" goes to netError; other codes clear the list only for request 74, and a
				// failed send just toasts objs[2].
				if(msgCode.equals("-1")){
					netError();
				}else{
					switch (msg.what){
						case 74:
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
		JsonUtils.goodsMsgDetail(context,userBean.token,leaveMsgBean.goods_id,leaveMsgBean.to_uid,""+p,perpage,74,handler);
	}

	private void setSoftKeyboardStat() {
		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				//r will be populated with the coordinates of your view that area still visible.
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

				int screenHeight = getWindow().getDecorView().getRootView().getHeight();
				// Window height hidden below the visible frame, e.g. root height 1920 and visible
				// bottom 1100 give 820; above the dp2px(200) threshold this counts as the keyboard
				// being open, and the list jumps to its last row so that row stays visible.
				int heightDifference = screenHeight - r.bottom;
				UELog.v("Keyboard Size", "Size: " + heightDifference);
				if (heightDifference > DensityUtils.dp2px( context,200.0F)) {
					SysPrintUtil.pt("Keyboard Size","Size:显示");
					if(listView != null){
						listView.setSelection(adapter.getCount()-1);
					}
				}
			}
		});
	}
}
