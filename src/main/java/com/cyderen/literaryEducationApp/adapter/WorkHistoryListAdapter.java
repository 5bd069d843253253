/*
 * Lists the work-history entries of a resume, each showing a date range, a company name and a
 * description. A tap opens EditWorkHistoryActivity with the tapped entry. Items arrive through
 * addList, which appends when loading more and otherwise takes the caller's list object.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.EditWorkHistoryActivity;
import com.cyderen.literaryEducationApp.bean.ResumeDetailBean;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

public class WorkHistoryListAdapter extends BaseAdapter {

	private List<ResumeDetailBean.UndergoListBean> list = new ArrayList<ResumeDetailBean.UndergoListBean>();
	private Context context = null;
	private LayoutInflater inflater = null;

	public WorkHistoryListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Does not refresh the view; callers call notifyDataSetChanged after it.
	 */
	public void addList(List<ResumeDetailBean.UndergoListBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}

	public List<ResumeDetailBean.UndergoListBean> getAll() {
		return this.list;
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder = null;
		// Row views are inflated once and their child views cached in a Holder set as the tag, so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater
					.inflate(R.layout.work_history_list_list_item, null);
			holder.linear = (LinearLayout) convertView
					.findViewById(R.id.work_history_list_list_item_linear);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.work_history_list_list_item_time);
			holder.companyText = (TextView) convertView
					.findViewById(R.id.work_history_list_list_item_company);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.work_history_list_list_item_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
			final ResumeDetailBean.UndergoListBean bean = list.get(position);
			// an end time of "0" means the job is still ongoing
			if(bean.end_time.equals("0")){
				// Both ends are formatted by TimeRender.getStrTime7; in the open-ended case a
				// fixed label is appended in place of a formatted end date.
				holder.timeText.setText(TimeRender.getStrTime7(bean.start_time)+"-至今");
			}else{
				holder.timeText.setText(TimeRender.getStrTime7(bean.start_time)+"-"+TimeRender.getStrTime7(bean.end_time));
			}

			holder.companyText.setText(bean.company_name);
			holder.contentText.setText(bean.content);

			holder.linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,EditWorkHistoryActivity.class);
					// The entry is passed as an intent extra under the key "UndergoListBean", so
					// the bean type must be Serializable or Parcelable for this putExtra call to
					// compile.
					intent.putExtra("UndergoListBean",bean);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class Holder {
		public TextView timeText,companyText,contentText;
		public LinearLayout linear;
	}
}
