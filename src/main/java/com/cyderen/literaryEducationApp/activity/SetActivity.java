/*
 * Settings screen: it shows the combined size of the app's internal and external cache folders,
 * clears them on request, and opens the change-password, feedback and about screens. An update
 * check sends request 109 through JsonUtils with this activity's MyHandler; the handler's listener
 * compares the returned version with the installed one and, when it is newer, shows a full-screen
 * confirm popup that starts DownloadManager. Logout wipes the stored user but keeps its phone and
 * password, then starts LoginActivity in a cleared task. headTitle, headLeft, userBean, context
 * and mInflater are inherited from BaseActivity.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.manager.DownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.bean.VersionBean;
import com.cyderen.literaryEducationApp.util.AppUtils;
import com.cyderen.literaryEducationApp.util.DataCleanManager;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.io.File;
import java.util.List;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout clearLinear, changePwdLinear, feedbackLinear, updateLinear, aboutLinear;
    private TextView clearSizeText, updateText,logoutText;
    private MyHandler handler;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_activity);
        // init and initStat run before initView, and initView reads the inherited userBean,
        // context and header views, so this order must hold.
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.set));
        clearLinear = (LinearLayout) findViewById(R.id.set_activity_clear_linear);
        clearSizeText = (TextView) findViewById(R.id.set_activity_clear_size);
        changePwdLinear = (LinearLayout) findViewById(R.id.set_activity_change_pwd_linear);
        // The change-password row is offered only to users who have a stored phone number; an
        // empty or null phone hides it.
        if (TextUtil.isEmpty(userBean.phone)) {
            changePwdLinear.setVisibility(View.GONE);
        } else {
            changePwdLinear.setVisibility(View.VISIBLE);
        }
        feedbackLinear = (LinearLayout) findViewById(R.id.set_activity_feedback_linear);
        updateLinear = (LinearLayout) findViewById(R.id.set_activity_update_linear);
        updateText = (TextView) findViewById(R.id.set_activity_update_text);
        aboutLinear = (LinearLayout) findViewById(R.id.set_activity_about_linear);
        logoutText = (TextView) findViewById(R.id.set_activity_logout);


        headLeft.setOnClickListener(this);
        clearLinear.setOnClickListener(this);
        changePwdLinear.setOnClickListener(this);
        feedbackLinear.setOnClickListener(this);
        updateLinear.setOnClickListener(this);
        aboutLinear.setOnClickListener(this);
        logoutText.setOnClickListener(this);

        try {
            // The shown size is the internal cache folder plus the external cache folder;
            // getExternalCacheDir can return null when shared storage is unavailable, and the
            // exception is caught here, so the size text keeps its layout default.
            long fileSize = DataCleanManager.getFolderSize(new File("/data/data/"
                    + context.getPackageName() + "/cache/"));
            long fileSize2 = DataCleanManager.getFolderSize(new File(getApplication().getExternalCacheDir().getPath()));
            // Only the internal part is logged, not the sum that is displayed.
            SysPrintUtil.pt("缓存的大小为", "" + fileSize);
            clearSizeText.setText(DataCleanManager.getFormatSize(fileSize + fileSize2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateText.setText("v" + AppUtils.getVersionName(context));
        // handlerListener is a field initializer, so it already exists when onCreate runs and can
        // be attached here; replies to the update request arrive through this handler.
        handler = new MyHandler<SetActivity>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.set_activity_clear_linear:
                // The label is reset to 0KB at once rather than re-measured after deletion.
                clearSizeText.setText("0KB");
                DataCleanManager.deleteFolderFile("/data/data/" + context.getPackageName() + "/cache/", false);
                File externalCacheDir = getApplication().getExternalCacheDir();
                // Unlike the size calculation, deletion guards against a missing external cache
                // directory.
                if (externalCacheDir != null) {
                    DataCleanManager.deleteFolderFile(externalCacheDir.getPath(), false);
                }
                setToastShow();
                break;
            case R.id.set_activity_change_pwd_linear:
                Intent intent = new Intent(context, ChangePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.set_activity_feedback_linear:
                Intent intent1 = new Intent(context, FeedbackActivity.class);
                startActivity(intent1);
                break;
            case R.id.set_activity_update_linear:
                // The loading dialog stays up until handlerMessage dismisses it, which it does for
                // every reply code; 109 is the request code that handlerMessage matches on
                // msg.what.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.updateApp(context, 109, handler);
                break;
            case R.id.set_activity_about_linear:
                Intent intent2 = new Intent(context, WebActivity.class);
                intent2.putExtra("flag", 3);
                startActivity(intent2);
                break;
            case R.id.set_activity_logout:
                MobclickAgent.onProfileSignOff();
                // The user is re-read from storage before clearing so that its phone and password
                // can be carried over; the new UserBean saved below holds only those two fields,
                // with every other field left at its default.
                userBean = UserInfoUtil.getUserBean(context);
                UserInfoUtil.clearUserBean(context);
                UserBean userBean1 = new UserBean();
                userBean1.phone = userBean.phone;
                userBean1.pwd = userBean.pwd;
                UserInfoUtil.saveUserBean(context, userBean1);
                Intent intent3 = new Intent(context, LoginActivity.class);
                // 关闭所有Activity
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK,
                // so both are needed to drop the existing back stack.
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent3.putExtra("type", 1);
                startActivity(intent3);
                finish();
                break;
        }
    }

    /**
     * 更新
     *
     * @param v
     */
    public void initUpdateWindow(View v, VersionBean versionBean) {

        // v serves only as the window token for showAtLocation; the popup fills the screen because
        // of its match-parent size.
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(context.getResources().getString(R.string.cancel_ts));
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Giving the popup a background drawable is what lets outside touches and the back key
        // dismiss it on older platforms.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0, 0);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // Placed at 0,0 with no gravity, so together with match-parent size and disabled clipping
        // it covers the whole window.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Downloads resume from a breakpoint, show notification progress and open the
                // installer when done; the upgrade is optional, so the user can still dismiss it.
                UpdateConfiguration configuration = new UpdateConfiguration()
                        //输出错误日志
                        .setEnableLog(true)
                        //下载完成自动跳动安装页面
                        .setJumpInstallPage(true)
                        .setBreakpointDownload(true)
                        //设置是否显示通知栏进度
                        .setShowNotification(true)
                        //设置强制更新
                        .setForcedUpgrade(false);

                // DownloadManager is obtained as a shared instance; the APK is written under
                // Configs.APK_FILE_PATH with a fixed file name, taking its URL from the server's
                // VersionBean.
                DownloadManager manager = DownloadManager.getInstance(context);
                manager.setApkName("literaryEducationApp.apk")
                        .setApkUrl(versionBean.apk_url)
                        .setDownloadPath(Configs.APK_FILE_PATH)
                        .setSmallIcon(R.mipmap.icon)
                        .setConfiguration(configuration)
                        .download();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * handler处理后台发送过来的数据
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Replies are packed as an Object array: index 0 holds the payload, index 1 the status
            // code string and index 2 a message text.
            Object objs[] = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The dialog is dismissed before any branching, so it closes on success, network error
            // and server error alike.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 109:
                        List<VersionBean> verList = (List<VersionBean>) objs[0];
                        // An empty or null version list ends the check silently, with no popup and
                        // no message.
                        if (verList != null && verList.size() > 0) {
                            VersionBean versionBean = verList.get(0);
                            // Integer.valueOf throws NumberFormatException if the server version
                            // is not numeric; for example, server "12" against installed 11 shows
                            // the popup, while "11" against 11 does nothing.
                            int newVerCode = Integer.valueOf(versionBean.version);
                            float vercode = AppUtils.getVerCode(context);
                            SysPrintUtil.pt("版本信息为", newVerCode + "===" + vercode);
                            if (newVerCode != -1 && newVerCode > vercode) {
                                initUpdateWindow(headLeft, versionBean);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // Code "-1" is handled as a network failure; any other non-200 code shows the
                // server's message from index 2.
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * 显示提示框
     */
    private void setToastShow() {
        // The toast uses a custom layout shown in the screen centre to confirm that clearing
        // finished.
        View view = mInflater.inflate(R.layout.clear_toast_view, null);
        //初始化Toast
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);//设置Toast显示位置,居中
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
