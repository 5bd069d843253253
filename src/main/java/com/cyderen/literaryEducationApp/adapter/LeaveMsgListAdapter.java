package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.LeaveMsgDetailsActivity;
import com.cyderen.literaryEducationApp.bean.LeaveMsgBean;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

public class LeaveMsgListAdapter extends BaseAdapter{
	private List<LeaveMsgBean>list=new ArrayList<>();
	private Context context=null;
	private LayoutInflater inflater=null;
	private ScreenSize screenSize;

	public LeaveMsgListAdapter(Context context) {
		super();
		this.context = context;
		this.screenSize = ScreenSizeUtil.getScreenSize(context);
		inflater=LayoutInflater.from(context);
	}

	public void addList(List<LeaveMsgBean>list,boolean b){
		if(b){
			this.list.addAll(list);
		}else{
			this.list=list;
		}
	}
	
	public List<LeaveMsgBean> getAll(){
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
		Holder holder=null;
		if(view==null){
			holder=new Holder();
			view=inflater.inflate(R.layout.leave_msg_list_item,null);
			holder.linear=(LinearLayout)view.findViewById(R.id.leave_msg_list_item_linear);
			holder.headImg=(ImageView)view.findViewById(R.id.leave_msg_list_item_head_img);
			holder.nameText=(TextView)view.findViewById(R.id.leave_msg_list_item_name);
			holder.img=(ImageView)view.findViewById(R.id.leave_msg_list_item_img);
			holder.titleText=(TextView)view.findViewById(R.id.leave_msg_list_item_title);
			holder.timeText=(TextView)view.findViewById(R.id.leave_msg_list_item_time);
			holder.pointImg=(ImageView)view.findViewById(R.id.leave_msg_list_item_point);
			view.setTag(holder);
		}else{
			holder=(Holder)view.getTag();
		}
		if(list!=null&&list.size()>0){
			final LeaveMsgBean bean = list.get(finalI);
			// The tag is reset on every bind, so the click handler reads this row's current
			// position.
			holder.linear.setTag(finalI);
			// Only the first of the comma-separated images is shown.
			if(TextUtil.isValidate(bean.imgs)){
				String[] imgs=bean.imgs.split(",");
				if(imgs!=null&&imgs.length>0){
					GlideUtils.disPlayImage(context, imgs[0], holder.img);
				}
			}
			GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
			holder.nameText.setText(bean.nickname);
			holder.titleText.setText(bean.name);
			holder.timeText.setText(TimeRender.getStrTime(bean.create_time));
			// INVISIBLE keeps the dot's space, so the row layout does not shift when it clears.
			if(bean.has_new){
				holder.pointImg.setVisibility(View.VISIBLE);
			}else{
				holder.pointImg.setVisibility(View.INVISIBLE);
			}
			holder.linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int pos=(int)arg0.getTag();
					// The unread flag is cleared before opening the details, so the dot is gone on
					// return. The list is redrawn only when the flag actually changed.
					if(list.get(pos).has_new){
						list.get(pos).has_new=false;
						notifyDataSetChanged();
					}
					Intent intent=new Intent(context,LeaveMsgDetailsActivity.class);
					// The whole bean travels as an extra, so LeaveMsgBean must stay Serializable
					// or Parcelable.
					intent.putExtra("LeaveMsgBean", bean);
					context.startActivity(intent);
				}
			});
		}
		return view;
	}
	
	class Holder{
		public LinearLayout linear;
		public ImageView headImg;
		public TextView nameText;
		public ImageView img;
		public TextView titleText;
		public ImageView pointImg;
		public TextView timeText;
	}
}
