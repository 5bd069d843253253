// Stand-in for Tiny (not served by any registry): result of compressing an image into a file.
package com.zxy.tiny.callback;

import android.graphics.Bitmap;

public interface FileWithBitmapCallback {
    /** Called on the main looper; on failure bitmap and outfile are null. */
    void callback(boolean isSuccess, Bitmap bitmap, String outfile);
}
