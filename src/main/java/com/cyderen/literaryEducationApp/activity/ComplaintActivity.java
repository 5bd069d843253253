/*
 * Collects a complaint about an order, made of one of three types, a description, a contact phone
 * and optional images, and submits it. With images, submission runs in stages: each picked image
 * is compressed with Tiny, and once every compressed file exists chandler starts one upload thread
 * per file. Each upload reports to handler1, and when as many URLs have arrived as there are
 * images, they are turned into one string by TextUtil.listToString and sent with complaintOrder.
 * Without images the request goes out at once with an empty URL string. The reply, tagged 87,
 * reaches handlerListener, which closes the screen on success.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.OrderDetailBean;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener {
    private TextView tsTypeText1, tsTypeText2, tsTypeText3;
    /**
     * Selected complaint type, 1 to 3, set by the three type buttons and sent as a string; it
     * starts at 1, so the first type counts as chosen until another is tapped.
     */
    private int tsType = 1;
    private EditText editText, phoneEdit;
    private MyHandler handler;
    private OrderDetailBean orderDetailBean;
    private ImageView goodsImg;
    /**
     * Compressed output files filled in by the Tiny callbacks; uploads start only when its size
     * equals imglist's size.
     */
    private ArrayList<String> filePaths;
    private BizService bizService;
    /**
     * URLs returned by finished uploads; cleared on each submit so a retry does not count results
     * from an earlier attempt.
     */
    private List<String> fileUrls = new ArrayList<>();
    /**
     * Description and phone are kept in fields because the request that uses them may be sent
     * later from the upload callbacks, after onClick has returned.
     */
    private String s = "";
    private String phone = "";
    /**
     * Created on the activity's thread, so handleMessage runs there; the last successful
     * compression callback sends it one message to start the uploads.
     */
    private Handler chandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (filePaths != null && filePaths.size() > 0) {
                for (String path : filePaths) {
                    // One background thread per file, all started together; each builds a storage
                    // path from the user uid, a Goods folder and the file name, and reports its
                    // result to handler1.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String filename = FileUtils.getFileName(path);
                            String cosPath = "/" + userBean.uid + "/Goods/" + filename;
                            PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, path, handler1);
                        }
                    }).start();
                }
            } else {
                ToastUtil.showToast(context, getResources().getString(R.string.img_null1), Toast.LENGTH_SHORT);
            }

        }
    };

    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1001 carries the uploaded file URL in obj; any other what value counts as a failed
            // upload, which closes the loader and shows complaint_fail.
            if (msg.what == 1001) {
                String headUrl = (String) msg.obj;
                fileUrls.add(headUrl);
                // URLs are collected in the order the uploads finish, not the order the images
                // were picked; with three images the request goes out on the third success.
                if (fileUrls.size() == imglist.size()) {
                    String urls = TextUtil.listToString(fileUrls);
                    JsonUtils.complaintOrder(context, userBean.token, tsType + "", s, phone, urls, orderDetailBean.order_no, 87, handler);
                }
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.complaint_fail), Toast.LENGTH_SHORT);
            }
        }
    };
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs[1] holds the status code and objs[2] the server message shown for codes other
            // than "200" and "-1".
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    // 87 is the tag both complaintOrder calls pass, so a "200" reply here means
                    // the complaint was accepted and the screen closes.
                    case 87:
                        ToastUtil.showToast(context, getResources().getString(R.string.complaint_success), Toast.LENGTH_SHORT);
                        finish();
                        break;
                    default:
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
        setContentView(R.layout.complaint_activity);
        init();
        initStat();
        initView();
    }


    private void initView() {
        // The order comes in as a serializable extra; without it, submitting stops with
        // goods_data_error.
        if (getIntent() != null) {
            orderDetailBean = (OrderDetailBean) getIntent().getSerializableExtra("OrderDetailBean");
        }
        headTitle.setText(getResources().getString(R.string.complaint));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.submit));
        // The storage service is set up here, before any upload thread can use it.
        bizService = BizService.instance();
        bizService.init(context.getApplicationContext());
        tsTypeText1 = (TextView) findViewById(R.id.complaint_activity_type_text1);
        tsTypeText2 = (TextView) findViewById(R.id.complaint_activity_type_text2);
        tsTypeText3 = (TextView) findViewById(R.id.complaint_activity_type_text3);
        editText = (EditText) findViewById(R.id.complaint_activity_edit);
        phoneEdit = (EditText) findViewById(R.id.complaint_activity_phone);
        goodsImg = (ImageView) findViewById(R.id.complaint_activity_goods_img);
        addImg();
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        tsTypeText1.setOnClickListener(this);
        tsTypeText2.setOnClickListener(this);
        tsTypeText3.setOnClickListener(this);
        headRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complaint_activity_type_text1:
                // Each type button records its type and restyles all three, giving the chosen one
                // the pressed background with white text and the other two the normal background
                // with gray text.
                tsType = 1;
                tsTypeText1.setBackgroundResource(R.drawable.red_btn_press_shape);
                tsTypeText2.setBackgroundResource(R.drawable.red_btn_shape);
                tsTypeText3.setBackgroundResource(R.drawable.red_btn_shape);
                tsTypeText1.setTextColor(getResources().getColor(R.color.white));
                tsTypeText2.setTextColor(getResources().getColor(R.color.gray_333333));
                tsTypeText3.setTextColor(getResources().getColor(R.color.gray_333333));
                break;
            case R.id.complaint_activity_type_text2:
                tsType = 2;
                tsTypeText1.setBackgroundResource(R.drawable.red_btn_shape);
                tsTypeText2.setBackgroundResource(R.drawable.red_btn_press_shape);
                tsTypeText3.setBackgroundResource(R.drawable.red_btn_shape);
                tsTypeText1.setTextColor(getResources().getColor(R.color.gray_333333));
                tsTypeText2.setTextColor(getResources().getColor(R.color.white));
                tsTypeText3.setTextColor(getResources().getColor(R.color.gray_333333));
                break;
            case R.id.complaint_activity_type_text3:
                tsType = 3;
                tsTypeText1.setBackgroundResource(R.drawable.red_btn_shape);
                tsTypeText2.setBackgroundResource(R.drawable.red_btn_shape);
                tsTypeText3.setBackgroundResource(R.drawable.red_btn_press_shape);
                tsTypeText1.setTextColor(getResources().getColor(R.color.gray_333333));
                tsTypeText2.setTextColor(getResources().getColor(R.color.gray_333333));
                tsTypeText3.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // Checks run in order: order present, type chosen, description, then phone; the
                // first one that fails shows its toast and returns before anything is sent.
                s = editText.getText().toString().trim();
                phone = phoneEdit.getText().toString().trim();
                if (orderDetailBean == null) {
                    ToastUtil.showToast(context, getResources().getString(R.string.goods_data_error), Toast.LENGTH_SHORT);
                    return;
                }
                if (tsType == -1) {
                    ToastUtil.showToast(context, getResources().getString(R.string.choose_type), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(s)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.input_ts_sm), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(phone)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.input_lx_phone), Toast.LENGTH_SHORT);
                    return;
                }
                // The loading dialog stays up through compression and upload, and is closed by the
                // reply handler or by a failure path.
                LoadDialog.show(context, getResources().getString(R.string.up_data));
                fileUrls.clear();
                if (imglist != null && imglist.size() > 0) {
                    filePaths = new ArrayList<>();
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    for (String path : imglist) {
                        // Compression is asynchronous; each callback adds its output file, and the
                        // one that brings filePaths up to imglist's size posts the message that
                        // starts the uploads.
                        Tiny.getInstance().source(path).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                            @Override
                            public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                                // A failed compression shows a toast and adds nothing, so
                                // filePaths never reaches the image count and no upload starts for
                                // this submit.
                                if (!isSuccess || outfile == null) {
                                    LoadDialog.dismiss(context);
                                    ToastUtil.showToast(context, getResources().getString(R.string.complaint_fail), Toast.LENGTH_SHORT);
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
                    // No images picked: the complaint goes out straight away with an empty URL
                    // string.
                    JsonUtils.complaintOrder(context, userBean.token, tsType + "", s, phone, "", orderDetailBean.order_no, 87, handler);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 returns picked gallery paths under "select_result"; they are copied into
        // a new list, emptying the returned list as they go, and passed to setImglayout.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    for (Iterator<String> stuIter = mSelectPath.iterator(); stuIter.hasNext(); ) {
                        String url = stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                setImglayout(pathList, 1);
            }
        } else if (requestCode == 1001) {
            // The photo of a camera capture is read from cameraPath, whether or not a result
            // intent comes back.
            if (resultCode == RESULT_OK) {
                // Only a confirmed capture is added, as a one-element list.
                List<String> pathList = new ArrayList<>();
                pathList.add(cameraPath);
                setImglayout(pathList, 1);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
