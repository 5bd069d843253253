/*
 * Every read and write goes through one private SharedPreferences file, opened on the application
 * context, so any context works. The user is kept as Gson JSON under its own key next to the
 * boolean and string flags. Each write uses commit(), which writes synchronously on the calling
 * thread.
 */
package com.cyderen.literaryEducationApp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.google.gson.Gson;

/**
 * The signed-in user (as JSON) and the app's flags, kept in the SETTING_INFO preferences.
 */
public class UserInfoUtil {

    /**
     * The key holding the user JSON, kept in the same file as the Configs flag keys.
     */
    private static final String USER = "USER_BEAN";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(Configs.SETTING_INFO, Context.MODE_PRIVATE);
    }

    /** The saved user; an empty one (no token) when nobody is logged in. */
    public static UserBean getUserBean(Context context) {
        // A missing key gives null here, which then leads to an empty UserBean.
        String json = prefs(context).getString(USER, null);
        try {
            // Gson can return null or throw on bad JSON. Both cases end in a fresh UserBean, so
            // callers never get null.
            UserBean user = TextUtil.isEmpty(json) ? null : new Gson().fromJson(json, UserBean.class);
            return user == null ? new UserBean() : user;
        } catch (RuntimeException e) {
            return new UserBean();
        }
    }

    public static void saveUserBean(Context context, UserBean userBean) {
        // Saving null means logging out: the stored JSON is removed instead of writing "null".
        if (userBean == null) {
            clearUserBean(context);
            return;
        }
        prefs(context).edit().putString(USER, new Gson().toJson(userBean)).commit();
    }

    public static void clearUserBean(Context context) {
        prefs(context).edit().remove(USER).commit();
    }

    /** True once the start guide has been seen. */
    public static boolean getOpenTag(Context context) {
        return prefs(context).getBoolean(Configs.OPENTAG, false);
    }

    public static void rememberOpenTag(Context context, boolean tag) {
        prefs(context).edit().putBoolean(Configs.OPENTAG, tag).commit();
    }

    /** URL of the start advert image, "" when none. */
    public static String getAdvTag(Context context) {
        return prefs(context).getString(Configs.ADVTAG, "");
    }

    public static void rememberAdvTag(Context context, String url) {
        prefs(context).edit().putString(Configs.ADVTAG, url).commit();
    }

    public static boolean getPwdTag(Context context) {
        return prefs(context).getBoolean(Configs.REMPWD, false);
    }

    public static void rememberPwd(Context context, boolean tag) {
        prefs(context).edit().putBoolean(Configs.REMPWD, tag).commit();
    }
}
