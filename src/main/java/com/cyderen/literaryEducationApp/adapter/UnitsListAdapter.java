/*
 * Binds UnitListBean rows to units_list_item and opens UnitDetailsActivity with the tapped bean
 * under "UnitListBean". The type given to the constructor stays fixed and only decides whether
 * distances show. Rows arrive through addList, and a Holder kept in the row tag spares view
 * lookups when rows are recycled.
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
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.UnitDetailsActivity;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Unit (institution) rows: picture, name and visit count. Type 2 (nearby units) also shows the
 * distance. Tapping a row opens the unit's details.
 */
public class UnitsListAdapter extends BaseAdapter {
    private List<UnitListBean> list = new ArrayList<UnitListBean>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * The screen mode from the constructor; 2 turns on the distance label, and any other value
     * keeps it hidden.
     */
    private int type;

    public UnitsListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends when isLoad, otherwise replaces; a null first page empties the list.
     */
    public void addList(List<UnitListBean> list, boolean isLoad) {
        if (isLoad) {
            if (list != null) {
                this.list.addAll(list);
            }
        } else {
            this.list = list == null ? new ArrayList<UnitListBean>() : list;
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
        // A new row is inflated and its five views are looked up once; recycled rows take them
        // from the Holder in the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.units_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.units_list_item_linear);
            holder.img = (ImageView) convertView.findViewById(R.id.units_list_item_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.units_list_item_name);
            holder.visitText = (TextView) convertView.findViewById(R.id.units_list_item_visit);
            holder.distanceText = (TextView) convertView.findViewById(R.id.units_list_item_distance);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final UnitListBean bean = list.get(position);
        GlideUtils.disPlayImage(context, bean.img, holder.img);
        holder.nameText.setText(bean.name);
        // When TextUtil.isValidate rejects visit_no, the count falls back to "0" instead of
        // printing the raw value.
        holder.visitText.setText("访问量 " + (TextUtil.isValidate(bean.visit_no) ? bean.visit_no : "0"));
        // Both conditions are needed: type 2 and a distance that passes TextUtil.isValidate. For
        // example, type 2 with distance "3.46" shows "3.5km", while type 1 with the same bean
        // hides the label. The else branch hides it again on recycled rows that showed a distance
        // before.
        if (type == 2 && TextUtil.isValidate(bean.distance)) {
            holder.distanceText.setVisibility(View.VISIBLE);
            holder.distanceText.setText(formatDistance(bean.distance));
        } else {
            holder.distanceText.setVisibility(View.GONE);
        }
        // The listener is set anew on each bind, so a recycled row opens the bean it now shows,
        // captured through the final local.
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UnitDetailsActivity.class);
                intent.putExtra("UnitListBean", bean);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * A plain number is taken as kilometres; any other text is shown as it came.
     */
    private String formatDistance(String distance) {
        try {
            // For example "12" becomes "12.0km" and "3.46" becomes "3.5km"; text such as "2km"
            // makes parseDouble throw and falls to the catch.
            return String.format("%.1fkm", Double.parseDouble(distance));
        } catch (NumberFormatException e) {
            return distance;
        }
    }

    class Holder {
        public LinearLayout linear;
        public ImageView img;
        public TextView nameText;
        public TextView visitText;
        public TextView distanceText;
    }
}
