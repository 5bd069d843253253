// Stand-in for UMeng share (not served by any registry): the WeChat callback screen; no WeChat app calls back here, so it closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WXCallback", "no WeChat app here; closing");
        finish();
    }
}
