/*
 * Shows a rating the user cannot change; the constructors only forward to RatingBar so XML
 * inflation still works.
 */
package com.cyderen.literaryEducationApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RatingBar;

/**
 * RatingBar 评分控件，禁用手指滑动和点击，只用于显示评分
 *
 */
public class MyRatingBar extends RatingBar {

    public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRatingBar(Context context) {
        super(context);
    }

    /**
     * 重写此方法，禁用手指对控件的滑动、点击。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false skips RatingBar's drag handling and leaves the touch unconsumed, so the
        // rest of the gesture goes to other views.
        return false;
    }
}
