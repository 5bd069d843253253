/*
 * Turns a flat list of ArticleListBean items into sections, one per run of consecutive items with
 * the same sub_type, and shows each section as a title above a GridView. addList keeps the flat
 * items in list1 and rebuilds the grouped list from all of them on every call. getView binds each
 * group's name and gives its grid a new OnlineEducationChildGridAdapter over that group's items.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.ArticleBean;
import com.cyderen.literaryEducationApp.bean.ArticleListBean;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class OnlineEducationChildListAdapter extends BaseAdapter {
	/**
	 * Flat items as received; list holds the groups built from them.
	 */
	private List<ArticleListBean> list1 = new ArrayList<ArticleListBean>();
	private List<ArticleBean> list = new ArrayList<ArticleBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	private ScreenSize screenSize;

	public OnlineEducationChildListAdapter(Context context) {
		this.context = context;
		screenSize = ScreenSizeUtil.getScreenSize(context);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 添加数据，并按 sub_type 将相邻的条目分组
	 * 
	 * @param list
	 *            数据
	 * @param isLoad
	 *            加载方式
	 */
	public void addList(List<ArticleListBean> list, boolean isLoad) {
		if (isLoad) {
			this.list1.addAll(list);
		} else {
			this.list1 = list;
		}

		// Groups are rebuilt from scratch from all of list1. If an appended page starts with the
		// same sub_type as the previous page's last item, those items join that last group instead
		// of starting a new one.
		List<ArticleBean> infoBeanList = new ArrayList<ArticleBean>();
		if (this.list1 != null && this.list1.size() > 0) {
			for (int i = 0; i < this.list1.size(); i++) {
				final ArticleListBean carBean = list1.get(i);
				String type = list1.get(i).sub_type;
				if (i >= 1) {
					String type1 = list1.get(i - 1).sub_type;
					// Only the previous item is compared, so equal types that are not adjacent
					// form separate groups: sub_types A, A, B, A give three groups of sizes 2, 1
					// and 1.
					if (type.equals(type1)) {
						infoBeanList.get(infoBeanList.size() - 1).articleBeanList
								.add(carBean);
					} else {
						ArticleBean infoBean = new ArticleBean();
						infoBean.sub_type = carBean.sub_type;
						infoBean.sub_type_name = carBean.sub_type_name;
						infoBean.articleBeanList = new ArrayList<ArticleListBean>();
						infoBean.articleBeanList.add(carBean);
						infoBeanList.add(infoBean);
					}
				} else {
					// The first item always opens a group, so the last-group lookup above always
					// has a group to add to.
					ArticleBean infoBean = new ArticleBean();
					infoBean.sub_type = carBean.sub_type;
					infoBean.sub_type_name = carBean.sub_type_name;
					infoBean.articleBeanList = new ArrayList<ArticleListBean>();
					infoBean.articleBeanList.add(carBean);
					infoBeanList.add(infoBean);
				}
			}
		}
		// Assigned once grouping is complete. The view is not refreshed here, so callers notify
		// the adapter afterwards.
		this.list = infoBeanList;
	}

	/**
	 * 获取数据
	 */
	public List<ArticleBean> getAll() {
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
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.online_edu_child_list_item,
					null);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.mall_child_list_item_type);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.mall_child_list_item_grid);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
			final ArticleBean bean = list.get(position);

			holder.typeText.setText(bean.sub_type_name);

			// A fresh grid adapter is built on every bind, backed directly by the group's own item
			// list.
			OnlineEducationChildGridAdapter gridAdapter = new OnlineEducationChildGridAdapter(
					context, bean.articleBeanList);
			holder.gridView.setAdapter(gridAdapter);

		}
		return convertView;
	}

	class Holder {
		public TextView typeText;
		public GridView gridView;
	}
}
