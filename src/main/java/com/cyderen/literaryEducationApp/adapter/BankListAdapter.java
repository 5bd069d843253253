/*
 * Lists banks with a logo, name and check mark so the user can pick one, then returns the choice
 * to the hosting screen. The bank passed to the constructor marks the matching item as checked
 * when data arrives through addList. Tapping a row moves the check mark and sets the activity
 * result to code 200, with the tapped BankListBean stored under the key BankListBean. It then
 * finishes the activity, so the context must be an Activity.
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
import com.cyderen.literaryEducationApp.bean.BankListBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class BankListAdapter extends BaseAdapter {
	private List<BankListBean> list = new ArrayList<BankListBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	private BankListBean bankListBean;
	
	/**
	 * bankListBean is the current selection and may be null, in which case addList leaves every
	 * item's isClick as it arrived.
	 */
	public BankListAdapter(Context context, BankListBean bankListBean) {
		this.context = context;
		this.bankListBean = bankListBean;
		inflater = LayoutInflater.from(context);
	}
	
	public void addList(List<BankListBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
		// Only the items in the argument are marked, not the whole held list, so on an append the
		// earlier items keep their flags. Matching is by id, and a null id on an incoming bean
		// makes equals throw.
		if (null != list && null != bankListBean) {
			for (int i=0;i<list.size();i++) {
				BankListBean bean = list.get(i);
				if (bean.id.equals(bankListBean.id)) {
					bean.isClick = true;
				} else {
					bean.isClick = false;
				}
			}
		}
	}
	
	public List<BankListBean> getAll() {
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
			convertView = inflater.inflate(R.layout.bank_list_item, null);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.bank_list_item_linear);
			holder.bankImg = (ImageView) convertView.findViewById(R.id.bank_list_item_bank_img);
			holder.bankNameText = (TextView) convertView.findViewById(R.id.bank_list_item_bank_name);
			holder.bankCheckImg = (ImageView) convertView.findViewById(R.id.bank_list_item_bank_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if (null != list && list.size() > 0) {
			final BankListBean bean = list.get(position);
			// The position is kept on the clickable layout so the click handler can read the
			// tapped index back from the view.
			holder.linear.setTag(position);
			
			GlideUtils.disPlayImage(context, bean.img, holder.bankImg);
			
			holder.bankNameText.setText(bean.bank_name);
			
			if (bean.isClick) {
				holder.bankCheckImg.setBackgroundResource(R.mipmap.car_check_img_press);
			} else {
				holder.bankCheckImg.setBackgroundResource(R.mipmap.car_check_img);
			}
			
			holder.linear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The check mark is moved before finishing. The result intent carries the bean
					// bound to this row, not a copy.
					int pos = (int) view.getTag();
					for (int i = 0; i < list.size(); i++) {
						list.get(i).isClick = false;
					}
					list.get(pos).isClick = true;
					notifyDataSetChanged();
					
					Intent intent = new Intent();
					intent.putExtra("BankListBean", bean);
					((Activity)context).setResult(200, intent);
					((Activity)context).finish();
				}
			});
		}
		return convertView;
	}
	
	class Holder {
		public LinearLayout linear;
		public ImageView bankImg;
		public TextView bankNameText;
		public ImageView bankCheckImg;
	}
}
