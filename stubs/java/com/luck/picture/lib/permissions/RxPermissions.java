// Stand-in for PictureSelector's RxPermissions (not served by any registry): same behaviour as the rxpermissions2 stand-in.
package com.luck.picture.lib.permissions;

import android.app.Activity;

public class RxPermissions extends com.tbruyelle.rxpermissions2.RxPermissions {
    public RxPermissions(Activity activity) {
        super(activity);
    }
}
