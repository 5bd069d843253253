/*
 * Shows a list of units, each with an image and a name, and lets the user open a unit's details
 * or, after confirming, send an exit request for it. A tap starts UnitDetailsActivity with a fresh
 * UnitListBean carrying only the id. A long press records the row index in pos and opens a
 * confirmation dialog, whose confirm button sends the exit request with request code 62 through
 * JsonUtils. The reply arrives on the MyHandler built in the constructor. Its listener dismisses
 * the loading dialog and, on success, removes the item at pos and redraws, so pos must still point
 * at the same row when the reply comes back.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.UnitDetailsActivity;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;

import java.util.ArrayList;
import java.util.List;

public class AttentUnitListAdapter extends BaseAdapter {
	private List<UnitListBean> list = new ArrayList<UnitListBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	private UserBean userBean;
	private int flag = 0;
	/**
	 * Index of the row last long-pressed. The dialog's confirm button reads its id and the reply
	 * handler removes it on success, so both depend on this value staying unchanged in between.
	 */
	private int pos = 0;
	private MyHandler handler;
	
	public AttentUnitListAdapter(Context context) {
		this.context = context;
		// The user is read once at construction, so every exit request sends the token that was
		// current at that moment.
		userBean = UserInfoUtil.getUserBean(context);
		inflater = LayoutInflater.from(context);
		// The handler is bound to this adapter and delivers replies to handlerListener below.
		handler = new MyHandler(this);
		handler.setOnHandlerListener(handlerListener);
	}
	
	public void addList(List<UnitListBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}
	
	public List<UnitListBean> getAll() {
		return list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.units_select_list_item, null);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.units_select_list_item_linear);
			holder.linear.setTag(position);
			holder.img = (ImageView) convertView.findViewById(R.id.units_select_list_item_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.units_select_list_item_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if (null != list && list.size() > 0) {
			final UnitListBean bean = list.get(position);
			
			GlideUtils.disPlayImage(context, bean.img, holder.img);
			
			holder.nameText.setText(bean.name);
			
			holder.linear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Only the id is copied into a new bean, so the details screen receives the id
					// and none of this row's other fields.
					UnitListBean unitListBean = new UnitListBean();
					unitListBean.id = bean.id;
					
					Intent intent = new Intent(context, UnitDetailsActivity.class);
					intent.putExtra("UnitListBean", unitListBean);
					context.startActivity(intent);
				}
			});
			holder.linear.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					pos = position;
					showDelDialogs();
					return true;
				}
			});
		}
		return convertView;
	}
	
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			// Replies carry an Object array in msg.obj. Index 1 holds a status code string, and
			// index 2 holds a message that is shown to the user when the code is neither of the
			// two handled values.
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// The loading dialog is closed before any branch runs, so it closes on success and on
			// every error alike.
			LoadDialog.dismiss(context);
			if (msgCode.equals("200")) {
				switch (msg.what) {
				// This value matches the request code passed to exitUnit in showDelDialogs, so
				// only that reply removes a row.
				case 62:
					ToastUtil.showToast(context, context.getResources().getString(R.string.tc_success), 0);
					list.remove(pos);
					notifyDataSetChanged();
					break;
				}
			} else if (msgCode.equals("-1")){
				netError();
			} else {
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
		}
	};
	
	public void showDelDialogs() {
		final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog, R.style.dialog_more_style);
		dialog.setParamsBotton();
		dialog.show();

		TextView cameraText = (TextView) dialog.findViewById(R.id.camera);
		// The layout's camera text is reused as the confirmation prompt, and its album button
		// serves as the confirm action below.
		cameraText.setText(context.getResources().getString(R.string.sure_tc_unit));
		
		dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				LoadDialog.show(context, context.getResources().getString(R.string.loading));
				// The row at pos is read at the moment confirm is tapped. The loading dialog shown
				// just before is closed by handlerListener when the reply arrives.
				JsonUtils.exitUnit(context, userBean.token, list.get(pos).id, 62, handler);
			}
		});

		dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_more_style);
	}
	
	/**
	 * Picks between the network-error and data-error toasts by whether the device currently
	 * reports a connection, so a failed request on a working connection is reported as a data
	 * error.
	 */
	public void netError() {
		if (!NetworkCheckUtil.isNetworkConnected(context)) {
			ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), 0);
		} else {
			ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), 0);
		}
	}
	
	class Holder {
		public LinearLayout linear;
		public ImageView img;
		public TextView nameText;
	}
}
