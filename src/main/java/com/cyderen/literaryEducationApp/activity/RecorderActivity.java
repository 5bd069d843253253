/*
 * Drives the camera preview, the MediaRecorder and an on-screen timer for one recording at a time.
 * surfaceCreated opens the camera and starts the preview; the record button toggles between
 * startRecording and finishRecording. Starting unlocks the camera and hands it to a freshly
 * configured recorder; stopping by the button or by the duration limit goes through
 * finishRecording, which releases the recorder, relocks the camera and passes a non-empty file to
 * onRecorded. Losing the surface or destroying the activity stops the timer and frees the recorder
 * and camera.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a video (at most 60 s) with the camera and microphone into the app's video folder,
 * then opens ReleaseSmallVideoActivity with the file as "OutputPath".
 */
public class RecorderActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Passed to setMaxDuration in milliseconds: 60 * 1000 = 60000.
     */
    private static final int MAX_SECONDS = 60;

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private TextView timeText;
    private TextView recordText;
    /**
     * True only between a successful start and the following stop; finishRecording returns early
     * when false, so the button and the duration limit can't both stop one recording.
     */
    private boolean recording = false;
    private String outputPath;
    /**
     * Counted by timeTick, not read from the recorder.
     */
    private int seconds = 0;
    private final Handler timeHandler = new Handler();
    /**
     * Adds one second per run and reposts itself every 1000 ms until removeCallbacks cancels it.
     */
    private final Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            showTime();
            timeHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recorder_activity);
        setImmerseLayout();
        timeText = (TextView) findViewById(R.id.recorder_activity_time);
        recordText = (TextView) findViewById(R.id.recorder_activity_record);
        recordText.setOnClickListener(this);
        findViewById(R.id.recorder_activity_back).setOnClickListener(this);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.recorder_activity_surface);
        surfaceHolder = surfaceView.getHolder();
        // The camera is opened only once this surface exists, in surfaceCreated.
        surfaceHolder.addCallback(this);
    }

    /** The folder beside Configs.IMG_FILE_PATH that holds recorded videos. */
    private static File videoDir() {
        // Created on demand beside the folder of IMG_FILE_PATH; for example if IMG_FILE_PATH is
        // /a/app/img, videos go to /a/app/video.
        File dir = new File(new File(Configs.IMG_FILE_PATH).getParentFile(), "video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recorder_activity_back:
                finish();
                break;
            case R.id.recorder_activity_record:
                if (recording) {
                    finishRecording();
                } else {
                    startRecording();
                }
                break;
        }
    }

    private void showTime() {
        // For example 75 seconds shows "01:15".
        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
    }

    private void openCamera() {
        // Does nothing when already open, so surfaceCreated and startRecording can both call it.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates the preview for portrait; setOrientationHint(90) below rotates the recorded
            // video to match.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            // Releasing here leaves camera null, which startRecording checks before recording.
            releaseCamera();
            ToastUtil.showToast(context, "无法打开相机", 0);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    private void startRecording() {
        if (camera == null) {
            openCamera();
            // openCamera may have failed and left the camera null.
            if (camera == null) {
                return;
            }
        }
        // The name is built from the current date and time to the second.
        outputPath = new File(videoDir(), "VID_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4").getPath();
        try {
            // The camera must be unlocked before MediaRecorder.setCamera; releaseRecorder locks it
            // again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: sources before setProfile, then the output file,
            // then prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses 480p when the device offers it, otherwise the lowest profile.
            int quality = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW;
            mediaRecorder.setProfile(CamcorderProfile.get(quality));
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setMaxDuration(MAX_SECONDS * 1000);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // At the 60-second limit recording ends exactly as if the button had been
                    // pressed.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        finishRecording();
                    }
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // Any failure frees the recorder and relocks the camera; recording stays false.
            releaseRecorder();
            ToastUtil.showToast(context, "无法开始录制", 0);
            return;
        }
        recording = true;
        seconds = 0;
        showTime();
        recordText.setText("停止");
        // The first tick comes one second after the start.
        timeHandler.postDelayed(timeTick, 1000);
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                // Gives the camera back to this activity for preview; failures are ignored.
                camera.lock();
            } catch (Exception ignored) {
            }
        }
    }

    /** Stops the recording and hands on the file; a recording too short to keep is deleted. */
    private void finishRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        timeHandler.removeCallbacks(timeTick);
        recordText.setText("录制");
        boolean saved = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, as
            // after a very quick stop.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            saved = false;
        }
        releaseRecorder();
        File file = new File(outputPath);
        // The file is kept only when stop succeeded and it holds data.
        if (saved && file.exists() && file.length() > 0) {
            onRecorded(outputPath);
        } else {
            file.delete();
            ToastUtil.showToast(context, "录制时间太短", 0);
        }
    }

    /**
     * By default the file goes to ReleaseSmallVideoActivity; subclasses can override this to hand
     * it on in another way.
     */
    protected void onRecorded(String path) {
        Intent intent = new Intent(context, ReleaseSmallVideoActivity.class);
        intent.putExtra("OutputPath", path);
        startActivity(intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview starts as soon as the surface exists.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A recording cut off by losing the surface is stopped and its file deleted rather than
        // passed on.
        if (recording) {
            recording = false;
            timeHandler.removeCallbacks(timeTick);
            recordText.setText("录制");
            try {
                mediaRecorder.stop();
            } catch (RuntimeException ignored) {
            }
            new File(outputPath).delete();
        }
        // The recorder is freed first because it holds the camera; releaseRecorder also relocks it
        // before release.
        releaseRecorder();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        // Stops the tick so the runnable doesn't run after the activity is gone.
        timeHandler.removeCallbacks(timeTick);
        releaseRecorder();
        releaseCamera();
        super.onDestroy();
    }
}
