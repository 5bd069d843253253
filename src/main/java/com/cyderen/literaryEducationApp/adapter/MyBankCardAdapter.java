/*
 * Lists BankCardListBean rows with the bank logo, the bank name, the holder with the opening bank,
 * and a masked card number. Rows are set with addList, which appends when isLoad is true and
 * otherwise replaces. getView binds them through a Holder kept in each row's tag. A tap on a row
 * does something only inside an Activity started for a result; anywhere else it is ignored.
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
import com.cyderen.literaryEducationApp.bean.BankCardListBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bank cards, numbers masked to the last four digits. When the list was opened to pick
 * a card (for result), tapping one returns it with code 200 under "BankCardListBean".
 */
public class MyBankCardAdapter extends BaseAdapter {
    private List<BankCardListBean> list = new ArrayList<BankCardListBean>();
    private Context context;
    private LayoutInflater inflater;

    public MyBankCardAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addList(List<BankCardListBean> list, boolean isLoad) {
        if (isLoad) {
            if (list != null) {
                this.list.addAll(list);
            }
        } else {
            // A null replacement becomes an empty list so getCount returns 0; the given list
            // object is kept, not copied.
            this.list = list == null ? new ArrayList<BankCardListBean>() : list;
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
        // A new row is inflated and its views are looked up once, then the Holder is stored as the
        // tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.my_bank_card_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.my_bank_card_list_item_linear);
            holder.img = (ImageView) convertView.findViewById(R.id.my_bank_card_list_item_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.my_bank_card_list_item_name);
            holder.ownerText = (TextView) convertView.findViewById(R.id.my_bank_card_list_item_owner);
            holder.numText = (TextView) convertView.findViewById(R.id.my_bank_card_list_item_num);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final BankCardListBean bean = list.get(position);
        GlideUtils.disPlayImage(context, bean.img, holder.img);
        holder.nameText.setText(bean.bank_name);
        holder.ownerText.setText(bean.real_name + "  " + bean.open_bank);
        holder.numText.setText(maskCardNo(bean.card_no));
        // The click listener is set again on each bind, so a recycled row returns the bean it now
        // shows.
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCallingActivity is non-null only when the Activity was started with
                // startActivityForResult, so browsing the list from elsewhere never finishes it.
                if (context instanceof Activity && ((Activity) context).getCallingActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("BankCardListBean", bean);
                    ((Activity) context).setResult(200, intent);
                    ((Activity) context).finish();
                }
            }
        });
        return convertView;
    }

    /**
     * Keeps only the last four characters behind a fixed three-group prefix, whatever the length:
     * "6222021234567890" gives "**** **** **** 7890" and "12345678" gives "**** **** **** 5678";
     * null or up to four characters is returned unchanged.
     */
    private String maskCardNo(String cardNo) {
        if (cardNo == null || cardNo.length() <= 4) {
            return cardNo;
        }
        return "**** **** **** " + cardNo.substring(cardNo.length() - 4);
    }

    class Holder {
        public LinearLayout linear;
        public ImageView img;
        public TextView nameText;
        public TextView ownerText;
        public TextView numText;
    }
}
