/*
 * Lists organisations with a join/leave toggle and a link to each one's community list. A tap on
 * the toggle records the row in pos, shows a loading dialog and sends a join call (request code
 * 60) or an exit call (157) through JsonUtils with the adapter's MyHandler. The reply comes back
 * to handlerListener, which dismisses the dialog, flips that row's has_join and redraws the list.
 * The user's token is read once in the constructor, so the adapter uses the token current at
 * construction.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.CommunityListActivity;
import com.cyderen.literaryEducationApp.bean.OrgListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class JoinOrgListAdapter extends BaseAdapter{
	private List<OrgListBean>list=new ArrayList<>();
	private Context context=null;
	private LayoutInflater inflater=null;
	private UserBean userBean;
	private MyHandler handler;
	/**
	 * Position of the last toggle tap. handlerListener applies the reply to whichever row this
	 * holds when the reply arrives.
	 */
	private int pos=0;
	
	private MyHandler.OnHandlerListener handlerListener=new MyHandler.OnHandlerListener() {

		@Override
		public void handlerMessage(Message msg) {
			LoadDialog.dismiss(context);
			// The reply is an Object[] whose element 1 is a status code string and element 2 a
			// message shown on failure. "200" means success and "-1" goes to netError.
			Object[] objs=(Object[])msg.obj;
			String msgCode=(String)objs[1];
			if(msgCode.equals("200")){
				switch(msg.what){
				case 60:
					ToastUtil.showToast(context,context.getResources().getString(R.string.join_success), 0);
					// A flip from false to true makes the row render have_join, and its next tap
					// sends an exit request.
					list.get(pos).has_join=!list.get(pos).has_join;
					JoinOrgListAdapter.this.notifyDataSetChanged();
					break;
				case 157:
					ToastUtil.showToast(context,context.getResources().getString(R.string.exit_success), 0);
					list.get(pos).has_join=list.get(pos).has_join?false:true;
					JoinOrgListAdapter.this.notifyDataSetChanged();
					break;
				}
			}else if(msgCode.equals("-1")){
				netError();
			}else{
				ToastUtil.showToast(context, (String)objs[2], 0);
			}
		}
		
	};

	public JoinOrgListAdapter(Context context) {
		super();
		this.context = context;
		inflater=LayoutInflater.from(context);
		userBean=UserInfoUtil.getUserBean(context);
		handler=new MyHandler<>(this);
		// Replies from JsonUtils reach handlerListener through this handler.
		handler.setOnHandlerListener(handlerListener);
	}

	public void addList(List<OrgListBean>list,boolean b){
		if(b){
			this.list.addAll(list);
		}else{
			this.list=list;
		}
	}
	
	public List<OrgListBean> getAll(){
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
			view=inflater.inflate(R.layout.org_select_list_item1,null);
			
			holder.linear=(LinearLayout)view.findViewById(R.id.org_select_list_item_linear);
			holder.linear.setTag(finalI);
			holder.img=(ImageView)view.findViewById(R.id.org_select_list_item_img);
			holder.nameText=(TextView)view.findViewById(R.id.org_select_list_item_title);
			holder.checkText=(TextView)view.findViewById(R.id.org_select_list_item_check);
			holder.communityText=(TextView)view.findViewById(R.id.org_select_list_item_community);
			
			
			view.setTag(holder);
		}else{
			holder=(Holder)view.getTag();
		}
		if(list!=null&&list.size()>0){
			final OrgListBean bean = list.get(finalI);
			// The tag is set on every bind, not only on inflation, so a recycled row carries its
			// current position for the click listener.
			holder.checkText.setTag(finalI);
			GlideUtils.disPlayImage(context, bean.img, holder.img);
			holder.nameText.setText(bean.name);
			if(bean.has_join){
				holder.checkText.setText(context.getResources().getString(R.string.have_join));
			}else{
				holder.checkText.setText(context.getResources().getString(R.string.join));
			}
			
			// A new listener is attached on each bind and captures the row's current bean, so the
			// request uses that bean's id and join state.
			holder.checkText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pos=(int)v.getTag();
					if(!bean.has_join){
						LoadDialog.show(context, context.getResources().getString(R.string.loading));
						JsonUtils.joinOrg(context,userBean.token,bean.id,60,handler);
					}else{
						LoadDialog.show(context, context.getResources().getString(R.string.loading));
						JsonUtils.exitOrg(context,userBean.token,bean.id,157,handler);
					}
				}
			});
			holder.communityText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(context,CommunityListActivity.class);
					// CommunityListActivity receives the organisation id under the "org_id" extra.
					intent.putExtra("org_id", bean.id);
					context.startActivity(intent);
				}
			});
		}
		return view;
	}
	
	public void netError(){
		// Tells a missing connection apart from a bad server reply. With no network the
		// network_error text shows, otherwise the data_error text shows.
		if (!NetworkCheckUtil.isNetworkConnected(context)) {
			ToastUtil.showToast(context,context.getResources().getString(R.string.network_error), 0);
		} else {
			ToastUtil.showToast(context,context.getResources().getString(R.string.data_error), 0);
		}
	}
	
	class Holder{
		public LinearLayout linear;
		public ImageView img;
		public TextView nameText;
		public TextView checkText;
		public TextView checkText1;
		public TextView communityText;
	}
}
