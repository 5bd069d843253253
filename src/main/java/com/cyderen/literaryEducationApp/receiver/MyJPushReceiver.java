/*
 * Handles JPush broadcasts by switching on the intent action. Registration and custom-message
 * actions are only logged, and a received notification has its title, alert and extras logged.
 * When the user opens a notification, its JSON extras are parsed and the screen matching the
 * "type" field is started with ids taken from the payload. The NotificationManager is looked up on
 * the first broadcast and kept in a field.
 */
package com.cyderen.literaryEducationApp.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyderen.literaryEducationApp.activity.AddAndEditResumeActivity;
import com.cyderen.literaryEducationApp.activity.BillDetailsActivity;
import com.cyderen.literaryEducationApp.activity.ForumDetailsActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.OrderDetailsActivity;
import com.cyderen.literaryEducationApp.activity.SystemMsgActivity;

import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "MyJPushReceiver";

    /**
     * Filled on the first onReceive and reused for later broadcasts delivered to the same receiver
     * instance.
     */
    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The lookup is lazy, so the system service is fetched once per receiver instance rather
        // than on every broadcast.
        if (null == nm) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: "  );

        // The literal is compared first, so a null action skips every branch and reaches the else
        // without throwing.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d(TAG, "JPush用户注册成功");

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的自定义消息");

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的通知");

            receivingNotification(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");

            openNotification(context, bundle);

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * The three JPush extras are read only to be logged; a missing key logs as null, and nothing
     * is shown or stored.
     */
    private void receivingNotification(Context context, Bundle bundle) {
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        Log.d(TAG, " title : " + title);
        String message = bundle.getString("cn.jpush.android.ALERT");
        Log.d(TAG, "message : " + message);
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        Log.d(TAG, "extras : " + extras);

    }

    /**
     * Each recognised type maps to one activity; a type value outside "1" to "6" starts nothing.
     */
    private void openNotification(Context context, Bundle bundle) {
        String extras = bundle.getString("cn.jpush.android.EXTRA");

        try {
            // If the extras cannot be parsed, this throws and control jumps to the catch, so no
            // screen opens.
            JSONObject jsonObject = new JSONObject(extras);
            // optString gives "" when "type" is absent, so the equals calls below never see null
            // and no branch matches.
            String msg_type = jsonObject.optString("type");
            if (msg_type.equals("1")) {//订单消息
                String order_no = "";
                // Stays 0 when user_type is missing; optInt also falls back to 0 when the value is
                // not numeric.
                int user_type = 0;//用戶身份
                if (jsonObject.has("status")) {
                    jsonObject.optString("status");
                }
                if (jsonObject.has("order_no")) {
                    order_no = jsonObject.optString("order_no");
                }
                if (jsonObject.has("user_type")) {
                    user_type = jsonObject.optInt("user_type", 0);
                }
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                // A receiver's context is not an Activity, so each launch here needs a new task;
                // without the flag, startActivity from such a context throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("order_no", order_no);
                intent.putExtra("userType", user_type);
                context.startActivity(intent);
            } else if (msg_type.equals("2")) {//直播消息
                String live_id = "", host_id = "";
                if (jsonObject.has("live_id")) {
                    live_id = jsonObject.optString("live_id");
                }
                if (jsonObject.has("host_id")) {
                    host_id = jsonObject.optString("host_id");
                }
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("s_type", 1);
                // Both ids travel in one extra, for example live_id "12" and host_id "7" give
                // "12,7"; a missing id leaves that side empty, as in ",7", and the reader must
                // split on the comma.
                intent.putExtra("live_data", live_id + "," + host_id);//用","进行分割
                context.startActivity(intent);
            } else if (msg_type.equals("3")) {//系统消息
                Intent intent = new Intent(context, SystemMsgActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (msg_type.equals("4")) {//账单
                Intent intent = new Intent(context, BillDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("flag", 1);
                context.startActivity(intent);
            } else if (msg_type.equals("5")) {//论坛
                String post_id = "";
                if (jsonObject.has("post_id")) {
                    post_id = jsonObject.optString("post_id");
                }
                Intent intent = new Intent(context, ForumDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("flag", 1);
                intent.putExtra("post_id", post_id);
                context.startActivity(intent);
            } else if (msg_type.equals("6")) {
                String resume_id = "";
                if (jsonObject.has("resume_id")) {
                    resume_id = jsonObject.optString("resume_id");
                }
                Intent intent = new Intent(context, AddAndEditResumeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", resume_id);
                intent.putExtra("flag", 1);//是否跳转过来
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.w("", "Unexpected: extras is not a valid json");
        }
    }
}
