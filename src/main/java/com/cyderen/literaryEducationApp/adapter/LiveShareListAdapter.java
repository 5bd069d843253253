/*
 * Shows live rooms as list rows and turns taps on a row into network requests whose replies come
 * back through a MyHandler listener. Each tap first records state that the reply will read: the
 * tapped position in pos or followPos, the room id in liveId, the follow direction in status and
 * the tapped view in tempView. The listener reads msg.what to tell replies apart: 91 enter, 99
 * follow, 101 start and 159 delete. Entering your own room goes start request, then a confirm
 * popup, then LiveRoomActivity with role 1. Entering another user's room goes enter request, then
 * either a pay popup leading to SurePayActivity or LiveRoomActivity with role 2. The tag field
 * picks the mode: 0 shows selection checkboxes, and 1 enables long-press delete.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.LiveRoomActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.SurePayActivity;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.bean.StartLiveBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;

import java.util.ArrayList;
import java.util.List;

public class LiveShareListAdapter extends BaseAdapter {
	/**
	 * Backing rows; addList either appends to this list or replaces the reference with the
	 * caller's list.
	 */
	private List<LiveListBean> list = new ArrayList<LiveListBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Shared by the enter and delete flows: written on tap or long press, then read when the reply
	 * arrives (cases 91 and 159) and by the pay popup, so it always holds the most recent tap.
	 */
	private int pos = 0;// 点击的位置
	private int followPos = 0;// 点击关注的位置
	/**
	 * Set by intoLiveRoom and passed on to the pay popup, which forwards it to SurePayActivity.
	 */
	private String liveId = "";// 直播间id
	/**
	 * Written just before the follow request; case 99 reads it to pick which toast to show.
	 */
	private String status = "1";// 1-关注，-1-取消关注
	private UserBean userBean;
	/**
	 * In getView, 0 shows the checkbox and makes a row tap toggle selection; 1 makes a row tap
	 * enter the room and enables long-press delete.
	 */
	private int tag = 0;// 0-创建直播,1-广播
	/**
	 * Anchor view for the popup opened from the reply, saved by intoLiveRoom.
	 */
	private View tempView;
	private PopupWindow popupWindow;

	private MyHandler handler;
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

		@Override
		public void handlerMessage(Message msg) {
			// Reply layout: objs[0] is the parsed payload, objs[1] the result code string, objs[2]
			// the message shown for other codes.
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// Done before any code check, so the loading dialog opened by a tap stays up until its
			// reply arrives, whatever the outcome.
			LoadDialog.dismiss(context);
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 91:// 进入直播间
					// This local shadows the field, which is why the adapter's rows are reached
					// through LiveShareListAdapter.this.list.
					List<LiveListBean> list = (List<LiveListBean>) objs[0];
					if (list != null && list.size() > 0) {
						LiveListBean bean = list.get(0);
						// 需要购买
						if (bean.need_buy) {
							SysPrintUtil.pt("购买直播", bean.need_money + "");
							// Type 1 popup shows the price and, on confirm, opens the payment
							// screen.
							initPayWindow(tempView, bean.need_money, liveId, 1, null);
						} else {
							// Opens the row stored at tap time, not the bean from the reply.
							LiveListBean liveBean = LiveShareListAdapter.this.list.get(pos);
							Intent start = new Intent(context, LiveRoomActivity.class);
							start.putExtra("ecHANEL", liveBean.room_no);
							start.putExtra("liveBean", liveBean);
							start.putExtra("C_Role", 2);
							context.startActivity(start);
						}
					}
					break;
				case 99:// 关注/取消关注
					// Flips the local flag instead of reloading; the redraw switches the button
					// between attent and cancel_attent text.
					LiveShareListAdapter.this.list.get(followPos).follow = !LiveShareListAdapter.this.list.get(followPos).follow;
					notifyDataSetChanged();
					if (status.equals("1")) {// 关注
						ToastUtil.showToast(context, context.getResources().getString(R.string.attent_success), 0);
					} else if (status.equals("-1")) {// 取消关注
						ToastUtil.showToast(context, context.getResources().getString(R.string.cancel_attent_success),
								0);
					}

					break;
				case 159:// 删除直播间
					ToastUtil.showToast(context, context.getResources().getString(R.string.del_success), 0);
					// Removes the row chosen by the long press that opened the delete dialog.
					LiveShareListAdapter.this.list.remove(pos);
					notifyDataSetChanged();
					break;
				case 101:// 开始直播
					List<StartLiveBean> liveBean = (List<StartLiveBean>) objs[0];
					if (liveBean != null && liveBean.size() > 0) {
						// Type 2 popup has no price; the StartLiveBean is kept so its rest_time
						// can be passed to the room.
						initPayWindow(tempView, 0, liveId, 2, liveBean.get(0));
					}
					break;
				default:
					break;
				}
			} else if (msgCode.equals("-1")) {
				// "-1" is treated as a transport failure; netError then tells no connection apart
				// from bad data.
				netError();
			} else {
				// Any other code shows the server's message text.
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
		}
	};

	public LiveShareListAdapter(Context context, int tag) {
		this.context = context;
		this.tag = tag;
		// Cached here and used by delete; the follow tap re-reads it so a login after construction
		// is seen.
		userBean = UserInfoUtil.getUserBean(context);
		inflater = LayoutInflater.from(context);
		handler = new MyHandler<LiveShareListAdapter>(LiveShareListAdapter.this);
		handler.setOnHandlerListener(handlerListener);
	}

	/**
	 * isLoad true appends a page; false swaps in the caller's list. No redraw is triggered here,
	 * so the caller must call notifyDataSetChanged.
	 */
	public void addList(List<LiveListBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}

	public List<LiveListBean> getAll() {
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
		// Ids are positions, so they are not stable across appends or deletes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.live_list_item1, null);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.live_list_item1_linear);
			holder.img = (ImageView) convertView.findViewById(R.id.live_list_item_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.live_list_item_name);
			holder.timeLengthText = (TextView) convertView.findViewById(R.id.live_list_item_time_length);
			holder.moneyTypeText = (TextView) convertView.findViewById(R.id.live_list_item_money_type);
			holder.seeNumText = (TextView) convertView.findViewById(R.id.live_list_item_see_num);
			holder.timeText = (TextView) convertView.findViewById(R.id.live_list_item_time);
			holder.checkImg = (ImageView) convertView.findViewById(R.id.live_share_child_grid_item_check);
			holder.linear1 = (LinearLayout) convertView.findViewById(R.id.live_list_item1_linear1);
			holder.attentText = (TextView) convertView.findViewById(R.id.live_list_item_attent);
			holder.intoText = (TextView) convertView.findViewById(R.id.live_list_item_into);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 复用的视图也要更新位置
		holder.linear.setTag(position);
		// Click listeners read the row index back from these tags rather than from the captured
		// position.
		holder.attentText.setTag(position);
		holder.intoText.setTag(position);
		if (list != null && list.size() > 0) {
			final LiveListBean bean = list.get(position);
			GlideUtils.disPlayImage(context, bean.img, holder.img);
			holder.nameText.setText(bean.title);
			// live_type "1" gets the 30-minute label; any other value gets the 150-minute one.
			if (bean.live_type.equals("1")) {
				holder.timeLengthText.setText("时长30分钟");
			} else {
				holder.timeLengthText.setText("时长150分钟");
			}
			if (bean.need_buy) {
				holder.moneyTypeText.setText("￥" + bean.price);
			} else {
				holder.moneyTypeText.setText("免费");
			}
			// 只有在我的创建中显示勾选框
			if (tag == 0) {
				holder.checkImg.setVisibility(View.VISIBLE);
				if (bean.isClick) {
					holder.checkImg.setBackgroundResource(R.mipmap.check_img_press);
				} else {
					holder.checkImg.setBackgroundResource(R.mipmap.check_img);
				}
			} else {
				holder.checkImg.setVisibility(View.INVISIBLE);
			}
			holder.seeNumText.setText(bean.people_no);
			holder.timeText.setText(TimeRender.getStrTime(bean.start_time));

			// 是否关注过直播间
			if (bean.follow) {
				holder.attentText.setText(context.getResources().getString(R.string.cancel_attent));
			} else {
				holder.attentText.setText(context.getResources().getString(R.string.attent));
			}

			// Listeners are rebuilt on every bind so each one captures the bean now shown in this
			// recycled row.
			holder.intoText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					intoLiveRoom(arg0, bean);
				}

			});

			holder.attentText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					userBean = UserInfoUtil.getUserBean(context);
					if (userBean != null && TextUtil.isValidate(userBean.token)) {
						// Stored before the request, because case 99 flips the item at followPos.
						followPos = (Integer) arg0.getTag();
						if (bean.follow) {
							status = "-1";
						} else {
							status = "1";
						}
						JsonUtils.followLiveRoom(context, userBean.token, status, bean.id,
								99, handler);
					} else {
						ToastUtil.showToast(context, context.getResources().getString(R.string.no_login), 0);
						// 跳到登录
						context.startActivity(new Intent(context, LoginActivity.class));
					}
				}
			});

			holder.linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 我的创建，选择广播
					if (tag == 0) {
						int pos = (Integer) arg0.getTag();
						// Keeps at most one row selected: the tapped row toggles and every other
						// row is cleared. For example, tapping row 2 while row 0 is selected
						// clears row 0, selects row 2 and sends row 2's bean; tapping row 2 again
						// sends null.
						for (int i = 0; i < list.size(); i++) {
							if (i == pos) {
								bean.isClick = !bean.isClick;
								if (bean.isClick) {
									NoticeObserver.getInstance().notifyObservers("NOTIFY_LIVE_BEAN", bean);
								} else {
									NoticeObserver.getInstance().notifyObservers("NOTIFY_LIVE_BEAN",
											null);
								}

							} else {
								list.get(i).isClick = false;
							}
						}
						notifyDataSetChanged();
					} else {
						intoLiveRoom(arg0, bean);
					}

				}
			});

			holder.linear.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// Stored for the delete dialog; it is written in both modes, but only tag 1
					// opens the dialog.
					pos = (Integer) arg0.getTag();
					// 我的广播可以删除
					if (tag == 1) {
						showDelDialogs();
					}
					// Returning true consumes the long press, so the row's click listener does not
					// also fire.
					return true;
				}
			});
		}
		return convertView;
	}

	/**
	 * 进入直播间
	 * 
	 * @param arg0
	 * @param bean
	 */
	private void intoLiveRoom(View arg0, LiveListBean bean) {
		// Kept as the popup anchor, because the popup is opened later from the handler reply.
		tempView = arg0;
		UserBean userBean = UserInfoUtil.getUserBean(context);
		if (userBean != null && TextUtil.isValidate(userBean.token)) {
			pos = (Integer) arg0.getTag();
			SysPrintUtil.pt("点击的位置为", pos + "");
			// Dismissed by the handler when the reply arrives.
			LoadDialog.show(context, context.getResources().getString(R.string.loading));
			liveId = bean.id;
			// The room owner sends a start request (101); anyone else sends an enter request (91),
			// which may come back requiring payment.
			if (bean.uid.equals(userBean.uid)) {
				JsonUtils.startLive(context, userBean.token, bean.id, 101, handler);
			} else {
				JsonUtils.inLiveRoom(context, userBean.token, bean.id, 91, handler);
			}
		} else {
			ToastUtil.showToast(context, context.getResources().getString(R.string.no_login), 0);
			// 跳到登录
			context.startActivity(new Intent(context, LoginActivity.class));
		}
	}

	public void showDelDialogs() {
		// Reuses a two-button layout: the camera text is retitled as the delete prompt, album
		// confirms and back cancels.
		final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog, R.style.dialog_more_style);
		dialog.setParamsBotton();
		dialog.show();

		TextView cameraText = (TextView) dialog.findViewById(R.id.camera);
		cameraText.setText(context.getResources().getString(R.string.sure_del_live));

		dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LoadDialog.show(context, context.getResources().getString(R.string.loading));
				// Uses the token cached at construction and the long-pressed pos; case 159 later
				// removes that same index.
				JsonUtils.delLive(context, userBean.token, list.get(pos).id, 159,
						handler);
			}
		});

		dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_more_style);
	}

	/**
	 * type 1 is the pay prompt with price pri, and type 2 is the start prompt. startLiveBean is
	 * read only for type 2 and is null for type 1.
	 */
	public void initPayWindow(View anchorView, final float pri, final String live_id, final int type,
			final StartLiveBean startLiveBean) {

		View contentView = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
		TextView titleText = (TextView) contentView.findViewById(R.id.title);

		if (type == 1) {
			titleText.setText(context.getResources().getString(R.string.join_ts1) + "￥" + pri
					+ context.getResources().getString(R.string.join_ts2));
		} else if (type == 2) {
			titleText.setText(context.getResources().getString(R.string.join_ts3));
		}

		TextView sureText = (TextView) contentView.findViewById(R.id.del_pop_view_sure);
		TextView cancelText = (TextView) contentView.findViewById(R.id.del_pop_view_cancel);

		// Width and height of -1 make the popup fill the window; the last argument makes it
		// focusable.
		popupWindow = new PopupWindow(contentView, -1, -1, true);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so the popup can be dismissed by outside touches.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		int xpos = 0;
		int[] location = new int[2];
		// 控件在屏幕中的位置
		anchorView.getLocationOnScreen(location);
		contentView.measure(0, 0);
		int widthpo = contentView.getMeasuredWidth();
		int height = contentView.getMeasuredHeight();
		anchorView.getLocationOnScreen(location);

		// Shown at the window's top-left corner with no gravity, so the measured position values
		// play no part.
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xpos, 0);

		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);

		sureText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				if (type == 1) {
					// Reads the row at pos, which still holds the index from the tap that started
					// this flow.
					LiveListBean bean = list.get(pos);
					// 到支付界面
					Intent intent = new Intent(context, SurePayActivity.class);
					// 直播间id
					intent.putExtra("live_id", live_id);
					// 价格
					intent.putExtra("totalPri", pri);
					// 是否主播
					intent.putExtra("isBroadcaster", false);
					intent.putExtra("liveBean", bean);
					context.startActivity(intent);
				} else {
					LiveListBean bean = list.get(pos);
					// 到直播界面
					Intent start = new Intent(context, LiveRoomActivity.class);
					start.putExtra("ecHANEL", bean.room_no);
					start.putExtra("liveBean", bean);
					// Multiplied by 1000L so the product is a long; for example, 90 becomes 90000
					// without int overflow.
					start.putExtra("time", startLiveBean.rest_time * 1000L);
					// Role 1 is used for the owner starting the room, role 2 for a viewer (case
					// 91).
					start.putExtra("C_Role", 1);
					context.startActivity(start);
				}
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 网络连接错误处理
	 */
	public void netError() {
		// Called for the "-1" result code.
		if (!NetworkCheckUtil.isNetworkConnected(context)) {
			ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), 0);
		} else {
			ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), 0);
		}
	}

	/**
	 * Caches the row's child views in the convert view's tag, so rebinding skips findViewById.
	 */
	class Holder {
		public LinearLayout linear;
		public LinearLayout linear1;
		public ImageView img;
		public TextView nameText;
		public TextView timeLengthText;
		public TextView moneyTypeText;
		public TextView seeNumText;
		public TextView timeText;
		public ImageView checkImg;
		public TextView attentText;
		public TextView intoText;
	}
}
