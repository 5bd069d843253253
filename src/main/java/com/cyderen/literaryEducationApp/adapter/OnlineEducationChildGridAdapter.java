/*
 * Shows ArticleListBean items as a grid of square image tiles with a name. Tapping a tile opens
 * OnlineEducationDetailsActivity1 with the item's url. Items come either from addList or straight
 * from the second constructor, which the grouped list adapter uses to give each group its own
 * grid. Tile size is computed once per new row view from the screen size read at construction and
 * from dp2px.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.OnlineEducationDetailsActivity1;
import com.cyderen.literaryEducationApp.bean.ArticleListBean;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class OnlineEducationChildGridAdapter extends BaseAdapter {
	private List<ArticleListBean> list = new ArrayList<ArticleListBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	private ScreenSize screenSize;

	public OnlineEducationChildGridAdapter(Context context) {
		this.context = context;
		screenSize = ScreenSizeUtil.getScreenSize(context);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list itself rather than a copy, so the grid shows whatever that list holds.
	 */
	public OnlineEducationChildGridAdapter(Context context,
			List<ArticleListBean> list) {
		this.context = context;
		this.list = list;
		screenSize = ScreenSizeUtil.getScreenSize(context);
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
	public void addList(List<ArticleListBean> list, boolean isLoad) {
		// true appends, and false adopts the caller's list object. Callers notify the adapter
		// themselves.
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}

	/**
	 * 获取数据
	 */
	public List<ArticleListBean> getAll() {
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
			convertView = inflater.inflate(R.layout.online_edu_child_grid_item,
					null);
			holder.linear = (LinearLayout) convertView
					.findViewById(R.id.mall_child_grid_item_linear);
			holder.rela = (RelativeLayout) convertView
					.findViewById(R.id.mall_child_grid_item_rela);
			holder.img = (ImageView) convertView
					.findViewById(R.id.mall_child_grid_item_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.mall_child_grid_item_name);
			// The cast needs rela to sit directly in a LinearLayout. Sizing happens only on
			// inflation because recycled views keep these params.
			LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) holder.rela
					.getLayoutParams();
			// Two tiles per row with 38dp taken off the width, and height equal to width. On a
			// 1080px screen at density 3, dp2px(38) is 114, so each tile is (1080 - 114) / 2 =
			// 483px square.
			par.width = (screenSize.screenW - dp2px(38)) / 2;
			par.height = par.width;
			holder.rela.setLayoutParams(par);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
			final ArticleListBean bean = list.get(position);

			GlideUtils.disPlayImage(context, bean.img, holder.img);
			holder.nameText.setText(bean.name);
			// Reassigned on every bind so a recycled tile opens the url of the item it now shows.
			holder.linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							OnlineEducationDetailsActivity1.class);
					intent.putExtra("url", bean.url);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	public int dp2px(int dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 38dp at
		// density 2.625 is 99.75, which gives 100.
		return (int) (dipValue * scale + 0.5f);
	}

	class Holder {
		public ImageView img;
		public RelativeLayout rela;
		public TextView nameText;
		public LinearLayout linear;

	}

}
