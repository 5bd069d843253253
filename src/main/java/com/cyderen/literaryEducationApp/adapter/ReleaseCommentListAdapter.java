/*
 * Builds a review form with one row per purchased item: name, image, a star rating, a comment box
 * and a strip of attached photos. Ratings and text are written straight into each GoodsInfoBean as
 * the user edits, so the host reads the results from getAll. The add tile opens a camera or album
 * dialog that starts an Activity for result. Because the photos come back to the host's
 * onActivityResult, SelectPosCallback first reports which row asked and where the camera will
 * save. The host must add the returned paths to that row's imgs and refresh the list.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.GoodsInfoBean;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.MyLayout;
import com.cyderen.literaryEducationApp.view.ScoreDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ReleaseCommentListAdapter extends BaseAdapter {
    /**
     * Request code for the camera capture; the host matches it in onActivityResult.
     */
    public static final int CAMERA = 1001;
    private List<GoodsInfoBean> list = new ArrayList<GoodsInfoBean>();
    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * Path of the latest camera shot, also handed to the callback so the host can find the file.
     */
    private String cameraPath = "";
    private SelectPosCallback selectImgCallback;
    /**
     * Request code for the album picker.
     */
    private static final int REQUEST_IMAGE = 2;

    public ReleaseCommentListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addList(List<GoodsInfoBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<GoodsInfoBean> getAll() {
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
            convertView = inflater.inflate(R.layout.comment_view_item1, null);
            holder.goodsName = convertView.findViewById(R.id.comment_view_item1_goods_name);
            holder.goodImg = convertView.findViewById(R.id.comment_view_item_img);
            holder.ratingBar1 = convertView.findViewById(R.id.comment_view_item_ratingbar1);
            holder.commentEdit = convertView.findViewById(R.id.comment_view_item_edit);
            holder.myLayout = convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            GoodsInfoBean detailsBean = list.get(position);
            holder.goodsName.setText(detailsBean.name);
            GlideUtils.disPlayImage(context,detailsBean.img,holder.goodImg);
            // The listener is replaced before setRating, so any notification from that call goes
            // to this row's bean and not to the bean a recycled row showed before. Ratings are
            // stored as whole-number strings: 3.5 is stored as "3".
            holder.ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    detailsBean.star = (int) rating+"";
                }
            });
            // star must hold a number string, or Float.valueOf throws.
            holder.ratingBar1.setRating(Float.valueOf(detailsBean.star));
            // The old watcher is removed before setText; otherwise filling a recycled row would
            // copy this row's text into the previously bound bean.
            if (holder.commentWatcher != null) {
                holder.commentEdit.removeTextChangedListener(holder.commentWatcher);
            }
            holder.commentEdit.setText(detailsBean.content);
            holder.commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed text is stored on every edit, so the bean always matches the box.
                    detailsBean.content = s.toString().trim();
                }
            };
            holder.commentEdit.addTextChangedListener(holder.commentWatcher);
            // An empty list gives setImglayout something to add to and remove from, and the host
            // can append returned photos to it.
            if (detailsBean.imgs==null) {
                detailsBean.imgs = new ArrayList<String>();
            }
            setImglayout(holder.myLayout,detailsBean.imgs,position);
        }
        return convertView;
    }


    /**
     * Both choices report parentPos first so the host knows which row the result belongs to.
     * context must be an Activity because the pickers are started for result from it.
     */
    public void showSelectDialogs(final int parentPos) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_camera_dialog1, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        final TextView camera = dialog.findViewById(R.id.camera);
        final TextView album = dialog.findViewById(R.id.album);
        camera.setOnClickListener(new View.OnClickListener() {// 打开照相机
            @Override
            public void onClick(View arg0) {
                if (selectImgCallback!=null){
                    selectImgCallback.result(parentPos);
                }
                dialog.dismiss();
                // The photo folder is created on demand so the camera has somewhere to write.
                File file = new File(Configs.IMG_FILE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file name is the time down to the second, so two shots in the same second
                // share a path.
                SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.CHINA);
                long time = System.currentTimeMillis();
                String imageName = timeFormatter.format(new Date(time));
                cameraPath = Configs.IMG_FILE_PATH + imageName;
                if (selectImgCallback!=null){
                    selectImgCallback.cameraPath(cameraPath);
                }
                Uri cameraUri = Uri.fromFile(new File(cameraPath));
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                ((Activity) context).startActivityForResult(camera, CAMERA);
            }
        });

        album.setOnClickListener(new View.OnClickListener() {// 打开图库
            @Override
            public void onClick(View arg0) {
                if (selectImgCallback!=null){
                    selectImgCallback.result(parentPos);
                }
                dialog.dismiss();
                // multi-select mode
                int selectedMode = 1;
                // At most nine photos from one album pick.
                int maxNum = 9;
                MultiImageSelectorActivity.startSelect((Activity) context, REQUEST_IMAGE, maxNum, selectedMode);
            }
        });

        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {       //取消
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style); // 添加动画  style/dialog_more_style

    }


    public void setImglayout(MyLayout myLayout, final List<String> imglist, final int parentPos) {
        // Four tiles fit a row once 65dp is taken from the screen width: on a 1080px screen where
        // 65dp is 195px, each tile is (1080 - 195) / 4 = 221px square. The same params object,
        // with 5dp margins, is shared by every tile.
        int picWidth = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - DensityUtils.dp2px(context, 65)) / 4;
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(picWidth, picWidth);
        int m = DensityUtils.dp2px(context, 5);
        parm.setMargins(m, m, m, m);
        View addimgView = inflater.inflate(R.layout.addimg_item_layout, null);
        ImageView imageView = (ImageView) addimgView.findViewById(R.id.img);
        imageView.setBackgroundResource(R.mipmap.add_img_bg);
        RelativeLayout layout = addimgView.findViewById(R.id.imglayout);
        layout.setLayoutParams(parm);

        addimgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row already holding nine photos gets a toast instead of the picker.
                if (imglist.size() > 8) {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.add_img_ts), Toast.LENGTH_SHORT);
                } else {
                    showSelectDialogs(parentPos);
                }
            }
        });
        // The strip is rebuilt from scratch on each call, so the tiles always match imglist, with
        // the add tile last.
        myLayout.removeAllViews();
        if (imglist != null && imglist.size() > 0) {

            for (int i = 0; i < imglist.size(); i++) {
                View item = inflater.inflate(R.layout.addimg_item_layout, null);
                ImageView imgImageView = (ImageView) item.findViewById(R.id.img);
                GlideUtils.disPlayImage(context.getApplicationContext(),imglist.get(i), imgImageView);
                RelativeLayout layout1 = item.findViewById(R.id.imglayout);
                layout1.setLayoutParams(parm);
                ImageView delImageView = item.findViewById(R.id.delete);
                // The per-tile delete icon stays hidden; deletion goes through a long press
                // instead.
                delImageView.setVisibility(View.GONE);
                delImageView.setTag(i);
                // The index is captured when the strip is built; every deletion rebuilds the
                // strip, so the captured indexes stay in line with the list.
                final int finalI = i;
                imgImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showDelDialogs(myLayout, imglist, finalI, parentPos);
                        return false;
                    }
                });
                myLayout.addView(item);
            }
        }
        myLayout.addView(addimgView);
    }

    /**
     * Reuses the camera id for the prompt text and the album id as the delete button. Removing
     * from imglist changes the bean's own imgs list, and setImglayout then redraws the strip
     * without that photo.
     */
    public void showDelDialogs(final MyLayout myLayout, final List<String> imglist, final int pos, final int parentPos) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView textView = dialog.findViewById(R.id.camera);
        textView.setText(context.getResources().getString(R.string.del_img_ts));
        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {// 删除
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                imglist.remove(pos);
                setImglayout(myLayout, imglist, parentPos);
            }
        });

        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {       //取消
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style); // 添加动画  style/dialog_more_style

    }

    class Holder {
        public TextView goodsName;
        public ImageView goodImg;
        public RatingBar ratingBar1;
        public EditText commentEdit;
        public MyLayout myLayout;
        /**
         * Kept so the next bind can detach this watcher before reusing the EditText.
         */
        public TextWatcher commentWatcher;
    }

    public void setSelectImgCallback(SelectPosCallback selectImgCallback) {
        this.selectImgCallback = selectImgCallback;
    }

    /**
     * result receives the row that opened the picker; cameraPath receives the file the camera will
     * write, and is called for camera shots only.
     */
    public interface SelectPosCallback {
        void result(int position);
        void cameraPath(String cameraPath);
    }
}
