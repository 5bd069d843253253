/*
 * Edits the user's nickname. The input starts with the current nickname, and on confirm the
 * trimmed value is sent through JsonUtils.updateUser. When the reply reports success,
 * handlerListener writes the new name into userBean, saves it with UserInfoUtil, passes the new
 * name to NICKNAME_UPDATE observers and closes the page.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

/**
 * 功能描述:编辑个人信息页
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private MyHandler handler;
    /**
     * Holds the value sent in onClick, so the callback stores exactly that rather than whatever
     * the input holds when the reply arrives.
     */
    private String nickname="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_info_activity);
        init();
        initStat();
        initView();
    }

    /**
     * 功能描述:初始化View
     */
    private void initView() {
        headTitle.setText(getResources().getString(R.string.edit_nickname));
        headRight.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.complete));
        editText = (EditText) findViewById(R.id.edit_info_activity_edit);
        editText.setText(userBean.nickname);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        handler=new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                nickname=editText.getText().toString().trim();
                // Trimming first means a name made only of spaces is checked as empty.
                if(TextUtil.isEmpty(nickname)){
                    ToastUtil.showToast(context,getResources().getString(R.string.nickname_null),Toast.LENGTH_SHORT);
                    return;
                }
                LoadDialog.show(context,getResources().getString(R.string.loading));
                // Only the nickname is filled; the three other fields are sent as empty strings.
                // 40 tags the request and is matched in handlerListener.
                JsonUtils.updateUser(context,userBean.token,nickname,"","","",40,handler);
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            LoadDialog.dismiss(context);
            Object objs[] = (Object[]) msg.obj;
            // objs[1] carries the status code as a string; "-1" means a network error, and other
            // failures show objs[2].
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 40:
                        // The in-memory userBean is updated before it is saved, so the stored copy
                        // and this session agree.
                        userBean.nickname=nickname;
                        UserInfoUtil.saveUserBean(context,userBean);
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), Toast.LENGTH_SHORT);
                        NoticeObserver.getInstance().notifyObservers("NICKNAME_UPDATE",nickname);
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
}
