/*
 * Fills resume list rows from ResumeListBean items and turns a row tap into an action chosen by
 * the flag given at construction. Callers load data through addList, and getView binds each
 * visible row through a Holder cached in the row's tag. With flag 0, 1 or 2 a tap opens
 * AddAndEditResumeActivity. With flag 3 it hands the resume id back to the hosting Activity and
 * closes it, but only for resumes that carry some contact detail.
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
import com.cyderen.literaryEducationApp.activity.AddAndEditResumeActivity;
import com.cyderen.literaryEducationApp.bean.ResumeListBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class MyResumeListAdapter extends BaseAdapter {
	private List<ResumeListBean> list = new ArrayList<ResumeListBean>();
	private Context context = null;
	/**
	 * Read only inside the click listener; a value outside 0 to 3 leaves the row with no tap
	 * action.
	 */
	private int flag = 0;// 0简历管理,3简历选择
	private LayoutInflater inflater = null;

	public MyResumeListAdapter(Context context,int flag) {
		this.flag = flag;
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
	public void addList(List<ResumeListBean> list, boolean isLoad) {
		// Appending adds the new items to the held list; otherwise the adapter keeps the caller's
		// list object itself, so later appends also change that list. Nothing here refreshes the
		// view, so callers notify the adapter afterwards.
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}

	/**
	 * 获取数据
	 */
	public List<ResumeListBean> getAll() {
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
		// The row position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are inflated only for new rows; recycled rows reuse the Holder stored in their
		// tag, so these id lookups run once per row view.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.resume_send_list_item,
					null);
			holder.linear = (LinearLayout) convertView
					.findViewById(R.id.resume_send_list_item_linear);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.resume_send_list_item_head_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.resume_send_list_item_name);
			holder.zwText = (TextView) convertView
					.findViewById(R.id.resume_send_list_item_zw);
			holder.xzText = (TextView) convertView
					.findViewById(R.id.resume_send_list_item_xz);
			holder.jyText = (TextView) convertView
					.findViewById(R.id.resume_send_list_item_jy);
			holder.bsImg = (ImageView) convertView
					.findViewById(R.id.resume_send_list_item_bs);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {

			final ResumeListBean bean = list.get(position);

			GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
			holder.nameText.setText(bean.realname);
			holder.zwText.setText(bean.position_name);
			holder.xzText.setText(bean.salary_name);
			holder.jyText.setText(bean.experience_name);
			// The marker is shown exactly when the flag 3 tap below would do nothing. For example,
			// with phone, email, qq and wx_qr_code all empty it is visible and selection is
			// refused.
			if (TextUtil.isEmpty(bean.phone)&&TextUtil.isEmpty(bean.email)&&
					TextUtil.isEmpty(bean.qq)&&TextUtil.isEmpty(bean.wx_qr_code)) {
				holder.bsImg.setVisibility(View.VISIBLE);
			} else {
				holder.bsImg.setVisibility(View.GONE);
			}

			// Set on every bind so a recycled row drops the listener of the bean it showed before.
			holder.linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (flag == 0) {// 简历管理进入编辑页面
						Intent intent = new Intent(context,
								AddAndEditResumeActivity.class);
						// Flag 0 passes resume_id, while flags 1 and 2 pass id, so the editor
						// receives a different field depending on the flag.
						intent.putExtra("id", bean.resume_id);
						intent.putExtra("flag", flag);
						context.startActivity(intent);
					} else if (flag == 1|| flag == 2) {
						Intent intent = new Intent(context,
								AddAndEditResumeActivity.class);
						intent.putExtra("id", bean.id);
						intent.putExtra("flag", flag);
						context.startActivity(intent);
					} else if (flag == 3) {
						if (!TextUtil.isEmpty(bean.phone)||!TextUtil.isEmpty(bean.email)||
								!TextUtil.isEmpty(bean.qq)||!TextUtil.isEmpty(bean.wx_qr_code)) {
							// 简历选择页面
							Intent intent = new Intent();
							// The context must be an Activity here; it receives result code 200
							// with the chosen id and is then finished.
							intent.putExtra("id", bean.id);
							((Activity) context).setResult(200, intent);
							((Activity) context).finish();
						}
					}

				}
			});
		}
		return convertView;
	}

	class Holder {
		public ImageView headImg;
		public ImageView bsImg;
		public TextView nameText;
		public TextView zwText;
		public TextView xzText;
		public TextView jyText;
		private TextView tv_nike;
		public LinearLayout linear;

	}
}
