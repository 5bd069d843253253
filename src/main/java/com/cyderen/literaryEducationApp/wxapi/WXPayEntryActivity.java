/*
 * Receives WeChat SDK results aimed at this activity: each incoming intent goes to
 * IWXAPI.handleIntent, which calls onReq or onResp. A pay response becomes a NoticeObserver notice
 * on success, or a toast otherwise. The activity finishes after any response, or at once when the
 * intent is not handled.
 */
package com.cyderen.literaryEducationApp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat pay callback. A successful payment (errCode 0) is announced with the "WXPay" notice that
 * SurePayActivity waits for; a cancelled or failed one is reported. Closes itself either way.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created on the first intent and reused for later ones delivered through onNewIntent.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, Configs.APP_ID);
        }
        // A false result means no callback will come, so the activity closes here instead of
        // staying empty on screen.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are not reported; they only close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The error code of a success is sent as text, "0".
                NoticeObserver.getInstance().notifyObservers("WXPay", String.valueOf(resp.errCode));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.showToast(this, "支付已取消", Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(this, "支付失败", Toast.LENGTH_SHORT);
            }
        }
        finish();
    }
}
