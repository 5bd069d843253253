/*
 * Binds a list of orders to list rows and turns each row's status into the actions a customer or a
 * merchant may take on it. getView fills each recycled row with the shop name, status label and
 * one sub-view per item. It then shows up to four buttons by status and user type and attaches
 * listeners that either open another screen or, through a confirmation popup, send a request
 * tagged 49, 50, 51, 64 or 65 through JsonUtils. Replies come back through a MyHandler to
 * handlerListener, which closes the loading dialog, removes finished orders from the list and
 * broadcasts a notice. The fields pos and cancelBean carry the affected order from the click to
 * that reply, so a reply acts on the last action of its kind.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.ApplyRefundActivity;
import com.cyderen.literaryEducationApp.activity.ComplaintActivity;
import com.cyderen.literaryEducationApp.activity.DeliverGoodsActivity;
import com.cyderen.literaryEducationApp.activity.GoodsCommentActivity;
import com.cyderen.literaryEducationApp.activity.GoodsDetailsActivity;
import com.cyderen.literaryEducationApp.activity.LogisticsDetailsActivity;
import com.cyderen.literaryEducationApp.activity.OrderDetailsActivity;
import com.cyderen.literaryEducationApp.activity.SurePayActivity;
import com.cyderen.literaryEducationApp.bean.GoodsInfoBean;
import com.cyderen.literaryEducationApp.bean.OrderDetailBean;
import com.cyderen.literaryEducationApp.bean.OrderListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows depend on userType, fixed at construction; the same order shows different
 * buttons to a customer (1) and a merchant (2).
 */
public class OrderListAdapter extends BaseAdapter{

	/**
	 * Backing list; addList may swap it for the caller's list object, after which the adapter and
	 * the caller share that one list.
	 */
	private List<OrderListBean> list=new ArrayList<OrderListBean>();
	private Context context=null;

	private PopupWindow popupWindow;

	/**
	 * Read once in the constructor; its token is sent with every request this adapter makes.
	 */
	private UserBean userBean;

	private int userType=0;//用户类型，1：客户，2：商家

	private LayoutInflater inflater=null;

	/**
	 * Delivers request replies to handlerListener, keyed by the request code passed to JsonUtils.
	 */
	private MyHandler handler;

	/**
	 * Position of the row whose cancel, pay or confirm-receipt action was last started. It is set
	 * from the clicked button's tag and read when the reply for request 51 arrives, to
	 * remove that row.
	 */
	private int pos=0;

	/**
	 * Order whose cancellation was last confirmed. Removed from the list when the reply for
	 * request 49 arrives.
	 */
	private OrderListBean cancelBean;

	public OrderListAdapter(Context context,int userType){
		this.context=context;
		this.userType=userType;
		userBean= UserInfoUtil.getUserBean(context);
		inflater=LayoutInflater.from(context);
		handler = new MyHandler(this);
		// handlerListener is already non-null here because field initializers run before the
		// constructor body, even though it is declared further down.
		handler.setOnHandlerListener(handlerListener);
	}

	/**
	 * With isLoad true the new page is appended; otherwise the given list replaces the current one
	 * by reference. Nothing is redrawn here, so the caller has to call notifyDataSetChanged.
	 */
	public void addList(List<OrderListBean> list,boolean isLoad){
		if(isLoad){
			this.list.addAll(list);
		}else {
			this.list = list;
		}
	}

