/*
 * Detector contract: it consumes MotionEvents, reports scaling and dragging state, and forwards
 * gestures to one OnGestureListener.
 */
package com.cyderen.literaryEducationApp.photoview.gestures;

import android.view.MotionEvent;

/**
 * 图片手势检测接口
 *
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
