/*
 * Submits a refund request for one order, with a reason and optional photos that are compressed
 * and uploaded first. The order number and price come from the launching intent. The submit button
 * checks the reason, then either sends the request at once or compresses each image of the
 * inherited imglist. Once every compressed path is collected, chandler starts one upload thread
 * per file. handler1 gathers the URLs and sends JsonUtils.applyRefund with request code 52 after
 * the last one, and handlerListener handles the server reply and closes the screen on success.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.MyLayout;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplyRefundActivity extends BaseActivity implements View.OnClickListener {
    private MyLayout myLayout;
    private TextView priText, submitText;
    private EditText editText;
    private MyHandler handler;
    private BizService bizService;
    /**
     * Both come from the launching intent: order_no must be non-empty to submit, while price is
     * only displayed.
     */
    private String order_no = "", price = "";
    private List<String> filePaths = new ArrayList<>();
    private List<String> fileUrls = new ArrayList<>();

    /**
     * Trimmed reason captured at submit time and read again by chandler or handler1 when the
     * request is finally sent.
     */
    private String reason = "";


    /**
     * Runs on the thread that constructed the activity, once filePaths holds one entry per image.
     * Each file uploads on its own thread under "/<uid>/Goods/<filename>". The else branch sends
     * the request with an empty URL string.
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
                            String cosPath = "/" + userBean.uid + "/Goods/" + filename;
                            PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, path, handler1);
                        }
                    }).start();
                }


            } else {
                JsonUtils.applyRefund(context,userBean.token, order_no, reason, "", 52, handler);
            }
        }
    };
    /**
     * What 1001 brings one uploaded URL, and the request goes out when the URL count equals
     * imglist's size, for example on the second of two. Any other value dismisses the dialog and
     * shows the failure message.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                String headUrl = (String) msg.obj;
                fileUrls.add(headUrl);
                if (fileUrls.size() == imglist.size()) {
                    String urls = TextUtil.listToString(fileUrls);
                    JsonUtils.applyRefund(context,userBean.token, order_no, reason, urls, 52, handler);
                }
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.apply_fail), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * The dialog is dismissed first for every reply. Index 1 holds the status code and index 2 the
     * server message. "200" notifies "NOTIFY_APPLYREFUND" observers and closes the screen; "-1"
     * goes to netError.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 52://申请退款
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_APPLYREFUND", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.tk_sq_success), Toast.LENGTH_SHORT);
                        finish();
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
        setContentView(R.layout.apply_refund_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            order_no = getIntent().getStringExtra("order_no");
            price = getIntent().getStringExtra("price");
        }
        bizService = BizService.instance();
        bizService.init(context.getApplicationContext());
        headTitle.setText(getResources().getString(R.string.apply_refund));
        myLayout = (MyLayout) findViewById(R.id.mylayout);
        priText = (TextView) findViewById(R.id.apply_refund_activity_pri);
        editText = (EditText) findViewById(R.id.apply_refund_activity_edit);
        submitText = (TextView) findViewById(R.id.apply_refund_activity_submit);
        // The price is shown with two decimals, so "12.5" displays as "12.50"; if isValidate
        // rejects it, priText is left unchanged.
        if (TextUtil.isValidate(price)) {
            DecimalFormat df = new DecimalFormat("0.00");
            priText.setText(df.format(Float.valueOf(price)));
        }
        headLeft.setOnClickListener(this);
        submitText.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        addImg();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.apply_refund_activity_submit:
                reason = editText.getText().toString().trim();
                // Checks run in the order order number, reason, reason length, stopping at the
                // first failure before any dialog or upload starts.
                if (TextUtil.isEmpty(order_no)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.order_data_error), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(reason)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.input_tk_reason), Toast.LENGTH_SHORT);
                    return;
                }

                // A reason of 201 or more characters is refused; exactly 200 passes.
                if (reason.length()>200){
                    ToastUtil.showToast(context, getResources().getString(R.string.reason_length_error), Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog is shown before branching so it covers both the direct request and
                // the image path.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // Old URLs are dropped so that a repeated submit counts only this attempt's
                // uploads.
                fileUrls.clear();
                if (imglist != null && imglist.size() > 0) {
                    filePaths = new ArrayList<String>();
                    final Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300f;
                    for (String path : imglist) {
                        Tiny.getInstance().source(path).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                            @Override
                            public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                                // A failed compression falls back to the original file path, so
                                // filePaths always reaches imglist's size and the uploads still
                                // start.
                                filePaths.add(isSuccess ? outfile : path);
                                if (filePaths.size() == imglist.size()) {
                                    chandler.sendMessage(new Message());
                                }
                            }
                        });
                    }
                } else {
                    // Without images, the request is sent immediately with an empty URL string.
                    JsonUtils.applyRefund(context,userBean.token, order_no, reason, "", 52, handler);
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {//选择或拍照上传图片 返回的结果
            if (resultCode == RESULT_OK) {//是否选择，没选择就不会继续
                List<String> pathList = new ArrayList<>();
                // Paths under "select_result" are moved into a new list, emptying the returned
                // one, and the new list is passed to setImglayout.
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
        }
        // super is called after every branch, so BaseActivity also receives each result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
