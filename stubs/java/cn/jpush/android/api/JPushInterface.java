// Stand-in for JPush (not served by any registry; an outside push service not rebuilt here): no push registration exists.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    /** Always "": there is no push service here, so this device has no registration id. */
    public static String getRegistrationID(Context context) {
        Log.i("JPushInterface", "no push service here: empty registration id");
        return "";
    }
}
