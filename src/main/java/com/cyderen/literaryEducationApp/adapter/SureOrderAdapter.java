/*
 * Lists an order for confirmation, one row per seller. Each row shows the seller's nickname and
 * rebuilds a vertical group with one inflated goods view per item. A goods view shows the first
 * image, the name, the price and an "x" quantity.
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
import com.cyderen.literaryEducationApp.bean.ShopCarBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单适配器
 */

public class SureOrderAdapter extends BaseAdapter {

    /**
     * Each entry is one seller together with its goodsList.
     */
    private List<ShopCarBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public SureOrderAdapter(Context c) {
        this.context = c;
        inflater = LayoutInflater.from(context);
    }

    /**
     * flg true appends l. flg false shares the caller's list object. No refresh happens here.
     */
    public void addList(List<ShopCarBean> l, boolean flg) {
        if (flg) {
            list.addAll(l);
        } else {
            list = l;
        }
    }

    public List<ShopCarBean> getAll() {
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
            convertView = inflater.inflate(R.layout.sure_order_list_item, null);
            holder.dpNameText = convertView.findViewById(R.id.sure_order_list_item_dp_name);
            holder.linear = convertView.findViewById(R.id.sure_order_list_item_linear);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            final ShopCarBean bean = list.get(position);
            holder.dpNameText.setText(bean.seller.nickname);

            // A recycled row still holds the previous seller's goods views, so they are removed
            // first. Without this, goods from several sellers would pile up in one row.
            holder.linear.removeAllViews();
            // Goods views are inflated fresh on every bind: a seller with 3 goods costs 3
            // inflations each time the row is shown.
            for(int i=0;i<bean.goodsList.size();i++){
                final ShopCarBean.GoodsInfoBean bean1 = bean.goodsList.get(i);
                View view = inflater.inflate(R.layout.sure_goods_view_item,null);
                ImageView img = view.findViewById(R.id.sure_order_list_item_img);
                TextView nameText = view.findViewById(R.id.sure_order_list_item_name);
                TextView priText = view.findViewById(R.id.sure_order_list_item_pri);
                TextView numText = view.findViewById(R.id.sure_order_list_item_num);

                if(TextUtil.isValidate(bean1.imgs)){
                    // Only the first comma-separated image is shown: "a.jpg,b.jpg" shows a.jpg.
                    String[] img2 = bean1.imgs.split(",");
                    if(img2 != null && img2.length > 0){
                        GlideUtils.disPlayImage(context,img2[0],img);
                    }
                }
                nameText.setText(bean1.name);
                priText.setText(bean1.price);
                // A quantity of "2" is shown as "x2".
                numText.setText("x"+bean1.number);

                holder.linear.addView(view);
            }
        }
        return convertView;
    }

    class Holder {
        public TextView dpNameText;
        public LinearLayout linear;
    }
}
