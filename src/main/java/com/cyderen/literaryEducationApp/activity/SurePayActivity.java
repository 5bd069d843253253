/*
 * Takes payment for one of three purchase kinds: a goods order, a live room (broadcaster deposit
 * or viewer entry) or a forum ad post. Which kind applies depends on which Intent extra holds a
 * valid value, and the user picks WeChat or Alipay. The pay button asks the server through
 * JsonUtils for signed payment data, and handlerListener hands the first PayBean to sendPayReq or
 * apliyPay according to payType. The Alipay result returns through mHandlerapliymm, while WeChat
 * success arrives as a "WXPay" notice to update through NoticeObserver. Both success paths record
 * an analytics event, notify other observers, and then open a follow-up screen or finish.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.apliy.PayResult;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.bean.PayBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use: 确认支付页
 */

public class SurePayActivity extends BaseActivity implements View.OnClickListener, NoticeObserver.Observer {
    private LinearLayout wxLinear;
    private ImageView wxCheckImg;               //选中checkbox--微信
    private LinearLayout zfbLinear;
    private ImageView zfbCheckImg;              //选中checkbox--支付宝
    private TextView priText, payText;
    /**
     * Decides the purchase kind: a valid order number is checked before live_id and post_id, both
     * in onClick and in both success paths, so it wins when several are set.
     */
    private String order_no = "";
    /**
     * Read again when the server reply arrives and when success is reported, so it picks both the
     * channel the signed data goes to and the analytics label.
     */
    private int payType = 1;                    //支付方式  1 微信  2 支付宝
    private String live_id = "";                //直播id
    private boolean isBroadcaster = false;      //是否是主播
    /**
     * Shown with two decimals and sent as the money value in tjData.
     */
    private float totalPri;             //总价
    private IWXAPI api;
    private MyHandler handler;
    /**
     * Used only on the viewer live path, which reads room_no from it and passes it on to
     * LiveRoomActivity.
     */
    private LiveListBean liveBean;
    private String post_id = "";
    private String ad_img = "";
    private String ad_site = "";
    private String ad_price = "";
    /**
     * The ad request and the ad success branch act only for 1 or 2; 1 reports a published post, 2
     * uses another notice key and message.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sure_pay_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // Extras that are absent come back as null and replace the "" defaults;
            // TextUtil.isValidate is what later decides which fields count.
            order_no = getIntent().getStringExtra("order_no");
            live_id = getIntent().getStringExtra("live_id");
            isBroadcaster = getIntent().getBooleanExtra("isBroadcaster", false);
            totalPri = getIntent().getFloatExtra("totalPri", 0);
            liveBean = (LiveListBean) getIntent().getSerializableExtra("liveBean");
            post_id = getIntent().getStringExtra("post_id");
            ad_img = getIntent().getStringExtra("ad_img");
            ad_site = getIntent().getStringExtra("ad_site");
            ad_price = getIntent().getStringExtra("ad_price");
            flag = getIntent().getIntExtra("flag", 0);
        }
        // Needed to receive the "WXPay" notice in update; paired with removeObserver in onDestroy.
        NoticeObserver.getInstance().addObserver(this);
        headTitle.setText(getResources().getString(R.string.sure_pay));
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxLinear = (LinearLayout) findViewById(R.id.sure_pay_activity_wx_linear);
        wxCheckImg = (ImageView) findViewById(R.id.sure_pay_activity_wx_check);
        zfbLinear = (LinearLayout) findViewById(R.id.sure_pay_activity_zfb_linear);
        zfbCheckImg = (ImageView) findViewById(R.id.sure_pay_activity_zfb_check);
        priText = (TextView) findViewById(R.id.sure_pay_activity_pri);
        payText = (TextView) findViewById(R.id.sure_pay_activity_pay);
        DecimalFormat df = new DecimalFormat("0.00");
        // For example, a totalPri of 12.5 is shown as "12.50".
        priText.setText(df.format(totalPri));
        headLeft.setOnClickListener(this);
        wxLinear.setOnClickListener(this);
        zfbLinear.setOnClickListener(this);
        payText.setOnClickListener(this);
        // Server replies for every request sent from onClick are delivered to handlerListener
        // through this handler.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.sure_pay_activity_wx_linear:
                payType = 1;
                wxCheckImg.setBackgroundResource(R.mipmap.car_check_img_press);
                zfbCheckImg.setBackgroundResource(R.mipmap.car_check_img);
                break;
            case R.id.sure_pay_activity_zfb_linear:
                payType = 2;
                wxCheckImg.setBackgroundResource(R.mipmap.car_check_img);
                zfbCheckImg.setBackgroundResource(R.mipmap.car_check_img_press);
                break;
            case R.id.sure_pay_activity_pay:
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // Both channel branches send the same requests; only the payType string differs
                // ("1" or "2"), so the server returns signing data for the chosen channel.
                if (payType == 1) {         //微信支付
                    if (TextUtil.isValidate(order_no)) {
                        JsonUtils.payOrder(context, userBean.token, order_no, payType + "", 68, handler);
                    } else if (TextUtil.isValidate(live_id)) {
                        // A broadcaster pays the deposit under request code 76, and anyone else
                        // buys the room under 102.
                        if (isBroadcaster) {        //主播
                            JsonUtils.payLiveDeposit(context, userBean.token, live_id, payType + "", 76, handler);
                        } else {        //粉丝
                            JsonUtils.buyLiveRoom(context, userBean.token, live_id, payType + "", 102, handler);
                        }
                    } else if (TextUtil.isValidate(post_id) && (flag == 1 || flag == 2)) {  //发布广告
                        JsonUtils.buyPostAd(context, userBean.token, post_id, payType + "", ad_price, ad_img, ad_site, 143, handler);
                    }
                } else if (payType == 2) {  //阿里支付
                    if (TextUtil.isValidate(order_no)) {
                        JsonUtils.payOrder(context, userBean.token, order_no, payType + "", 68, handler);
                    } else if (TextUtil.isValidate(live_id)) {
                        if (isBroadcaster) {        //主播缴纳押金
                            JsonUtils.payLiveDeposit(context, userBean.token, live_id, payType + "", 76, handler);
                        } else {        //粉丝支付
                            JsonUtils.buyLiveRoom(context, userBean.token, live_id, payType + "", 102, handler);
                        }
                    } else if (TextUtil.isValidate(post_id) && (flag == 1 || flag == 2)) {
                        JsonUtils.buyPostAd(context, userBean.token, post_id, payType + "", ad_price, ad_img, ad_site, 143, handler);
                    }
                }
                break;
            default:
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // Dismissed before anything else so the dialog closes on every reply, including
            // errors.
            LoadDialog.dismiss(context);
            // The reply is an array: [0] the result list, [1] the status code string, [2] the
            // message shown for codes other than "200" and "-1".
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    // Codes 68, 76, 102 and 143 are handled alike: the first PayBean goes to the
                    // channel in the current payType, and an empty or null list shows a data
                    // error.
                    case 68:     //商品下单  确认支付
                        List<PayBean> resultList3 = (List<PayBean>) objs[0];
                        if (resultList3 != null && resultList3.size() > 0) {
                            PayBean payBean = resultList3.get(0);
                            if (payType == 1) {         //微信
                                sendPayReq(payBean);
                            } else if (payType == 2) {  //支付宝
                                apliyPay(payBean.pay);
                            }
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.pay_data_error), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 76:     //主播押金支付
                        List<PayBean> resultList1 = (List<PayBean>) objs[0];
                        if (resultList1 != null && resultList1.size() > 0) {
                            PayBean payBean = resultList1.get(0);
                            if (payType == 1) {         //微信
                                sendPayReq(payBean);
                            } else if (payType == 2) {  //支付宝
                                apliyPay(payBean.pay);
                            }
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.pay_data_error), Toast.LENGTH_SHORT);
                        }
                        break;
                    // When this code arrives, a goods order opens PaySuccessActivity with flag 1;
                    // every other case just closes the page.
                    case 77:    //全部支付成功
                        if (TextUtil.isValidate(order_no)) {
                            Intent intent = new Intent(context, PaySuccessActivity.class);
                            intent.putExtra("flag", 1);
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                        break;
                    case 102:            //直播间开门费用
                        List<PayBean> resultList2 = (List<PayBean>) objs[0];
                        if (resultList2 != null && resultList2.size() > 0) {
                            PayBean payBean = resultList2.get(0);
                            if (payType == 1) {     //微信
                                sendPayReq(payBean);
                            } else if (payType == 2) {  //支付宝
                                apliyPay(payBean.pay);
                            }
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.pay_data_error), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 143:      //发布教圈广告支付
                        List<PayBean> resultList4 = (List<PayBean>) objs[0];
                        if (resultList4 != null && resultList4.size() > 0) {
                            PayBean payBean = resultList4.get(0);
                            if (payType == 1) {             //微信
                                sendPayReq(payBean);
                            } else if (payType == 2) {  //支付宝
                                apliyPay(payBean.pay);
                            }
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.pay_data_error), Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                // Any status other than "200" or "-1" shows the server's own message from objs[2].
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }

    };

    //-----------支付宝支付---------------

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * info is the order string from PayBean.pay, passed unchanged to payV2.
     */
    private void apliyPay(String info) {
        String orderInfo = info;   // 订单信息

        final String info2 = orderInfo;
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread. The result is
        // posted back through mHandlerapliymm because the success handling touches views and
        // starts activities.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(SurePayActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = payTask.payV2(info2, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandlerapliymm.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Created while the activity is constructed on the main thread, so it handles the pay thread's
     * result there and can update views and start activities.
     */
    private Handler mHandlerapliymm = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ToastUtil.showToast(getApplicationContext(), "支付成功!", Toast.LENGTH_SHORT);
                        if (TextUtil.isValidate(order_no)) {            //购买商品
                            tjData("zfb", "Goods");
                            NoticeObserver.getInstance().notifyObservers("NOTIFY_PAYINFO_GOODS", "");
                            Intent intent = new Intent(context, PaySuccessActivity.class);
                            intent.putExtra("flag", 1);
                            startActivity(intent);
                            finish();
                        } else if (TextUtil.isValidate(live_id)) {      //购买直播
                            tjData("zfb", "Live");
                            // A broadcaster notifies "NOTIFY_PAYINFO_LIVE" and closes the page. A
                            // viewer enters LiveRoomActivity with C_Role 2 and the room number
                            // from liveBean.
                            if (isBroadcaster) {
                                NoticeObserver.getInstance().notifyObservers("NOTIFY_PAYINFO_LIVE", "");
                                finish();
                            } else {
                                Intent intent = new Intent(context, LiveRoomActivity.class);
                                intent.putExtra("C_Role", 2);
                                intent.putExtra("ecHANEL", liveBean.room_no);
                                intent.putExtra("liveBean", liveBean);
                                startActivity(intent);
                                finish();
                            }
                        } else if (TextUtil.isValidate(post_id)) {      //发布文章广告
                            tjData("zfb", "Forum");
                            // Only flags 1 and 2 produce feedback here; for other values the page
                            // stays open.
                            if (flag == 1) {
                                NoticeObserver.getInstance().notifyObservers("NOTIFY_PAYINFO_POST", "");
                                ToastUtil.showToast(context, getResources().getString(R.string.release_forum_success), Toast.LENGTH_SHORT);
                                finish();
                            } else if (flag == 2) {
                                NoticeObserver.getInstance().notifyObservers("NOTIFY_PAYINFO_POST1", "");
                                ToastUtil.showToast(context, getResources().getString(R.string.tf_success), Toast.LENGTH_SHORT);
                                finish();
                            }
                        }
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(SurePayActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Log.e("resultInfo:", resultInfo);
                            SysPrintUtil.pt("支付失败", resultInfo);
                            // After a failure the page stays open, so the user can pick a channel
                            // and pay again.
                            Toast.makeText(SurePayActivity.this, "支付失败!", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Records an "OrderPay" analytics event with value 1. It carries totalPri as text (12.5
     * becomes "12.5"), the channel label ("wx" or "zfb") and the kind (Goods, Live or Forum).
     */
    private void tjData(String payType, String buyType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("money", totalPri+"");
        map.put("payType ", payType);
        map.put("buyType ", buyType);
        MobclickAgent.onEventValue(context, "OrderPay", map, 1);
    }

    //-------------微信支付------------

    private void sendPayReq(PayBean result) {

        // Copies the server-signed fields into the request unchanged, adding the fixed package
        // value; a wrong field makes WeChat refuse the payment.
        PayReq req = new PayReq();
        req.appId = result.appid;
        req.partnerId = result.partnerid;
        req.prepayId = result.prepayid;
        req.nonceStr = result.noncestr;
        req.timeStamp = result.timestamp;
        req.sign = result.sign;
        req.packageValue = "Sign=WXPay";
        SysPrintUtil.pt("支付的数据为o", req.appId + " " + req.partnerId + " " + req.prepayId + " " + req.nonceStr + " " + req.timeStamp + " " + req.sign + " " + req.packageValue);
        System.out.println("支付签名" + req.sign);
        // The boolean only says whether the request was handed to WeChat; success is handled later
        // in update when a "WXPay" notice arrives.
        boolean is = api.sendReq(req);
        SysPrintUtil.pt("支付结果", is + "");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops notices from reaching a destroyed activity.
        NoticeObserver.getInstance().removeObserver(this);
    }

    @Override
    public <T> void update(String key, T t) {
        if (key.equals("WXPay")) {
            if (TextUtil.isValidate(order_no)) {
                tjData("wx", "Goods");
                NoticeObserver.getInstance().notifyObservers("NOTIFY_PAYINFO_GOODS", "");
                Intent intent = new Intent(context, PaySuccessActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                finish();
            } else if (TextUtil.isValidate(live_id)) {
                tjData("wx", "Live");
                if (isBroadcaster) {
                    NoticeObserver.getInstance().notifyObservers("NOTIFY_PAYINFO_LIVE", "");
                    finish();
                } else {
                    Intent intent = new Intent(context, LiveRoomActivity.class);
                    intent.putExtra("ecHANEL", liveBean.room_no);
                    intent.putExtra("C_Role", 2);
                    intent.putExtra("liveBean", liveBean);
                    startActivity(intent);
                    finish();
                }
            } else if (TextUtil.isValidate(post_id)) {      //发布文章广告
                tjData("wx", "Forum");
                if (flag == 1) {
                    NoticeObserver.getInstance().notifyObservers("NOTIFY_PAYINFO_POST", "");
                    ToastUtil.showToast(context, getResources().getString(R.string.release_forum_success), Toast.LENGTH_SHORT);
                    finish();
                } else if (flag == 2) {
                    NoticeObserver.getInstance().notifyObservers("NOTIFY_PAYINFO_POST1", "");
                    ToastUtil.showToast(context, getResources().getString(R.string.tf_success), Toast.LENGTH_SHORT);
                    finish();
                }
            }
        }
    }
}
