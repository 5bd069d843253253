/*
 * Backs a list of units, showing an image and a name on each row, and lets the user pick a unit,
 * open its details or leave it. A tap either returns the chosen unit to the calling activity or,
 * when flag is 2, starts UnitDetailsActivity. A long press stores the row index in pos and opens a
 * confirmation dialog. Confirming sends an exit request tagged 62 through JsonUtils. The MyHandler
 * listener later reads the reply: on success it removes the row at pos, and otherwise it shows a
 * network or server message. The token sent is tempUserBean's when one was passed in, else the
 * stored user's.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.app.Activity;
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
import android.widget.Toast;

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

public class UnitSelectListAdapter extends BaseAdapter {

	/**
	 * Rows shown by the list; addList may replace this reference with the caller's own list
	 * object.
	 */
	private List<UnitListBean> list = new ArrayList<UnitListBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	private int flag = 0;
	private int type = 0;
	/**
	 * Index of the row last long-pressed; both the dialog's confirm button and the success branch
	 * of the handler read it.
	 */
	private int pos = 0;
	private UserBean userBean;
	/**
	 * Optional user whose token is used instead of userBean's; when it is null, the user read from
	 * UserInfoUtil at construction is used.
	 */
	private UserBean tempUserBean;
	private MyHandler handler;

	public UnitSelectListAdapter(Context context,int type, int flag, UserBean tempUserBean) {
		this.context = context;
		this.flag = flag;
		this.type = type;
		this.tempUserBean = tempUserBean;
		this.userBean = UserInfoUtil.getUserBean(context);
		this.inflater = LayoutInflater.from(context);
		// The handler is bound to this adapter and passes replies to handlerListener, which is
		// attached here before any request can be sent from showDelDialogs.
		handler = new MyHandler(UnitSelectListAdapter.this);
		handler.setOnHandlerListener(handlerListener);
	}

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

		@Override
		public void handlerMessage(Message msg) {
			// Replies carry an Object array: index 1 holds the status code as a string and index 2
			// the server's message text.
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// The loading dialog opened before the request is closed whatever the outcome.
			LoadDialog.dismiss(context);
			if (msgCode.equals("200")) {
				switch (msg.what) {
					// leaving the unit succeeded
					case 62:
						ToastUtil.showToast(context,
								context.getResources().getString(R.string.tc_success),
								Toast.LENGTH_SHORT);
						// Removes the row whose index the long press stored before the request
						// went out, then redraws the list.
						list.remove(pos);
						notifyDataSetChanged();
						break;
				}

			} else if (msgCode.equals("-1")) {
				// Status "-1" is reported through netError; any other code that is not 200 shows
				// the server's own text.
				netError();
			}else{
				ToastUtil.showToast(UnitSelectListAdapter.this.context,
						(String) objs[2], Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * With isLoad true the items are appended, as for a further page; otherwise the adapter takes
	 * the given list object itself, so later changes to it are seen by both sides. Neither path
	 * calls notifyDataSetChanged, so the caller must do so.
	 */
	public void addList(List<UnitListBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}

	public List<UnitListBean> getAll() {
		return this.list;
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater
					.inflate(R.layout.units_select_list_item, null);
			holder.linear = (LinearLayout) convertView
					.findViewById(R.id.units_select_list_item_linear);
			holder.img = (ImageView) convertView
					.findViewById(R.id.units_select_list_item_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.units_select_list_item_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The row position is stored on the clickable layout so the long-press listener can read
		// it back into pos.
		holder.linear.setTag(position);
		if (list != null && list.size() > 0) {
			final UnitListBean bean = list.get(position);
			GlideUtils.disPlayImage(context, bean.img, holder.img);
			holder.nameText.setText(bean.name);

			holder.linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if(tempUserBean!=null){
						if(bean.uid.equals(tempUserBean.uid)){

						}
					}else{
						if(bean.uid.equals(userBean.uid)){

						}
					}

					// The context must be an Activity here. For any flag other than 2 the pick is
					// returned with result code 200 and empty org fields, and the activity is
					// closed.
					if (flag != 2) {
						Intent intent = new Intent();
						intent.putExtra("unit_id", bean.id);
						intent.putExtra("unit_name", bean.name);
						intent.putExtra("org_id", "");
						intent.putExtra("org_name", "");
						((Activity) context).setResult(200, intent);
						((Activity) context).finish();
					} else {
						// Only the id is copied into the bean handed to UnitDetailsActivity.
						UnitListBean unitListBean = new UnitListBean();
						unitListBean.id = bean.id;
						Intent intent = new Intent(context,
								UnitDetailsActivity.class);
						intent.putExtra("UnitListBean", unitListBean);
						UnitSelectListAdapter.this.context
								.startActivity(intent);
					}
				}
			});

			holder.linear.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					pos = (int) view.getTag();
					showDelDialogs();
					return true;
				}
			});
		}
		return convertView;
	}

	class Holder {
		public ImageView img;
		public TextView nameText;
		public LinearLayout linear;
	}


	/**
	 * 删除
	 */
	public void showDelDialogs() {
		// The camera view shows the leave-unit prompt, the album view acts as the confirm button,
		// and back only closes the dialog.
		final ScoreDialog dialog = new ScoreDialog(context,
				R.layout.select_del_dialog, R.style.dialog_more_style);
		dialog.setParamsBotton();
		dialog.show();

		TextView cameraText = (TextView) dialog.findViewById(R.id.camera);
		cameraText.setText(
				context.getResources().getString(R.string.sure_tc_unit));
		dialog.findViewById(R.id.album).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

						LoadDialog.show(context,
								context.getResources().getString(R.string.loading));
						// Request code 62 is the same what value that the handler's success case
						// checks.
						if(tempUserBean!=null){
							JsonUtils.exitUnit(context,
									tempUserBean.token,
									list.get(pos).id, 62, handler);
						}else{
							JsonUtils.exitUnit(context,
									userBean.token,
									list.get(pos).id, 62, handler);
						}
					}
				});

		dialog.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_more_style);
	}

	public void netError(){
		// With no connectivity the toast reports a network error; with a connection the failure is
		// shown as a data error.
		if (!NetworkCheckUtil.isNetworkConnected(context)) {
			ToastUtil.showToast(context,
					context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
		} else {
			ToastUtil.showToast(context,
					context.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT);
		}
	}
}
