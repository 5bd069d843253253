/*
 * Lists advertising price options as a single-choice list. Each row shows the duration and price
 * of a SetBean.AdPriceBean, with a check image that reflects its isClick flag. Tapping a row
 * clears isClick on every item, sets it on the tapped one and redraws. The selection therefore
 * lives in the beans themselves, and a caller finds it by scanning getAll for the item whose
 * isClick is set.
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
import com.cyderen.literaryEducationApp.bean.SetBean;

import java.util.ArrayList;
import java.util.List;

public class AdvTimeListAdapter extends BaseAdapter {
	private List<SetBean.AdPriceBean> list = new ArrayList<SetBean.AdPriceBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	
	/**
	 * The given list is held by reference, so selection flags set by row taps are visible to
	 * whoever owns that list, and a null list makes getCount throw.
	 */
	public AdvTimeListAdapter(Context context, List<SetBean.AdPriceBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	public void addList(List<SetBean.AdPriceBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}
	
	public List<SetBean.AdPriceBean> getAll() {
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
			convertView = inflater.inflate(R.layout.adv_time_list_item, null);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.adv_time_list_item_linear);
			holder.bankNameText = (TextView) convertView.findViewById(R.id.adv_time_list_item_bank_name);
			holder.bankCheckImg = (ImageView) convertView.findViewById(R.id.adv_time_list_item_bank_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if (null != list && list.size() > 0) {
			final SetBean.AdPriceBean bean = list.get(position);
			// The row's position is stored on the clickable layout so the shared click handler can
			// look up which item was tapped; it is rewritten on every bind because a recycled row
			// can show a different position.
			holder.linear.setTag(position);
			
			// A time of zero means a permanent slot. Otherwise time is treated as seconds and
			// shown in whole hours by integer division, so 7200 shows 2 and 5400 also shows 1.
			if (bean.time == 0) {
				holder.bankNameText.setText("永久广告位-金额" + bean.price + "元");
			} else {
				holder.bankNameText.setText((bean.time / 3600) + "时长-金额" + bean.price + "元");
			}
			
			if (bean.isClick) {
				holder.bankCheckImg.setBackgroundResource(R.mipmap.car_check_img_press);
			} else {
				holder.bankCheckImg.setBackgroundResource(R.mipmap.car_check_img);
			}
			holder.linear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Reads the index back from the tapped view rather than from the captured
					// position, then enforces a single selection by clearing every flag before
					// setting this one.
					int pos = (int) view.getTag();
					for (int i=0;i<list.size();i++) {
						list.get(i).isClick = false;
					}
					list.get(pos).isClick = true;
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
	
	class Holder {
		public LinearLayout linear;
		public TextView bankNameText;
		public ImageView bankCheckImg;
	}
}
