/*
 * Lets a user apply to authenticate a unit by entering a name and phone, choosing ID card or unit
 * certificate as proof, and attaching photos from the camera or a picker. Flags set before the
 * picker opens tie each returned image to its slot. onActivityResult compresses that image and
 * keeps its output path. Submit checks the fields the chosen proof type needs, then uploads the
 * images one at a time on background threads. Each upload reports to uploadHandler, whose what
 * code chooses the next upload or the final applyUnitAuth request with code 144, and httpCallback
 * ends the flow.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 单位管理
 */
public class UnitManageActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shared BizService singleton; initView initialises it with the application context before
     * anything else here uses it.
     */
    private BizService bizService;

    /**
     * Built in initView with this activity; each image slot asks it for camera and storage access
     * before opening the picker.
     */
    private RxPermissions rxPermissions;

    /**
     * Tip line, visible only when the launching Intent passes auth "1".
     */
    private TextView tsText;

    private LinearLayout headImgLinear;
    private ImageView headImg;
    private EditText nameEdit;
    private EditText phoneEdit;
    private LinearLayout typeLinear;
    private TextView typeText;
    private LinearLayout sfzLinear;
    private EditText sfzEdit;
    private LinearLayout dwLinear;
    private EditText dwEdit;
    /**
     * The three proof image slots: ID front, ID back and unit certificate. initView gives them the
     * same size and onClick opens the picker for each.
     */
    private ImageView sfzZmImg;
    private ImageView sfzFmImg;
    private ImageView dwZsImg;
    private TextView submitText;

    private String headImgPath = "";//修改用户头像，压缩后的图片路径
    /**
     * Proof type: "1" means ID card (number plus front and back images) and "2" means unit
     * certificate (number plus one image). showSexDialogs sets it, and both submit and
     * applyUnitAuth read it.
     */
    private String type = "1";
    /**
     * These four flags record which image slot opened the picker. onActivityResult tests them in
     * the order head, front, back, certificate, and clears a flag when it handles an OK
     * result. Opening the picker for one slot clears the other flags.
     */
    private boolean isSfzZm = false;
    private boolean isSfzFm = false;
    private boolean isQyRz = false;
    private boolean isHeadImg = false;
    /**
     * Local paths of the compressed images, written by the Tiny callbacks in onActivityResult.
     * They stay empty until a picture is chosen, and submit will not start while a required one is
     * empty.
     */
    private String sfzZmPath = "";
    private String sfzFmPath = "";
    private String dwZsPath = "";

    /**
     * Copied from Intent extras in initView; unit_id is sent with the application.
     */
    private String unit_id = "";
    /**
     * Form values are captured at submit time, so the upload callbacks, which finish later, send
     * the values as they were when submit was pressed.
     */
    private String name = "";
    private String phone = "";
    private String sfzNum = "";
    private String dwNum = "";

    private String  auth = "";
    /**
     * Remote URLs taken from msg.obj as each upload reports back; sfzZmUrl, sfzFmUrl and dwZsUrl
     * are the ones passed to applyUnitAuth.
     */
    private String headUrl = "";
    private String sfzZmUrl = "";
    private String sfzFmUrl = "";
    private String dwZsUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views. initView also uses inherited
        // fields such as context, headTitle, userBean and screenSize, so it runs after init and
        // initStat.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_manage_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if(getIntent() != null){
            // getStringExtra returns null for a missing extra, and auth is compared with equals
            // just below, so callers must supply auth.
            unit_id = getIntent().getStringExtra("unit_id");
            auth = getIntent().getStringExtra("auth");
        }
        bizService = BizService.instance();
        bizService.init(context.getApplicationContext());
        rxPermissions = new RxPermissions(this);

        headTitle.setText(getResources().getString(R.string.unit_manage2));
        tsText = (TextView) findViewById(R.id.ts);
        if(auth.equals("1")){
            tsText.setVisibility(View.VISIBLE);
        }else {
            tsText.setVisibility(View.GONE);
        }

        headImgLinear = (LinearLayout) findViewById(R.id.unit_manage_activity_head_img_linear);
        headImg = (ImageView) findViewById(R.id.unit_manage_activity_head_img);
        // Starts the head slot with the avatar URL already held in userBean.
        GlideUtils.disPlayImage(context, userBean.avatar, headImg);
        nameEdit = (EditText) findViewById(R.id.unit_manage_activity_name);
        phoneEdit = (EditText) findViewById(R.id.unit_manage_activity_phone);
        typeLinear = (LinearLayout) findViewById(R.id.unit_manage_activity_type_linear);
        typeText = (TextView) findViewById(R.id.unit_manage_activity_type);
        sfzLinear = (LinearLayout) findViewById(R.id.unit_manage_activity_sfz_linear);
        sfzEdit = (EditText) findViewById(R.id.unit_manage_activity_sfz);
        dwLinear = (LinearLayout) findViewById(R.id.unit_manage_activity_dwz_linear);
        dwEdit = (EditText) findViewById(R.id.unit_manage_activity_dwz);
        sfzZmImg = (ImageView) findViewById(R.id.unit_manage_activity_sfz_img1);
        // Each image is the screen width less 30dp, at a 345:160 ratio. If 30dp converts to 90px
        // on a 1080px screen, width is 990 and height is (int)(990/345*160) = 459.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) sfzZmImg.getLayoutParams();
        params1.width = screenSize.screenW - DensityUtils.dp2px(context, 30);
        params1.height = (int) ((float) params1.width *  1.0F / 345  * 160);
        sfzZmImg.setLayoutParams(params1);
        sfzFmImg = (ImageView) findViewById(R.id.unit_manage_activity_sfz_img2);
        // Same sizing as the front slot, so both ID images line up.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) sfzFmImg.getLayoutParams();
        params2.width = screenSize.screenW - DensityUtils.dp2px(context, 30);
        params2.height = (int) ((float) params2.width *  1.0F / 345  * 160);
        sfzFmImg.setLayoutParams(params2);
        dwZsImg = (ImageView) findViewById(R.id.unit_manage_activity_qy_img1);
        // The certificate slot uses the same size, so switching proof type keeps the layout
        // stable.
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) dwZsImg.getLayoutParams();
        params3.width = screenSize.screenW - DensityUtils.dp2px(context, 30);
        params3.height = (int) ((float) params3.width *  1.0F / 345  * 160);
        dwZsImg.setLayoutParams(params3);
        submitText = (TextView) findViewById(R.id.unit_manage_activity_submit);

        // Only these views get this activity as their click listener; onClick switches on their
        // ids.
        headLeft.setOnClickListener(this);
        typeLinear.setOnClickListener(this);
        sfzZmImg.setOnClickListener(this);
        sfzFmImg.setOnClickListener(this);
        dwZsImg.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.unit_manage_activity_head_img_linear:
                // request emits one Boolean, true only when both permissions are granted. On
                // denial nothing happens and no flag changes. The head slot is flagged, then
                // showSelectDialogs(1) is called, the same call every slot makes.
                rxPermissions.request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    isSfzZm = isSfzFm = isQyRz = false;
                                    isHeadImg = true;
                                    showSelectDialogs(1);
                                }
                            }
                        });
                break;
            case R.id.unit_manage_activity_type_linear:
                showSexDialogs();
                break;
            case R.id.unit_manage_activity_sfz_img1:
                // ID front slot: same permission gate, and onActivityResult routes the result to
                // sfzZmPath.
                rxPermissions.request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    isHeadImg = isSfzFm = isQyRz = false;
                                    isSfzZm = true;
                                    showSelectDialogs(1);
                                }
                            }
                        });
                break;
            case R.id.unit_manage_activity_sfz_img2:
                // ID back slot: the result goes to sfzFmPath.
                rxPermissions.request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    isHeadImg = isSfzZm = isQyRz = false;
                                    isSfzFm = true;
                                    showSelectDialogs(1);
                                }
                            }
                        });
                break;
            case R.id.unit_manage_activity_qy_img1:
                // Certificate slot: the result goes to dwZsPath.
                rxPermissions.request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    isHeadImg = isSfzZm = isSfzFm = false;
                                    isQyRz = true;
                                    showSelectDialogs(1);
                                }
                            }
                        });
                break;
            case R.id.unit_manage_activity_submit:
                // Values are trimmed, so input of only spaces counts as empty in the checks below.
                name = nameEdit.getText().toString().trim();
                phone = phoneEdit.getText().toString().trim();
                sfzNum = sfzEdit.getText().toString().trim();
                dwNum = dwEdit.getText().toString().trim();

                // Checks run in order and stop at the first failure with a matching toast, so the
                // user fixes one field at a time.
                if(TextUtil.isEmpty(name)){
                    ToastUtil.showToast(context, getResources().getString(R.string.name_null), Toast.LENGTH_SHORT);
                    return;
                }
                if(TextUtil.isEmpty(phone)){
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null), Toast.LENGTH_SHORT);
                    return;
                }
                // ID card proof needs the number and both images. Unit proof needs the certificate
                // number and its image; fields of the other type are not checked.
                if(type.equals("1")){
                    if(TextUtil.isEmpty(sfzNum)){
                        ToastUtil.showToast(context, getResources().getString(R.string.sfz_null1), Toast.LENGTH_SHORT);
                        return;
                    }
                    if(TextUtil.isEmpty(sfzZmPath)) {
                        ToastUtil.showToast(context, getResources().getString(R.string.sfz_zm_null), Toast.LENGTH_SHORT);
                        return;
                    }
                    if(TextUtil.isEmpty(sfzFmPath)) {
                        ToastUtil.showToast(context, getResources().getString(R.string.sfz_fm_null), Toast.LENGTH_SHORT);
                        return;
                    }

                    // The loading dialog stays up until httpCallback or the failure branch of
                    // uploadHandler dismisses it.
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    // The upload runs off the main thread. It starts the chain with the front
                    // image tagged 3, so uploadHandler then uploads the back image.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String filename = FileUtils.getFileName(sfzZmPath);
                            // The remote key is the user id plus the local file name. For uid 42
                            // and file a.jpg it is /42/Post/Image/a.jpg.
                            String pathname = "/" + userBean.uid + "/Post/Image/" + filename;
                            PutObjectSample.putObjectForSamllFile(pathname, sfzZmPath, 3, uploadHandler);
                        }
                    }).start();
                }else if(type.equals("2")){
                    if(TextUtil.isEmpty(dwNum)){
                        ToastUtil.showToast(context, getResources().getString(R.string.dw_null), Toast.LENGTH_SHORT);
                        return;
                    }
                    if(TextUtil.isEmpty(dwZsPath)) {
                        ToastUtil.showToast(context, getResources().getString(R.string.dw_null1), Toast.LENGTH_SHORT);
                        return;
                    }
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    // The certificate upload is tagged 5; when it reports back, uploadHandler
                    // sends the application directly.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String filename = FileUtils.getFileName(dwZsPath);
                            String pathname = "/" + userBean.uid + "/Post/Image/" + filename;
                            PutObjectSample.putObjectForSamllFile(pathname, dwZsPath, 5, uploadHandler);
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on that thread's looper and the UI calls here are made there. msg.what says which
     * upload just finished, and msg.obj carries its URL.
     */
    private Handler uploadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 store headUrl and then go on to the ID front (3) or certificate (5)
            // upload. The submit path shown starts the chain at 3 or 5.
            if (msg.what == 1) {
                headUrl = (String) msg.obj;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filename = FileUtils.getFileName(sfzZmPath);
                        String pathname = "/" + userBean.uid + "/Post/Image/" + filename;
                        PutObjectSample.putObjectForSamllFile(pathname, sfzZmPath, 3, uploadHandler);
                    }
                }).start();
            } else if (msg.what == 2) {
                headUrl = (String) msg.obj;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filename = FileUtils.getFileName(dwZsPath);
                        String pathname = "/" + userBean.uid + "/Post/Image/" + filename;
                        PutObjectSample.putObjectForSamllFile(pathname, dwZsPath, 5, uploadHandler);
                    }
                }).start();
            }else if (msg.what == 3) {
                sfzZmUrl = (String) msg.obj;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filename = FileUtils.getFileName(sfzFmPath);
                        String pathname = "/" + userBean.uid + "/Post/Image/" + filename;
                        PutObjectSample.putObjectForSamllFile(pathname, sfzFmPath, 4, uploadHandler);
                    }
                }).start();
            }else if (msg.what == 4) {
                // Both ID images are uploaded. The ID number and both URLs are sent with empty
                // certificate fields; 144 is the request type httpCallback matches.
                sfzFmUrl = (String) msg.obj;
                JsonUtils.applyUnitAuth(context,
                        userBean.token,
                        userBean.avatar,
                        unit_id,
                        name,
                        phone,
                        type,
                        sfzNum,
                        sfzZmUrl,
                        sfzFmUrl,
                        "",
                        "",
                        144,
                        httpCallback);
            } else if (msg.what == 5) {
                // Certificate uploaded. The ID fields are sent empty and the certificate number
                // and URL filled in, again with request type 144.
                dwZsUrl = (String) msg.obj;
                JsonUtils.applyUnitAuth(context,
                        userBean.token,
                        userBean.avatar,
                        unit_id,
                        name,
                        phone,
                        type,
                        "",
                        "",
                        "",
                        dwNum,
                        dwZsUrl,
                        144,
                        httpCallback);
            }else {
                // Any other what value is treated as a failed upload. The chain stops here, so no
                // application is sent.
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.up_data_fail), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * 选择认证类型弹窗
     */
    public void showSexDialogs(){
        // Reuses the select_sex_dialog layout as a bottom sheet; its camera and album buttons are
        // relabelled below as the two proof types.
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_sex_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();

        TextView text1 = (TextView) dialog.findViewById(R.id.camera);
        TextView text2 = (TextView) dialog.findViewById(R.id.album);
        text1.setText("身份证");
        text2.setText("单位证书");

        dialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ID card: show the number field and both ID slots and hide the certificate views,
                // so only inputs submit checks for this type stay visible.
                type = "1";
                typeText.setText("身份证");
                sfzLinear.setVisibility(View.VISIBLE);
                dwLinear.setVisibility(View.GONE);
                sfzZmImg.setVisibility(View.VISIBLE);
                sfzFmImg.setVisibility(View.VISIBLE);
                dwZsImg.setVisibility(View.GONE);
            }
        });

        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unit certificate: the reverse of the ID card choice. Images already chosen for
                // the hidden slots keep their paths.
                type = "2";
                typeText.setText("单位证书");
                sfzLinear.setVisibility(View.GONE);
                dwLinear.setVisibility(View.VISIBLE);

                sfzZmImg.setVisibility(View.GONE);
                sfzFmImg.setVisibility(View.GONE);
                dwZsImg.setVisibility(View.VISIBLE);
            }
        });

        // Closes the sheet without changing type.
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Applies the dialog style's animation to the window after show.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    /**
     * 网络请求回调方法
     */
    HttpCallback httpCallback = new HttpCallback()
    {
        @Override
        public void onResult(int requestType, Object[] obj)
        {
            // Dismissed first, whatever the outcome, so the loading dialog never outlives a
            // response.
            LoadDialog.dismiss(context);
            // obj[1] holds the status code as a String, and obj[2] holds the server message shown
            // for other codes.
            String code = (String) obj[1];
            if(code.equals("200")) {
                // Only request 144 is handled. On success the caller gets result code 200 with an
                // empty Intent, and the screen closes.
                switch (requestType) {
                    case 144:
                        ToastUtil.showToast(context, getResources().getString(R.string.tj_sh_success), Toast.LENGTH_SHORT);
                        setResult(200, new Intent());
                        finish();
                        break;
                }
            }else if(code.equals("-1")){
                // "-1" is routed to the inherited netError handler instead of showing a server
                // message.
                netError();
            }else {
                ToastUtil.showToast(context, (String) obj[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Request 2 returns picker results. A cancelled result changes nothing, and the slot flag
        // stays set until the next open resets it.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                // The picker returns its chosen paths under "select_result"; a null or empty list
                // leaves pathList empty.
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if(mSelectPath != null && mSelectPath.size()>0){
                    // Each path is copied into pathList and removed from the returned list as it
                    // goes.
                    for(Iterator stuIter = mSelectPath.iterator(); stuIter.hasNext();) {
                        String url = (String)stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                // Every slot compresses with the same size option of 300 before its path is kept.
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                options.size = (float) 300;

                // Only the first selected path is used. The flag is cleared before compressing, so
                // a later result without a new open is not routed here again.
                if(isHeadImg){
                    isHeadImg = false;
                    Tiny.getInstance().source(pathList.get(0)).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            // Runs when Tiny finishes. It stores the compressed file's path for
                            // upload and shows the bitmap in the slot.
                            headImgPath = outfile;
                            headImg.setImageBitmap(bitmap);
                        }
                    });
                }else if(isSfzZm){
                    isSfzZm = false;
                    Tiny.getInstance().source(pathList.get(0)).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            sfzZmPath = outfile;
                            sfzZmImg.setImageBitmap(bitmap);
                        }
                    });
                }else if(isSfzFm){
                    isSfzFm = false;
                    Tiny.getInstance().source(pathList.get(0)).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            sfzFmPath = outfile;
                            sfzFmImg.setImageBitmap(bitmap);
                        }
                    });
                }else if(isQyRz){
                    isQyRz = false;
                    Tiny.getInstance().source(pathList.get(0)).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            dwZsPath = outfile;
                            dwZsImg.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        } else if (requestCode == 1001) {
            // Request 1001 is the camera capture. The image is read from the inherited cameraUri,
            // not from the returned Intent.
            if (resultCode == RESULT_OK) {
                Intent intent = data;
                // The capture is processed only when no Intent comes back; a non-null data Intent
                // leaves all slots unchanged.
                if (intent == null) {
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = (float) 300;
                    if(isHeadImg){
                        isHeadImg = false;
                        // Same slot order as the picker branch: head, front, back, certificate.
                        // The first set flag wins and is cleared.
                        Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                            @Override
                            public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                                headImgPath = outfile;
                                headImg.setImageBitmap(bitmap);
                            }
                        });
                    }else if(isSfzZm){
                        isSfzZm = false;
                        Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                            @Override
                            public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                                sfzZmPath = outfile;
                                sfzZmImg.setImageBitmap(bitmap);
                            }
                        });
                    }else if(isSfzFm){
                        isSfzFm = false;
                        Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                            @Override
                            public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                                sfzFmPath = outfile;
                                sfzFmImg.setImageBitmap(bitmap);
                            }
                        });
                    }else if(isQyRz){
                        isQyRz = false;
                        Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                            @Override
                            public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                                dwZsPath = outfile;
                                dwZsImg.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }
        }
        // Forwarded after local handling so the base class still sees every result, including ones
        // not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