	/**
	 * Returns the live backing list rather than a copy, so changes made through it show on the
	 * next redraw.
	 */
	public List<OrderListBean> getAll(){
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
		// The position doubles as the id, so ids shift when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled through Holder, so the texts, visibilities and listeners below are set
		// again on each call; a reused row still carries the previous order's state.
		final Holder holder;
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.order_list_item,null);
			holder.linear=(LinearLayout)convertView.findViewById(R.id.order_list_item_linear);
			holder.storeNameText=(TextView)convertView.findViewById(R.id.order_list_item_store_name);
			holder.statText=(TextView)convertView.findViewById(R.id.order_list_item_stat);
			holder.goodsLinear=(LinearLayout)convertView.findViewById(R.id.order_list_item_goods_linear);
			holder.bottomLinear=(LinearLayout)convertView.findViewById(R.id.order_list_item_bottom_linear);
			holder.btn1=(TextView)convertView.findViewById(R.id.order_list_item_btn1);
			holder.btn2=(TextView)convertView.findViewById(R.id.order_list_item_btn2);
			holder.btn3=(TextView)convertView.findViewById(R.id.order_list_item_btn3);
			holder.btn4=(TextView)convertView.findViewById(R.id.order_list_item_btn4);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		// 复用的条目也要更新按钮对应的位置
		holder.btn1.setTag(position);
		holder.btn2.setTag(position);
		holder.btn3.setTag(position);
		// Nothing is bound when the list is empty; otherwise bean is captured by the listeners
		// below, so each click acts on the order bound in this pass.
		if(list!=null&&list.size()>0){
			final OrderListBean bean=list.get(position);
			holder.storeNameText.setText(bean.user.nickname);
			holder.statText.setText(getStat(bean.status));
			// Item sub-views are rebuilt from scratch; without clearing, a recycled row would keep
			// the previous order's items. An order with 3 items gets 3 goods_order_item views.
			holder.goodsLinear.removeAllViews();
			if(bean.goodsList!=null&&bean.goodsList.size()>0){
				for (int i = 0;i < bean.goodsList.size();i++){
					final GoodsInfoBean detailsBean=bean.goodsList.get(i);
					View view=inflater.inflate(R.layout.goods_order_item,null);
					ImageView img=(ImageView)view.findViewById(R.id.goods_order_item_img);
					TextView nameText=(TextView)view.findViewById(R.id.goods_order_item_name);
					TextView priText=(TextView)view.findViewById(R.id.goods_order_item_pri);
					TextView numText=(TextView)view.findViewById(R.id.goods_order_item_num);
					GlideUtils.disPlayImage(context.getApplicationContext(),detailsBean.img,img);
					nameText.setText(detailsBean.name);
					priText.setText(detailsBean.price);
					numText.setText("x"+detailsBean.number);
					holder.goodsLinear.addView(view);
					// Tapping an item image opens that goods detail screen by goods_id.
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent=new Intent(context, GoodsDetailsActivity.class);
							intent.putExtra("id",detailsBean.goods_id);
							context.startActivity(intent);
						}
					});
				}
			}
			// Each status branch decides which of btn1 to btn4 show and their texts, and the click
			// listeners below repeat the same status checks to pick what a tap does. For example,
			// status "-1" for a customer shows cancel on btn2 and pay on btn3.
			if(bean.status.equals("-1")){//-1待付款，1待发货，2待收货，3待评价，4已完成，5已取消，6退款中，7已退款
				if(userType==1){//客户
					holder.btn1.setVisibility(View.GONE);

					holder.btn2.setVisibility(View.VISIBLE);
					holder.btn2.setText("取消订单");

					holder.btn3.setVisibility(View.VISIBLE);
					holder.btn3.setText("付款");
					holder.btn4.setVisibility(View.GONE);

				}else if(userType==2){//商家
					holder.btn1.setVisibility(View.GONE);
					holder.btn2.setVisibility(View.GONE);
					holder.btn3.setVisibility(View.GONE);
					holder.btn4.setVisibility(View.GONE);
				}
			}else if(bean.status.equals("1")){
				if(userType==1){//客户
					holder.btn1.setVisibility(View.VISIBLE);
					holder.btn1.setText("退款");
					holder.btn2.setVisibility(View.GONE);
					holder.btn3.setVisibility(View.VISIBLE);
					holder.btn3.setText("提醒发货");
					holder.btn4.setVisibility(View.GONE);
				}else if(userType==2){//商家
					holder.btn1.setVisibility(View.VISIBLE);

					holder.btn1.setText("发货");
					holder.btn2.setVisibility(View.GONE);
					holder.btn3.setVisibility(View.GONE);
					holder.btn4.setVisibility(View.GONE);
				}
			}else if(bean.status.equals("2")){
				if(userType==1) {//客户
					holder.btn1.setVisibility(View.VISIBLE);
					holder.btn1.setText("退款／退货");
					holder.btn3.setVisibility(View.VISIBLE);
					holder.btn3.setText("确认收货");
					holder.btn4.setVisibility(View.GONE);
				}else if(userType==2){//商家
					holder.btn1.setVisibility(View.GONE);
					holder.btn3.setVisibility(View.GONE);
				}
				// For status 2 the logistics button is shown to both user types.
				holder.btn2.setVisibility(View.VISIBLE);
				holder.btn2.setText("查看物流");
			}else if(bean.status.equals("3")){
				if(userType==1) {//客户
					holder.btn1.setVisibility(View.GONE);
					holder.btn2.setVisibility(View.VISIBLE);
					holder.btn2.setText("查看物流");
					holder.btn3.setVisibility(View.VISIBLE);
					holder.btn3.setText("评价");

					holder.btn4.setVisibility(View.VISIBLE);
					holder.btn4.setText("投诉");
				}else if(userType==2) {//商家
					holder.btn1.setVisibility(View.GONE);
					holder.btn2.setVisibility(View.GONE);
					holder.btn3.setVisibility(View.GONE);

					holder.btn4.setVisibility(View.GONE);
				}
			}else if(bean.status.equals("4")){
				if(userType==1) {//客户
					holder.btn1.setVisibility(View.VISIBLE);
					holder.btn1.setText("申请售后");
					holder.btn2.setVisibility(View.GONE);
					holder.btn3.setVisibility(View.GONE);
					holder.btn4.setVisibility(View.GONE);
				}else if(userType==2) {//商家
					holder.btn1.setVisibility(View.GONE);
					holder.btn2.setVisibility(View.GONE);
					holder.btn3.setVisibility(View.GONE);
					holder.btn4.setVisibility(View.GONE);
				}
			}else if(bean.status.equals("5")){
				holder.btn1.setVisibility(View.GONE);
				holder.btn2.setVisibility(View.GONE);
				holder.btn3.setVisibility(View.GONE);
				holder.btn4.setVisibility(View.GONE);
			}else if(bean.status.equals("7")){
				holder.btn1.setVisibility(View.GONE);
				holder.btn2.setVisibility(View.GONE);
				holder.btn3.setVisibility(View.GONE);
				holder.btn4.setVisibility(View.GONE);
			}else if(bean.status.equals("6")){
				// Only a merchant can act on a refund in progress, with btn1 agreeing and btn2
				// refusing.
				if(userType==2) {//商家
					holder.btn1.setVisibility(View.VISIBLE);
					holder.btn2.setVisibility(View.VISIBLE);
					holder.btn1.setText("同意");
					holder.btn2.setText("拒绝");
					holder.btn3.setVisibility(View.GONE);
					holder.btn4.setVisibility(View.GONE);
				}else{
					holder.btn1.setVisibility(View.GONE);
					holder.btn2.setVisibility(View.GONE);
					holder.btn3.setVisibility(View.GONE);
					holder.btn4.setVisibility(View.GONE);
				}
			}

			// Tapping the row itself opens order details, passing status, userType, order number
			// and the order object.
			holder.linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent(context, OrderDetailsActivity.class);
					intent.putExtra("status",bean.status);
					intent.putExtra("userType",userType);
					intent.putExtra("order_no",bean.order_no);
					intent.putExtra("OrderListBean",bean);
					context.startActivity(intent);
				}
			});
			// btn1: a customer asks for a refund in statuses 1, 2 and 4; a merchant ships in
			// status 1 or agrees to a refund (popup flag 3) in status 6.
			holder.btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(userType==1){//客户
						if(bean.status.equals("1")||bean.status.equals("2")||bean.status.equals("4")){//退款／退货
							Intent intent=new Intent(context,ApplyRefundActivity.class);
							intent.putExtra("order_no",bean.order_no);
							intent.putExtra("price",bean.price);
							context.startActivity(intent);
						}
					}else if(userType==2){//商家
						if(bean.status.equals("1")) {//发货
							Intent intent = new Intent(context, DeliverGoodsActivity.class);
							intent.putExtra("order_no", bean.order_no);
							context.startActivity(intent);
						}else if(bean.status.equals("6")) {//同意退款
							initTsPopWindow(view,bean,3);
						}
					}
				}
			});
			holder.btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SysPrintUtil.pt("状态数据为",userType+" "+bean.status);
					if(userType==1){//客户
						if(bean.status.equals("-1")) {//取消订单
							// Records the row for the cancellation; the reply for code 49 removes
							// cancelBean, not this position.
							pos = (int)view.getTag();
							initTsPopWindow(view,bean,1);
						}else if(bean.status.equals("2")){//查看物流
							Intent intent=new Intent(context, LogisticsDetailsActivity.class);
							intent.putExtra("order_no",bean.order_no);
							context.startActivity(intent);
						}else if(bean.status.equals("3")){//查看物流
							Intent intent=new Intent(context, LogisticsDetailsActivity.class);
							intent.putExtra("order_no",bean.order_no);
							context.startActivity(intent);
						}
					}else if(userType==2){//商家
						if(bean.status.equals("2")){//查看物流
							Intent intent=new Intent(context, LogisticsDetailsActivity.class);
							intent.putExtra("order_no",bean.order_no);
							context.startActivity(intent);
						}else if(bean.status.equals("6")){//不同意退款
							initTsPopWindow(view,bean,4);
						}
					}
				}
			});
			// btn3 handles customer-only actions: pay, remind shipping, confirm receipt and
			// comment, chosen by status.
			holder.btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(userType==1){//客户
						if(bean.status.equals("-1")) {//付款
							pos = (int)view.getTag();
							Intent intent=new Intent(context,SurePayActivity.class);
							// Re-reads the order at the tagged position, shadowing bean. The price
							// string must parse as a float or Float.valueOf throws, the context
							// must be an Activity for the cast, and the result goes to that
							// Activity under request code 101.
							OrderListBean bean=list.get(pos);
							intent.putExtra("order_no",bean.order_no);
							intent.putExtra("totalPri",Float.valueOf(bean.price));
							((Activity)context).startActivityForResult(intent,101);
						}else if(bean.status.equals("1")) {//提醒发货
							LoadDialog.show(context,context.getResources().getString(R.string.loading));
							// The shipping reminder needs no confirmation; its reply, code 50,
							// only shows a toast.
							JsonUtils.tipsSendGoods(context,userBean.token,bean.order_no,50,handler);
						}else if(bean.status.equals("2")) {//确认收货
							// pos is read by the code 51 reply to remove this row once receipt is
							// confirmed.
							pos = (int)view.getTag();
							initTsPopWindow(view,bean,2);
						}else if(bean.status.equals("3")) {//评价
							Intent intent=new Intent(context, GoodsCommentActivity.class);
							intent.putExtra("OrderListBean",bean);
							context.startActivity(intent);
						}
					}else if(userType==2){//商家
					}
				}
			});
			holder.btn4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(userType==1){//客户
						if(bean.status.equals("3")) {//投诉
							Intent intent=new Intent(context,ComplaintActivity.class);
							// The complaint screen takes an OrderDetailBean, so one is built that
							// holds only the order number.
							OrderDetailBean detailBean = new OrderDetailBean();
							detailBean.order_no = bean.order_no;
							intent.putExtra("OrderDetailBean",detailBean);
							context.startActivity(intent);
						}
					}else if(userType==2){//商家
					}
				}
			});
		}
		return convertView;
	}

	//初始化弹框
	public void initTsPopWindow(View v,OrderListBean orderBean,int flag){
		//加载弹出框的布局
		View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
		// 提示
		TextView titleText=(TextView)view.findViewById(R.id.title);

		// flag picks both the prompt and the request sent on confirm: 1 cancel order, 2 confirm
		// receipt, 3 agree to refund, 4 refuse refund; any other value leaves the layout's own
		// title and the confirm button sends nothing.
		if(flag==1){//取消订单
			titleText.setText(context.getResources().getString(R.string.del_order_ts));
		}else if(flag==2){//确认收货
			titleText.setText(context.getResources().getString(R.string.sure_sh));
		}else if(flag==3){//同意退款
			titleText.setText(context.getResources().getString(R.string.ts_sh_ty_ts));
		}else if(flag==4){//不同意退款
			titleText.setText(context.getResources().getString(R.string.ts_sh_jj_ts));
		}
		TextView sureText=(TextView)view.findViewById(R.id.del_pop_view_sure);
		TextView cancelText=(TextView)view.findViewById(R.id.del_pop_view_cancel);
		// Each call replaces popupWindow, so the field always refers to the latest popup, which
		// fills the screen.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the content can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		//得到按钮的左上角坐标
		int[] location = new int[2];
		v.getLocationOnScreen(location);

		//强制获取当前view的宽和高
		view.measure(0,0);
		int menuViewWidth = view.getMeasuredWidth();//自定义布局的宽
		int menuViewHeight = view.getMeasuredHeight();
		v.getLocationOnScreen(location);

		// Shown at 0,0 in the anchor's window; the measured size and screen location above do not
		// affect placement.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		//确认
		sureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow!= null) {
					popupWindow.dismiss();
				}
				// The popup is dismissed first, then a loading dialog is shown that
				// handlerListener closes. For flag 1, cancelBean is stored before sending so the
				// code 49 reply can find the order.
				if(flag==1){//取消订单
					LoadDialog.show(context,context.getResources().getString(R.string.canceling));
					cancelBean=orderBean;
					JsonUtils.cancelOrder(context,userBean.token,orderBean.order_no,49,handler);
				}else if(flag==2){//确认收货
					LoadDialog.show(context,context.getResources().getString(R.string.loading));
					JsonUtils.confirmReceive(context,userBean.token,orderBean.order_no,51,handler);
				}else if(flag==3){//同意退款
					LoadDialog.show(context,context.getResources().getString(R.string.loading));
					// doRefund sends "1" to agree (reply code 64) and "2" to refuse (reply code
					// 65).
					JsonUtils.doRefund(context,userBean.token,orderBean.order_no,"1",64,handler);
				}else if(flag==4){//不同意退款
					LoadDialog.show(context,context.getResources().getString(R.string.loading));
					JsonUtils.doRefund(context,userBean.token,orderBean.order_no,"2",65,handler);
				}
			}
		});
		//取消
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	class Holder {
		public LinearLayout linear;
		public TextView storeNameText;
		public TextView statText;
		private TextView tv_nike;

		public LinearLayout goodsLinear;
		public TextView btn1,btn2,btn3,btn4;
		public LinearLayout bottomLinear;
	}

	/**
	 * 数据获取失败提示
	 */
	public void netError() {
		// Chooses between a no-network message and a data-error message by checking connectivity
		// at the time of the failure.
		if(!NetworkCheckUtil.isNetworkConnected(context)){
			ToastUtil.showToast(context, context.getResources().getString(
					R.string.network_error), Toast.LENGTH_SHORT);
		}else {
			ToastUtil.showToast(context, context.getResources().getString(
					R.string.data_error), Toast.LENGTH_SHORT);
		}
	}

	//-1待付款，1待发货，2待收货，3待评价，4已完成，5已取消，6退款中，7已退款
	private String getStat(String flag){
		// Unknown codes give an empty label; for example "6" gives 退款中 and "8" gives "". A null
		// code throws on equals.
		String s="";
		if(flag.equals("-1")){
			s="待付款";
		}else if(flag.equals("1")){
			s="待发货";
		}else if(flag.equals("2")){
			s="待收货";
		}else if(flag.equals("3")){
			s="待评价";
		}else if(flag.equals("4")){
			s="已完成";
		}else if(flag.equals("5")){
			s="已取消";
		}else if(flag.equals("6")){
			s="退款中";
		}else if(flag.equals("7")){
			s="已退款";
		}
		return s;
	}

	/**
	 * 处理请求结果
	 */
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

		@Override
		public void handlerMessage(Message msg) {
			// objs[1] is the result code string and objs[2] the server message shown on other
			// failures.
			Object[] objs = (Object[]) msg.obj;
			String msgCode=(String)objs[1];
			// Dismissed before branching, so the loading dialog closes for every reply, success or
			// not.
			LoadDialog.dismiss(context);
			if (msgCode.equals("200")) {
				switch (msg.what) {
					case 49:
						// Removes the order recorded when the request was sent, since a
						// cancelled order leaves this list.
						list.remove(cancelBean);
						notifyDataSetChanged();
						// 消息通知
						ToastUtil.showToast(context,context.getResources().getString(R.string.cancel_success),Toast.LENGTH_SHORT);
						// NoticeObserver broadcasts the change under a fixed key so screens
						// observing that key can refresh.
						NoticeObserver.getInstance().notifyObservers("NOTIFY_CANCELORDER", "");
						break;
					case 50:
						ToastUtil.showToast(context,context.getResources().getString(R.string.tx_success),Toast.LENGTH_SHORT);
						break;
					case 51:
						// remove(int) drops the row by index, relying on pos from the last cancel,
						// pay or confirm-receipt click; the list must not have shifted since.
						list.remove(pos);
						notifyDataSetChanged();
						// 消息通知
						NoticeObserver.getInstance().notifyObservers("NOTIFY_CONFIRMRECEIPT", "");
						break;
					case 64:
						// 消息通知
						NoticeObserver.getInstance().notifyObservers("NOTIFY_DOREFUND", "");
						ToastUtil.showToast(context,context.getResources().getString(R.string.have_ty),Toast.LENGTH_SHORT);
						break;
					case 65:
						// 消息通知
						NoticeObserver.getInstance().notifyObservers("NOTIFY_DOREFUND", "");
						ToastUtil.showToast(context,context.getResources().getString(R.string.have_jj),Toast.LENGTH_SHORT);
						break;
				}
			} else if (msgCode.equals("-1")) {
				// Code "-1" counts as a transport failure and is reported by netError; any other
				// non-200 code shows the server's own message.
				netError();
			}else{
				ToastUtil.showToast(context,(String)objs[2],Toast.LENGTH_SHORT);
			}
		}
	};
}
