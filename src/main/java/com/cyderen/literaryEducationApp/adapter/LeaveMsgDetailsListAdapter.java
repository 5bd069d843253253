/*
 * Displays a message thread, one row per GoodsMsgDetailBean, inflating the "left" item layout for
 * beans without i_send and the "right" one for beans with it. Each row shows the time, the text
 * and the sender's avatar when the bean has a user. Batches can replace the list or be placed
 * before it, and single messages are appended at the end.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.GoodsMsgDetailBean;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

public class LeaveMsgDetailsListAdapter extends BaseAdapter{
	private List<GoodsMsgDetailBean>list=new ArrayList<>();
	private Context context=null;
	private LayoutInflater inflater=null;
	private ScreenSize screenSize;
	
	public LeaveMsgDetailsListAdapter(Context context) {
		super();
		this.context = context;
		this.screenSize = ScreenSizeUtil.getScreenSize(context);
		inflater=LayoutInflater.from(context);
	}

	public void addList(List<GoodsMsgDetailBean>list,boolean b){
		if(b){
			// Prepends the batch ahead of existing items, so [c,d] added to [e] gives [c,d,e].
			// When b is false the adapter keeps the caller's list object itself.
			this.list.addAll(0,list);
		}else{
			this.list=list;
		}
	}
	
	public void addList(GoodsMsgDetailBean bean){
		// Appends at the end. As with the other overload, the caller must call
		// notifyDataSetChanged.
		this.list.add(bean);
	}
	
	public List<GoodsMsgDetailBean> getAll(){
		return list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int finalI, View view, ViewGroup arg2) {
		final GoodsMsgDetailBean bean = list.get(finalI);
		Holder holder=null;
		// Always inflate: sent and received rows use different layouts
		if(true){
			holder=new Holder();
			// Both layouts use the same view ids, so the Holder is filled the same way whichever
			// layout is chosen.
			if(!bean.i_send){
				view=inflater.inflate(R.layout.leave_msg_details_left_item,null);
				holder.timeText=(TextView)view.findViewById(R.id.leave_msg_details_item_time);
				holder.contentText=(TextView)view.findViewById(R.id.leave_msg_details_item_content);
				holder.headImg=(ImageView)view.findViewById(R.id.leave_msg_details_item_head_img);
				view.setTag(holder);
			}else{
				view=inflater.inflate(R.layout.leave_msg_details_right_item,null);
				holder.timeText=(TextView)view.findViewById(R.id.leave_msg_details_item_time);
				holder.contentText=(TextView)view.findViewById(R.id.leave_msg_details_item_content);
				holder.headImg=(ImageView)view.findViewById(R.id.leave_msg_details_item_head_img);
				view.setTag(holder);
			}
			
		}else{
			holder=(Holder)view.getTag();
		}
		if(bean!=null){
			UELog.v("bean.create_time"+bean.create_time);
			holder.timeText.setText(TimeRender.getStrTime(bean.create_time));
			holder.contentText.setText(bean.content);
			// The avatar is loaded only when user is set. Otherwise the image view keeps whatever
			// its freshly inflated layout gives it.
			if(bean.user!=null){
				GlideUtils.disPlayImage(context, bean.user.avatar, holder.headImg);
			}
		}
			
		return view;
	}
	
	class Holder{
		public TextView timeText;
		public TextView contentText;
		public ImageView headImg;
		public LinearLayout linear;
	}
}
