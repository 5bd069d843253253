package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.bean.ResumeListBean;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

/**
 * Resumes that were viewed: name and position with the time. Its screen never hands it rows, so
 * it stays empty.
 */
public class SeeResumeListAdapter extends BaseAdapter {
    private List<ResumeListBean> list = new ArrayList<ResumeListBean>();
    private LayoutInflater inflater;

    public SeeResumeListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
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
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ResumeListBean bean = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.realname + "  " + bean.position_name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(TimeRender.getStrTime(bean.create_time));
        return convertView;
    }
}
