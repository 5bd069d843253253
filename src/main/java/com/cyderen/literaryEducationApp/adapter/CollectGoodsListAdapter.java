/*
 * Feeds a list view with collected goods. Each row shows one GoodsListBean's first image, name,
 * formatted creation time and price, and tapping the row opens GoodsDetailsActivity with that
 * item's id. Callers fill or extend the backing list through addList and must then refresh the
 * view themselves, because addList does not notify observers. Rows are recycled through a Holder
 * stored as the view's tag, so findViewById runs only when a new row is inflated.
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
import com.cyderen.literaryEducationApp.activity.GoodsDetailsActivity;
import com.cyderen.literaryEducationApp.bean.GoodsListBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

public class CollectGoodsListAdapter extends BaseAdapter {
    private List<GoodsListBean> list=new ArrayList<>();;
    private Context context=null;
    private LayoutInflater inflater=null;

    public CollectGoodsListAdapter(Context context){
        this.context=context;
        inflater= LayoutInflater.from(context);
    }

    /**
     * With isLoad true the new page is appended to the current list. Otherwise the adapter adopts
     * the caller's list object itself, so later appends also change that list. Neither branch
     * calls notifyDataSetChanged.
     */
    public void addList(List<GoodsListBean> list,boolean isLoad){
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<GoodsListBean> getAll(){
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
        // The id is just the position, so it does not stay attached to an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means there is no row to recycle: inflate one and cache its child
        // views in a Holder. Otherwise reuse the Holder kept in the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.collect_goods_list_item,null);
            holder.linear=convertView.findViewById(R.id.collect_goods_list_item_linear);
            holder.goodsImg=convertView.findViewById(R.id.collect_goods_list_item_img);
            holder.nameText=convertView.findViewById(R.id.collect_goods_list_item_name);
            holder.timeText=convertView.findViewById(R.id.collect_goods_list_item_time);
            holder.priText=convertView.findViewById(R.id.collect_goods_list_item_pri);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (list != null && list.size() > 0) {
            final GoodsListBean bean=list.get(position);
            if (TextUtil.isValidate(bean.imgs)){
                // imgs holds comma-separated image references and only the first one is shown; for
                // example "a.jpg,b.jpg" displays a.jpg.
                String[] imgs=bean.imgs.split(",");
                if (imgs!=null&&imgs.length>0){
                    GlideUtils.disPlayImage(context,imgs[0],holder.goodsImg);
                }
            }
            holder.nameText.setText(bean.name);
            holder.timeText.setText(TimeRender.getStrTime(bean.create_time));
            holder.priText.setText(bean.price);
            // The listener is set again on every bind, so a recycled row opens the bean it now
            // shows rather than the one it showed before.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, GoodsDetailsActivity.class);
                    intent.putExtra("id",bean.id);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    class Holder {
        public LinearLayout linear;
        public ImageView goodsImg;
        public TextView nameText;
        public TextView timeText;
        public TextView priText;
    }
}
