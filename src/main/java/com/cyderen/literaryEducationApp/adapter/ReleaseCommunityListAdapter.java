/*
 * Backs an editable list of post sections, each a ReleaseCommunityCommentBean holding text and at
 * most one image. getView builds each row fresh. It adds a TextWatcher that writes typed text back
 * into the bean, and it draws the bean's imgs into the row's MyLayout through setImglayout. The
 * add and delete buttons insert an empty bean after the tapped row, or remove the row after a
 * popup confirms it, then notify the list. To pick an image, showSelectDialogs first tells the
 * host through SelectPosCallback which row and image slot is being filled, then starts the camera
 * or a gallery picker from the hosting Activity.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.ReleaseCommunityCommentBean;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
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

public class ReleaseCommunityListAdapter extends BaseAdapter {

    /**
     * The beans in this list are changed in place by the text watchers and image handlers, so
     * getAll returns the user's current edits.
     */
    private List<ReleaseCommunityCommentBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private SelectPosCallback selectImgCallback;
    /**
     * Request code for the camera intent; the hosting Activity receives the result and has to
     * match this value.
     */
    public final static int CAMERA = 1001;
    private PopupWindow popupWindow;
    /**
     * Output file of the latest camera request, also passed to the callback.
     */
    private String cameraPath = "";
    /**
     * Request code for the gallery picker.
     */
    private static final int REQUEST_IMAGE = 2;

    public ReleaseCommunityListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With isLoad true the data is appended; otherwise the adapter keeps the caller's list object
     * itself, so later changes by either side are shared. Neither branch notifies, so the caller
     * has to call notifyDataSetChanged afterwards.
     */
    public void addList(List<ReleaseCommunityCommentBean> data, boolean isLoad){
        if(isLoad){
            list.addAll(data);
        }else{
            this.list = data;
        }
    }

    public List<ReleaseCommunityCommentBean> getAll(){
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
    public View getView(final int position, View v, ViewGroup parent) {
        final Holder holder;
        //每次都重新创建条目视图
        if (true) {
            holder = new Holder();
            v = inflater.inflate(R.layout.release_community_list_item, null);
            holder.contentEdit = (EditText) v.findViewById(R.id.release_forum_activity_content);
            // While a finger is down, the parent is asked not to intercept, so a scrolling
            // ancestor leaves drags to the EditText's own scrolling; ACTION_UP hands control back.
            // Returning false lets the EditText still handle the touch itself.
            holder.contentEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //允许父控件了, ScrollView不再调用它的滚动机制，服用子控件EditText的滚动事件
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    return false;
                }
            });
            holder.delText = (TextView) v.findViewById(R.id.release_community_list_item_del);
            // The row index is kept as a tag and read back by the click handlers below.
            holder.delText.setTag(position);
            holder.addText = (TextView) v.findViewById(R.id.release_community_list_item_add);
            holder.addText.setTag(position);
            holder.myLayout = (MyLayout) v.findViewById(R.id.mylayout);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        // An out-of-range position skips binding and leaves the row with its inflated defaults.
        if(list != null && list.size() > 0 && position < list.size()){
            final ReleaseCommunityCommentBean detailsBean = list.get(position);
            holder.contentEdit.setText(detailsBean.text);
            holder.contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Stored trimmed, so leading and trailing spaces are not kept in the bean.
                    detailsBean.text = editable.toString().trim();
                }
            });
            // setImglayout calls size() on this list, so a missing list is created and kept on the
            // bean so that later additions land in it.
            if(detailsBean.imgs == null){
                detailsBean.imgs = new ArrayList<>();
            }
            setImglayout(holder.myLayout,detailsBean.imgs ,position);
        }

        //删除
        holder.delText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (int)v.getTag();
                // Deleting is offered only while more than one row exists, so this button can
                // never empty the list.
                if(list.size() >1){
                    initDelWindow(v,pos);
                }
            }
        });
        //添加
        holder.addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                if(list == null){
                    list = new ArrayList<>();
                }
                SysPrintUtil.pt("点击的位置为",pos+"");
                // Inserts directly after the tapped row: tapping add on row 0 of 3 puts the new
                // empty bean at index 1 and moves the old rows 1 and 2 to indexes 2 and 3.
                list.add(pos+1,new ReleaseCommunityCommentBean());
                notifyDataSetChanged();
            }
        });
        return v;
    }

    //选择拍照或相册
    public void showSelectDialogs(final int parentPos, final int childPos){
        // parentPos is the row, and childPos is the image index to replace, or -1 when adding. In
        // both branches the callback's result runs first, so the host knows which slot the
        // returned image belongs to before the camera or picker result arrives.
        final ScoreDialog dialog  = new ScoreDialog(context,R.layout.select_camera_dialog1,R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView camera   = (TextView) dialog.findViewById(R.id.camera);
        TextView album   = (TextView) dialog.findViewById(R.id.album);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectImgCallback != null){
                    selectImgCallback.result(parentPos,childPos);
                }
                dialog.dismiss();

                //创建图片保存目录
                File savedir = new File(Configs.IMG_FILE_PATH);
                // mkdirs also creates any missing parent folders.
                if (!savedir.exists()) {
                    savedir.mkdirs();
                }

                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                Date curDate = new Date(System.currentTimeMillis());
                // The file name is the current time formatted to the second and is appended
                // directly to Configs.IMG_FILE_PATH, so that path has to end with a separator for
                // the photo to land inside the folder made above.
                String imageName = formatter.format(curDate);

                cameraPath  = Configs.IMG_FILE_PATH+imageName;
                if(selectImgCallback != null){
                    // The host gets the path because the camera writes the photo to this file, and
                    // the result returns to the Activity, not to the adapter.
                    selectImgCallback.cameraPath(cameraPath);
                }
                // The capture intent is started through the context cast to Activity, so the
                // adapter must be built with an Activity context; the result comes back with
                // request code CAMERA.
                Uri imageUri = Uri.fromFile(new File(cameraPath));
                //调用系统相机进行拍照
                Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
                //设置拍照所得照片的输出目录
                camera.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
                ((Activity)context).startActivityForResult(camera, CAMERA);
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectImgCallback != null){
                    selectImgCallback.result(parentPos,childPos);
                }
                dialog.dismiss();
                // Opens the multi-image selector with request code REQUEST_IMAGE; its result also
                // goes to the hosting Activity.
                MultiImageSelectorActivity.startSelect((Activity) ReleaseCommunityListAdapter.this.context, REQUEST_IMAGE, 1, 1);
            }
        });

        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window animation is set on the dialog's window after show().
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    //创建myLayout 的图片集合
    public void setImglayout(final MyLayout mylayout, final List<String> imglist, final int parentPos){

        // Each tile's side is a quarter of the screen width after 65dp is subtracted. If 65dp
        // comes to 195 px on a 1080 px screen, each tile is (1080 - 195) / 4 = 221 px with integer
        // division, plus a 5dp margin on every side.
        int picWidth = (((Activity)context).getWindowManager().getDefaultDisplay().getWidth() - DensityUtils.dp2px(context, 65))/4;
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(picWidth, picWidth);
        int m = DensityUtils.dp2px(context, 5);
        parm.setMargins(m, m, m, m);

        // The add tile is built on every call but attached only when the row has no image.
        View addimgView = inflater.inflate(R.layout.addimg_item_layout, null);
        ImageView addImg = (ImageView) addimgView.findViewById(R.id.img);
        addImg.setBackgroundResource(R.drawable.add_adv_img);
        RelativeLayout layout = (RelativeLayout) addimgView.findViewById(R.id.imglayout);
        layout.setLayoutParams(parm);
        addimgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row holds at most one image: with one present the tap only shows a toast,
                // otherwise the chooser opens with childPos -1 to mean a new image.
                if(imglist.size() > 0){
                    ToastUtil.showToast(context ,context.getResources().getString(R.string.add_img_ts),Toast.LENGTH_SHORT);
                }else{
                    showSelectDialogs(parentPos,-1);
                }
            }
        });

        // Cleared first so that a rebuild after a deletion leaves none of the old tiles behind.
        mylayout.removeAllViews();
        if (imglist != null && imglist.size() > 0) {
            for (int i = 0; i < imglist.size(); i++) {
                View item = inflater.inflate(R.layout.addimg_item_layout, null);
                RelativeLayout relaLayout = (RelativeLayout) item.findViewById(R.id.rela);
                ImageView img = (ImageView) item.findViewById(R.id.img);
                // The tile's index is stored under the imageloader_uri tag key and read back on
                // click, so tapping a tile opens the chooser to replace that image.
                img.setTag(R.id.imageloader_uri,i);
                GlideUtils.disPlayImage(context.getApplicationContext(),imglist.get(i),img);
                RelativeLayout layout1 = (RelativeLayout) item.findViewById(R.id.imglayout);
                layout1.setLayoutParams(parm);
                ImageView delete = (ImageView) item.findViewById(R.id.delete);
                // The per-tile delete icon stays hidden; deletion goes through a long press
                // instead.
                delete.setVisibility(View.GONE);
                delete.setTag(i);
                final int finalI = i;
                // A long press opens the delete confirmation for this tile; finalI holds the index
                // because the loop variable cannot be captured by the listener.
                img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showDelDialogs(mylayout,imglist, finalI,parentPos);
                        return false;
                    }
                });
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int)view.getTag(R.id.imageloader_uri);
                        showSelectDialogs(parentPos,pos);
                    }
                });

                mylayout.addView(item);
            }
        }

        // imglist must be non-null here; getView makes sure of that by creating it on the bean.
        if(imglist.size() < 1){
            mylayout.addView(addimgView);
        }
    }

    //删除弹框
    public void showDelDialogs(final MyLayout mylayout, final List<String> imglist, final int pos, final int parentPos){
        // The dialog layout's camera and album ids are reused: the first shows the delete prompt
        // and the second confirms. Confirming removes imglist[pos] from the bean's own list and
        // redraws only this row's MyLayout, so the adapter is not notified.
        final ScoreDialog dialog  = new ScoreDialog(context,R.layout.select_del_dialog,R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView textView   = (TextView) dialog.findViewById(R.id.camera);
        textView.setText(context.getResources().getString(R.string.del_img_ts));
        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                imglist.remove(pos);
                setImglayout(mylayout,imglist,parentPos);
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    /**
     * Host hook for the selected row and slot and for the camera path; every use is skipped while
     * it is null.
     */
    public void setSelectImgCallback(SelectPosCallback selectImgCallback) {
        this.selectImgCallback = selectImgCallback;
    }

    /**
     * View references for one row, filled when the row is inflated.
     */
    class Holder {
        public  EditText contentEdit;
        public  TextView delText;
        public  TextView addText;
        public MyLayout myLayout;
    }

    /**
     * Shows a full-screen, focusable confirmation popup at the window's top-left. Confirming
     * removes row pos and notifies; cancelling only dismisses. pos is the index the row had when
     * it was bound.
     */
    public void initDelWindow(View v, final int pos){
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(context.getResources().getString(R.string.del_con));
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView)view.findViewById(R.id.del_pop_view_cancel);
        // Kept in the field so both the confirm and cancel handlers can dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that touches outside the
        // content can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0, 0);
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();
        // 获取控件在屏幕上的位置
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
                list.remove(pos);
                notifyDataSetChanged();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Implemented by the host: result reports the row and image index (-1 for a new image) about
     * to be filled, and cameraPath reports the file the camera will write.
     */
    public interface SelectPosCallback{
        void result(int parentpos, int childpos);
        void cameraPath(String cameraPath);
    }
}
