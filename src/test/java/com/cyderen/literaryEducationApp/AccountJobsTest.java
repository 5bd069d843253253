package com.cyderen.literaryEducationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs J01–J17: start, login and account. */
public class AccountJobsTest extends AppHarness {

    /** J04: log in with phone and password; the user and its token are saved. */
    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        String token = login("13800000001").token;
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
}
