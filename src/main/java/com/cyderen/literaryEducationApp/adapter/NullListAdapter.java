/*
 * Adapter skeleton over BaseBean items: it keeps a list, reports its size and inflates
 * test_list_item rows, but binds no item data to them.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class NullListAdapter extends BaseAdapter {
	private List<BaseBean> list = new ArrayList<BaseBean>();
	private Context context = null;
	private LayoutInflater inflater = null;

	public NullListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 *            数据
	 * @param isLoad
	 *            加载方式
	 */
	public void addList(List<BaseBean> list, boolean isLoad) {
		// Same contract as the other adapters: true appends, and false adopts the caller's list
		// object. No view refresh is triggered here.
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}

	/**
	 * 获取数据
	 */
	public List<BaseBean> getAll() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// New rows get an empty Holder on inflation; recycled rows get it back from their tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.test_list_item, null);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {

			
		}
		return convertView;
	}

	class Holder {
		private TextView tv_nike;

	}
}
