/*
 * Shows goods type names as a simple list, one text row per GoodsTypeBean, with a divider line
 * under every row except the last. Data arrives through addList, and the caller must call
 * notifyDataSetChanged afterwards. Row views are recycled through the Holder kept in each view's
 * tag.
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

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.GoodsTypeBean;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsTypeListAdapter extends BaseAdapter{
	private List<GoodsTypeBean>list=new ArrayList<>();
	private Context context=null;
	private LayoutInflater inflater=null;
	private ScreenSize screenSize;
	
	public GoodsTypeListAdapter(Context context) {
		super();
		this.context = context;
		this.screenSize = ScreenSizeUtil.getScreenSize(context);
		
		inflater=LayoutInflater.from(context);
	}

	/**
	 * When b is true the items are appended. When false the adapter swaps in the caller's list
	 * object itself instead of copying it.
	 */
	public void addList(List<GoodsTypeBean>list,boolean b){
		if(b){
			this.list.addAll(list);
		}else{
			this.list=list;
		}
	}
	
	public List<GoodsTypeBean> getAll(){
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
		// Child views are looked up only when a row is first inflated.
		if(view==null){
			holder=new Holder();
			view=inflater.inflate(R.layout.goods_type_list_item,null);
			
			holder.textView=(TextView)view.findViewById(R.id.goods_type_list_item_text1);
			holder.linear=(LinearLayout)view.findViewById(R.id.goods_type_list_item_linear);
			holder.line=view.findViewById(R.id.goods_type_list_item_line);
			
			holder.linear.setTag(finalI);
			
			
			view.setTag(holder);
		}else{
			holder=(Holder)view.getTag();
		}
		if(list!=null&&list.size()>0){
			final GoodsTypeBean bean = list.get(finalI);
			holder.textView.setText(bean.name);
			// The last row hides its divider, so with three items only position 2 hides it. The
			// else branch is needed to restore the line on a recycled row that used to be last.
			if(finalI==(list.size()-1)){
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
	
	class Holder{
		public TextView textView;
		public LinearLayout linear;
		public View line;
		public ImageView headImg;
		public TextView titleText;
		public TextView timeText;
		public ImageView pointImg;
	}
}
