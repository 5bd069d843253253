/*
 * Robolectric tests of the launch, login, registration, profile and settings screens. Each test
 * drives activities through the harness's start, next and login helpers, then checks toasts, the
 * stored UserBean, rows held by the harness's server and the intents each screen started. Results
 * between activities are fed back by hand with receiveResult, so a test that needs one keeps the
 * request intent before moving on. The helpers at the end read views, search server rows, look
 * through every window for popups that are not part of an activity, and skip implicit intents such
 * as permission requests.
 */
package com.cyderen.literaryEducationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.activity.BindPhoneActivity;
import com.cyderen.literaryEducationApp.activity.ChangePwdActivity;
import com.cyderen.literaryEducationApp.activity.EditInfoActivity;
import com.cyderen.literaryEducationApp.activity.ForgetPwdActivity;
import com.cyderen.literaryEducationApp.activity.LoadActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.PersonInfoActivity;
import com.cyderen.literaryEducationApp.activity.RegistActivity;
import com.cyderen.literaryEducationApp.activity.SetActivity;
import com.cyderen.literaryEducationApp.activity.StartGuideActivity;
import com.cyderen.literaryEducationApp.activity.WebActivity;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.fragment.MineFragment;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Start, login and account. */
public class AccountJobsTest extends AppHarness {

    /**
     * The form logins below type this password after login(phone), so it must equal the one that
     * registration uses; loginFormChecks shows "abc124" being refused.
     */
    private static final String PWD = "abc123";

