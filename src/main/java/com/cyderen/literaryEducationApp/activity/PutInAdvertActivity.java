/*
 * Lets the user attach an advert image and a link to a post, pick a price option, upload the image
 * and then open SurePayActivity to pay. The image comes from the album (result 2) or from the
 * camera (result 1001), which goes through the crop screen (result 69). Both paths are compressed
 * with Tiny, and the output path is stored in advImgPath. Price options come from the "ad_price"
 * setting, which is fetched on create and cached in bean. isOne decides whether a settings reply
 * opens the popup or only caches. Confirming the popup uploads the image on a worker thread, and
 * handler3 starts payment. The "NOTIFY_PAYINFO_POST1" notice deletes the local images and closes
 * the screen.
 */
package com.cyderen.literaryEducationApp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.permissions.RxPermissions;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.AdvTimeListAdapter;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;
import com.yongchun.library.view.ImageCropActivity;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PutInAdvertActivity extends BaseActivity implements View.OnClickListener, NoticeObserver.Observer{

    private EditText urlEdit;
    private ImageView addImg;
    private TextView submitText;
    private RxPermissions rxPermissions;
    private BizService bizService;

    /**
     * Set from the "post_id" extra and forwarded unchanged to SurePayActivity; getStringExtra
     * gives null when that extra is absent.
     */
    private String post_id = "";
    /**
     * Path of the compressed image written by the Tiny callbacks. While it is empty, submit only
     * shows a toast. It is the file that gets uploaded and later deleted.
     */
    private String advImgPath = "";
    private String ad_site = "";
    /**
     * Output path of the crop screen, kept so the cropped file can be deleted once payment is
     * reported.
     */
    private String cropPath = "";
    /**
     * Price string and list index of the option picked in the popup. Both are cleared before each
     * popup so a stale choice is not sent, and handler3 reads them when the upload finishes.
     */
    private String need_money = "";
    private String ad_price = "";

    /**
     * First entry of the "ad_price" settings reply; its ad_price list feeds the popup.
     */
    private SetBean bean;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.put_in_advert_activity);
        init();
        initStat();
        initView();
    }

    private void initView(){
        rxPermissions = new RxPermissions(this);
        bizService = BizService.instance();
        bizService.init(context.getApplicationContext());
        NoticeObserver.getInstance().addObserver(this);
        if (getIntent() != null){
            post_id = getIntent().getStringExtra("post_id");
        }
        headTitle.setText(getResources().getString(R.string.put_in_advert));
        urlEdit = findViewById(R.id.put_in_advert_activity_url);
        addImg = findViewById(R.id.put_in_advert_activity_add_img);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addImg.getLayoutParams();
        // Gives the image a height of one third of the screen width less 30dp. For example, a
        // 1080px screen at density 3 gives (1080 - 90) / 3 = 330px.
        params.height = (int) ((screenSize.screenW - DensityUtils.dp2px(context, 30)) * 1.0f * 1.0f / 3);
        addImg.setLayoutParams(params);
        submitText = findViewById(R.id.put_in_advert_activity_submit);

        headLeft.setOnClickListener(this);
        addImg.setOnClickListener(this);
        submitText.setOnClickListener(this);

        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        // This prefetch runs while isOne is still true, so its reply only caches bean and does not
        // open the popup.
        JsonUtils.getSetting(context, "ad_price", 158, handler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;

            case R.id.put_in_advert_activity_add_img:
                // The chooser dialog opens only when the emitted result is true; otherwise the tap
                // does nothing.
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    showSelectDialogs1(1);
                                }
                            }
                        });
                break;

            case R.id.put_in_advert_activity_submit:
                // Read at submit time and kept in a field because handler3 sends it only after the
                // upload finishes.
                ad_site = urlEdit.getText().toString().trim();
                if (TextUtil.isEmpty(advImgPath)){
                    ToastUtil.showToast(context, getResources().getString(R.string.add_adv_img), Toast.LENGTH_SHORT);
                }else {
                    need_money = "";
                    ad_price = "";
                    // If prices are already cached, the popup opens at once. Otherwise a loading
                    // dialog shows and the settings are fetched again with isOne false, so
                    // handlerListener opens the popup when they arrive.
                    if (bean != null && TextUtil.isValidate(bean.ad_price)){
                        initTimeWindow(view, bean.ad_price);
                    }else {
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        isOne = false;
                        JsonUtils.getSetting(context, "ad_price", 158, handler);
                    }
                }
                break;
        }
    }

    @Override
    public <T> void update(String key, T t) {
        // Sent once payment for this post is done. The local compressed and cropped images are no
        // longer needed, so both are deleted before the screen closes.
        if (key.equals("NOTIFY_PAYINFO_POST1")){
            if (TextUtil.isValidate(advImgPath) && fileIsExists(advImgPath)){
                delFile(new File(advImgPath));
            }
            if (TextUtil.isValidate(cropPath) && fileIsExists(cropPath)){
                delFile(new File(cropPath));
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the album selector started in showSelectDialogs1. The chosen paths are
        // moved out of the result list and the first one is compressed. The callback then stores
        // the output file as advImgPath and shows the bitmap.
        if (requestCode == 2){
            if (resultCode == RESULT_OK){
                List<String> pathList = new ArrayList<>();
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0){
                    Iterator<String> stuIter = mSelectPath.iterator();
                    while (stuIter.hasNext()){
                        String url = stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                options.size = 300;
                Tiny.getInstance().source(pathList.get(0)).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                    @Override
                    public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                        advImgPath = outfile;
                        addImg.setImageBitmap(bitmap);
                    }
                });
            }
        }else if (requestCode == 1001){
            if (resultCode == RESULT_OK){
                ImageCropActivity.startCrop(this, cameraPath, 3, 1);
            }
        }else if (requestCode == 69 && resultCode == RESULT_OK && data != null){
            cropPath = data.getStringExtra("outputPath");
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            options.size = 300;
            Tiny.getInstance().source(cropPath).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                @Override
                public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                    advImgPath = outfile;
                    addImg.setImageBitmap(bitmap);
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bottom dialog offering camera, album or back. imgNum becomes the album's maximum selection
     * count, which is 1 from the only caller.
     */
    public void showSelectDialogs1(final int imgNum){
        ScoreDialog dialog = new ScoreDialog(context, R.layout.select_camera_dialog1, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView camera = dialog.findViewById(R.id.camera);
        TextView album = dialog.findViewById(R.id.album);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The capture target sits under Configs.IMG_FILE_PATH and is named by the current
                // second, without an extension. cameraPath must be set before launch because the
                // 1001 result reads it to start the crop.
                File file = new File(Configs.IMG_FILE_PATH);
                if (!file.exists()){
                    file.mkdirs();
                }
                SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                long time = System.currentTimeMillis();
                String imageName = timeFormatter.format(new Date(time));
                cameraPath = Configs.IMG_FILE_PATH + imageName;
                cameraUri = Uri.fromFile(new File(cameraPath));
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(camera, 1001);
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                int selectedMode = 1;
                boolean showCamera = true;
                int maxNum = imgNum;
                // The selector returns with request code 2 and a "select_result" path list,
                // handled in onActivityResult.
                MultiImageSelectorActivity.startSelect((Activity) context, 2, maxNum, selectedMode, showCamera, 3, 1);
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
     * Dismisses the loading dialog for every reply. Only a "200" reply to request 158 with a
     * non-empty list does more, and "-1" or any other code leaves bean unchanged.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")){
                switch (msg.what){
                    case 158:
                        List<SetBean> resultList2 = (List<SetBean>) objs[0];
                        if (resultList2 != null && resultList2.size() > 0){
                            bean = resultList2.get(0);
                            // isOne is true only for the prefetch from initView, which just
                            // caches. A reply to the fetch started by submit opens the popup, and
                            // after any successful reply isOne stays false.
                            if (!isOne){
                                initTimeWindow(headLeft, bean.ad_price);
                            }
                            isOne = false;
                        }
                        break;
                }
            }else if (msgCode.equals("-1")){

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }

    /**
     * True until the first successful settings reply; submit sets it false before refetching so
     * that the reply opens the popup.
     */
    private boolean isOne = true;
    private MyHandler handler;
    /**
     * Full-screen, focusable popup listing the price options from list. It is shown at the window
     * origin, so v only supplies the window to attach to, which is why headLeft works as an anchor
     * as well as the submit button.
     */
    public void initTimeWindow(View v, List<SetBean.AdPriceBean> list){
        View view = LayoutInflater.from(context).inflate(R.layout.adv_time_pop_view, null);
        //先拿到ListView
        ListView listView = view.findViewById(R.id.adv_time_pop_view_listView);
        final AdvTimeListAdapter adapter = new AdvTimeListAdapter(context, list);
        listView.setAdapter(adapter);
        TextView sureText = view.findViewById(R.id.adv_time_pop_view_sure);
        TextView cancelText = view.findViewById(R.id.adv_time_pop_view_cancel);

        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        //设置PopupWindow的View
        popupWindow.setContentView(view);
        //点击外部关闭
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //解决不能获取焦点的问题
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        //获取在整个屏幕内的绝对坐标
        v.getLocationOnScreen(location);
        //获取自身的长宽高
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        //显示PopupWindow
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        //解决不能获取焦点的问题
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // Takes the first item marked isClick: ad_price becomes its index as a string and
        // need_money its price, so picking the third option gives "2". With nothing picked, the
        // popup stays open and a toast asks for a choice.
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<SetBean.AdPriceBean> adapterList = adapter.getAll();
                ad_price = "";
                need_money = "";
                if (TextUtil.isValidate(adapterList)){
                    for (int i = 0;i < adapterList.size(); i++){
                        SetBean.AdPriceBean bean = adapterList.get(i);
                        if (bean.isClick){
                            ad_price = "" + i;
                            need_money = bean.price;
                            break;
                        }
                    }
                    if (TextUtil.isValidate(ad_price)){
                        if (popupWindow != null){
                            popupWindow.dismiss();
                        }
                        //上传广告图后进入支付
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        // The upload runs off the main thread. The object key is "/", the user's
                        // uid, "/Post/Image/" and the local file name, and the outcome comes back
                        // through handler3.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String filename = FileUtils.getFileName(advImgPath);
                                String cosPath = "/" + userBean.uid + "/Post/Image/" + filename;
                                PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, advImgPath, handler3);
                            }
                        }).start();
                    }else {
                        ToastUtil.showToast(context, getResources().getString(R.string.choose_time), Toast.LENGTH_SHORT);
                    }
                }else {
                    ToastUtil.showToast(context, getResources().getString(R.string.choose_time), Toast.LENGTH_SHORT);
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Built on the main thread, so replies are handled there. what 1001 means the upload succeeded
     * and msg.obj is the image value to pay for. SurePayActivity gets the post, image, site,
     * option index and flag 2, plus totalPri as a float only when a price was chosen. This screen
     * stays open until the payment notice reaches update.
     */
    private Handler handler3 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            LoadDialog.dismiss(context);
            if (what == 1001){
                String ad_img = (String) msg.obj;
                Intent intent = new Intent(context, SurePayActivity.class);
                intent.putExtra("post_id", post_id);
                intent.putExtra("ad_img", ad_img);
                intent.putExtra("ad_site", ad_site);
                intent.putExtra("ad_price", ad_price);
                if (TextUtil.isValidate(need_money)){
                    intent.putExtra("totalPri", Float.valueOf(need_money));
                }
                intent.putExtra("flag", 2);
                startActivity(intent);
            }else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.cz_fail), Toast.LENGTH_SHORT);
            }
        }
    };
}
