/*
 * Shows money log entries as rows of note, formatted creation time and signed amount. Amounts
 * above zero get a plus sign and red text, while all others are shown exactly as given in gray.
 * After a non-append addList the list is held by reference, and redrawing after a change is left
 * to the caller.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.MoneyLogBean;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

public class BillDetailsChildListAdapter1 extends BaseAdapter {
	private List<MoneyLogBean> list = new ArrayList<MoneyLogBean>();
	private Context context = null;
	private LayoutInflater inflater = null;

	public BillDetailsChildListAdapter1(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * isLoad true appends to the held list, while false replaces it with the caller's own list
	 * object; a null list makes getCount throw.
	 */
	public void addList(List<MoneyLogBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}

	public List<MoneyLogBean> getAll() {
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
		if (null == convertView) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.bill_details_child_list_item, null); 
			holder.nameText = (TextView) convertView.findViewById(R.id.bill_details_child_list_item_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.bill_details_child_list_item_time);
			holder.priText = (TextView) convertView.findViewById(R.id.bill_details_child_list_item_pri);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if (null != list && list.size() > 0) {
			final MoneyLogBean bean = list.get(position);
			
			holder.nameText.setText(bean.note);
			holder.timeText.setText(TimeRender.getStrTime4(bean.create_time));
			
			// money is a string. Only when TextUtil.isValidate accepts it is the value parsed and
			// styled; otherwise the price view keeps whatever it showed before.
			if (TextUtil.isValidate(bean.money)) {
				// Float.valueOf parses the string. For example, "12.50" shows as "+12.50" in red,
				// while "0" and "-3.00" keep their text and turn gray. A non-numeric string that
				// passes validation would throw NumberFormatException here.
				if (Float.valueOf(bean.money) > 0) {
					holder.priText.setText("+" + bean.money);
					holder.priText.setTextColor(context.getResources().getColor(R.color.red_f04134));
				} else {
					holder.priText.setText(bean.money);
					holder.priText.setTextColor(context.getResources().getColor(R.color.gray_333333));
				}
			}
		}
		return convertView;
	}

	class Holder {
		public TextView nameText;
		public TextView timeText;
		public TextView priText;
	}
}
