/*
 * Backs a shopping-cart list in which each row is one cart item. A seller header with its own
 * check box appears only on the first row of each run of rows that share a seller uid. The +/-
 * buttons change the item's quantity in place and notify numListener. The two check boxes toggle
 * the parentClick and childClick flags across the rows of the same seller; these handlers read
 * seller uid, isVisible and childClick from shopList at the same positions as list. After a check
 * change they redraw the list and, when editStat is true, call listener.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.GoodsCarListBean1;
import com.cyderen.literaryEducationApp.impl.ShopCarClickListener;
import com.cyderen.literaryEducationApp.impl.ShopCarNumClickListener;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车适配器
 */

public class ShopCarAdapter extends BaseAdapter {

    /**
     * Rows drawn by getView. The click handlers change each entry's parentClick, childClick and
     * number fields directly, so callers that read getAll() see the current selection and
     * quantities.
     */
    private List<GoodsCarListBean1> list = new ArrayList<>();
    /**
     * Set by addTagList and indexed with the same positions as list inside the check handlers, so
     * it must line up with list row for row or those lookups hit the wrong item or go out of
     * range.
     */
    private List<GoodsCarListBean1> shopList = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * Scratch value shared by every row's +/- handlers. Each click first reparses it from that
     * row's EditText, so no count carries over from one row to another.
     */
    private int num = 1;

    public ShopCarClickListener listener;
    public ShopCarNumClickListener numListener;

    /**
     * When false, the check handlers still update the flags and redraw, but they skip
     * listener.getClick().
     */
    private boolean editStat = true;

