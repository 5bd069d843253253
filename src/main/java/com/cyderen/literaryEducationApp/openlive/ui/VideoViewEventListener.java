/*
 * Reports a double click on a view together with its bound item.
 */
package com.cyderen.literaryEducationApp.openlive.ui;

import android.view.View;

public interface VideoViewEventListener {
    void onItemDoubleClick(View v, Object item);
}
