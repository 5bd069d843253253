// Stand-in for UMeng share (not served by any registry): the Weibo callback screen; no Weibo app calls back here, so it closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WBShareCallBack", "no Weibo app here; closing");
        finish();
    }
}
