/*
 * Shows the saved search history for one of four sections, chosen by flag, and stores it in ACache
 * under a key made of the user's token and that flag. Removing an entry writes the remaining list
 * back to the cache as JSON. Tapping an entry opens that section's list screen with the word
 * passed as the name extra.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.ForumListActivity;
import com.cyderen.literaryEducationApp.activity.GoodsListActivity;
import com.cyderen.literaryEducationApp.activity.LiveListActivity;
import com.cyderen.literaryEducationApp.activity.UnitListActivity;
import com.cyderen.literaryEducationApp.bean.SearchBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.ACache;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    private List<SearchBean> list = new ArrayList<>();
    private int flag = 1; // 1、论坛搜索记录 2、直播搜索记录 3、商城搜索记录 4、单位搜索记录
    private Context context = null;
    private LayoutInflater inflater = null;
    private ACache mCache;
    private UserBean userBean;

    public SearchListAdapter(Context context, int flag){
        this.context = context;
        this.flag = flag;
        inflater = LayoutInflater.from(context);
        // The cache and the user are read once here, so the cache key always uses the token of the
        // user who was logged in when the adapter was built.
        mCache = ACache.get(context);
        userBean = UserInfoUtil.getUserBean(context);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Appends when isLoad is true, otherwise adopts the caller's list object; the caller must
     * notify afterwards.
     */
    public void addList(List<SearchBean> data, boolean isLoad){
        if(isLoad){
            list.addAll(data);
        }else{
            this.list = data;
        }
    }

    public List<SearchBean> getAll(){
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
        // Rows are recycled, so the listeners below are set again on every bind to use the current
        // position.
        if (v == null) {
            holder = new Holder();
            v = inflater.inflate(R.layout.search_list_item, null);
            holder.linear = (LinearLayout) v.findViewById(R.id.search_list_item_linear);
            holder.nameText = (TextView) v.findViewById(R.id.search_list_item_name);
            holder.rela = (RelativeLayout) v.findViewById(R.id.search_list_item_cancel_rela);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        if(list != null && list.size() > 0){
            final SearchBean bean = list.get(position);
            holder.nameText.setText(bean.word);
            holder.rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is removed first, then the whole remaining list is serialized and
                    // written under the token followed by "," and the flag, for example the token
                    // plus ",2" for the live history, replacing the earlier value.
                    list.remove(position);
                    notifyDataSetChanged();
                    String json = new Gson().toJson(list);
                    mCache.put(userBean.token +","+flag, json);
                }
            });
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only flags 1 to 4 lead anywhere; with any other value the tap does nothing.
                    // Each target screen gets the tapped word under the "name" extra.
                    if(flag == 1){
                        Intent intent = new Intent(context, ForumListActivity.class);
                        intent.putExtra("name",list.get(position).word);
                        context.startActivity(intent);
                    }else if (flag == 2) {
                        Intent intent = new Intent(context, LiveListActivity.class);
                        intent.putExtra("name",list.get(position).word);
                        context.startActivity(intent);
                    }else if (flag == 3) {
                        Intent intent = new Intent(context, GoodsListActivity.class);
                        intent.putExtra("name",list.get(position).word);
                        context.startActivity(intent);
                    } else if (flag== 4) {
                        Intent intent = new Intent(context, UnitListActivity.class);
                        intent.putExtra("name",list.get(position).word);
                        context.startActivity(intent);
                    }
                }
            });
        }
        return v;
    }

    /**
     * View references cached in the row's tag for reuse.
     */
    class Holder {
        public  LinearLayout linear;
        private TextView nameText;
        public  RelativeLayout rela;
    }
}
