/*
 * Collects a new bank card's holder name, number, bank, card type and khh text, checks them, and
 * submits the card to the server. The bank arrives as a BankListBean from BankListActivity through
 * onActivityResult. The card type is picked in a bottom dialog that fills bankTypeText. The save
 * click calls JsonUtils.addBankCard with code 43. The reply comes back on handler, whose listener
 * broadcasts BANK_CARD_UPDATE through NoticeObserver and closes the screen on success.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.BankListBean;
import com.cyderen.literaryEducationApp.util.CheckFormatUtil;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout bankNameLinear;
    private TextView bankNameText;
    private LinearLayout bankTypeLinear;
    private TextView bankTypeText;
    private EditText cardNameEdit;
    private EditText cardNumEdit;
    private EditText khhEdit;
    private TextView saveText;
    /**
     * Bank chosen in BankListActivity; it stays null until a result arrives, and the save check
     * relies on that null to know that no bank was picked.
     */
    private BankListBean bankListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank_card_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.add_bank_card));
        cardNameEdit = (EditText) findViewById(R.id.add_bank_card_activity_name_edit);
        cardNumEdit = (EditText) findViewById(R.id.add_bank_card_activity_num_edit);
        bankNameLinear = (LinearLayout) findViewById(R.id.add_bank_card_activity_bank_name_linear);
        bankNameText = (TextView) findViewById(R.id.add_bank_card_activity_bank_name);
        bankTypeLinear = (LinearLayout) findViewById(R.id.add_bank_card_activity_bank_type_linear);
        bankTypeText = (TextView) findViewById(R.id.add_bank_card_activity_bank_type);
        khhEdit = (EditText) findViewById(R.id.add_bank_card_activity_khh);
        saveText = (TextView) findViewById(R.id.add_bank_card_activity_save);
        headLeft.setOnClickListener(this);
        bankNameLinear.setOnClickListener(this);
        bankTypeLinear.setOnClickListener(this);
        saveText.setOnClickListener(this);
        // Built here, before any click can start a request, so addBankCard always gets a handler
        // with handlerListener attached; that field is already set when the activity object is
        // constructed.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.add_bank_card_activity_bank_name_linear:
                Intent intent = new Intent(context, BankListActivity.class);
                // The current choice, null on the first visit, is passed along, and request code
                // 101 is what onActivityResult matches on.
                intent.putExtra("BankListBean", bankListBean);
                startActivityForResult(intent, 101);
                break;
            case R.id.add_bank_card_activity_bank_type_linear:
                showTypeDialogs();
                break;
            case R.id.add_bank_card_activity_save:
                String cardName = cardNameEdit.getText().toString().trim();
                String cardNum = cardNumEdit.getText().toString().trim();
                String bankName = bankNameText.getText().toString().trim();
                String bankType = bankTypeText.getText().toString().trim();
                String khh = khhEdit.getText().toString().trim();
                // Fields are checked in on-screen order; the first empty one shows its own toast
                // and stops the save, so the loading dialog never opens for incomplete input.
                if (TextUtil.isEmpty(cardName)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.card_name_null), 0);
                    return;
                }
                if (TextUtil.isEmpty(cardNum)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.card_num_null), 0);
                    return;
                }
                // The bank is checked through bankListBean rather than the label text, because
                // only the bean carries the id that is sent to the server.
                if (bankListBean == null) {
                    ToastUtil.showToast(context, getResources().getString(R.string.bank_name_null), 0);
                    return;
                }
                if (TextUtil.isEmpty(bankType)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.bank_type_null), 0);
                    return;
                }
                if (TextUtil.isEmpty(khh)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.khh_null), 0);
                    return;
                }
                // The format check runs only after every field is non-empty, so a badly formed
                // number gets its own card_num_error toast instead of an empty-field message.
                if (!CheckFormatUtil.checkBankCard(cardNum)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.card_num_error), 0);
                    return;
                }
                // The listener dismisses this dialog on every reply, whatever its status code.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // 43 tags this request; the listener's case 43 handles its successful reply.
                JsonUtils.addBankCard(context, userBean.token, cardName, cardNum, bankListBean.id, khh, 43, handler);
                break;
            default:
                break;
        }
    }

    /**
     * Handles server replies. msg.obj is an Object[] whose index 1 holds the status code string
     * and index 2 the error text. "200" dispatches on msg.what, "-1" goes to netError, and any
     * other code shows objs[2] as a toast.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 43:
                        // Screens observing BANK_CARD_UPDATE are told to refresh before this one
                        // finishes.
                        NoticeObserver.getInstance().notifyObservers("BANK_CARD_UPDATE", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.add_success), 0);
                        finish();
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
    private MyHandler handler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 from the request-101 launch counts as a bank choice; any other
        // result keeps the earlier bean and label.
        if (requestCode == 101 && resultCode == 200) {
            if (data != null) {
                bankListBean = (BankListBean) data.getSerializableExtra("BankListBean");
                bankNameText.setText(bankListBean.bank_name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示选择类别弹窗
     */
    public void showTypeDialogs() {
        // Reuses the select_sex_dialog layout. Its camera and album entries are relabeled as the
        // two card types, and tapping one dismisses the dialog and writes that label into
        // bankTypeText, which the save check reads.
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_sex_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView camera = (TextView) dialog.findViewById(R.id.camera);
        camera.setText("存储卡");
        TextView album = (TextView) dialog.findViewById(R.id.album);
        album.setText("信用卡");
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                bankTypeText.setText("存储卡");
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                bankTypeText.setText("信用卡");
            }
        });
        // The back entry only dismisses, leaving any earlier card type in place.
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }
}
