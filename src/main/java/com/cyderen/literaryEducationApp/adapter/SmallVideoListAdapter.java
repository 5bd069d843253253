/*
 * Lists short videos. Each row shows an embedded player with a Glide-loaded thumbnail, a title, a
 * unit name and a duration, followed by view and like counts and the creation time. The video area
 * is sized from the screen width once per inflated row. Tapping the bottom bar opens
 * SmallVideoDetailsActivity with the video's id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.SmallVideoDetailsActivity;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.bean.SmallVideoBean;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.view.MyJZVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * 小视频列表适配器
 */

public class SmallVideoListAdapter extends BaseAdapter {

    /**
     * Filled by addList, either appended to or replaced by the caller's list.
     */
    private List<SmallVideoBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * Read once in the constructor and used only when a new row is inflated.
     */
    private ScreenSize screenSize;

    public SmallVideoListAdapter(Context c) {
        this.context = c;
        // This is a static setting that applies to every player. getView sets a different value on
        // each bind, so this one holds only until the first row is bound.
        JZVideoPlayer.setVideoImageDisplayType(2);
        inflater = LayoutInflater.from(context);
        screenSize = ScreenSizeUtil.getScreenSize(context);
    }

    /**
     * flg true appends l. flg false makes the adapter share the caller's list object. The caller
     * must refresh the view itself.
     */
    public void addList(List<SmallVideoBean> l, boolean flg) {
        if (flg) {
            list.addAll(l);
        } else {
            list = l;
        }
    }

    public List<SmallVideoBean> getAll() {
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
        // Sizing runs only for newly inflated rows. Recycled rows keep the size set when they were
        // created.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.small_video_list_item, null);
            holder.rela = convertView.findViewById(R.id.small_video_list_item_rela);
            holder.titleText = convertView.findViewById(R.id.small_video_list_item_title);
            // Video area keeps a 345:163 aspect ratio across the screen width
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rela.getLayoutParams();
            // Width is the screen width minus 30dp, and the height adds 10dp to the ratio height.
            // For example, with screenW 1080 and density 3, width is 990 and height is
            // (int)(990/345*163 + 30) = 497.
            params.width = screenSize.screenW - DensityUtils.dp2px(context, 30.0f);
            params.height = (int) (params.width * 1.0f / 345f * 163f + DensityUtils.dp2px(context, 10.0f));
            holder.rela.setLayoutParams(params);
            holder.jzVideoPlayer = convertView.findViewById(R.id.small_video_list_item_videoplayer);
            holder.botLinear = convertView.findViewById(R.id.small_video_list_item_bot_linear);
            holder.seeNumText = convertView.findViewById(R.id.small_video_list_item_see_num);
            holder.collectNumText = convertView.findViewById(R.id.small_video_list_item_collect_num);
            holder.timeText = convertView.findViewById(R.id.small_video_list_item_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            final SmallVideoBean bean = list.get(position);
            JZVideoPlayer.setVideoImageDisplayType(0);
            // Binds the row's video URL with an empty title on every bind, so a recycled player
            // switches to the new item.
            holder.jzVideoPlayer.setUp(bean.video, 1, "");
            holder.jzVideoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // CENTER_CROP makes the preview image fill the thumbnail area.
            Glide.with(convertView.getContext())
                    .load(bean.preview_img)
                    .into(holder.jzVideoPlayer.thumbImageView);
            holder.titleText.setText(bean.name);
            holder.jzVideoPlayer.unitNameText.setText(bean.unit_name);
            if(TextUtil.isValidate(bean.time)){
                // bean.time is parsed as a long and formatted by TimeRender. A missing value shows
                // "0s", and non-numeric text makes Long.valueOf throw.
                holder.jzVideoPlayer.timeLengthText.setText(TimeRender.formatTime(Long.valueOf(bean.time)));
            }else{
                holder.jzVideoPlayer.timeLengthText.setText("0s");
            }
            // Stores the row index on the player each time the row is bound.
            holder.jzVideoPlayer.positionInList = position;
            holder.seeNumText.setText(bean.visit_no);
            holder.collectNumText.setText(bean.like_no);
            holder.timeText.setText(TimeRender.getStrTime(bean.create_time));

            // Only the bottom bar opens the details screen, and it passes bean.id under the key
            // "id".
            holder.botLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SmallVideoDetailsActivity.class);
                    intent.putExtra("id",bean.id);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    class Holder {
        public LinearLayout linear;

        public RelativeLayout rela;
        public TextView titleText;
        public MyJZVideoPlayerStandard jzVideoPlayer;
        public LinearLayout botLinear;
        public TextView seeNumText;
        public TextView collectNumText;
        public TextView timeText;
    }
}
