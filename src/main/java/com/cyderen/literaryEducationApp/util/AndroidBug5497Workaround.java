/*
 * Adds a global-layout listener to the first child of the content FrameLayout. On each pass it
 * compares the bottom of the visible frame with the root view's height and sets the child's
 * height. assistActivity does nothing unless the content is a FrameLayout with at least one child.
 */
package com.cyderen.literaryEducationApp.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * With a translucent status bar, adjustResize does not shrink the content when the keyboard
 * opens. This resizes the content's child to the visible area instead.
 */
public class AndroidBug5497Workaround {

    private final View child;
    private final ViewGroup.LayoutParams params;
    /**
     * Last visible bottom handled; an unchanged value makes resize return early, so its own
     * requestLayout does not set off endless layout passes.
     */
    private int usableHeightPrevious;

    public static void assistActivity(View content) {
        if (content instanceof FrameLayout && ((FrameLayout) content).getChildCount() > 0) {
            new AndroidBug5497Workaround(((FrameLayout) content).getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View child) {
        this.child = child;
        this.params = child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom;
        if (usableHeight <= 0 || usableHeight == usableHeightPrevious || params == null) {
            return;
        }
        int fullHeight = child.getRootView().getHeight();
        // Example: root 1920, visible bottom 1100, so 820 hidden, which is more than 480, and the
        // height becomes 1100; a visible bottom of 1800 hides only 120, so the height goes back to
        // MATCH_PARENT.
        if (fullHeight - usableHeight > fullHeight / 4) {
            params.height = usableHeight;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The params object was changed in place, so a layout request is needed for the new height
        // to apply.
        child.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
