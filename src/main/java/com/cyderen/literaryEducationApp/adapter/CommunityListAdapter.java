/*
 * Feeds a list view with community posts. Each row shows the author's avatar and nickname, a
 * formatted creation time, the post title and a nested grid of up to three of its images, and
 * tapping the row opens CommunityDetailsActivity with the post id. The backing list is replaced or
 * extended through addList, which leaves refreshing the view to the caller. Row views are cached
 * in a Holder kept as the row's tag, so recycled rows skip the lookups. The screen size is read
 * once, in the constructor.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.CommunityDetailsActivity;
import com.cyderen.literaryEducationApp.bean.CommunityListBean;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

public class CommunityListAdapter extends BaseAdapter {
    private List<CommunityListBean> list=new ArrayList<>();;
    private Context context=null;
    private LayoutInflater inflater=null;
    private ScreenSize screenSize;

    public CommunityListAdapter(Context context){
        this.context=context;
        screenSize= ScreenSizeUtil.getScreenSize(context);
        inflater= LayoutInflater.from(context);
    }

    /**
     * Appends when isLoad is true; otherwise it takes over the caller's list object. No change
     * notification is sent, so the caller must call notifyDataSetChanged.
     */
    public void addList(List<CommunityListBean> list, boolean isLoad){
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<CommunityListBean> getAll(){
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.cummunity_list_item,null);
            holder.linear=convertView.findViewById(R.id.cummunity_list_item_linear);
            holder.headImg=convertView.findViewById(R.id.cummunity_list_item_head_img);
            holder.nameText=convertView.findViewById(R.id.cummunity_list_item_name);
            holder.timeText=convertView.findViewById(R.id.cummunity_list_item_time);
            holder.titleText=convertView.findViewById(R.id.cummunity_list_item_title);
            holder.gridView=convertView.findViewById(R.id.cummunity_list_item_grid);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (TextUtil.isValidate(list)) {
            final CommunityListBean bean=list.get(position);
            GlideUtils.disPlayImgAvder(context,bean.avatar,holder.headImg);
            holder.nameText.setText(bean.nickname);
            holder.timeText.setText(TimeRender.getFormatTime(bean.create_time));
            holder.titleText.setText(bean.name);
            // Each bind creates a fresh CommunityListGridAdapter for the nested grid. When the
            // post has no images the grid is hidden, so a recycled row does not keep showing
            // another post's pictures.
            if (TextUtil.isValidate(bean.imgs)) {
                holder.gridView.setVisibility(View.VISIBLE);
                CommunityListGridAdapter gridAdapter=null;
                // Posts with more than three images are cut to the first three; for example, five
                // images give indices 0 to 2. subList is a view backed by bean.imgs, not a copy.
                if (bean.imgs.size()>3) {
                    gridAdapter = new CommunityListGridAdapter(context,bean.imgs.subList(0,3), bean.id);
                    holder.gridView.setAdapter(gridAdapter);
                }else {
                    gridAdapter = new CommunityListGridAdapter(context,bean.imgs, bean.id);
                    holder.gridView.setAdapter(gridAdapter);
                }
            }else {
                holder.gridView.setVisibility(View.GONE);
            }
            // The listener is set on every bind, so a reused row opens the post it currently
            // displays.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, CommunityDetailsActivity.class);
                    intent.putExtra("id",bean.id);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Measures the view with both specs UNSPECIFIED, so the result is the width the view asks for
     * with no limit from a parent, not its laid-out width. Calling it runs a measure pass on the
     * view.
     */
    public int getViewWidth(View view){
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int width = view.getMeasuredWidth();
        return width;
    }

    class Holder {
        public LinearLayout linear;
        public ImageView headImg;
        public TextView nameText;
        public TextView timeText;
        public TextView titleText;
        public GridView gridView;
    }
}
