/*
 * Turns a flat list of goods into groups of neighbouring items that share a sub_type, and shows
 * each group as one row. Each row has a heading with the group's sub_type_name and a nested
 * GridView filled by its own MallChildGridAdapter. addList keeps both the flat list (list1) and
 * the grouped list (list). The count, items and rows all come from the grouped list, so a group
 * can only appear after addList has run.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.GoodsBean;
import com.cyderen.literaryEducationApp.bean.GoodsListBean;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class MallChildListAdapter extends BaseAdapter {

    /**
     * Flat, ungrouped goods as received; kept so that an appended page can be regrouped together
     * with all earlier pages.
     */
    private List<GoodsListBean> list1 = new ArrayList<>();
    /**
     * Groups built by addList; this is what the adapter counts, returns and draws.
     */
    private List<GoodsBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private ScreenSize screenSize;

    public MallChildListAdapter(Context context) {
        this.context = context;
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * isLoad appends to the current flat list, otherwise the flat list is replaced. Either way the
     * whole flat list is regrouped from scratch. If the flat list ends up empty, so does the grouped
     * list.
     */
    public void addList(List<GoodsListBean> list1, boolean isLoad){
        if(isLoad){
            this.list1.addAll(list1);
        }else {
            this.list1 = list1;
        }

        List<GoodsBean> infoBeanList = new ArrayList<>();
        // A null or empty flat list skips the loop and leaves the grouped list empty.
        if(this.list1!=null && this.list1.size()>0){
            for (int i=0; i<this.list1.size(); i++){
                GoodsListBean carBean = this.list1.get(i);
                String type=this.list1.get(i).sub_type;
                // Only neighbours are compared, so a sub_type that comes back later starts a new
                // group: A, A, B, A gives three groups of 2, 1 and 1 items.
                if(i>=1){
                    String type1 = this.list1.get(i-1).sub_type;
                    // type is read from the current item, so every item after the first needs a
                    // non-null sub_type or equals throws.
                    if(type.equals(type1)){
                        // A last group always exists here, because index 0 took the else branch
                        // below and created one.
                        infoBeanList.get(infoBeanList.size()-1).goodsBeanList.add(carBean);
                    }else {
                        GoodsBean infoBean = new GoodsBean();
                        infoBean.sub_type = carBean.sub_type;
                        infoBean.sub_type_name = carBean.sub_type_name;
                        infoBean.goodsBeanList = new ArrayList<>();
                        infoBean.goodsBeanList.add(carBean);
                        infoBeanList.add(infoBean);
                    }
                }else {
                    // The first item always opens the first group, since there is no earlier item
                    // to compare with.
                    GoodsBean infoBean = new GoodsBean();
                    infoBean.sub_type = carBean.sub_type;
                    infoBean.sub_type_name = carBean.sub_type_name;
                    infoBean.goodsBeanList = new ArrayList<>();
                    infoBean.goodsBeanList.add(carBean);
                    infoBeanList.add(infoBean);
                }
            }
        }
        list = infoBeanList;
    }

    public List<GoodsBean> getAll() {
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
        Holder holder=null;
        if(convertView==null){
            holder=new Holder();
            convertView=inflater.inflate(R.layout.mall_child_list_item, null);
            holder.typeText=(TextView) convertView.findViewById(R.id.mall_child_list_item_type);
            holder.gridView=(GridView) convertView.findViewById(R.id.mall_child_list_item_grid);
            convertView.setTag(holder);
        }else{
            holder=(Holder) convertView.getTag();
        }

        // Each bind builds a fresh grid adapter for this row's group, replacing whatever adapter a
        // recycled row's grid still held.
        if(list!=null && list.size()>0) {
            GoodsBean bean = list.get(position);
            holder.typeText.setText(bean.sub_type_name);
            MallChildGridAdapter gridAdapter = new MallChildGridAdapter(context, bean.goodsBeanList);
            holder.gridView.setAdapter(gridAdapter);
        }

        return convertView;
    }
    class Holder{
        public TextView typeText;
        public GridView gridView;
    }
}
