/*
 * Lets the user submit either feedback (type "1") or a cooperation request (type "2") from a
 * single form. The two tab texts switch the mode, relabel the name and content fields and clear
 * all four inputs. The header's right text acts as the submit button. It checks, in order, that
 * name, phone and content are present, that the phone format is valid, and that the content is at
 * most 300 characters. It then shows a loading dialog and sends the form through
 * JsonUtils.cooperation with request code 73. The reply comes back on handler, whose listener
 * dismisses the dialog and either closes the screen or reports the error.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.CheckFormatUtil;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

/**
 * 合作/反馈
 */
public class TeamworkActivity extends BaseActivity implements View.OnClickListener {

    private TextView textView1, textView2;
    private EditText nameEdit, phoneEdit, titleEdit, conEdit;
    private TextView conTitleText, numText;
    /**
     * Form mode sent with the submission and used to pick the validation messages. It starts as
     * "1" to match the first tab, and only "1" or "2" are ever assigned.
     */
    private String type = "1";

    /**
     * Receives the reply to the submit request. It is created at the end of initView, which
     * onCreate runs before any click can reach onClick.
     */
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teamwork_activity);
        // initView reads header fields inherited from BaseActivity (headTitle, headRight,
        // headLeft), so it runs only after the BaseActivity setup calls.
        init();
        initStat();

        initView();
    }

    private void initView() {

        headTitle.setText(getResources().getString(R.string.teamwork));
        // The right side of the header shows text only, and a click on it is handled as submit
        // under R.id.head_right.
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.submit));

        textView1 = (TextView) findViewById(R.id.teamwork_activity_text1);
        textView2 = (TextView) findViewById(R.id.teamwork_activity_text2);
        nameEdit = (EditText) findViewById(R.id.teamwork_activity_name);
        phoneEdit = (EditText) findViewById(R.id.teamwork_activity_phone);
        titleEdit = (EditText) findViewById(R.id.teamwork_activity_title);
        conTitleText = (TextView) findViewById(R.id.teamwork_activity_con_title);
        conEdit = (EditText) findViewById(R.id.teamwork_activity_content);
        numText = (TextView) findViewById(R.id.teamwork_activity_num);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);

        conEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the trimmed text, so leading and trailing spaces are ignored. For
                // example, "  abc " shows (3/300). The counter does not stop typing past 300; only
                // the length check at submit rejects it.
                String mNum = s.toString().trim();
                if (TextUtil.isEmpty(mNum)) {
                    numText.setText("(0/300)");
                } else {

                    int trim_num = mNum.length();
                    numText.setText("(" + trim_num + "/300)");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                String name = nameEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String title = titleEdit.getText().toString().trim();
                String content = conEdit.getText().toString().trim();

                // Only the first failed check is shown. For example, an empty name with an empty
                // phone reports just the name message, and the phone format is checked only after
                // all required fields are present. The title is never checked, so it may be empty.
                if (TextUtil.isEmpty(name)) {
                    // The message for a missing name depends on the mode, reading the
                    // feedback-giver text for "1" and the partner text for "2".
                    if (type.equals("1")) {
                        ToastUtil.showToast(context, getResources().getString(
                                R.string.fkr_null), Toast.LENGTH_SHORT);
                    } else if (type.equals("2")) {
                        ToastUtil.showToast(context, getResources().getString(
                                R.string.hzr_null), Toast.LENGTH_SHORT);
                    }
                } else if (TextUtil.isEmpty(phone)) {
                    ToastUtil.showToast(context, getResources().getString(
                            R.string.phone_null), Toast.LENGTH_SHORT);
                } else if (TextUtil.isEmpty(content)) {
                    if (type.equals("1")) {
                        ToastUtil.showToast(context, getResources().getString(
                                R.string.fk_content_null), Toast.LENGTH_SHORT);
                    } else if (type.equals("2")) {
                        ToastUtil.showToast(context, getResources().getString(
                                R.string.hz_content_null), Toast.LENGTH_SHORT);
                    }
                } else if (!CheckFormatUtil.checkPhone(phone)) {
                    ToastUtil.showToast(context, getResources().getString(
                            R.string.phone_error), Toast.LENGTH_SHORT);
                } else if (content.length() > 300) {
                    ToastUtil.showToast(context, getResources().getString(
                            R.string.content_length_error), Toast.LENGTH_SHORT);
                } else {
                    // The dialog stays up until handlerMessage dismisses it, whatever the outcome.
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    // 73 is the request code that the listener later matches against msg.what. The
                    // user's token comes from userBean in BaseActivity.
                    JsonUtils.cooperation(context, userBean.token, name, phone, title, content, type, 73, handler);
                }

                break;
            case R.id.teamwork_activity_text1:
                // Switching mode resets all four fields, so nothing typed in one mode carries
                // over. Clearing conEdit also fires the text watcher, which resets the counter to
                // (0/300).
                type = "1";
                textView1.setTextColor(getResources().getColor(R.color.red_f04134));
                textView2.setTextColor(getResources().getColor(R.color.gray_333333));
                nameEdit.setHint("请输入反馈人姓名");
                conTitleText.setText("反馈内容");
                conEdit.setHint("请输入反馈的内容");
                nameEdit.setText("");
                phoneEdit.setText("");
                titleEdit.setText("");
                conEdit.setText("");
                break;
            case R.id.teamwork_activity_text2:
                type = "2";
                textView1.setTextColor(getResources().getColor(R.color.gray_333333));
                textView2.setTextColor(getResources().getColor(R.color.red_f04134));
                nameEdit.setHint("请输入合作人姓名");
                conTitleText.setText("合作内容");
                conEdit.setHint("请输入合作的内容");
                nameEdit.setText("");
                phoneEdit.setText("");
                titleEdit.setText("");
                conEdit.setText("");
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            // msg.obj is read as an Object[] with the status code string at index 1 and the
            // server's message at index 2. The dialog is dismissed before branching so it closes
            // on every outcome.
            Object[] objects = (Object[]) msg.obj;
            String code = (String) objects[1];
            LoadDialog.dismiss(context);

            // "200" is success, and only request 73 is acted on: a success toast, then the screen
            // closes. "-1" goes to netError, and any other code shows the server text from
            // objects[2].
            if (code.equals("200")) {
                switch (msg.what) {
                    case 73:

                        ToastUtil.showToast(context, getResources().getString(
                                R.string.tj_success), Toast.LENGTH_SHORT);
                        finish();
                        break;
                }
            } else if (code.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objects[2],
                        Toast.LENGTH_SHORT);
            }
        }

    };

}
