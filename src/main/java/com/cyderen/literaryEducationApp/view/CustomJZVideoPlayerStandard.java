package com.cyderen.literaryEducationApp.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * The JiaoZi standard player used for post and small-video playback. Playing from the list
 * window opens it full screen; the (Context) constructor is the one startFullscreen needs.
 */
public class CustomJZVideoPlayerStandard extends JZVideoPlayerStandard {

    public CustomJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public CustomJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
