/*
 * Screen that submits free-text feedback: the confirm button rejects empty text, and otherwise
 * shows a loading dialog and sends the text with the user's token under request code 63. The reply
 * reaches handlerListener through a MyHandler bound to this activity. The listener closes the
 * dialog and, on code 200, shows a success toast and finishes.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.List;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
    private EditText editText;
    private TextView sureText;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        init();
        initStat();
        initView();
    }

    private void initView(){
        headTitle.setText(getResources().getString(R.string.feedback));
        editText = (EditText) findViewById(R.id.feedback_activity_edit);
        sureText = (TextView) findViewById(R.id.feedback_activity_sure);
        headLeft.setOnClickListener(this);
        sureText.setOnClickListener(this);
        // Created here, before any tap can send a request that needs it; the listener set on it
        // receives each reply.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.feedback_activity_sure:
                String contentStr = editText.getText().toString().trim();
                if (TextUtil.isEmpty(contentStr)){
                    ToastUtil.showToast(context,getResources().getString(R.string.feedback_null),Toast.LENGTH_SHORT);
                }else {
                    LoadDialog.show(context,getResources().getString(R.string.loading));
                    // 63: feedback request
                    JsonUtils.feedback(context,userBean.token,contentStr,63,handler);
                }
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            LoadDialog.dismiss(context);
            // msg.what carries the request code, and msg.obj an array of data, status code and
            // server message; "-1" goes to netError, and other failures show the server message.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")){
                switch (msg.what){
                    case 63:
                        List list = (List) objs[0];

                        ToastUtil.showToast(context,getResources().getString(R.string.feedback_success),Toast.LENGTH_SHORT);
                        finish();
                        break;
                }
            }else if (msgCode.equals("-1")){
                netError();
            }else {
                ToastUtil.showToast(context,(String) objs[2],Toast.LENGTH_SHORT);
            }
        }
    };
}
