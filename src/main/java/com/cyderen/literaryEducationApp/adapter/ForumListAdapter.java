/*
 * Renders forum entries as list rows, choosing the layout per row from content_type: "3" gets the
 * video layout, and "1" or "2" get the image layout. getView fills the title, time, visit count,
 * nickname and unit, then caps the title width at the screen width minus a fixed dp margin and,
 * when it is shown, the width of the tjText badge measured by getViewWidth. For type "2", a single
 * image is shown in one of two styles chosen by rd, and several comma-separated images are placed
 * in a horizontal strip. When flag is 3, the badge shows a label for check_status instead. Tapping
 * a row opens ForumDetailsActivity with the post id, content type and flag.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.ForumDetailsActivity;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

public class ForumListAdapter extends BaseAdapter {
    /**
     * Backing list. addList can swap it for the caller's list object by reference.
     */
    private List<ForumListBean> list = new ArrayList<ForumListBean>();
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Read once in the constructor. Its screenW is the base for every title width and image size
     * computed in getView.
     */
    private ScreenSize screenSize;
    /**
     * Defaults to 0. Every row click passes it to ForumDetailsActivity, and when it is 3 the badge
     * shows the review state.
     */
    private int flag =0;

    public ForumListAdapter(Context context) {
        super();
        this.context = context;
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Same as the one-argument constructor, but also sets flag.
     */
    public ForumListAdapter(Context context,int flag) {
        super();
        this.context = context;
        this.flag = flag;
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * isLoad true appends a page; false replaces the list by reference. This does not refresh the
     * view, so the caller must call notifyDataSetChanged afterwards.
     */
    public void addList(List<ForumListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<ForumListBean> getAll() {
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
        // The id is the position, so it is not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // The bean is read first because its content_type chooses the layout to inflate.
        final ForumListBean bean = list.get(position);
        String content_type = bean.content_type;
        Holder holder = null;
        // Every row is inflated anew, since the layout depends on the content type
        if (true) {
            holder = new Holder();
            // Only the views of the inflated layout are looked up, so the Holder fields for the
            // other layout stay null. Later code may touch them only for the matching
            // content_type.
            if (content_type.equals("3")) {
                convertView = inflater.inflate(R.layout.forum_list_item1, null);

                holder.videoImg = (ImageView) convertView.findViewById(R.id.forum_list_item1_video_img);

            } else if (content_type.equals("1") || content_type.equals("2")){

                convertView = inflater.inflate(R.layout.forum_list_item2, null);

                holder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.forum_list_item2_scroll);
                holder.linear = (LinearLayout) convertView.findViewById(R.id.forum_list_item2_linear);
                holder.oneImg1 = (ImageView) convertView.findViewById(R.id.forum_list_item_one_img1);
                holder.oneImg2 =(ImageView) convertView.findViewById(R.id.forum_list_item_one_img2);
                holder.oneImgLinear =(RelativeLayout)convertView.findViewById(R.id.one_img_linear);

                holder.seeNumText1 = (TextView) convertView.findViewById(R.id.forum_list_item_see_num1);
                holder.nameText1 = (TextView) convertView.findViewById(R.id.forum_list_item_name1);
                holder.unitText1 = (TextView) convertView.findViewById(R.id.forum_list_item_unit1);
            }
            // These views are looked up in whichever layout was inflated, so both layouts need
            // these ids. A missing id would make the later setText calls throw.
            holder.allLinear = (LinearLayout) convertView.findViewById(R.id.forum_list_item_linear);
            holder.titleText = (TextView) convertView.findViewById(R.id.forum_list_item_title);
            holder.tjText = (TextView) convertView.findViewById(R.id.forum_list_item_tj);
            holder.moreImgLinear = (RelativeLayout) convertView.findViewById(R.id.more_img_linear);

            holder.timeText = (TextView) convertView.findViewById(R.id.forum_list_item_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.forum_list_item_content);

            holder.seeNumText = (TextView) convertView.findViewById(R.id.forum_list_item_see_num);
            holder.nameText = (TextView) convertView.findViewById(R.id.forum_list_item_name);
            holder.unitText = (TextView) convertView.findViewById(R.id.forum_list_item_unit);


            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.titleText.setText(bean.name);
        holder.timeText.setText(TimeRender.getStrTime(bean.create_time));
        holder.contentText.setText(bean.content);
        // INVISIBLE keeps the content text's space in the layout. Types "1" and "2" later set it
        // to GONE.
        holder.contentText.setVisibility(View.INVISIBLE);

        holder.seeNumText.setText(bean.visit_no);
        holder.nameText.setText(bean.nickname);
        holder.unitText.setText(bean.unit_name);
        // A null is_recommend throws here. For example, with screenW 1080 px, dp2px(160) = 480 and
        // a badge 120 px wide, a video title gets 1080 - 480 - 120 = 480 px.
        if (bean.is_recommend.equals("1")) {
            holder.tjText.setVisibility(View.VISIBLE);
            if (content_type.equals("3")) {
                holder.titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 160) - getViewWidth(holder.tjText));
            } else if (content_type.equals("1") || content_type.equals("2")) {
                // The wider 160dp margin is used only when imgs splits into exactly one entry,
                // where the single image sits beside the title; otherwise 45dp is used. split
                // drops trailing empty strings, so "a," also counts as one image.
                if(TextUtil.isValidate(bean.imgs)) {
                    String[] imgs = bean.imgs.split(",");
                    if(imgs.length ==1){
                        holder.titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 160) - getViewWidth(holder.tjText));
                    }else{
                        holder.titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 45) - getViewWidth(holder.tjText));
                    }
                }else{
                    holder.titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 45) - getViewWidth(holder.tjText));
                }
            }
        } else {
            // With no badge, only the dp margin is subtracted.
            holder.tjText.setVisibility(View.GONE);
            if (content_type.equals("3")) {
                holder.titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 160));
            } else if (content_type.equals("1") || content_type.equals("2")) {
                holder.titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 45));
            }
        }

        // Runs after the recommend block, so in this mode its badge text and title width override
        // the values set above. A check_status that is not 1, -1 or 0 hides the badge.
        if(flag ==3){
            holder.tjText.setVisibility(View.VISIBLE);
            holder.tjText.setBackgroundResource(R.drawable.gray_stat_shape);
            if(bean.check_status.equals("1")){
                holder.tjText.setText("审核通过");
            }else if(bean.check_status.equals("-1")){
                holder.tjText.setText("审核不通过");
            }else if(bean.check_status.equals("0")){
                holder.tjText.setText("待审核");
            }else{
                holder.tjText.setVisibility(View.GONE);
            }
            // The badge is measured only when visible, so a hidden badge takes no width away from
            // the title.
            int tjWidth = holder.tjText.getVisibility() == View.VISIBLE ? getViewWidth(holder.tjText) : 0;
            if (content_type.equals("3")) {
                holder.titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 160) - tjWidth);
            } else if (content_type.equals("1") || content_type.equals("2")) {
                if(TextUtil.isValidate(bean.imgs)) {
                    String[] imgs = bean.imgs.split(",");
                    if(imgs.length ==1){
                        holder.titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 160) - tjWidth);
                    }else{
                        holder.titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 45) - tjWidth);
                    }
                }else{
                    holder.titleText.setMaxWidth(screenSize.screenW - DensityUtils.dp2px(context, 45) - tjWidth);
                }
            }
        }


        // Type "1" hides the content text and the image strip; the single-image views keep their
        // layout defaults.
        if(content_type.equals("1")){
            holder.contentText.setVisibility(View.GONE);
            holder.scrollView.setVisibility(View.GONE);
        }else if(content_type.equals("2")){
            holder.contentText.setVisibility(View.GONE);
            // The strip is emptied first so images from an earlier binding do not pile up.
            holder.linear.removeAllViews();
            if (TextUtil.isValidate(bean.imgs)) {


                    String[] imgs = bean.imgs.split(",");

                    // One image uses the single-image container and hides the multi-image
                    // container.
                    if (imgs.length == 1) {
                        holder.contentText.setVisibility(View.INVISIBLE);
                        holder.oneImgLinear.setVisibility(View.VISIBLE);
                        holder.moreImgLinear.setVisibility(View.GONE);

                        holder.seeNumText1.setText(bean.visit_no);
                        holder.nameText1.setText(bean.nickname);
                        holder.unitText1.setText(bean.unit_name);
                        // rd 0 shows oneImg1 and any other value shows oneImg2. The unused image
                        // view and the strip are hidden.
                        if(bean.rd ==0){//第一种风格
                            holder.oneImg1.setVisibility(View.VISIBLE);
                            holder.oneImg2.setVisibility(View.GONE);
                            holder.scrollView.setVisibility(View.GONE);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.oneImg1.getLayoutParams();
                            // A third of the width left after a 54dp margin. For example, with
                            // screenW 1080 and dp2px(54) = 162, the width is (1080 - 162) / 3 =
                            // 306.
                            params.width = (screenSize.screenW - DensityUtils.dp2px(context, 54)) / 3;
                            // The height is two thirds of the width, computed in float and then
                            // truncated: 306 gives 204, and 305 gives 203.
                            params.height = (int) ((params.width * 1.0f * 2.0f) / 3.0f);
                            holder.oneImg1.setLayoutParams(params);

                            GlideUtils.disPlayImage(context, imgs[0], holder.oneImg1);
                        }else{
                            holder.oneImg1.setVisibility(View.GONE);
                            holder.oneImg2.setVisibility(View.VISIBLE);
                            holder.scrollView.setVisibility(View.GONE);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.oneImg2.getLayoutParams();
                            params.width = (screenSize.screenW - DensityUtils.dp2px(context, 54)) / 3;
                            params.height = (int) ((params.width * 1.0f * 2.0f) / 3.0f);
                            holder.oneImg2.setLayoutParams(params);
                            GlideUtils.disPlayImage(context, imgs[0], holder.oneImg2);
                        }

                    } else {
                        holder.oneImg1.setVisibility(View.GONE);
                        holder.oneImg2.setVisibility(View.GONE);
                        holder.oneImgLinear.setVisibility(View.GONE);

                        holder.moreImgLinear.setVisibility(View.VISIBLE);
                        holder.scrollView.setVisibility(View.VISIBLE);
                        // One forum_img_item is inflated per image and sized like the single
                        // image, so the strip scrolls sideways when the images are wider than the
                        // screen.
                        for (int i = 0; i < imgs.length; i++) {
                            View view = inflater.inflate(R.layout.forum_img_item, null);
                            ImageView imageView = (ImageView) view.findViewById(R.id.forum_img_item_img);

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                            params.width = (screenSize.screenW - DensityUtils.dp2px(context, 54)) / 3;
                            params.height = (int) ((params.width * 1.0f * 2.0f) / 3.0f);
                            imageView.setLayoutParams(params);
                            GlideUtils.disPlayImage(context, imgs[i], imageView);
                            holder.linear.addView(view);

                        }
                    }
            }

            // The strip has its own click handler that opens the same details screen. This intent
            // also carries flag.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ForumDetailsActivity.class);
                    intent.putExtra("post_id",bean.id);
                    intent.putExtra("content_type",bean.content_type);
                    intent.putExtra("flag",flag);
                    context.startActivity(intent);
                }
            });

        }else if(content_type.equals("3")){
            // Type "3" shows only the video preview image.
            GlideUtils.disPlayImage(context, bean.video_preview, holder.videoImg);
        }



        // Tapping anywhere on the row opens the details screen with the same extras as the strip's
        // click handler.
        holder.allLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForumDetailsActivity.class);
                intent.putExtra("post_id",bean.id);
                intent.putExtra("content_type",bean.content_type);
                intent.putExtra("flag",flag);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the views of both layouts. Only the fields found in the inflated layout are set; the
     * rest stay null.
     */
    class Holder {

        public ImageView videoImg;

        public LinearLayout allLinear;
        public TextView titleText;
        public TextView tjText;
        public TextView timeText;
        public TextView contentText;
        public RelativeLayout moreImgLinear;

        public HorizontalScrollView scrollView;
        public LinearLayout linear;
        public TextView timeText1;
        public TextView seeNumText;
        public TextView nameText;
        public TextView unitText;

        public RelativeLayout oneImgLinear;
        public ImageView oneImg1;
        public ImageView oneImg2;
        public TextView seeNumText1;
        public TextView nameText1;
        public TextView unitText1;


    }

    /**
     * Measuring with UNSPECIFIED specs gives the view's natural width whatever its parent allows,
     * so the badge can be measured before the row is laid out.
     */
    public int getViewWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);

        return view.getMeasuredWidth();

    }
}