    public ShopCarAdapter(Context c) {
        this.context = c;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With flg true, l is appended to the current list. With flg false, the field is replaced by l
     * itself, so the adapter and the caller share one list object from then on. Neither branch
     * refreshes the view, so the caller must call notifyDataSetChanged.
     */
    public void addList(List<GoodsCarListBean1> l, boolean flg) {
        if (flg) {
            list.addAll(l);
        } else {
            list = l;
        }
    }

    /**
     * Keeps the caller's list object as is, without copying it and without redrawing.
     */
    public void addTagList(List<GoodsCarListBean1> l) {
        shopList = l;
    }

    public void setEditStat(boolean b) {
        editStat = b;
    }

    /**
     * Returns the live list, including the flag and number changes made by the row handlers.
     */
    public List<GoodsCarListBean1> getAll() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holder pattern: views are looked up once per inflated row and then reused through the
        // view's tag.
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.shop_car_list_item, null);
            holder.linear = convertView.findViewById(R.id.shop_cart_list_item_linear);
            holder.title = convertView.findViewById(R.id.shop_cart_list_item_title);
            holder.checkRela1 = convertView.findViewById(R.id.shop_cart_list_item_check_rela);
            holder.check1 = convertView.findViewById(R.id.shop_cart_list_item_check);
            holder.checkRela2 = convertView.findViewById(R.id.shop_cart_list_item_check_rela1);
            holder.check2 = convertView.findViewById(R.id.shop_cart_list_item_check1);
            holder.img = convertView.findViewById(R.id.shop_car_list_item_img);
            holder.name = convertView.findViewById(R.id.shop_car_list_item_name);
            holder.zj_pri = convertView.findViewById(R.id.shop_car_list_item_pri);
            holder.delete = convertView.findViewById(R.id.shop_car_list_item_del);
            holder.numEdit = convertView.findViewById(R.id.shop_car_list_item_num_edit);
            holder.add = convertView.findViewById(R.id.shop_car_list_item_add);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            final GoodsCarListBean1 bean = list.get(position);
            // The header shows only when the seller uid differs from the previous row. For
            // example, uids A, A, B show headers on rows 0 and 2 and hide the header on row 1, so
            // rows from one seller must be adjacent. seller and uid must be non-null.
            String type = list.get(position).seller.uid;
            if(position >= 1){
                String type1 = list.get(position-1).seller.uid;
                if(type.equals(type1)){
                    holder.linear.setVisibility(View.GONE);
                }else{
                    holder.linear.setVisibility(View.VISIBLE);
                    SysPrintUtil.pt("Adapter显示的位置为",position+"");
                    holder.title.setText(bean.seller.nickname);
                }
            }else{
                holder.linear.setVisibility(View.VISIBLE);
                holder.title.setText(bean.seller.nickname);
            }
            // imgs is a comma-separated list and only its first entry is shown: "a.jpg,b.jpg"
            // loads a.jpg.
            if (TextUtil.isValidate(bean.imgs)) {
                String[] img = bean.imgs.split(",");
                if (img != null && img.length > 0) {
                    GlideUtils.disPlayImage(context, img[0], holder.img);
                }
            }
            holder.numEdit.setText(bean.number);
            // The anonymous listeners capture this holder and bean as they are at bind time. A
            // recycled view gets new listeners on its next bind.
            final Holder finalHolder = holder;
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field counts as 1. Text that is not an integer makes
                    // Integer.valueOf throw NumberFormatException.
                    if (finalHolder.numEdit.getText().toString().trim().equals("")) {
                        finalHolder.numEdit.setText("1");
                    }
                    num = Integer.valueOf(finalHolder.numEdit.getText().toString().trim());
                    // For example, a field showing "3" becomes 4, and both the EditText and
                    // bean.number are set to "4" before numListener is called.
                    num++;
                    finalHolder.numEdit.setText(num + "");
                    bean.number = num + "";
                    if(numListener != null){
                        numListener.getNumClick();
                    }
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalHolder.numEdit.getText().toString().trim().equals("")) {
                        finalHolder.numEdit.setText("1");
                    }
                    num = Integer.valueOf(finalHolder.numEdit.getText().toString().trim());
                    // The quantity stays at a minimum of 1. At 1 a toast is shown and nothing
                    // changes; "2" goes down to "1" and notifies numListener.
                    if (num == 1) {
                        ToastUtil.showToast(context, "商品数目不能小于1", 0);
                    } else {
                        num--;
                        finalHolder.numEdit.setText(num + "");
                        bean.number = num + "";
                        if(numListener != null){
                            numListener.getNumClick();
                        }
                    }
                }
            });
            // Both check images are reset on every bind from the bean flags, so recycled views
            // never keep another row's state.
            if (bean.parentClick) {
                holder.check1.setBackgroundResource(R.mipmap.car_check_img_press);
            } else {
                holder.check1.setBackgroundResource(R.mipmap.car_check_img);
            }
            if (bean.childClick) {
                holder.check2.setBackgroundResource(R.mipmap.car_check_img_press);
            } else {
                holder.check2.setBackgroundResource(R.mipmap.car_check_img);
            }
            holder.name.setText(bean.name);
            holder.zj_pri.setText(bean.price);
            // Seller check: flips parentClick on this row. If shopList marks this position as
            // visible, every row with that seller's uid then gets childClick equal to the new
            // parentClick value. Otherwise only this row's flag changes.
            holder.checkRela1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SysPrintUtil.pt("父类选项被点击",position+"");
                    if(list.get(position).parentClick){
                        list.get(position).parentClick = false;
                    }else{
                        list.get(position).parentClick = true;
                    }

                    if(shopList.get(position).isVisible && list.get(position).parentClick){
                        for(int i = 0;i<list.size();i++){
                            if(list.get(i).seller.uid.equals(shopList.get(position).seller.uid)){
                                SysPrintUtil.pt("父类选项被点击====",list.get(i).seller.uid+"===="+i);
                                list.get(i).childClick = true;
                            }
                        }
                    }else if(shopList.get(position).isVisible && !list.get(position).parentClick){
                        for (int i = 0;i<list.size();i++){
                            if(list.get(i).seller.uid.equals(shopList.get(position).seller.uid)){
                                SysPrintUtil.pt("父类选项被点击====",list.get(i).seller.uid+"===="+i);
                                list.get(i).childClick = false;
                            }
                        }
                    }
                    // Redraws so that every row of the affected seller shows its updated check
                    // image.
                    notifyDataSetChanged();
                    if(editStat && listener!=null){
                        listener.getClick();
                    }
                }
            });
            // Item check: unchecking clears childClick, then looks at shopList rows of the same
            // seller. If any of them still has childClick, parentClick is left alone; otherwise
            // parentClick is cleared at the first matching index. Checking sets childClick, and
            // sets parentClick on each same-seller index that shopList marks visible.
            holder.checkRela2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(list.get(position).childClick){
                        list.get(position).childClick = false;
                        boolean flg = true;
                        List<Integer> iList = new ArrayList<>();
                        for(int i=0;i<shopList.size();i++){
                            if(shopList.get(i).seller.uid.equals(list.get(position).seller.uid)){
                                if(shopList.get(i).childClick){
                                    flg = false;
                                }else{
                                    iList.add(i);
                                }
                            }
                        }
                        // For example, if seller A sits at indices 0, 1 and 2 and all have
                        // childClick false in shopList, iList is [0, 1, 2] and parentClick is
                        // cleared on row 0. If index 2 is still checked, flg becomes false and
                        // nothing more changes.
                        if(!flg){
                            iList.clear();
                        }else{
                            for(int j=0;j<iList.size();j++){
                                SysPrintUtil.pt("取消为位置为=====",String.valueOf(iList.get(j))+"");
                            }
                            SysPrintUtil.pt("取消为位置为",String.valueOf(iList.get(0))+"");
                            // The index comes from shopList but is applied to list, which relies
                            // on the two lists having matching positions.
                            list.get(iList.get(0)).parentClick = false;
                        }

                    }else{
                        list.get(position).childClick = true;
                        for (int i = 0; i < shopList.size(); i++) {
                            if (shopList.get(i).seller.uid.equals(list.get(position).seller.uid)) {
                                if (shopList.get(i).isVisible) {
                                    list.get(i).parentClick = true;
                                }
                            }
                        }
                    }

                    notifyDataSetChanged();
                    if(editStat && listener!=null){
                        listener.getClick();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * listener is called only after check-box changes, and only while editStat is true.
     */
    public void setShopCarClickListener(ShopCarClickListener l) {
        listener = l;
    }

    /**
     * Caches the row's child views and is stored as the row view's tag.
     */
    class Holder {
        public TextView title;
        public RelativeLayout checkRela1;
        public ImageView check1;
        public RelativeLayout checkRela2;
        public ImageView check2;
        public ImageView img;
        public TextView name;
        public TextView zj_pri;
        public EditText numEdit;
        public ImageView add;
        public ImageView delete;
        public LinearLayout linear;
    }

    /**
     * numListener is called after each successful + or - change of a quantity.
     */
    public void setShopCarNumClickListener(ShopCarNumClickListener l){
        numListener = l;
    }
}
