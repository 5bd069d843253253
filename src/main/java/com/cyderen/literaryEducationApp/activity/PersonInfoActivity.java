/*
 * Shows the signed-in user's profile (avatar, phone, sex, nickname) and lets the user change it.
 * Each row either opens another screen or starts an edit. A sex change, and an avatar URL once its
 * upload succeeds, go to JsonUtils.updateUser with what codes 39 and 44, and handlerListener
 * handles the reply. The fields sex and headUrl hold the pending value until the server answers
 * "200"; only then is it copied into userBean and saved. The activity listens to NoticeObserver
 * for nickname changes, so it must be removed in onDestroy.
 */
package com.cyderen.literaryEducationApp.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener, NoticeObserver.Observer {
    /**
     * 头像
     */
    private LinearLayout headImgLinear;
    private ImageView headImg;
    /**
     * 手机号
     */
    private LinearLayout phoneLinear;
    private ImageView phoneArrow;
    private TextView phoneText;
    /**
     * 性别
     */
    private LinearLayout sexLinear;
    private TextView sexText;
    /**
     * 昵称
     */
    private LinearLayout nickLinear;
    private TextView nickText;
    /**
     * 银行卡
     */
    private LinearLayout cardLinear;
    /**
     * 地址
     */
    private LinearLayout addrLinear;

    /**
     * 性别
     */
    private String sex = "1";
    /**
     * 头像路径
     */
    private String headUrl = "";
    /**
     * 对象存储服务
     */
    private BizService bizService;
    /**
     * Reply channel for JsonUtils.updateUser; its listener is set at the end of initView, so
     * replies reach handlerListener.
     */
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info_activity);

        init();
        initStat();
        initView();
    }

    private void initView() {
        bizService = BizService.instance();
        // Set up with the application context before any upload can pass it to PutObjectSample.
        bizService.init(context.getApplicationContext());

        // Paired with removeObserver in onDestroy; without that, the singleton would keep calling
        // update on a destroyed activity.
        NoticeObserver.getInstance().addObserver(this);

        headTitle.setText(getResources().getString(R.string.person_info));

        headImgLinear = findViewById(R.id.person_info_activity_head_img_linear);
        headImg = findViewById(R.id.person_info_activity_head_img);
        phoneLinear = findViewById(R.id.person_info_activity_phone_linear);
        phoneArrow = findViewById(R.id.phone_arrow);
        phoneText = findViewById(R.id.person_info_activity_phone);
        sexLinear = findViewById(R.id.person_info_activity_sex_linear);
        sexText = findViewById(R.id.person_info_activity_sex);
        nickLinear = findViewById(R.id.person_info_activity_nick_linear);
        nickText = findViewById(R.id.person_info_activity_nick);
        cardLinear = findViewById(R.id.person_info_activity_card_linear);
        addrLinear = findViewById(R.id.person_info_activity_addr_linear);
        // If userBean is null, every row keeps its layout defaults.
        if (userBean != null) {
            GlideUtils.disPlayImage(context, userBean.avatar, headImg);
            // An empty phone shows the bind prompt with an arrow; the phone row only navigates in
            // that state.
            if (TextUtil.isEmpty(userBean.phone)) {
                phoneText.setText("去绑定");
                phoneArrow.setVisibility(View.VISIBLE);
            } else {
                phoneArrow.setVisibility(View.GONE);
                phoneText.setText(userBean.phone);
            }
            // "1" is shown as man and "2" as woman; any other value leaves the label as in the
            // layout.
            if (userBean.sex.equals("1")) {
                sexText.setText(getResources().getString(R.string.man));
            } else if (userBean.sex.equals("2")) {
                sexText.setText(getResources().getString(R.string.woman));
            }
            nickText.setText(userBean.nickname);
        }

        headLeft.setOnClickListener(this);
        headImgLinear.setOnClickListener(this);
        nickLinear.setOnClickListener(this);
        sexLinear.setOnClickListener(this);
        cardLinear.setOnClickListener(this);
        addrLinear.setOnClickListener(this);
        phoneLinear.setOnClickListener(this);

        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.person_info_activity_head_img_linear:
                // RxPermissions emits one combined boolean, so showDialogs runs only when both
                // camera and storage are granted; a denial does nothing.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if(granted) {
                                    showDialogs();
                                }
                            }
                        });
                break;
            case R.id.person_info_activity_phone_linear:
                // Reloaded from storage so that a phone bound after this screen opened is seen;
                // request code 101 is matched in onActivityResult.
                userBean = UserInfoUtil.getUserBean(context);
                if (TextUtil.isEmpty(userBean.phone)) {
                    Intent intent = new Intent(context, BindPhoneActivity.class);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.person_info_activity_sex_linear:
                showSexDialogs();
                break;
            case R.id.person_info_activity_nick_linear:
                startActivity(new Intent(context,EditInfoActivity.class));
                break;
            case R.id.person_info_activity_card_linear:
                startActivity(new Intent(context,MyBankCardActivity.class));
                break;
            case R.id.person_info_activity_addr_linear:
                startActivity(new Intent(context,MyAddressActivity.class));
                break;
        }
    }

    @Override
    public <T> void update(String name, T t) {
        // Only nickname changes are handled; other notices, such as the HEADIMG_UPDATE this screen
        // posts itself, are ignored.
        if (name.equals("NICKNAME_UPDATE")) {
            nickText.setText((String)t);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The bind screen answers with the custom result code 200, not RESULT_OK; 101 has no case
        // in the switch below, so only this block handles it.
        if (requestCode == 101 && resultCode == 200) {
            if (data != null) {
                String phone = data.getStringExtra("phone");
                phoneText.setText(phone);
                phoneArrow.setVisibility(View.GONE);
            }
        }

        switch (requestCode) {
            // Camera result: the photo is read from cameraUri, whether or not a data intent
            // comes back.
            case 1001:
                if (resultCode == RESULT_OK) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    // Tiny's size option is set to 300 so the uploaded avatar stays small; the
                    // gallery branch uses the same value.
                    options.size = 300;
                    Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            // On failure the loading dialog is closed here; on success it stays
                            // open until uploadHandler or handlerListener closes it.
                            if (!isSuccess) {
                                LoadDialog.dismiss(context);
                                ToastUtil.showToast(context, getResources().getString(R.string.headimg_change_fail), Toast.LENGTH_SHORT);
                                return;
                            }
                            // The preview is set before the upload starts, so it stays even if the
                            // upload or the profile update later fails.
                            headImg.setImageBitmap(bitmap);
                            // The upload blocks, so it runs off the main thread; uploadHandler was
                            // created on the main thread and gets the result there.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String filename = FileUtils.getFileName(outfile);
                                    // For uid 42 and a getFileName result of "abc.jpg", the path
                                    // is "/42/img/abc.jpg".
                                    String cosPath = "/" + userBean.uid + "/img/" + filename;
                                    PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, outfile, uploadHandler);
                                }
                            }).start();
                        }
                    });
                }
                break;
            case 1002:
                // The gallery result is gated on a non-null intent rather than resultCode, and the
                // picked Uri from data.getData() is the compression source.
                if (data != null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300;
                    Tiny.getInstance().source(data.getData()).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            if (!isSuccess) {
                                LoadDialog.dismiss(context);
                                ToastUtil.showToast(context, getResources().getString(R.string.headimg_change_fail), Toast.LENGTH_SHORT);
                                return;
                            }
                            headImg.setImageBitmap(bitmap);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String filename = FileUtils.getFileName(outfile);
                                    String cosPath = "/" + userBean.uid + "/img/" + filename;
                                    PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, outfile, uploadHandler);
                                }
                            }).start();
                        }
                    });
                }
                break;
        }
        // The base class still gets every result after the cases here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showSexDialogs() {
        // The choice buttons reuse the ids camera and album; camera picks "1" (man) and album
        // picks "2" (woman).
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_sex_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        dialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The label changes at once, but userBean.sex only changes in handlerListener case
                // 39, after the server confirms.
                sex = "1";
                sexText.setText(getResources().getString(R.string.man));
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // Empty strings are passed for the other profile fields, so only sex is sent; 39
                // is the what code that routes the reply.
                JsonUtils.updateUser(context, userBean.token, "", "", "", sex, 39, handler);
            }
        });
        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sex = "2";
                sexText.setText(getResources().getString(R.string.woman));
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.updateUser(context, userBean.token, "", "", "", sex, 39, handler);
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
     * 上传是否成功
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 1001 means the upload succeeded, with the object URL in msg.obj; any other what
            // counts as failure.
            if (msg.what == 1001) {
                //已经知道上传成功
                headUrl = (String) msg.obj;
                // Only the avatar argument is filled; what 44 makes handlerListener commit
                // headUrl.
                JsonUtils.updateUser(context, userBean.token, "", headUrl, "", "", 44, handler);
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.headimg_change_fail), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * 修改是否成功
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Every reply closes the loading dialog first. msg.obj is an Object[] with the status
            // code at index 1 and a server message at index 2.
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String code = (String) objs[1];
            // "200" commits the change, "-1" goes to netError, and any other code shows the server
            // message as a toast.
            if (code.equals("200")) {
                switch (msg.what) {
                    case 39:
                        {
                            userBean.sex = sex;
                            UserInfoUtil.saveUserBean(context, userBean);

                            ToastUtil.showToast(context, getResources().getString(R.string.change_success), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 44:
                        {
                            userBean.avatar = headUrl;
                            UserInfoUtil.saveUserBean(context, userBean);
                            // Posts the new URL to other observers; this screen's own update
                            // ignores it.
                            NoticeObserver.getInstance().notifyObservers("HEADIMG_UPDATE", headUrl);

                            ToastUtil.showToast(context, getResources().getString(R.string.change_success), Toast.LENGTH_SHORT);
                        }
                        break;
                }
            } else if (code.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
