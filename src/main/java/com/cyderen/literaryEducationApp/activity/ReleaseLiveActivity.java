/*
 * Screen for publishing a live room: the user enters a name, unit, price, start time, live type
 * and cover image, then submits. On submit the fields are checked and the cover is uploaded on a
 * background thread. handler1 receives the upload result and sends the addLive request (code 57).
 * handlerListener receives that reply and either opens SurePayActivity or broadcasts
 * NOTIFY_ADDLIVE and closes. When the screen opens it also requests the deposit setting (code 75)
 * for the second live type. The activity observes NoticeObserver from initView until onDestroy, so
 * that a later NOTIFY_PAYINFO_LIVE notice can end a paid publish.
 */
package com.cyderen.literaryEducationApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.AddLiveBean;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 发布直播间
 */

public class ReleaseLiveActivity extends BaseActivity implements View.OnClickListener, NoticeObserver.Observer {
    private EditText liveNameEdit;
    private TextView liveStartTimeText;
    private TextView livePriText;
    private TextView submitText;
    private LinearLayout sortLinear, longLinear;
    private TextView sortText1, sortText2, longText1, longText2;
    private ImageView liveImg;
    private LinearLayout liveYjLinear,unitLienar;
    private TextView liveYjText, unitText;
    private LinearLayout liveStartTimeLinear;
    /**
     * Date the time picker opens on; it starts as the current time and is replaced by each picked
     * date, but submit reads the start time from liveStartTimeText, not from here.
     */
    private Date mStartDate;
    private BizService bizService;
    private String liveName = "";
    /**
     * Either "1" or "2"; the sort and long buttons and showTimeDialogs set it, and it is sent
     * unchanged to addLive.
     */
    private String live_type = "1";
    private String start_time ="";
    /**
     * Price sent to addLive, filled on submit from livePriText: "元" is removed, or the value
     * becomes "0" if the text has no "元".
     */
    private String livePri = "";
    /**
     * URL of the uploaded cover, set by handler1 when the upload reports what 1001.
     */
    private String liveUrl = "";
    /**
     * Deposit from the setting request 75; stays empty until that reply arrives.
     */
    private String pri = "";
    /**
     * Local path of the compressed cover. An empty value blocks submit, and the file is deleted
     * once the live room is created.
     */
    private String imgPath ="";
    /**
     * Ids returned by SelectUnitActivity; an empty unit_id blocks submit, and both are passed to
     * addLive.
     */
    private String unit_id ="",org_id ="";
    /**
     * Receives JsonUtils replies and hands them to handlerListener, which branches on msg.what (75
     * is the setting, 57 is the add-live request).
     */
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView's findViewById calls look up
        // views in it.
        setContentView(R.layout.release_live_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.release_live));
        // Shared BizService instance, started with the application context; the upload thread
        // passes it to PutObjectSample.
        bizService = BizService.instance();
        bizService.init(context.getApplicationContext());

        // Registration lets update() receive NOTIFY_PAYINFO_LIVE after a paid publish; onDestroy
        // removes it.
        NoticeObserver.getInstance().addObserver(this);

        headRight.setVisibility(View.GONE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.submit));
        liveNameEdit = findViewById(R.id.release_live_activity_live_name_edit);
        unitLienar = findViewById(R.id.release_live_activity_unit_linear);
        unitText = findViewById(R.id.release_live_activity_unit_text);
        livePriText = findViewById(R.id.release_live_activity_live_pri_edit);
        liveStartTimeLinear = findViewById(R.id.release_live_activity_live_start_time_linear);
        liveStartTimeText = findViewById(R.id.release_live_activity_live_start_time_text);
        liveYjLinear = findViewById(R.id.release_live_activity_live_yj_linear);
        liveYjText = findViewById(R.id.release_live_activity_live_yj);
        liveImg = findViewById(R.id.release_live_activity_live_img);
        sortLinear = findViewById(R.id.release_live_activity_sort_linear);
        sortText1 = findViewById(R.id.release_live_activity_sort_text1);
        sortText2 = findViewById(R.id.release_live_activity_sort_text2);
        longLinear = findViewById(R.id.release_live_activity_long_linear);
        longText1 = findViewById(R.id.release_live_activity_long_text1);
        longText2 = findViewById(R.id.release_live_activity_long_text2);
        submitText = findViewById(R.id.release_live_activity_submit);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        unitLienar.setOnClickListener(this);
        liveStartTimeLinear.setOnClickListener(this);
        liveImg.setOnClickListener(this);
        livePriText.setOnClickListener(this);
        sortLinear.setOnClickListener(this);
        longLinear.setOnClickListener(this);
        submitText.setOnClickListener(this);
        // The picker's first opening shows the current date and time.
        mStartDate = new Date(System.currentTimeMillis());
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        // handlerListener dismisses this loading dialog on any reply, before it checks the status
        // code.
        LoadDialog.show(context, getResources().getString(R.string.loading));
        // Fetches the "deposit" setting; the reply comes back under what 75 and fills pri and
        // longText2.
        JsonUtils.getSetting(context, "deposit", 75, handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.release_live_activity_live_img:
                // The picture source dialog opens only when the storage permissions are granted; a
                // denial does nothing.
                final RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance
                rxPermissions.request(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    UELog.v("请求权限1");
                                    showSelectDialogs1(1);
                                }
                            }
                        });

                break;
            case R.id.release_live_activity_sort_linear:
                // Type 1 is chosen: the sort option is drawn in red and the long option in grey.
                // The next case does the reverse for type 2.
                live_type = "1";
                sortLinear.setBackgroundResource(R.drawable.red_live_btn_img);
                sortText1.setTextColor(getResources().getColor(R.color.red_F23D30));
                sortText2.setTextColor(getResources().getColor(R.color.red_F23D30));
                longLinear.setBackgroundResource(R.drawable.gray_live_btn_img);
                longText1.setTextColor(getResources().getColor(R.color.gray_8F8F8F));
                longText2.setTextColor(getResources().getColor(R.color.gray_8F8F8F));
                break;
            case R.id.release_live_activity_long_linear:
                live_type = "2";
                sortLinear.setBackgroundResource(R.drawable.gray_live_btn_img);
                sortText1.setTextColor(getResources().getColor(R.color.gray_8F8F8F));
                sortText2.setTextColor(getResources().getColor(R.color.gray_8F8F8F));
                longLinear.setBackgroundResource(R.drawable.red_live_btn_img);
                longText1.setTextColor(getResources().getColor(R.color.red_F23D30));
                longText2.setTextColor(getResources().getColor(R.color.red_F23D30));
                break;
            case R.id.release_live_activity_unit_linear:
                // Result code 101 is handled in onActivityResult, which accepts it only when the
                // result code is 200 and data is present.
                Intent intent2 = new Intent(context, SelectUnitActivity.class);
                intent2.putExtra("flag", 3);
                startActivityForResult(intent2, 101);
                break;
            case R.id.release_live_activity_live_pri_edit:
                showPriDialogs();
                break;
            case R.id.release_live_activity_live_start_time_linear:
                //时间选择器
                final Calendar startCal = Calendar.getInstance();
                startCal.setTime(mStartDate);
                TimePickerView pvTime = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The shown text comes from TimeRender.dateToStr2, and submit parses it
                        // back with TimeRender.getTime2.
                        mStartDate = date;
                        String time = TimeRender.dateToStr2(date);
                        liveStartTimeText.setText(time);
                    }
                }).setType(new boolean[]{true, true, true, true, true, false}).setDate(startCal).setOutSideCancelable(true).build();
                //弹出时间选择器
                pvTime.show(true);
                break;
            case R.id.release_live_activity_submit:
                liveName = liveNameEdit.getText().toString().trim();
                String s = livePriText.getText().toString().trim();
                // For example, a label "50元" gives livePri "50". Any text without "元", including
                // an empty one, gives "0".
                if (s.contains("元")) {
                    livePri = s.replace("元", "");
                }else {
                    livePri = "0";
                }
                start_time = liveStartTimeText.getText().toString().trim();
                // time stays 0 unless the text is valid. So a text that passes the emptiness check
                // but cannot be parsed is still rejected by the past-time check below.
                long time = 0;
                if (TextUtil.isValidate(start_time)){
                    time = TimeRender.getTime2(start_time);
                }
                // The checks run in order and only the first failure is shown, so the user fixes
                // one field at a time.
                if (TextUtil.isEmpty(liveName)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.input_live_name), 0);
                } else if (TextUtil.isEmpty(unit_id)) {
                    ToastUtil.showToast(context,getResources().getString(R.string.unit_org_null),0);
                }else if (TextUtil.isEmpty(livePri)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.input_pri), 0);
                } else if (TextUtil.isEmpty(start_time)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.input_start_time), 0);
                } else if (TextUtil.isEmpty(live_type)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.input_time_length), 0);
                } else if (TextUtil.isEmpty(imgPath)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.live_img_null), 0);
                }else if (time < System.currentTimeMillis()){
                    ToastUtil.showToast(context, getResources().getString(R.string.start_time_error), 0);
                } else {
                    // This dialog stays up until handler1 reports a failed upload or
                    // handlerListener receives the add-live reply.
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    // The upload runs off the main thread, and its result is posted to handler1.
                    // For example, uid 42 and the file "a.jpg" give the path "/42/live/a.jpg".
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String filename = FileUtils.getFileName(imgPath);
                            String cosPath = "/" + userBean.uid + "/live/" + filename;
                            PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, imgPath, handler1);
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * The handler is created while the activity is being constructed, so its messages are handled
     * on that thread's looper. The request uses the field values captured at submit.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // what 1001 carries the uploaded URL as a String. Any other what ends the loading and
            // reports failure, and no request is sent.
            if (msg.what == 1001) {
                liveUrl = (String) msg.obj;
                JsonUtils.addLive(context, userBean.token, liveName, live_type, livePri, liveUrl, start_time,unit_id,org_id, 57, handler);
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.release_live_fail), 0);
            }
        }
    };
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Each reply is an array: [0] the result list, [1] the status code as a String, [2] a
            // message text that is shown for failed add-live calls.
            Object[] objs = (Object[]) msg.obj;
            List resultList = null;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    // The first SetBean's deposit is shown on the long option, with a "￥" prefix.
                    case 75:
                        resultList = (List<SetBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            SetBean bean = (SetBean) resultList.get(0);
                            pri = bean.deposit;
                            longText2.setText("￥" + pri);
                        }
                        break;
                    case 57:
                        resultList = (List<AddLiveBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // The compressed cover is no longer needed once the server has
                            // accepted the live room.
                            if (fileIsExists(imgPath)){
                                delFile(new File(imgPath));
                            }
                            AddLiveBean bean = (AddLiveBean) resultList.get(0);
                            // A positive need_money sends the user to payment with the amount and
                            // the live id. This screen stays open until update() gets
                            // NOTIFY_PAYINFO_LIVE; otherwise the room is published at once.
                            if (bean.need_money > 0) {
                                Intent intent = new Intent(context, SurePayActivity.class);
                                intent.putExtra("totalPri", bean.need_money);
                                intent.putExtra("live_id", bean.id);
                                intent.putExtra("isBroadcaster", true);
                                startActivity(intent);
                            } else {
                                NoticeObserver.getInstance().notifyObservers("NOTIFY_ADDLIVE", "");
                                ToastUtil.showToast(context, getResources().getString(R.string.release_live_success), 0);
                                finish();
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                switch (msg.what) {
                    case 57:
                        netError();
                        break;
                }
            } else {
                switch (msg.what) {
                    case 57:
                        ToastUtil.showToast(context, (String) objs[2], 0);
                        break;
                }
            }
        }
    };

    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTIFY_PAYINFO_LIVE")) {
            NoticeObserver.getInstance().notifyObservers("NOTIFY_ADDLIVE", "");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the ids and unit_name are kept; the ids are passed to addLive.
        if (requestCode == 101 && resultCode == 200 && data != null) {
            unit_id = data.getStringExtra("unit_id");
            String unit_name = data.getStringExtra("unit_name");
            org_id = data.getStringExtra("org_id");
            String org_name = data.getStringExtra("org_name");
            unitText.setText(unit_name);
        }else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    Iterator<String> stuIter = mSelectPath.iterator();
                    while (stuIter.hasNext()) {
                        String url = stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                // The picked image is compressed with size option 300. The callback shows the
                // bitmap and stores the output path as the cover to upload.
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                options.size = 300;
                Tiny.getInstance().source(pathList.get(0)).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                    @Override
                    public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                        liveImg.setImageBitmap(bitmap);
                        imgPath = outfile;
                    }
                });
            }
        } else if (requestCode == 1001) {
            // The camera is given an output Uri, so on RESULT_OK the photo is already at
            // cameraPath, whether or not an intent comes back. It is then sent to a 1:1
            // crop, whose result returns under request code 69.
            if (resultCode == Activity.RESULT_OK) {
                ImageCropActivity.startCrop(this, cameraPath, 1, 1);
            }
        } else if (requestCode == 69) {
            // 裁剪取消时没有返回数据
            if (data != null) {
                // The cropped image goes through the same compression as album images and replaces
                // the cover.
                String cropPath = data.getStringExtra("outputPath");
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                options.size = 300;
                Tiny.getInstance().source(cropPath).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                    @Override
                    public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                        liveImg.setImageBitmap(bitmap);
                        imgPath = outfile;
                    }
                });
            }

        }
        // The base class receives every result after this class has handled its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bottom dialog offering a choice between the two live types. Type 1 hides the deposit row and
     * shows ￥0.00. Type 2 shows the row with the fetched deposit, which is empty text until
     * request 75 has replied.
     */
    public void showTimeDialogs(){
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.goods_type_dialog4, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        dialog.findViewById(R.id.goods_type_dialog4_text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                liveYjLinear.setVisibility(View.GONE);
                live_type = "1";
                liveYjText.setText("￥0.00");
            }
        });
        dialog.findViewById(R.id.goods_type_dialog4_text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                liveYjLinear.setVisibility(View.VISIBLE);
                live_type = "2";
                liveYjText.setText("￥"+pri);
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
     * Bottom price dialog. The first option writes the no_money string, which submit turns into
     * "0" when it has no "元". Each other option copies its own label into livePriText, so submit's
     * parsing depends on those labels containing "元".
     */
    public void showPriDialogs(){
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.goods_type_dialog6, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        dialog.findViewById(R.id.goods_type_dialog6_text0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                livePriText.setText(getResources().getString(R.string.no_money));
            }
        });
        dialog.findViewById(R.id.goods_type_dialog6_text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                livePriText.setText(((TextView)v).getText().toString());
            }
        });
        dialog.findViewById(R.id.goods_type_dialog6_text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                livePriText.setText(((TextView)v).getText().toString());
            }
        });
        dialog.findViewById(R.id.goods_type_dialog6_text3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                livePriText.setText(((TextView)v).getText().toString());
            }
        });
        dialog.findViewById(R.id.goods_type_dialog6_text4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                livePriText.setText(((TextView)v).getText().toString());
            }
        });
        dialog.findViewById(R.id.goods_type_dialog6_text5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                livePriText.setText(((TextView)v).getText().toString());
            }
        });
        dialog.findViewById(R.id.goods_type_dialog6_text6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                livePriText.setText(((TextView)v).getText().toString());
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
     * Bottom dialog to choose a camera or album cover. The camera path leads to a 1:1 crop through
     * request 1001, and the album uses request 2.
     */
    public void showSelectDialogs1(final int imgNum) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_camera_dialog1, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView camera = dialog.findViewById(R.id.camera);
        TextView album = dialog.findViewById(R.id.album);

        camera.setOnClickListener(new View.OnClickListener() {//拍照
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The directory is created first so the camera can write its photo there.
                File file = new File(Configs.IMG_FILE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                long time = System.currentTimeMillis();
                String imageName = timeFormatter.format(new Date(time));
                // The file name is the capture time in yyyyMMdd_HHmmss form, with no extension;
                // cameraPath is kept for the crop step.
                cameraPath = Configs.IMG_FILE_PATH + imageName;
                // 指定调用相机拍照后照片的储存路径
                cameraUri = Uri.fromFile(new File(cameraPath));
                Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
                // Passing an output Uri makes the camera write the photo to cameraPath, which the
                // 1001 branch relies on.
                camera.putExtra("output", cameraUri);
                startActivityForResult(camera, 1001);
            }
        });
        album.setOnClickListener(new View.OnClickListener() {//相册
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int selectedMode = 1;
                int maxNum = 1;
                // Starts the album picker under request 2, with at most one image.
                MultiImageSelectorActivity.startSelect((Activity) context, 2, maxNum, selectedMode, true, 1, 1);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the shared observer list so that notices are no longer
        // delivered to it after it is destroyed.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
