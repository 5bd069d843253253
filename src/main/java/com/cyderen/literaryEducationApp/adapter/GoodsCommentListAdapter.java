/*
 * Feeds a list of goods comments into a list widget, one row per GoodsCommentBean, showing avatar,
 * nickname, star rating, time, text and an optional image grid. Callers load data through addList
 * and must then call notifyDataSetChanged themselves, because addList does not. getView reuses
 * rows through the Holder stored in each view's tag and rebinds every field on each call.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.GoodsCommentBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoodsCommentListAdapter extends BaseAdapter{
	private List<GoodsCommentBean>list=new ArrayList<>();
	private Context context=null;
	private LayoutInflater inflater=null;
	
	public GoodsCommentListAdapter(Context context) {
		super();
		this.context = context;
		inflater=LayoutInflater.from(context);
	}

	/**
	 * When b is true the items are appended to the current list. When false the adapter keeps the
	 * passed list object itself, so later changes the caller makes to that list show up here.
	 */
	public void addList(List<GoodsCommentBean>list,boolean b){
		if(b){
			this.list.addAll(list);
		}else{
			this.list=list;
		}
	}
	
	public List<GoodsCommentBean> getAll(){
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
		// Ids are just positions, so they change when items are inserted or removed.
		return index;
	}

	@Override
	public View getView(final int finalI, View view, ViewGroup arg2) {
		Holder holder=null;
		// A new row is inflated and its child views are looked up only once. Recycled rows reuse
		// the Holder saved in their tag.
		if(view==null){
			holder=new Holder();
			view=inflater.inflate(R.layout.comment_view_item,null);
			holder.comLinear=(LinearLayout)view.findViewById(R.id.comment_view_item_linear);
			holder.comHeadImg=(ImageView)view.findViewById(R.id.comment_view_item_head_img);
			
			holder.comNickText=(TextView)view.findViewById(R.id.comment_view_item_nick);
			holder.comRatingBar=(RatingBar)view.findViewById(R.id.comment_view_item_rb);
			holder.comTimeText=(TextView)view.findViewById(R.id.comment_view_item_time);
			holder.comContentText=(TextView)view.findViewById(R.id.comment_view_item_content);
			
			holder.comGridView=(GridView)view.findViewById(R.id.comment_view_item_grid);
			view.setTag(holder);
		}else{
			holder=(Holder)view.getTag();
		}
		if(list!=null&&list.size()>0){
			final GoodsCommentBean bean = list.get(finalI);
			GlideUtils.disPlayImage(context, bean.avatar, holder.comHeadImg);
			holder.comNickText.setText(bean.nickname);
			holder.comRatingBar.setRating(Float.valueOf(bean.star));
			holder.comTimeText.setText(TimeRender.getStrTime(bean.create_time));
			holder.comContentText.setText(bean.content);
			// The grid is shown or hidden on every bind, because a recycled row may still carry
			// the visibility left by the comment it showed before.
			if(TextUtil.isValidate(bean.imgs)){
				holder.comGridView.setVisibility(View.VISIBLE);
				// imgs is a comma-separated string, so "a.jpg,b.jpg" gives a two-item list. A
				// fresh grid adapter is built on each bind.
				List<String> imgs=Arrays.asList(bean.imgs.split(","));
				GoodsDetailsGridAdapter gridAdapter=new GoodsDetailsGridAdapter(context, imgs);
				holder.comGridView.setAdapter(gridAdapter);
			}else{
				holder.comGridView.setVisibility(View.GONE);
			}
		}
		return view;
	}
	
	class Holder{
		//评论
		public LinearLayout comLinear;
		public ImageView comHeadImg;
		public TextView comNickText;
		public RatingBar comRatingBar;
		public TextView comTimeText;
		public TextView comContentText;
		public GridView comGridView;
		private TextView tv_nike;
	}
}
