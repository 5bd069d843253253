// Stand-in for UELog (not served by any registry): tagged logging and JSON pretty-printing to android.util.Log.
package com.ueueo.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UELog {
    private static final String TAG = "UELog";
    private final String tag;

    private UELog(String tag) {
        this.tag = tag;
    }

    public static UELog tag(String tag) {
        return new UELog(tag);
    }

    /** Logs msg at debug level under this tag. */
    public UELog append(String msg) {
        Log.d(tag, String.valueOf(msg));
        return this;
    }

    /** Logs json indented; text that is not JSON is logged as it is. */
    public UELog json(String json) {
        String text = json == null ? "" : json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            Log.d(tag, "not JSON: " + e.getMessage());
        }
        Log.d(tag, text);
        return this;
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String label, String msg) {
        Log.v(TAG, label + " " + msg);
    }

    public static void d(String label, String msg) {
        Log.d(TAG, label + " " + msg);
    }
}
