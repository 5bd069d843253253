/*
 * Lists saved addresses so one can be picked, marking the entry whose id matches the address given
 * to the constructor. Tapping a row returns that address to the calling screen as a result and
 * finishes the hosting Activity.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.app.Activity;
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
import com.cyderen.literaryEducationApp.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressAdapter extends BaseAdapter {

    private List<AddressBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * The currently chosen address; when null, addList leaves every bean's isClick unchanged.
     */
    private AddressBean addressBean;

    public SelectAddressAdapter(Context context, AddressBean addressBean){
        this.context = context;
        this.addressBean = addressBean;
        inflater = LayoutInflater.from(context);
    }

    public void addList(List<AddressBean> data, boolean isLoad){
        if(isLoad){
            list.addAll(data);
        }else{
            this.list = data;
        }
        // Only the incoming data is marked, so in append mode the earlier items keep their flags.
        // Each bean's id must be non-null because equals is called on it. Exactly the beans whose
        // id equals the chosen id become checked, and the rest are cleared.
        if(data != null && addressBean != null){
            for(int i=0; i<data.size(); i++){
                AddressBean bean = data.get(i);
                if(bean.id.equals(addressBean.id)){
                    bean.isClick = true;
                }else{
                    bean.isClick = false;
                }
            }
        }
    }

    public List<AddressBean> getAll(){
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
    public View getView(final int position, View v, ViewGroup arg2) {
        Holder holder;
        if (v == null) {
            holder = new Holder();
            v = inflater.inflate(R.layout.select_address_list_item, null);
            holder.addrLienar = (LinearLayout) v.findViewById(R.id.sure_order_activity_shr_addr_linear);
            holder.shrNameText = (TextView) v.findViewById(R.id.sure_order_activity_shr_name);
            holder.shrPhoneText = (TextView) v.findViewById(R.id.sure_order_activity_shr_phone);
            holder.shrAddrText = (TextView) v.findViewById(R.id.sure_order_activity_shr_addr);
            holder.checkImg = (ImageView) v.findViewById(R.id.select_address_list_item_check);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        if(list != null && list.size() > 0){
            final AddressBean bean = list.get(position);
            holder.shrNameText.setText(bean.real_name);
            holder.shrPhoneText.setText(bean.phone);
            // The check image follows isClick, which addList set from the id match.
            if(bean.isClick){
                holder.checkImg.setBackgroundResource(R.mipmap.car_check_img_press);
            }else{
                holder.checkImg.setBackgroundResource(R.mipmap.car_check_img);
            }
            // City and address are joined with no separator after a fixed label.
            holder.shrAddrText.setText("收货地址："+bean.city+bean.address);
            holder.addrLienar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bean goes back under the key "AddressBean" with result code 200, which
                    // the caller has to check; the context must be an Activity for these casts to
                    // work.
                    Intent intent = new Intent();
                    intent.putExtra("AddressBean", bean);
                    ((Activity)context).setResult(200, intent);
                    ((Activity)context).finish();
                }
            });
        }
        return v;
    }

    class Holder {
        public  LinearLayout addrLienar;
        public  TextView shrNameText;
        public  TextView shrPhoneText;
        public  TextView shrAddrText;
        public ImageView checkImg;
    }
}