    /** The launch opens the main screen, caches the start advert and offers the newer version (1 > 0). */
    @Test
    public void launchOpensMainCachesAdvertAndOffersUpdate() throws Exception {
        // With the installed versionCode forced to 0, the server's version counts as newer, so the
        // update popup appears.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        // The launch runs logged out, which the loop below checks does not lead to the login
        // screen.
        UserInfoUtil.clearUserBean(app());
        UserInfoUtil.rememberOpenTag(app(), true); // a later start: the guide was seen
        LoadActivity load = start(LoadActivity.class, null);
        MainActivity main = next(load, MainActivity.class); // no advert cached yet: straight on
        // The advert path is stored in the background, so the test polls until it ends with the
        // seeded file.
        waitFor(() -> UserInfoUtil.getAdvTag(app()).endsWith("/seed/start.png"));
        // The update popup is not part of the activity's views, so its cancel text is searched
        // across all windows.
        waitFor(() -> windowTexts().contains(app().getString(R.string.cancel_ts)));
        settle();
        // Drains every intent the main screen started and checks that none is for LoginActivity.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse("a logged-out start stays on the main screen", i.getComponent() != null
                    && i.getComponent().getClassName().equals(LoginActivity.class.getName()));
        }

        LoadActivity again = start(LoadActivity.class, null); // now the cached advert shows for 2 s first
        // The second launch starts the next activity only after the advert delay, so the test
        // waits before next takes it.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        next(again, MainActivity.class);
    }

    /** Rule: no update prompt when the server's version is not newer than the installed one. */
    @Test
    public void noUpdatePromptWhenVersionIsCurrent() throws Exception {
        // Unlike the update tests, the installed versionCode is left unchanged here.
        login("13800000117");
        start(MainActivity.class, null);
        SetActivity set = start(SetActivity.class, null);
        set.findViewById(R.id.set_activity_update_linear).performClick();
        // The check runs in the background, so pending work is settled before asserting that no
        // popup appeared; asserting earlier would pass before the reply arrived.
        settle();
        assertFalse(windowTexts().contains(app().getString(R.string.cancel_ts)));
    }

    /** A first start shows the guide; its last page leads to the main screen, and later starts skip it. */
    @Test
    public void firstStartShowsGuideLeadingToMain() throws Exception {
        // With no open tag remembered, the launch leads to the guide instead of the main screen.
        StartGuideActivity guide = next(start(LoadActivity.class, null), StartGuideActivity.class);
        View go = guideGoButton(guide);
        assertEquals(View.GONE, guide.findViewById(R.id.page_img).getVisibility());
        go.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The guide closes itself and stores the open tag, which the next launch reads to skip it.
        assertTrue(guide.isFinishing());
        assertTrue(UserInfoUtil.getOpenTag(app()));
        next(start(LoadActivity.class, null), MainActivity.class);
    }

    /** Register from the login screen with an SMS code; the user is saved and both screens close. */
    @Test
    public void registerWithSmsCode() throws Exception {
        // Starts logged out so the login screen offers registration.
        UserInfoUtil.clearUserBean(app());
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login_activity_regist).performClick();
        // The request intent is kept before next, because the result must be fed back to the login
        // screen later.
        Intent regIntent = shadowOf(login).peekNextStartedActivity();
        RegistActivity reg = next(login, RegistActivity.class);
        type(reg, R.id.regist_activity_phone, "13800000003");
        reg.findViewById(R.id.regist_activity_get_code).performClick();
        // The code is read from the server only after the send-success toast confirms that one was
        // issued.
        waitForToast(R.string.send_ver_success);
        type(reg, R.id.regist_activity_yzm, server.lastSmsCode("13800000003"));
        type(reg, R.id.regist_activity_pwd, PWD);
        reg.findViewById(R.id.regist_activity_next).performClick();
        waitFor(reg::isFinishing);
        // The register screen finishes with result code 200, which the login screen treats as a
        // finished registration.
        assertEquals(200, shadowOf(reg).getResultCode());
        UserBean saved = UserInfoUtil.getUserBean(app());
        assertEquals("13800000003", saved.phone);
        assertTrue(saved.token.length() > 0);
        assertNotNull(row("user", "phone", "13800000003"));
        // Robolectric does not pass results between activities by itself, so the register result
        // is handed to the login screen here.
        shadowOf(login).receiveResult(regIntent, 200, new Intent());
        assertTrue(login.isFinishing());
    }

    /** Log in with phone and password; the user and its token are saved. */
    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        // The token from the first login is kept to show that the form login issues a new one.
        String token = login("13800000001").token;
        // Clearing the stored user makes the login screen start empty and requires a new login.
        UserInfoUtil.clearUserBean(app());
        LoginActivity activity = start(LoginActivity.class, null);
        ((EditText) activity.findViewById(R.id.login_activity_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.login_activity_pwd)).setText("abc123");
        activity.findViewById(R.id.login_activity_submit).performClick();
        waitFor(activity::isFinishing);
        assertEquals(app().getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        String newToken = UserInfoUtil.getUserBean(app()).token;
        assertTrue(newToken.length() > 0 && !newToken.equals(token));
    }

    /** WeChat and Weibo sign-in end at the missing platform app; nobody is logged in. */
    @Test
    public void thirdPartyLoginStopsAtMissingApp() throws Exception {
        UserInfoUtil.clearUserBean(app());
        LoginActivity login = start(LoginActivity.class, null);
        // Tapping WeChat with no WeChat app installed only shows the install toast.
        login.findViewById(R.id.login_activity_wx_linear).performClick();
        assertEquals(app().getString(R.string.az_wx), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_activity_wb_linear).performClick();
        // The Weibo path opens a waiting dialog; settling lets the failure close it.
        settle(); // the stand-in reports "not installed": the app closes its waiting dialog
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        // An empty token means nobody is logged in.
        assertEquals("", UserInfoUtil.getUserBean(app()).token);
    }

    /** Reset a forgotten password by SMS; the login form gets phone and new password and logs in with them. */
    @Test
    public void resetForgottenPassword() throws Exception {
        login("13800000006");
        UserInfoUtil.clearUserBean(app());
        LoginActivity login = start(LoginActivity.class, null);
        // As with registration, the forget intent is peeked first so that its result can be
        // delivered back.
        login.findViewById(R.id.login_activity_forget).performClick();
        Intent forgetIntent = shadowOf(login).peekNextStartedActivity();
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.forget_pwd_activity_phone, "13800000006");
        forget.findViewById(R.id.forget_pwd_activity_get_code).performClick();
        waitForToast(R.string.send_ver_success);
        type(forget, R.id.forget_pwd_activity_yzm, server.lastSmsCode("13800000006"));
        type(forget, R.id.forget_pwd_activity_pwd, "new456");
        type(forget, R.id.forget_pwd_activity_re_pwd, "new456");
        forget.findViewById(R.id.forget_pwd_activity_submit).performClick();
        waitFor(forget::isFinishing);
        assertEquals(app().getString(R.string.get_pwd_success), ShadowToast.getTextOfLatestToast());
        // Hands the forget screen's own result code and intent to the login screen, which fills
        // phone and password from them.
        shadowOf(login).receiveResult(forgetIntent, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        assertEquals("13800000006", text(login, R.id.login_activity_phone));
        assertEquals("new456", text(login, R.id.login_activity_pwd));
        login.findViewById(R.id.login_activity_submit).performClick();
        waitFor(login::isFinishing);
        // The new password is stored together with the user after the form login.
        assertEquals("new456", UserInfoUtil.getUserBean(app()).pwd);
    }

    /** After a login on another device the app's token is stale: the "302" reply logs the user out to the login screen. */
    @Test
    public void staleTokenForcesLogin() throws Exception {
        login("13800000007");
        // A second login with another device_id makes the token saved above stale on the server.
        api("/Index/phoneLogin", "phone", "13800000007", "password", PWD, "device_id", "other");
        MainActivity main = start(MainActivity.class, null);
        // Intents with no component (the location permission request) are consumed and the wait
        // goes on; it stops at the first intent naming an activity.
        waitFor(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(main).getNextStartedActivity(); // the home tab's location permission request
                return false;
            }
            return next != null;
        });
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", 0));
        // Both flags must be set; masking ignores any other flags on the intent.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, intent.getFlags() & flags);
        assertEquals(app().getString(R.string.remote_login), ShadowToast.getTextOfLatestToast());
        assertEquals("", UserInfoUtil.getUserBean(app()).token);
    }

    /** The Mine tab refreshes the stored profile from the server and shows the unread-message dot. */
    @Test
    public void mineTabRefreshesProfile() throws Exception {
        UserBean user = login("13800000008");
        // The nickname is changed on the server only, so the new name can reach the stored profile
        // only through the Mine tab's refresh.
        api("/User/updateUser", "token", user.token, "nickname", "新昵称");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_activity_linear4).performClick();
        waitFor(() -> "新昵称".equals(UserInfoUtil.getUserBean(app()).nickname));
        settle();
        View mine = mineFragment(main).getView();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.head_right_text).getVisibility()); // the welcome message
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.order_red_point).getVisibility());
    }

    /** A gallery picture is compressed, stored through the COS stand-in and set as the avatar. */
    @Test
    public void changeAvatarFromGallery() throws Exception {
        UserBean user = login("13800000009");
        // Granting camera and storage up front keeps the picker path free of permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class, null);
        mineTab(main).findViewById(R.id.mine_fragment_info_linear).performClick();
        PersonInfoActivity info = opened(main, PersonInfoActivity.class);
        info.findViewById(R.id.person_info_activity_head_img_linear).performClick();
        // Runs the main looper so the choice dialog is shown before its album option is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        // The pick request is read without consuming it, because receiveResult needs the same
        // intent.
        Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app().getCacheDir(), "picked.png");
        // A real 40 x 40 PNG is written so the app's decoding and compression have a valid
        // picture.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForToast(R.string.change_success);
        String avatar = UserInfoUtil.getUserBean(app()).avatar;
        // The uploaded avatar's URL contains the user's uid under an img folder.
        assertTrue(avatar, avatar.startsWith("http://fs.example/" + user.uid + "/img/"));
        assertEquals(avatar, row("user", "phone", "13800000009").get("avatar"));
        // Fetching the URL shows that the stored picture can be downloaded.
        HttpURLConnection c = (HttpURLConnection) new URL(avatar).openConnection();
        assertEquals(200, c.getResponseCode()); // the file host serves the uploaded picture
    }

    /** Change the nickname; the profile screen shows it and the server stores it. */
    @Test
    public void changeNickname() throws Exception {
        login("13800000010");
        PersonInfoActivity info = start(PersonInfoActivity.class, null);
        info.findViewById(R.id.person_info_activity_nick_linear).performClick();
        EditInfoActivity edit = next(info, EditInfoActivity.class);
        type(edit, R.id.edit_info_activity_edit, "小明");
        // head_right is the save button in the edit screen's title bar.
        edit.findViewById(R.id.head_right).performClick();
        waitFor(edit::isFinishing);
        // No result is fed back here, so the profile screen must show the new name on its own.
        assertEquals("小明", text(info, R.id.person_info_activity_nick));
        assertEquals("小明", row("user", "phone", "13800000010").get("nickname"));
    }

    /** Set the gender in the profile's dialog. */
    @Test
    public void setGender() throws Exception {
        login("13800000011");
        PersonInfoActivity info = start(PersonInfoActivity.class, null);
        info.findViewById(R.id.person_info_activity_sex_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick(); // woman
        waitForToast(R.string.change_success);
        assertEquals(app().getString(R.string.woman), text(info, R.id.person_info_activity_sex));
        // The gender is stored as "2" on the server and locally.
        assertEquals("2", row("user", "phone", "13800000011").get("sex"));
        assertEquals("2", UserInfoUtil.getUserBean(app()).sex);
    }

    /** A WeChat user without a phone binds one by SMS; the profile shows it. */
    @Test
    public void bindPhone() throws Exception {
        // A third-party login with no phone creates a user that has only an openid.
        JSONObject data = api("/Index/thirdLogin", "openid", "wx-openid-12", "openid_type", "1", "nickname", "微信用户",
                "device_id", "").getJSONObject("data");
        // The reply's data is mapped to a UserBean with Gson and saved as the logged-in user.
        UserInfoUtil.saveUserBean(app(), new com.google.gson.Gson().fromJson(data.toString(), UserBean.class));
        PersonInfoActivity info = start(PersonInfoActivity.class, null);
        info.findViewById(R.id.person_info_activity_phone_linear).performClick();
        // Kept so the bind result can be handed back to the profile screen.
        Intent bindIntent = shadowOf(info).peekNextStartedActivity();
        BindPhoneActivity bind = next(info, BindPhoneActivity.class);
        type(bind, R.id.bind_phone_activity_phone, "13800000012");
        bind.findViewById(R.id.bind_phone_activity_get_code).performClick();
        waitForToast(R.string.send_ver_success);
        type(bind, R.id.bind_phone_activity_yzm, server.lastSmsCode("13800000012"));
        type(bind, R.id.bind_phone_activity_pwd, PWD);
        type(bind, R.id.bind_phone_activity_re_pwd, PWD);
        bind.findViewById(R.id.bind_phone_activity_submit).performClick();
        waitFor(bind::isFinishing);
        assertEquals(app().getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        shadowOf(info).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("13800000012", text(info, R.id.person_info_activity_phone));
        // The openid is now on the row found by the new phone, so binding added the phone to the
        // same user.
        assertEquals("wx-openid-12", row("user", "phone", "13800000012").get("openid"));
    }

    /** Change the login password by SMS from the settings; the new one logs in and is the one remembered, also after 退出登录. */
    @Test
    public void changePassword() throws Exception {
        SetActivity set = settingsAfterRememberedLogin("13800000013");
        set.findViewById(R.id.set_activity_change_pwd_linear).performClick();
        ChangePwdActivity change = next(set, ChangePwdActivity.class);
        type(change, R.id.change_pwd_activity_phone, "13800000013");
        change.findViewById(R.id.change_pwd_activity_get_code).performClick();
        waitForToast(R.string.send_ver_success);
        type(change, R.id.change_pwd_activity_yzm, server.lastSmsCode("13800000013"));
        type(change, R.id.change_pwd_activity_pwd, "xyz789");
        type(change, R.id.change_pwd_activity_re_pwd, "xyz789");
        change.findViewById(R.id.change_pwd_activity_submit).performClick();
        waitFor(change::isFinishing);
        assertEquals(app().getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        // A direct login request with the new password must return code "200".
        assertEquals("200", api("/Index/phoneLogin", "phone", "13800000013", "password", "xyz789").getString("code"));
        // A fresh login screen fills in the remembered password, now the new one.
        assertEquals("xyz789", text(start(LoginActivity.class, null), R.id.login_activity_pwd));

        set.findViewById(R.id.set_activity_logout).performClick(); // back in 设置, which opened before the change
        LoginActivity again = next(set, LoginActivity.class);
        // The login screen opened by logout also shows the new password.
        assertEquals("xyz789", text(again, R.id.login_activity_pwd));
        again.findViewById(R.id.login_activity_submit).performClick();
        waitFor(again::isFinishing);
        // A login with the remembered new password succeeds and stores a token.
        assertFalse(UserInfoUtil.getUserBean(app()).token.isEmpty());
    }

    /** Log out; only phone and password stay, and the next login screen (remember password on) shows them. */
    @Test
    public void logOutKeepsRememberedPhoneAndPassword() throws Exception {
        SetActivity set = settingsAfterRememberedLogin("13800000014");
        set.findViewById(R.id.set_activity_logout).performClick();
        // Logout closes the settings screen at once.
        assertTrue(set.isFinishing());
        UserBean kept = UserInfoUtil.getUserBean(app());
        assertEquals("", kept.token);
        assertEquals("13800000014", kept.phone);
        LoginActivity again = next(set, LoginActivity.class);
        // Logout passes type 1 to the login screen, the same extra that a stale token uses.
        assertEquals(1, again.getIntent().getIntExtra("type", 0));
        assertEquals("13800000014", text(again, R.id.login_activity_phone));
        assertEquals(PWD, text(again, R.id.login_activity_pwd));
    }

    /** Clear the cache from the settings: the files go and the size reads 0KB. */
    @Test
    public void clearCache() throws Exception {
        login("13800000015");
        // 4096 bytes in the external cache show as 4096 / 1024 = "4.00KB" once the settings screen
        // measures them.
        File cached = new File(app().getExternalCacheDir(), "old.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SetActivity set = start(SetActivity.class, null);
        assertEquals("4.00KB", text(set, R.id.set_activity_clear_size));
        set.findViewById(R.id.set_activity_clear_linear).performClick();
        // The size is updated right away and an empty cache reads "0KB", without decimals.
        assertEquals("0KB", text(set, R.id.set_activity_clear_size));
        assertFalse(cached.exists());
        // The cleared toast uses a custom view, so only the presence of the view is checked.
        assertNotNull(ShadowToast.getLatestToast().getView()); // the "cleared" toast
    }

    /** The manual update check offers the newer version; "sure" downloads it and opens the installer. */
    @Test
    public void manualUpdateCheckDownloadsNewVersion() throws Exception {
        // As in the launch test, version 0 makes the server's version newer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        login("13800000016");
        SetActivity set = start(SetActivity.class, null);
        set.findViewById(R.id.set_activity_update_linear).performClick();
        waitFor(() -> windowTexts().contains(app().getString(R.string.cancel_ts)));
        // The sure button sits in a popup window, so its root is found by searching every window.
        View sure = rootWith(R.id.del_pop_view_sure).findViewById(R.id.del_pop_view_sure);
        sure.performClick();
        // The installer is started from the application rather than an activity, so the
        // application's started intents are checked.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** "about us" from the settings and the user agreement from the register screen show the server's texts. */
    @Test
    public void aboutUsAndUserAgreement() throws Exception {
        login("13800000017");
        SetActivity set = start(SetActivity.class, null);
        set.findViewById(R.id.set_activity_about_linear).performClick();
        WebActivity about = next(set, WebActivity.class);
        // The page text arrives from the server and is loaded with loadDataWithBaseURL, so the
        // test polls the last loaded data.
        waitFor(() -> webData(about).contains("文学教育是一个"));
        // The title bar shows the title passed for the about page.
        assertEquals("关于我们", text(about, R.id.head_title));

        RegistActivity reg = start(RegistActivity.class, null);
        reg.findViewById(R.id.regist_activity_use_agree).performClick();
        WebActivity agreement = next(reg, WebActivity.class);
        // The same WebActivity shows the agreement when opened from the register screen.
        waitFor(() -> webData(agreement).contains("用户协议：请遵守法律法规"));
        assertEquals("用户协议", text(agreement, R.id.head_title));
    }

    /** Gate: the Mine tab asks a logged-out user to log in. */
    @Test
    public void mineTabAsksLoggedOutUserToLogIn() throws Exception {
        UserInfoUtil.clearUserBean(app());
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_activity_linear4).performClick();
        // The tab refuses to switch and shows the not-logged-in toast.
        assertEquals(app().getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        next(main, LoginActivity.class);
        // No MineFragment was ever added to the fragment manager.
        assertNull(mineFragment(main));
    }

    /** Rules: the login form's checks in order, then the server's refusal of a wrong password. */
    @Test
    public void loginFormChecks() throws Exception {
        // The phone is registered first, so the last step reaches the server check of the
        // password.
        login("13800000101");
        UserInfoUtil.clearUserBean(app());
        LoginActivity login = start(LoginActivity.class, null);
        int submit = R.id.login_activity_submit;
        // The checks run in order: empty phone, empty password, phone format, password format,
        // password length.
        assertToast(login, submit, R.string.phone_null);
        type(login, R.id.login_activity_phone, "13800000101");
        assertToast(login, submit, R.string.pwd_null);
        // A phone starting with 2 fails while the password "abc_123" is also invalid, so the phone
        // is checked first.
        type(login, R.id.login_activity_phone, "23800000101");
        type(login, R.id.login_activity_pwd, "abc_123");
        // After the phone passes, "abc_123" fails on format.
        assertToast(login, submit, R.string.phone_error);
        type(login, R.id.login_activity_phone, "13800000101");
        assertToast(login, submit, R.string.pwd_error);
        type(login, R.id.login_activity_pwd, "abc12");
        // "abc12" has 5 characters and fails on length.
        assertToast(login, submit, R.string.pwd_length_error);
        // "abc124" passes every form check but is not the registered password.
        type(login, R.id.login_activity_pwd, "abc124");
        login.findViewById(submit).performClick();
        // The refusal text comes from the server, so the test waits for it.
        waitFor(() -> "手机号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
    }

    /** Rules: the register form's checks, the agreement tick, and the server's refusals. */
    @Test
    public void registerFormChecks() throws Exception {
        // Registering 102 first makes the later code request for it fail as already registered.
        login("13800000102");
        RegistActivity reg = start(RegistActivity.class, null);
        int code = R.id.regist_activity_get_code;
        int next = R.id.regist_activity_next;
        assertToast(reg, code, R.string.phone_null);
        // A 10-digit phone fails on format when a code is requested.
        type(reg, R.id.regist_activity_phone, "1380000010");
        assertToast(reg, code, R.string.phone_error);
        // The next button checks the code first: code_null is shown although the phone is also
        // wrong.
        assertToast(reg, next, R.string.code_null);
        type(reg, R.id.regist_activity_yzm, "000000");
        // With a code typed, the next button then rejects the 10-digit phone.
        assertToast(reg, next, R.string.phone_error);
        type(reg, R.id.regist_activity_phone, "13800000102");
        type(reg, R.id.regist_activity_pwd, "abcdef");
        // "abcdef" has only letters and fails on format.
        assertToast(reg, next, R.string.pwd_error);
        type(reg, R.id.regist_activity_pwd, "ab1");
        // "ab1" has 3 characters and fails on length.
        assertToast(reg, next, R.string.pwd_length_error);
        type(reg, R.id.regist_activity_pwd, PWD);
        reg.findViewById(R.id.regist_activity_check_rela).performClick(); // untick the agreement
        // With everything valid but the agreement unticked, the next button shows no_agree.
        assertToast(reg, next, R.string.no_agree);
        // The code request does not depend on the agreement tick and reaches the server, which
        // refuses a registered phone.
        reg.findViewById(code).performClick();
        waitFor(() -> "该手机号已注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Ticks the agreement again so the next button reaches the server.
        reg.findViewById(R.id.regist_activity_check_rela).performClick();
        type(reg, R.id.regist_activity_phone, "13800000103");
        // Reset so an earlier toast cannot satisfy the wait below.
        ShadowToast.reset();
        reg.findViewById(next).performClick(); // no code was sent for this phone: the server refuses
        waitFor(() -> "验证码错误或已过期".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(reg.isFinishing());
        // The refused registration left no user row for the new phone.
        assertNull(row("user", "phone", "13800000103"));
    }

    /** Rules: the repeated password must match, and where it is checked; unknown phones get no code. */
    @Test
    public void passwordFormChecks() throws Exception {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, null);
        type(forget, R.id.forget_pwd_activity_phone, "13800000104");
        type(forget, R.id.forget_pwd_activity_yzm, "123456");
        type(forget, R.id.forget_pwd_activity_pwd, PWD);
        type(forget, R.id.forget_pwd_activity_re_pwd, "abc124");
        // Mismatched passwords are rejected before any code or server check.
        assertToast(forget, R.id.forget_pwd_activity_submit, R.string.pwd_dif);
        // 104 was never registered, so the server refuses to send a code.
        forget.findViewById(R.id.forget_pwd_activity_get_code).performClick();
        waitFor(() -> "该手机号未注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        login("13800000105");
        ChangePwdActivity change = start(ChangePwdActivity.class, null);
        int submit = R.id.change_pwd_activity_submit;
        type(change, R.id.change_pwd_activity_phone, "13800000105");
        type(change, R.id.change_pwd_activity_yzm, "123456");
        type(change, R.id.change_pwd_activity_pwd, "ab");
        // An empty repeated password is rejected first.
        assertToast(change, submit, R.string.re_pwd_null);
        type(change, R.id.change_pwd_activity_re_pwd, "ac");
        assertToast(change, submit, R.string.pwd_dif); // compared before format and length
        type(change, R.id.change_pwd_activity_re_pwd, "ab");
        // "ab" in both fields fails on format, which is therefore checked before length.
        assertToast(change, submit, R.string.pwd_error);
        type(change, R.id.change_pwd_activity_pwd, PWD);
        type(change, R.id.change_pwd_activity_re_pwd, PWD);
        // Reset so that only the server's reply can satisfy the wait below.
        ShadowToast.reset();
        change.findViewById(submit).performClick(); // no code was sent: the server refuses
        waitFor(() -> "验证码错误或已过期".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(change.isFinishing());
    }

    // ---- helpers of this area ----

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView, EditText included, as a plain string.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The reset before the click makes the assertion see only a toast from this click; the check
     * is immediate, so it covers only form checks run on the click itself.
     */
    private static void assertToast(Activity a, int clickId, int stringId) {
        ShadowToast.reset();
        a.findViewById(clickId).performClick();
        assertEquals(app().getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    /**
     * String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
     * failing on a null.
     */
    private static void waitForToast(int stringId) {
        String expected = app().getString(stringId);
        waitFor(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The first stored row of the entity whose key holds the value, or null. */
    private static Map<String, Object> row(String entity, String key, String value) {
        // Stored values are compared as text, so numbers match their string form; value must not
        // be null.
        for (Map<String, Object> r : server.rows(entity)) {
            if (value.equals(String.valueOf(r.get(key)))) {
                return r;
            }
        }
        return null;
    }

    /** The texts of every window shown (activities, popups, dialogs). */
    private static String windowTexts() {
        StringBuilder sb = new StringBuilder();
        // Goes through every root view known to the window manager, not just the activity's, so
        // popups and dialogs are included.
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            sb.append(texts(g.getRootView(name)));
        }
        return sb.toString();
    }

    private static View rootWith(int id) {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View root = g.getRootView(name);
            if (root.findViewById(id) != null) {
                return root;
            }
        }
        // Failing here names the missing view id instead of producing a null later.
        throw new AssertionError("no window shows view " + id);
    }

    /** Registers the phone, logs in from the login form with 记住密码 ticked, and opens 设置 from the Mine tab. */
    private static SetActivity settingsAfterRememberedLogin(String phone) throws Exception {
        login(phone);
        // Clearing the stored user makes the login screen run the form login with remember
        // password.
        UserInfoUtil.clearUserBean(app());
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_activity_phone, phone);
        type(login, R.id.login_activity_pwd, PWD);
        // Clicking the remember-password control turns it on before submitting.
        login.findViewById(R.id.login_activity_rem_pwd).performClick();
        login.findViewById(R.id.login_activity_submit).performClick();
        waitFor(login::isFinishing);
        MainActivity main = start(MainActivity.class, null);
        mineTab(main).findViewById(R.id.mine_fragment_set_linear).performClick();
        return opened(main, SetActivity.class);
    }

    /** The activity of this class that the given one started, skipping other intents (permission requests). */
    private static <T extends Activity> T opened(Activity from, Class<T> cls) {
        // Peeks at each started intent and consumes it in the update step when it is not the
        // wanted class; on a match, next takes that intent.
        for (Intent i; (i = shadowOf(from).peekNextStartedActivity()) != null; shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return next(from, cls);
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " did not open " + cls.getSimpleName());
    }

    private static String webData(WebActivity a) {
        WebView web = a.findViewById(R.id.web_activity_webview);
        // An empty string stands for "nothing loaded yet", so callers can use contains while
        // polling.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Clicks the Mine tab of the bottom bar; the view of the Mine page. */
    private static View mineTab(MainActivity main) {
        main.findViewById(R.id.main_activity_linear4).performClick();
        // Idling the main looper lets the fragment switch finish before the MineFragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return mineFragment(main).getView();
    }

    private static MineFragment mineFragment(MainActivity main) {
        // Returns null when the tab was never shown, as the logged-out gate test expects.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        return null;
    }
}
