/*
 * Receives gesture results: drag deltas, fling start point and velocities, and a scale factor
 * around a focus point.
 */
package com.cyderen.literaryEducationApp.photoview.gestures;

public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
