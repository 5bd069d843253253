/*
 * Adapter that always reports five rows, whatever addList has stored. getView inflates
 * position_list_item and tags it with a Holder but binds no data to it. addList and getAll keep
 * and expose the beans the same way as the other adapters in this package.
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

public class PositionListAdapter extends BaseAdapter {

    private List<BaseBean> list = new ArrayList<BaseBean>();
    private Context context = null;
    private LayoutInflater inflater = null;


    public PositionListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends when isLoad is true, otherwise adopts the given list object itself.
     */
    public void addList(List<BaseBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<BaseBean> getAll() {
        return list;
    }

    @Override
    public int getCount() {
        // The row count is fixed and does not follow the list size.
        return 5;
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
        // The Holder only marks the row for reuse, since none of its views are looked up.
        if (convertView == null) {
            Holder holder = new Holder();
            convertView = inflater.inflate(R.layout.position_list_item, null);
            convertView.setTag(holder);
        } else {
            Holder holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {

        }
        return convertView;
    }

    class Holder {
        private TextView tv_nike;
    }
}
