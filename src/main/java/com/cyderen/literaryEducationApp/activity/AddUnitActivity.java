/*
 * Collects a new organization's name, category, description, phone, website and map location. It
 * then compresses the chosen images, uploads each one, and submits the record with the uploaded
 * image URLs. Pressing the header's right button checks the inputs and starts Tiny compression for
 * each entry of the inherited imglist. Once every compressed path has arrived, chandler starts one
 * upload thread per file, and handler1 gathers the returned URLs. When the URL count matches
 * imglist, handler1 calls JsonUtils.addUnit with request code 58, and the reply reaches
 * handlerListener through handler. Category and location come back through onActivityResult from
 * UnitTypeActivity and MapActivity and are held in fields until submission.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.BaseBean;
import com.cyderen.literaryEducationApp.bean.CateBean;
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
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddUnitActivity extends BaseActivity implements View.OnClickListener {
    private EditText unitNameEdit, unitPhoneEdit,unitWebAddrEdit;
    private LinearLayout unitTypeLinear, unitAddrLinear;
    private TextView unitTypeText, unitAddrText;
    private TextView unitDesEdit;
    /**
     * Trimmed copies of the form fields, captured on each press of the complete button and read
     * again by handler1 when the last upload finishes.
     */
    private String unitName, unitDes, unitPhone,site;
    /**
     * User passed in the launching intent under "UserBean"; when present, its uid and token
     * replace those of the inherited userBean for uploads and submission.
     */
    private UserBean tempUserBean;
    private CateBean cateBean;
    private MyHandler handler;
    private BizService bizService;

    /**
     * The location fields stay empty until MapActivity returns, and an empty address blocks
     * submission.
     */
    private String lat = "";
    private String lon = "";
    private String address = "";
    /**
     * Compressed file paths, replaced by a new list on each submit; its size reaching imglist's
     * size signals that every compression callback has succeeded.
     */
    private List<String> filePaths = new ArrayList<>();
    /**
     * Uploaded URLs, cleared on each submit and compared against imglist's size to detect the last
     * upload.
     */
    private List<String> fileUrls = new ArrayList<>();
    /**
     * Runs on the thread that constructed the activity, once filePaths is full. Each file uploads
     * on its own thread, so the uploads can finish in any order.
     */
    private Handler chandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (filePaths != null && filePaths.size() > 0) {
                for (String path : filePaths) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String filename = FileUtils.getFileName(path);
                            String uid, token;
                            if (tempUserBean != null) {
                                uid = tempUserBean.uid;
                                token = tempUserBean.token;
                            } else {
                                uid = userBean.uid;
                                token = userBean.token;
                            }
                            // An empty uid becomes "0", so a file a.jpg goes to
                            // "/0/Organizes/a.jpg" rather than "//Organizes/a.jpg".
                            if (uid.equals("")) {
                                uid = "0";
                            }
                            String cosPath = "/" + uid + "/Organizes/" + filename;
                            PutObjectSample.putObjectForSamllFile(token, bizService, cosPath, path, handler1);
                        }
                    }).start();
                }


            } else {
                ToastUtil.showToast(context, getResources().getString(R.string.unit_img_null), Toast.LENGTH_SHORT);
            }
        }
    };
    /**
     * Receives one message per upload: what 1001 carries that file's URL in obj, and any other
     * value is treated as a failed upload that ends the attempt.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                String headUrl = (String) msg.obj;
                fileUrls.add(headUrl);
                // Submission waits for the last URL; with three images, the third success triggers
                // addUnit. The URLs are joined in arrival order, which need not match imglist
                // order.
                if (fileUrls.size() == imglist.size()) {
                    String urls = TextUtil.listToString(fileUrls);
                    String token;
                    if (tempUserBean != null) {
                        token = tempUserBean.token;
                    } else {
                        token = userBean.token;
                    }
                    // Request code 58 is what handlerListener matches to recognize the add-unit
                    // reply.
                    JsonUtils.addUnit(context, token, cateBean.id,
                            unitName, urls, unitDes, address, lat, lon,site, unitPhone, 58, handler);
                }

            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.add_unit_fail), Toast.LENGTH_SHORT);
            }
        }
    };
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // A reply arrives as an Object array: index 0 is the parsed result list, index 1 the
            // status code string, index 2 the server message shown for other codes.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            // "200" is success, "-1" is reported through netError, and any other code displays the
            // server's message.
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 58://添加机构
                        List<BaseBean> resultList = (List<BaseBean>) objs[0];
                        // Only a non-empty result list counts as success. Observers of
                        // "NOTIFY_ADD_UNIT" are told before the screen closes.
                        if (resultList != null && resultList.size() > 0) {
                            NoticeObserver.getInstance().notifyObservers("NOTIFY_ADD_UNIT", "");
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_unit_activity);
        init();
        initStat();
        initView();
    }

    /**
     * Reads the optional user from the intent and turns the header's right side into a text
     * "complete" button. It also prepares BizService for uploads and wires MyHandler to
     * handlerListener before calling addImg.
     */
    private void initView() {
        if (getIntent() != null) {
            tempUserBean = (UserBean) getIntent().getSerializableExtra("UserBean");
        }
        headTitle.setText(getResources().getString(R.string.add_unit1));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.complete));
        // BizService gets the application context here, before any upload thread can use it.
        bizService = BizService.instance();
        bizService.init(context.getApplicationContext());
        unitNameEdit = (EditText) findViewById(R.id.add_unit_activity_unit_name);
        unitTypeLinear = (LinearLayout) findViewById(R.id.add_unit_activity_unit_type_linear);
        unitTypeText = (TextView) findViewById(R.id.add_unit_activity_unit_type_text);
        unitDesEdit = (TextView) findViewById(R.id.add_unit_activity_unit_des);
        unitPhoneEdit = (EditText) findViewById(R.id.add_unit_activity_unit_phone);
        unitAddrLinear = (LinearLayout) findViewById(R.id.add_unit_activity_unit_addr_linear);
        unitAddrText = (TextView) findViewById(R.id.add_unit_activity_unit_addr);
        unitWebAddrEdit = (EditText) findViewById(R.id.add_unit_activity_unit_web_addr);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        unitTypeLinear.setOnClickListener(this);
        unitAddrLinear.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        addImg();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_unit_activity_unit_type_linear:
                // The current category is passed along to the type screen, and its answer returns
                // as request 101.
                Intent intent = new Intent(context, UnitTypeActivity.class);
                intent.putExtra("CateBean", cateBean);
                startActivityForResult(intent, 101);
                break;
            case R.id.add_unit_activity_unit_addr_linear:
                Intent mapIntent = new Intent(context, MapActivity.class);
                startActivityForResult(mapIntent, 102);
                break;
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // Checks run in the order name, category, description, address, and stop at the
                // first missing one with its own message; phone and website may be empty.
                unitName = unitNameEdit.getText().toString().trim();
                unitDes = unitDesEdit.getText().toString().trim();
                unitPhone = unitPhoneEdit.getText().toString().trim();
                site=unitWebAddrEdit.getText().toString().trim();
                if (TextUtil.isEmpty(unitName)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.unit_name_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (cateBean == null) {
                    ToastUtil.showToast(context, getResources().getString(R.string.unit_type_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(unitDes)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.unit_des_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(address)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.unit_addr_null), Toast.LENGTH_SHORT);
                    return;
                }
                // Old URLs are dropped so that a repeated submit counts only this attempt's
                // uploads.
                fileUrls.clear();

                if (imglist != null && imglist.size() > 0) {
                    // The loading dialog appears only when images exist. It is dismissed by
                    // handlerListener, by a failed upload in handler1, or by a failed compression.
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    filePaths = new ArrayList<String>();
                    final Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    // Tiny's size option is set to 300 for every compressed file.
                    options.size = 300f;
                    // Compression callbacks may return in any order, and each success appends to
                    // filePaths. A failed one dismisses the dialog and returns without appending,
                    // so the count never reaches imglist's size and no upload starts.
                    for (String path : imglist) {
                        Tiny.getInstance().source(path).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                            @Override
                            public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                                if (!isSuccess || outfile == null) {
                                    LoadDialog.dismiss(context);
                                    ToastUtil.showToast(context, getResources().getString(R.string.add_unit_fail), Toast.LENGTH_SHORT);
                                    return;
                                }
                                filePaths.add(outfile);
                                if (filePaths.size() == imglist.size()) {
                                    chandler.sendMessage(new Message());
                                }
                            }
                        });
                    }
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.add_img_null), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The type screen reports success with result code 200 rather than RESULT_OK, and returns
        // the chosen CateBean under "CateBean".
        if (requestCode == 101 && resultCode == 200 && data != null) {
            cateBean = (CateBean) data.getSerializableExtra("CateBean");
            if (cateBean != null) {
                unitTypeText.setText(cateBean.name);
            }
        } else if (requestCode == 2) {//选择或拍照上传图片 返回的结果
            if (resultCode == RESULT_OK) {//是否选择，没选择就不会继续
                List<String> pathList = new ArrayList<>();
                // Paths under "select_result" are moved one by one into a new list, emptying the
                // returned list, and the new list is passed to setImglayout.
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    Iterator<String> stuIter = mSelectPath.iterator();
                    while (stuIter.hasNext()) {
                        String url = stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                setImglayout(pathList, 1);
            }
        } else if (requestCode == 1001) {//拍照
            // The photo is taken from cameraPath, whether or not the camera returned a data
            // intent.
            if (resultCode == RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                pathList.add(cameraPath);
                setImglayout(pathList, 1);
            }
        } else if (requestCode == 102 && resultCode == 200) {
            // The map screen returns longitude under "lng", stored in lon; both coordinates are
            // kept as strings and sent unchanged to addUnit.
            address = data.getStringExtra("address");
            lat = data.getStringExtra("lat");
            lon = data.getStringExtra("lng");
            SysPrintUtil.pt("获取到的经纬度", lat + " " + lon);
            unitAddrText.setText(address);
        }
        // super is called after every branch, so BaseActivity also receives each result.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
