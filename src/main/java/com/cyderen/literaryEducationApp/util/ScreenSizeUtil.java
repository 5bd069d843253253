/*
 * Reads the pixel width and height of the display from the context's resources and returns them in
 * a new ScreenSize for each call.
 */
package com.cyderen.literaryEducationApp.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.cyderen.literaryEducationApp.bean.ScreenSize;

public class ScreenSizeUtil {

    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ScreenSize size = new ScreenSize();
        size.screenW = dm.widthPixels;
        size.screenH = dm.heightPixels;
        return size;
    }
}
