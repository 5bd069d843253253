/*
 * Lists delivery addresses, each row with actions to mark it default, edit it or delete it.
 * Setting a default, or confirming a delete, shows a loading dialog and sends a request through
 * JsonUtils. The request carries a code (34 or 35) and the shared MyHandler, whose listener reads
 * the reply and changes the local list. The tapped row's index goes into pos before the request,
 * and the reply is applied to whatever index pos holds when it arrives. Editing skips the handler
 * and opens AddOrEditAddressActivity with the row's bean.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.AddOrEditAddressActivity;
import com.cyderen.literaryEducationApp.bean.AddressBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class MyAddressAdapter extends BaseAdapter{

    /**
     * With isLoad false, addList stores the caller's list object itself, so later appends and
     * removals act on that object.
     */
    private List<AddressBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private UserBean userBean;
    private PopupWindow popupWindow;
    /**
     * Index of the row whose default or delete action was last tapped; the handler listener uses
     * it to find the row to change.
     */
    private int pos=0;
    private MyHandler handler;

    public MyAddressAdapter(Activity context){
        this.context = context;
        // This user's token is sent with both the set-default and the delete request.
        userBean= UserInfoUtil.getUserBean(context);
        inflater = LayoutInflater.from(context);
        // One handler serves both request codes; its listener tells them apart by msg.what.
        handler=new MyHandler(context);
        handler.setOnHandlerListener(handlerListener);
    }
    /**
     * isLoad true appends a page to the current list, false replaces it; notifyDataSetChanged is
     * not called here.
     */
    public void addList(List<AddressBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }
    public List<AddressBean> getAll() {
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
        Holder holder= null;
        if (convertView==null){
            holder=new Holder();
            convertView=inflater.inflate(R.layout.my_address_list_item, null);
            holder.nameText=(TextView) convertView.findViewById(R.id.my_address_list_item_name);
            holder.phoneText=(TextView) convertView.findViewById(R.id.my_address_list_item_phone);
            holder.addrText=(TextView) convertView.findViewById(R.id.my_address_list_item_addr);
            holder.defaultLinear=(LinearLayout) convertView.findViewById(R.id.my_address_list_item_set_default);
            holder.defaultCheckImg=(ImageView) convertView.findViewById(R.id.my_address_list_item_default_check);
            holder.editLinear=(LinearLayout) convertView.findViewById(R.id.my_address_list_item_edit);
            holder.delLinear=(LinearLayout) convertView.findViewById(R.id.my_address_list_item_del);

            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        // recycled rows must carry the current position
        holder.defaultLinear.setTag(position);
        holder.editLinear.setTag(position);
        holder.delLinear.setTag(position);

        if(list!=null && list.size()>0){
            final AddressBean bean = list.get(position);
            holder.nameText.setText("收货人："+bean.real_name);
            holder.phoneText.setText(bean.phone);
            holder.addrText.setText("收货地址："+bean.city+bean.address);

            // is_default must be non-null. Only "1" shows the checked image; any other value, such
            // as the "-1" the handler writes, shows the unchecked one.
            if(bean.is_default.equals("1")){
                holder.defaultCheckImg.setBackgroundResource(R.mipmap.car_check_img_press);
            }else {
                holder.defaultCheckImg.setBackgroundResource(R.mipmap.car_check_img);
            }

            holder.defaultLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos=(Integer)v.getTag();
                    LoadDialog.show(context,context.getResources().getString(R.string.loading));
                    // Request code 34 is the value the handler listener treats as a set-default
                    // reply.
                    JsonUtils.setDefaultAddress(context,userBean.token, bean.id, 34, handler);
                }
            });

            holder.editLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, AddOrEditAddressActivity.class);
                    // The whole bean is passed to the edit screen as an extra under the key
                    // "AddressBean".
                    intent.putExtra("AddressBean", bean);
                    context.startActivity(intent);
                }
            });

            holder.delLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos=(Integer)v.getTag();
                    initDelWindow(v,bean);
                }
            });
        }

        return convertView;
    }

    /**
     * Builds a full-screen confirmation popup over v. Only the confirm button sends the delete
     * request, using the bean captured from the tapped row.
     */
    public void initDelWindow(View v, final AddressBean bean) {
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView title=(TextView) view.findViewById(R.id.title);
        title.setText(context.getResources().getString(R.string.del_addr));
        TextView sureText=(TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText=(TextView) view.findViewById(R.id.del_pop_view_cancel);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0, 0);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // Gravity 0 with zero offsets places the full-screen popup at the window origin.
        popupWindow.showAtLocation(v, 0, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                LoadDialog.show(context,context.getResources().getString(R.string.deling));
                // Code 35 routes the reply to the delete case in the handler listener.
                JsonUtils.delAddress(context,userBean.token, bean.id, 35, handler);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
            }
        });

    }

    class Holder{
        public TextView nameText;
        public TextView phoneText;
        public TextView addrText;
        public ImageView defaultCheckImg;
        public LinearLayout defaultLinear;
        public LinearLayout editLinear;
        public LinearLayout delLinear;
        private TextView tv_nike;
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // The loading dialog is dismissed for every reply, whether it succeeded or not.
            LoadDialog.dismiss(context);
            // A reply carries an Object array: index 1 is the status code string, and for statuses
            // other than "200" and "-1", index 2 holds a message to show.
            Object[] objs= (Object[]) msg.obj;
            String msgCode=(String) objs[1];
            if(msgCode.equals("200")){
                switch (msg.what) {
                    case 34:
                        ToastUtil.showToast(context,context.getString(R.string.set_success),Toast.LENGTH_SHORT);
                        if(list!=null && list.size()>0){
                            for (int i=0; i<list.size(); i++){
                                // Clearing every row and then marking pos leaves exactly one
                                // default: rows 1, -1, -1 with pos 2 become -1, -1, 1.
                                list.get(i).is_default="-1";
                            }
                            list.get(pos).is_default="1";
                        }
                        notifyDataSetChanged();
                        break;
                    case 35:
                        ToastUtil.showToast(context,context.getResources().getString(R.string.del_success),Toast.LENGTH_SHORT);
                        // Removes by the stored index, which assumes the list has not shifted
                        // between the tap and the reply.
                        list.remove(pos);
                        notifyDataSetChanged();
                        break;
                }
            }else if(msgCode.equals("-1")){
                netError();
            }else {
                String resultData=(String)objs[2];
                ToastUtil.showToast(context,resultData,Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Handles "-1" replies: with no connectivity it shows the network error toast, otherwise the
     * data error toast.
     */
    public void netError(){
        if(!NetworkCheckUtil.isNetworkConnected(context)){
            ToastUtil.showToast(context,context.getResources().getString(R.string.network_error),Toast.LENGTH_SHORT);
        }else {
            ToastUtil.showToast(context,context.getResources().getString(R.string.data_error),Toast.LENGTH_SHORT);
        }
    }
}
