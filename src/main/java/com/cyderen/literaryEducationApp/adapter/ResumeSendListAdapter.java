/*
 * Binds ForumListBean rows into the platform two-line list item, with the name on the first line
 * and create_time formatted by TimeRender on the second. The caller feeds pages through addList;
 * the adapter sets no click listeners.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the sent-resume screen, as its request returns them: name with the creation time.
 */
public class ResumeSendListAdapter extends BaseAdapter {
    private List<ForumListBean> list = new ArrayList<ForumListBean>();
    private LayoutInflater inflater;

    public ResumeSendListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addList(List<ForumListBean> list, boolean isLoad) {
        // Loading appends to the current rows; otherwise the given list replaces them.
        if (isLoad) {
            this.list.addAll(list);
        } else {
            // The given list object itself becomes the adapter's rows, so appending later also
            // changes the caller's list.
            this.list = list;
        }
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
        // Only a missing row is inflated; a recycled one keeps its layout and just gets new text,
        // found by the platform ids text1 and text2.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ForumListBean bean = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(TimeRender.getStrTime(bean.create_time));
        return convertView;
    }
}
