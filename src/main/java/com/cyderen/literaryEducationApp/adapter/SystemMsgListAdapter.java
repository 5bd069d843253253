/*
 * Binds SystemMsgBean rows to system_msg_list_item: the title, the time formatted by TimeRender,
 * the content, and an unread dot. Pages come in through addList, which appends when isLoad is true
 * and otherwise replaces. A Holder in each row's tag saves the view lookups on recycled rows. The
 * adapter only displays messages and changes no read state.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.SystemMsgBean;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

/**
 * System message rows: title, time and text, with a red dot while the message is unread
 * (read "0").
 */
public class SystemMsgListAdapter extends BaseAdapter {
    private List<SystemMsgBean> list = new ArrayList<SystemMsgBean>();
    private LayoutInflater inflater;

    public SystemMsgListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addList(List<SystemMsgBean> list, boolean isLoad) {
        if (isLoad) {
            if (list != null) {
                this.list.addAll(list);
            }
        } else {
            // Replacing with null leaves an empty list, so the view shows no rows instead of
            // failing in getCount.
            this.list = list == null ? new ArrayList<SystemMsgBean>() : list;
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
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.system_msg_list_item, null);
            holder.dot = convertView.findViewById(R.id.system_msg_list_item_dot);
            holder.titleText = (TextView) convertView.findViewById(R.id.system_msg_list_item_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.system_msg_list_item_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.system_msg_list_item_content);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SystemMsgBean bean = list.get(position);
        // The dot shows only when read is exactly "0"; null, "1" or any other value hides it.
        // Setting GONE in the other branch matters because a recycled row may still show the dot
        // of an unread message.
        holder.dot.setVisibility("0".equals(bean.read) ? View.VISIBLE : View.GONE);
        holder.titleText.setText(bean.title);
        holder.timeText.setText(TimeRender.getStrTime(bean.create_time));
        holder.contentText.setText(bean.content);
        return convertView;
    }

    /**
     * Holds the four views of one row so they are looked up only when the row is inflated.
     */
    class Holder {
        public View dot;
        public TextView titleText;
        public TextView timeText;
        public TextView contentText;
    }
}
