/*
 * Sends debug-level logcat lines, but only while Configs.ISDEBUG is true. A null tag becomes
 * "SysPrint" and a null message prints as "null".
 */
package com.cyderen.literaryEducationApp.util;

import android.util.Log;

import com.cyderen.literaryEducationApp.bean.Configs;

public class SysPrintUtil {

    public static void pt(String tag, String msg) {
        if (Configs.ISDEBUG) {
            Log.d(tag == null ? "SysPrint" : tag, String.valueOf(msg));
        }
    }
}
