/*
 * Lists goods with an image, a name and a price. Tapping a row opens GoodsDetailsActivity for that
 * item's id, and tapping its xjText shows a full-screen confirmation popup. Confirming sends
 * delGoods with request code 83 through the adapter's MyHandler. When the reply's status is "200",
 * the listener removes the row at pos and shows a success toast. pos is set from the tapped view's
 * tag just before the popup opens, so it names the row the reply will remove.
 */
package com.cyderen.literaryEducationApp.adapter;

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
import com.cyderen.literaryEducationApp.activity.GoodsDetailsActivity;
import com.cyderen.literaryEducationApp.bean.GoodsListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class MyGoodsListAdapter extends BaseAdapter {

    /**
     * With isLoad false, addList stores the caller's list object itself, so later appends and
     * removals act on that object.
     */
    private List<GoodsListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private PopupWindow popupWindow;
    private UserBean userBean;
    /**
     * Row index of the last xjText tap, read when the reply to code 83 comes back.
     */
    private int pos=0;
    private MyHandler handler;

    public MyGoodsListAdapter(Context context){
        this.context = context;
        userBean= UserInfoUtil.getUserBean(context);
        inflater = LayoutInflater.from(context);
        // Built with this adapter rather than the context; the listener below receives its
        // replies.
        handler=new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    /**
     * isLoad true appends to the current list, false replaces it with the caller's object;
     * notifyDataSetChanged is not called here.
     */
    public void addList(List<GoodsListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }

    }
    public List<GoodsListBean> getAll() {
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
            convertView = inflater.inflate(R.layout.my_goods_list_item, null);
            holder.linear=(LinearLayout) convertView.findViewById(R.id.my_goods_list_item_linear);
            holder.goodsImg=(ImageView) convertView.findViewById(R.id.my_goods_list_item_img);
            holder.nameText=(TextView) convertView.findViewById(R.id.my_goods_list_item_name);
            holder.priText=(TextView) convertView.findViewById(R.id.my_goods_list_item_pri);
            holder.xjText=(TextView) convertView.findViewById(R.id.my_goods_list_item_xj);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // recycled rows must carry the current position
        holder.xjText.setTag(position);

        if(list!=null && list.size()>0){
            final GoodsListBean bean = list.get(position);
            // imgs holds comma-separated image addresses, and only the first one is loaded into
            // the row.
            if(TextUtil.isValidate(bean.imgs)){
                String[] imgs= bean.imgs.split(",");
                if(imgs!=null && imgs.length>0){
                    GlideUtils.disPlayImage(context,imgs[0],holder.goodsImg);
                }
            }

            holder.nameText.setText(bean.name);
            // price is shown exactly as received, with no formatting.
            holder.priText.setText(bean.price);

            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, GoodsDetailsActivity.class);
                    // The details screen gets only the item's id, passed under the key "id".
                    intent.putExtra("id",bean.id);
                    context.startActivity(intent);
                }
            });

            holder.xjText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is stored now because the reply comes back later and finds the row
                    // only through pos.
                    pos=(Integer)v.getTag();
                    initTsPopWindow(v, bean);
                }
            });
        }

        return convertView;
    }

    /**
     * Full-screen confirmation popup titled with del_goods_ts. Only the confirm button sends a
     * request, using the bean of the tapped row.
     */
    public void initTsPopWindow(View v,final GoodsListBean bean) {
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView titleText=(TextView) view.findViewById(R.id.title);
        titleText.setText(context.getResources().getString(R.string.del_goods_ts));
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
        popupWindow.showAtLocation(v, 0, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                LoadDialog.show(context,context.getResources().getString(R.string.loading));
                // Code 83 is the only request code the handler listener acts on for a "200" reply.
                JsonUtils.delGoods(context, userBean.token, bean.id, 83, handler);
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

    class Holder {
        public LinearLayout linear;
        public ImageView goodsImg;
        public TextView nameText;
        public TextView priText;
        public TextView xjText;
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs[1] is the status code string; it is read before the loading dialog is
            // dismissed, and the dialog is dismissed for every reply.
            Object[] objs=(Object[])msg.obj;
            String msgCode=(String)objs[1];
            LoadDialog.dismiss(context);
            if(msgCode.equals("200")){
                switch (msg.what) {
                    case 83:
                        // Removes by pos, which assumes the list has not shifted between the tap
                        // and the reply.
                        list.remove(pos);
                        notifyDataSetChanged();
                        ToastUtil.showToast(context,context.getResources().getString(R.string.xj_success),Toast.LENGTH_SHORT);
                        break;
                }

            }else if(msgCode.equals("-1")){
                netError();
            }else {
                // Any other status shows the message carried at objs[2].
                String resultData=(String)objs[2];
                ToastUtil.showToast(context,resultData,Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Called for "-1" replies; picks the network error or the data error toast from the current
     * connectivity.
     */
    public void netError(){
        if(!NetworkCheckUtil.isNetworkConnected(context)){
            ToastUtil.showToast(context,context.getResources().getString(R.string.network_error),Toast.LENGTH_SHORT);
        }else {
            ToastUtil.showToast(context,context.getResources().getString(R.string.data_error),Toast.LENGTH_SHORT);
        }
    }


}
