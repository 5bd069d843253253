/*
 * Shows organisations as rows with an image, a name and a check mark, and lets the user pick one.
 * The host fills the adapter through addList and reads the pick back through getAll, where the
 * chosen bean has isClick set. A row's click handler rewrites isClick across the whole list and
 * calls notifyDataSetChanged, so getView redraws every check mark from the beans. With flag 2 the
 * check mark is hidden and taps change nothing.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.OrgListBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class OrgSelectListAdapter extends BaseAdapter {

    /**
     * Backing data; addList may swap in the caller's own list object, so later changes made by
     * either side are seen by both.
     */
    private List<OrgListBean> list = new ArrayList<>();
    private Context context = null;
    private int flag = 0;
    private LayoutInflater inflater = null;


    public OrgSelectListAdapter(Context context, int flag) {
        this.context = context;
        this.flag = flag;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With isLoad true the items are appended, so a page of 10 plus a loaded page of 10 gives 20
     * rows; otherwise the list is replaced. No redraw is triggered here, so the caller must call
     * notifyDataSetChanged.
     */
    public void addList(List<OrgListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<OrgListBean> getAll() {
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
            convertView = inflater.inflate(R.layout.org_select_list_item, null);
            holder.linear = convertView.findViewById(R.id.org_select_list_item_linear);
            holder.linear.setTag(position);
            holder.img = convertView.findViewById(R.id.org_select_list_item_img);
            holder.nameText = convertView.findViewById(R.id.org_select_list_item_title);
            holder.checkImg = convertView.findViewById(R.id.org_select_list_item_check);
            // Visibility is set only when a row is inflated, which is enough because flag is fixed
            // at construction.
            if (flag == 2) {
                holder.checkImg.setVisibility(View.GONE);
            } else {
                holder.checkImg.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            OrgListBean bean = list.get(position);
            GlideUtils.disPlayImage(context,bean.img, holder.img);
            holder.nameText.setText(bean.name);
            // The check image comes from the bean on every bind, so a recycled row cannot keep
            // another row's mark.
            if (bean.isClick) {
                holder.checkImg.setBackgroundResource(R.mipmap.car_check_img_press);
            } else {
                holder.checkImg.setBackgroundResource(R.mipmap.car_check_img);
            }
            // Recycled rows must point at the position they currently show
            holder.linear.setTag(position);
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag != 2) {
                        int pos = (Integer) v.getTag();
                        // Clearing every bean before marking the tapped one leaves exactly one
                        // selected: tapping row 3 after row 1 leaves only row 3 true.
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).isClick = false;
                        }
                        list.get(pos).isClick = true;
                        notifyDataSetChanged();
                    }

                }
            });
        }
        return convertView;
    }

    class Holder {

        public LinearLayout linear;
        public ImageView img;
        public TextView nameText;
        public ImageView checkImg;

    }
}
