/*
 * Shows goods in a grid where each cell's image box is sized to half the screen width minus 38dp,
 * with an 11:13 width-to-height ratio. Tapping a cell opens GoodsDetailsActivity with that item's
 * id.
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
import com.cyderen.literaryEducationApp.activity.GoodsDetailsActivity;
import com.cyderen.literaryEducationApp.bean.GoodsListBean;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class MallChildGridAdapter extends BaseAdapter {
	/**
	 * Starts empty for the one-argument constructor; the two-argument constructor and
	 * addList(false) replace the reference.
	 */
	private List<GoodsListBean> list = new ArrayList<GoodsListBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	private ScreenSize screenSize;

	public MallChildGridAdapter(Context context) {
		this.context = context;
		// Read once and used only when sizing newly inflated cells.
		screenSize = ScreenSizeUtil.getScreenSize(context);
		inflater = LayoutInflater.from(context);
	}

	public MallChildGridAdapter(Context context, List<GoodsListBean> list) {
		this.context = context;
		this.list = list;
		screenSize = ScreenSizeUtil.getScreenSize(context);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * isLoad true appends a page; false swaps in the caller's list. No redraw is triggered here.
	 */
	public void addList(List<GoodsListBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}

	public List<GoodsListBean> getAll() {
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.mall_child_grid_item, null);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.mall_child_grid_item_linear);
			holder.rela = (RelativeLayout) convertView.findViewById(R.id.mall_child_grid_item_rela);
			holder.img = (ImageView) convertView.findViewById(R.id.mall_child_grid_item_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.mall_child_grid_item_name);
			holder.priText = (TextView) convertView.findViewById(R.id.mall_child_grid_item_pri);
			// Sizing happens only on inflation; recycled views keep the size they were given.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.rela.getLayoutParams();
			// Example: screenW 1080 at density 3 gives dp2px(38) = 114, so the width is (1080 -
			// 114) / 2 = 483 and the height is 483 / 11 * 13 = 570.8, truncated to 570.
			param.width = (screenSize.screenW - dp2px(38)) / 2;
			// 11:13
			param.height = (int) ((param.width * 1.0f / 11) * 13);
			holder.rela.setLayoutParams(param);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
			final GoodsListBean bean = list.get(position);
			if (TextUtil.isValidate(bean.imgs)) {
				// imgs holds comma-separated URLs and only the first is displayed.
				String[] imgs = bean.imgs.split(",");
				if (imgs != null && imgs.length > 0) {
					GlideUtils.disPlayImage(context, imgs[0], holder.img);
				}
			}
			holder.nameText.setText(bean.name);
			holder.priText.setText(bean.price);
			// Rebound on each bind so the captured bean matches the row now shown.
			holder.linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent goods = new Intent(context, GoodsDetailsActivity.class);
					goods.putExtra("id", bean.id);
					context.startActivity(goods);
				}
			});
		}
		return convertView;
	}

	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel for positive values; 38dp at
	 * density 2.75 is 104.5 + 0.5, giving 105.
	 */
	public int dp2px(int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Child views cached in the convert view's tag.
	 */
	class Holder {
		public LinearLayout linear;
		public RelativeLayout rela;
		public ImageView img;
		public TextView nameText;
		public TextView priText;
	}
}
