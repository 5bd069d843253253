/*
 * Backs a list of map points of interest, showing each item's title on one line and its province,
 * city and snippet joined on the next. Callers fill it through addList and read the current list
 * back through getAll. The adapter never calls notifyDataSetChanged itself, so the caller must do
 * that after adding data.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.cyderen.literaryEducationApp.R;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectListAdapter extends BaseAdapter {
	private List<PoiItem> list = new ArrayList<PoiItem>();
	private Context context = null;
	private LayoutInflater inflater = null;
	
	public AddressSelectListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * With isLoad true the new items are appended to the held list. With false the adapter adopts
	 * the caller's list object itself, so later appends also change that caller's list, and a null
	 * argument makes getCount throw.
	 */
	public void addList(List<PoiItem> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}
	
	public List<PoiItem> getAll() {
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
		// Always inflates a fresh row view instead of reusing convertView
		if (0 == 0) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.addr_choose_item, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.addr_choose_item_name);
			holder.addrText = (TextView) convertView
					.findViewById(R.id.addr_choose_item_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if (null != list && list.size() > 0) {
			final PoiItem bean = list.get(position);
			
			holder.nameText.setText(bean.getTitle());
			// The three parts are concatenated with no separator, so province, city and street
			// snippet appear as one unbroken string.
			holder.addrText.setText(bean.getProvinceName() + bean.getCityName() + bean.getSnippet());
		}
		return convertView;
	}
	
	class Holder {
		public TextView nameText;
		public TextView addrText;
	}
}
