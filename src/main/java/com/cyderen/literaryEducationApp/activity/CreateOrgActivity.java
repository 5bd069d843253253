/*
 * Creates an organisation under a unit. The user picks and compresses a logo image, and on confirm
 * the image is uploaded on a background thread; its returned URL is then sent with the name to
 * JsonUtils.addOrg. Control passes from onClick to PutObjectSample, whose reply arrives on
 * handler1, and handler1 starts the addOrg request, whose reply reaches handlerListener through
 * handler. imgPath links the steps: onActivityResult sets it to the compressed file, the
 * long-press dialog clears it, and the confirm button refuses to proceed while it is empty. After
 * a successful add, the local file is deleted, NOTIFY_ADD_ORG observers are told, and the screen
 * closes.
 */
package com.cyderen.literaryEducationApp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.BaseBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

/**
 * 功能描述:添加机构页
 */
@SuppressLint("HandlerLeak")
public class CreateOrgActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private ImageView orgImg;
    /**
     * imgPath is the local compressed image, orgUrl the uploaded image's URL, unit_id the parent
     * unit from the Intent, and orgname the name being submitted; an empty string means nothing
     * has been chosen or returned yet.
     */
    private String imgPath = "", orgUrl = "", unit_id = "", orgname = "";
    private MyHandler handler;
    private BizService bizService;
    /**
     * Optional user passed by the caller; when present, its uid and token replace those of the
     * logged-in userBean for both the upload and the request.
     */
    private UserBean tempUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_organization_activity);
        init();
        initStat();
        initView();
    }

    /**
     * 功能描述: 初始化View
     */
    private void initView() {
        if (getIntent() != null) {
            unit_id = getIntent().getStringExtra("unit_id");
            tempUserBean = (UserBean) getIntent().getSerializableExtra("UserBean");
        }
        // BizService is a shared instance, set up with the application context before
        // PutObjectSample uses it.
        bizService = BizService.instance();
        bizService.init(context.getApplicationContext());
        headTitle.setText(getResources().getString(R.string.add_organization));
        headRight.setVisibility(View.VISIBLE);
        // The header's right side shows a text button instead of an image.
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.sure));
        editText = (EditText) findViewById(R.id.add_organization_activity_edit);
        orgImg = (ImageView) findViewById(R.id.add_organization_activity_img);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        orgImg.setOnClickListener(this);
        // handler receives the addOrg reply and forwards it to handlerListener.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        //监听图片的长按事件
        orgImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDelDialogs();
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_organization_activity_img:
                // Storage permissions are requested each time the image is tapped; the picker
                // dialog opens only if all of them are granted, and nothing happens otherwise.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request("android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            showDialogs();
                        }
                    }
                });
                break;
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                orgname = editText.getText().toString().trim();
                if (TextUtil.isEmpty(orgname)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.org_name_null), Toast.LENGTH_SHORT);
                    return;
                }
                // An image must be chosen before submitting; imgPath stays empty until a
                // compressed file exists.
                if (TextUtil.isEmpty(imgPath)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.org_img_null), Toast.LENGTH_SHORT);
                    return;
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // The upload runs off the main thread, and its result is delivered to handler1
                // rather than returned here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filename = FileUtils.getFileName(imgPath);
                        String uid, token;
                        if (tempUserBean != null) {
                            uid = tempUserBean.uid;
                            token = tempUserBean.token;
                        } else {
                            uid = userBean.uid;
                            token = userBean.token;
                        }
                        // An empty uid becomes "0", so with file name a.jpg the object path is
                        // /0/Organizes/a.jpg.
                        if (uid.equals(""))
                            uid = "0";
                        String cosPath = "/" + uid + "/Organizes/" + filename;
                        SysPrintUtil.pt("打印的地址为", cosPath + " " + imgPath);
                        PutObjectSample.putObjectForSamllFile(token, bizService, cosPath, imgPath, handler1);
                    }
                }).start();
                break;
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views. A what of 1001
     * means the upload succeeded and obj holds the URL; any other value ends the flow with a
     * failure toast.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String token;
            if (msg.what == 1001) {
                orgUrl = (String) msg.obj;
                if (tempUserBean != null) {
                    token = tempUserBean.token;
                } else {
                    token = userBean.token;
                }
                // 59 tags the addOrg request and is matched in handlerListener; the loading dialog
                // stays open until that reply arrives.
                JsonUtils.addOrg(context, token, unit_id, orgname, orgUrl, 59, handler);
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.add_org_fail), Toast.LENGTH_SHORT);
            }
        }
    };

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs[1] is the status code string: "200" is success, "-1" goes to netError, and any
            // other code shows the message in objs[2].
            Object objs[] = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 59:
                        List<BaseBean> resultList = (List<BaseBean>) objs[0];
                        // The add counts as done only when the result list is non-empty; an empty
                        // list leaves the screen open with no message.
                        if (resultList != null && resultList.size() > 0) {
                            if (fileIsExists(imgPath)) {
                                // The compressed file is removed once the organisation is saved.
                                delFile(new File(imgPath));
                            }
                            NoticeObserver.getInstance().notifyObservers("NOTIFY_ADD_ORG", "");
                            ToastUtil.showToast(context, getResources().getString(R.string.add_unit_success), Toast.LENGTH_SHORT);
                            finish();
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };


    /**
     * 功能描述:长按显示选择弹窗
     */
    public void showDelDialogs() {
        // Long-press menu: the album button here removes the current image, and back only closes
        // the dialog.
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Removing the image resets the view to the placeholder, deletes the compressed
                // file and empties imgPath, so the confirm button again requires a new image.
                orgImg.setImageBitmap(null);
                orgImg.setBackgroundResource(R.mipmap.add_img_bg);
                if (fileIsExists(imgPath)) {
                    delFile(new File(imgPath));
                }
                imgPath = "";
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style); //添加动画
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 reads the image from cameraUri and needs RESULT_OK; request 1002 reads it
        // from the returned Intent's data and only needs a non-null Intent. Both compress the
        // image to a new file whose path becomes imgPath and whose bitmap becomes the preview.
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300;
                    Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            imgPath = outfile;
                            orgImg.setImageBitmap(bitmap);
                        }
                    });
                }
                break;
            case 1002:
                if (data != null) {
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300;
                    Tiny.getInstance().source(data.getData()).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            imgPath = outfile;
                            orgImg.setImageBitmap(bitmap);
                        }
                    });
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
