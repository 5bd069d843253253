/*
 * Shows TxLogBean entries as rows of status label, creation time and an amount whose sign and
 * colour depend on the status, reusing the row layout of BillDetailsChildListAdapter1. addList
 * appends when isLoad is true and otherwise adopts the caller's list object. Redrawing after a
 * change is left to the caller.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.TxLogBean;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

public class BillDetailsChildListAdapter2 extends BaseAdapter {
	private List<TxLogBean> list = new ArrayList<TxLogBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	
	public BillDetailsChildListAdapter2(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void addList(List<TxLogBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}
	
	public List<TxLogBean> getAll() {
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
			convertView = inflater.inflate(R.layout.bill_details_child_list_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.bill_details_child_list_item_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.bill_details_child_list_item_time);
			holder.priText = (TextView) convertView.findViewById(R.id.bill_details_child_list_item_pri);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if (null != list && list.size() > 0) {
			final TxLogBean bean = list.get(position);
			
			// Status 1 (under review) and 2 (approved) show the amount with a minus sign in gray,
			// while 3 (not approved) shows it with a plus sign in red, so money 50 with status 3
			// shows "+50". Any other status leaves the label and amount views as they were, and a
			// null status makes equals throw.
			if (bean.status.equals("1")) {
				holder.nameText.setText("审核中");
				holder.priText.setText("-" + bean.money);
				holder.priText.setTextColor(context.getResources().getColor(R.color.gray_333333));
			} else if (bean.status.equals("2")) {
				holder.nameText.setText("审核通过");
				holder.priText.setText("-" + bean.money);
				holder.priText.setTextColor(context.getResources().getColor(R.color.gray_333333));
			} else if (bean.status.equals("3")) {
				holder.nameText.setText("审核未通过");
				holder.priText.setText("+" + bean.money);
				holder.priText.setTextColor(context.getResources().getColor(R.color.red_f04134));
			}
			// The time is set for every row, whatever the status.
			holder.timeText.setText(TimeRender.getStrTime4(bean.create_time));
		}
		return convertView;
	}
	
	class Holder {
		public TextView nameText;
		public TextView timeText;
		public TextView priText;
	}
}
