/*
 * Shows the company name, email and QQ contact values from a settings request, and copies any of
 * them to the clipboard when its row is tapped. initView wires the rows, shows a loading dialog,
 * and asks JsonUtils.getSetting for the three keys with the reply tagged 75. handlerListener
 * dismisses the dialog and fills the three TextViews from the first SetBean it receives. Before
 * that reply arrives, or if it fails, a tap copies whatever text the TextView already shows.
 */
package com.cyderen.literaryEducationApp.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ServiceCenterActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Each LinearLayout row is the tap target, and the TextView after it holds the value that row
     * copies.
     */
    private LinearLayout comLinear;//公司名字
    private TextView comText;
    private LinearLayout mailLinear;//公司邮箱
    private TextView mailText;
    private LinearLayout qqLinear;//公司qq
    private TextView qqText;
    /**
     * Receives the settings reply tagged 75 and passes it to handlerListener.
     */
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_center_activity);
        init();//基础页面初始化
        initStat();//初始化状态栏
        initView();//显示界面
    }

    /***************************************************************
     *
     * @Title: initView
     * @Description: 显示界面
     ***************************************************************/
    private void initView() {
        headTitle.setText(getResources().getString(R.string.service_center));
        comLinear = (LinearLayout) findViewById(R.id.service_center_activity_com_linear);
        comText = (TextView) findViewById(R.id.service_center_activity_com_text);
        mailLinear = (LinearLayout) findViewById(R.id.service_center_activity_mail_linear);
        mailText = (TextView) findViewById(R.id.service_center_activity_mail_text);
        qqLinear = (LinearLayout) findViewById(R.id.service_center_activity_qq_linear);
        qqText = (TextView) findViewById(R.id.service_center_activity_qq_text);
        headLeft.setOnClickListener(this);
        comLinear.setOnClickListener(this);
        mailLinear.setOnClickListener(this);
        qqLinear.setOnClickListener(this);
        // The handler is created before the request so the reply has somewhere to go.
        handler = new MyHandler<ServiceCenterActivity>(this);
        handler.setOnHandlerListener(handlerListener);
        // The dialog is dismissed in handlerMessage on any reply. The comma-separated list asks
        // for exactly the three fields that SetBean supplies to this screen.
        LoadDialog.show(context, getResources().getString(R.string.loading));
        JsonUtils.getSetting(context,"company_name,qq,email",75,handler);
    }

    /**
     * 点击效果
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.head_left:
                finish();
                break;
            //复制公司名字
            case R.id.service_center_activity_com_linear:
                // Copies the row's current text, trimmed, and confirms with a toast; the other two
                // rows do the same with their own TextView.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setText(comText.getText().toString().trim());
                ToastUtil.showToast(context, getResources().getString(R.string.copy_com_success), Toast.LENGTH_SHORT);
                break;
            //复制公司邮箱
            case R.id.service_center_activity_mail_linear:
                // Same pattern for the email row, with its own success message.
                ClipboardManager clipboardManager1 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager1.setText(mailText.getText().toString().trim());
                ToastUtil.showToast(context, getResources().getString(R.string.copy_mail_success), Toast.LENGTH_SHORT);
                break;
            //复制QQ
            case R.id.service_center_activity_qq_linear:
                // Same pattern for the QQ row.
                ClipboardManager clipboardManager2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager2.setText(qqText.getText().toString().trim());
                ToastUtil.showToast(context, getResources().getString(R.string.copy_qq_success), Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // objs holds the payload at index 0, the status code string at 1, and a message at 2.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Dismissed before branching so the dialog closes on success, network error and server
            // error alike.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 75:
                        List<SetBean> setList = (List<SetBean>) objs[0];
                        // Only the first SetBean is read; a null or empty list leaves the three
                        // texts unchanged and shows no toast.
                        if (setList != null && setList.size() > 0) {
                            SetBean bean = setList.get(0);
                            comText.setText(bean.company_name);
                            mailText.setText(bean.email);
                            qqText.setText(bean.qq);
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // Code "-1" is handed to netError from BaseActivity.
                netError();
            } else {
                // Any other code shows the message carried in objs[2].
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

}
