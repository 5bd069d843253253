package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;

/**
 * Records a video like RecorderActivity and returns it to the caller: result 200 with the file
 * as "VideoPath".
 */
public class MovieRecorderActivity extends RecorderActivity {

    @Override
    protected void onRecorded(String path) {
        Intent intent = new Intent();
        intent.putExtra("VideoPath", path);
        setResult(200, intent);
        finish();
    }
}
