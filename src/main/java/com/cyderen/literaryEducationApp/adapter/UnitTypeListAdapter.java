/*
 * Shows categories as a single-choice list with a check image and returns the tapped one to the
 * calling activity. The isClick flag on each CateBean holds the selection. addList sets it from
 * the cateBean given at construction, and a tap moves it to the tapped row before the activity
 * finishes with result code 200.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.app.Activity;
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
import com.cyderen.literaryEducationApp.bean.CateBean;

import java.util.ArrayList;
import java.util.List;

public class UnitTypeListAdapter extends BaseAdapter {

	private List<CateBean> list = new ArrayList<CateBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * The previously chosen category; when it is null, addList leaves the isClick flags untouched.
	 */
	private CateBean cateBean;

	public UnitTypeListAdapter(Context context, CateBean cateBean) {
		this.context = context;
		this.cateBean = cateBean;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends when isLoad is true and otherwise takes the caller's list object; it does not
	 * refresh the view, so callers call notifyDataSetChanged afterwards.
	 */
	public void addList(List<CateBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}

		// mark the previously selected type
		if(list!=null && cateBean != null){
			// Only the items passed in are marked, so on an appended page the earlier items keep
			// their flags. Example: ids "1", "2" and "3" with a cateBean id of "2" leave only the
			// second row checked.
			for(int i = 0; i < list.size(); i++){
				CateBean bean = list.get(i);
				if(bean.id.equals(cateBean.id)){
					bean.isClick = true;
				}else{
					bean.isClick = false;
				}
			}
		}
	}

	public List<CateBean> getAll() {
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
					.inflate(R.layout.unit_type_list_item, null);
			holder.linear = (LinearLayout) convertView
					.findViewById(R.id.unit_type_list_item_linear);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.unit_type_list_item_name);
			holder.checkImg = (ImageView) convertView
					.findViewById(R.id.unit_type_list_item_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Stores the position so the click listener can find which row to mark.
		holder.linear.setTag(position);
		if (list != null && list.size() > 0) {
			final CateBean bean = list.get(position);
			holder.nameText.setText(bean.name);
			if(bean.isClick){
				holder.checkImg.setBackgroundResource(R.mipmap.car_check_img_press);
			}else{
				holder.checkImg.setBackgroundResource(R.mipmap.car_check_img);
			}


			holder.linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears every flag, then sets the tapped one, so exactly one row stays
					// checked. The context must be an Activity for the setResult and finish calls.
					int pos = (int) v.getTag();
					for(int i = 0; i < list.size(); i++){
						list.get(i).isClick = false;
					}
					list.get(pos).isClick = true;
					notifyDataSetChanged();
					Intent intent = new Intent();
					intent.putExtra("CateBean", bean);
					((Activity) context).setResult(200, intent);
					((Activity) context).finish();
				}
			});
		}
		return convertView;
	}

	class Holder {
		public TextView nameText;
		public LinearLayout linear;
		public ImageView checkImg;
	}
}
