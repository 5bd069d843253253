/*
 * Inflates test_list_item for each entry in its list and binds no data, so every row shows the
 * layout as inflated. The list is filled through addList and sets the row count.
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

/**
 * 测试 的适配器
 */

public class TestListAdapter extends BaseAdapter {

    private List<BaseBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public TestListAdapter(Context c) {
        this.context = c;
        inflater = LayoutInflater.from(context);
    }

    /**
     * flg true appends l. flg false makes the adapter share the caller's list object. The caller
     * must refresh the view itself.
     */
    public void addList(List<BaseBean> l, boolean flg) {
        if (flg) {
            list.addAll(l);
        } else {
            list = l;
        }
    }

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
        // A Holder is attached as the tag of each new row, and recycled rows reuse it.
        Holder holder = null;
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
