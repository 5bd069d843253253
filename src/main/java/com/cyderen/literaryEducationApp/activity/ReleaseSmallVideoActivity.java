/*
 * Lets the user title a recorded clip, pick a school stage and subject, and publish it. The clip
 * path comes from the "OutputPath" extra, and initView plays the clip on a loop and reads its
 * length. Submitting starts a chain: a background thread saves a thumbnail PNG and uploads it,
 * then handler receives the stored image path and starts a second thread to upload the video.
 * During that upload handler2 shows the percent done, and handler1 receives the stored video path
 * and sends the publish request. Finally httpCallback broadcasts the new video and closes the
 * page, with preview_img, video, title, time1 and unit_id carrying values between these steps.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.SmallVideoBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.BitmapUtils;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 发布小视频页面
 */
public class ReleaseSmallVideoActivity extends BaseActivity implements View.OnClickListener {
    private EditText titleEdit;  // 标题
    private LinearLayout unitLinear;  // 小视频适合的学段学科布局
    private TextView unitText;  // 选择的学段学科
    private TextView timeText;  // 时长
    private VideoView videoView;  // 播放小视频
    private TextView submit;  // 提交

    private BizService bizService;
    private String videoPath = "";  // 视频的地址
    /**
     * Filled only by onActivityResult from SelectUnitActivity; submit refuses to upload while it
     * is empty.
     */
    private String unit_id = "";  // 学段学科id
    private String org_id = "";

    /**
     * Clip length in milliseconds from MediaPlayer.getDuration, read once in initView.
     */
    private long time = 0;  // 小视频的时长
    private String imgPath = "";  // 小视频预览图的地址

    private String preview_img = "";  // 预览图返回的路径
    private String video = "";  // 小视频返回的路径
    /**
     * Whole seconds sent with the publish request; for a 12345 ms clip this is 12.
     */
    private int time1 = 0;  // 不带毫秒的时间
    private String title = "";

    private LinearLayout proLinear;
    private ProgressBar progressBar;
    private TextView msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_small_video_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            videoPath = getIntent().getStringExtra("OutputPath");
        }

        bizService = BizService.instance();
        bizService.init(context.getApplicationContext());

        headTitle.setText(getResources().getString(R.string.release_small_video));

        titleEdit = (EditText) findViewById(R.id.release_small_video_activity_title);
        unitLinear = (LinearLayout) findViewById(R.id.release_small_video_activity_unit_linear);
        unitText = (TextView) findViewById(R.id.release_small_video_activity_unit);
        videoView = (VideoView) findViewById(R.id.release_small_video_activity_video);
        timeText = (TextView) findViewById(R.id.release_small_video_activity_time);
        submit = (TextView) findViewById(R.id.release_small_video_activity_submit);

        proLinear = (LinearLayout) findViewById(R.id.pop_pogress_view_id);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        msgText = (TextView) findViewById(R.id.message);

        setVideoPlay();

        // A separate MediaPlayer is prepared synchronously only to read the duration and is
        // released right after, apart from the VideoView's own player.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
        } catch (Exception e) {

        }
        time = mediaPlayer.getDuration();
        mediaPlayer.release();
        SysPrintUtil.pt("时长为", time + "");
        // Long division turns milliseconds into seconds before formatting, so 12345 becomes 12.
        timeText.setText(TimeRender.formatTime(time/1000));

        headLeft.setOnClickListener(this);
        unitLinear.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.head_left:  // 返回
                finish();
                break;
            case R.id.release_small_video_activity_unit_linear:  // 选择学段学科
                intent = new Intent(context, SelectUnitActivity.class);
                // Flag 3 tells the picker it is choosing for a small video; its reply comes back
                // to onActivityResult under request code 101.
                intent.putExtra("flag", 3);  // 小视频判断
                startActivityForResult(intent, 101);
                break;
            case R.id.release_small_video_activity_submit:  // 提交
                title = titleEdit.getText().toString().trim();

                if (time != 0) {
                    // The cast truncates toward zero, so 12999 ms gives 12 and 999 ms gives 0.
                    time1 = (int) (time * 1.0f / 1000);
                }else {
                    time1 = 0;
                }

                // The checks run in the order title, stage/subject, video path; the first missing
                // one shows a toast and breaks out, so no upload starts.
                if (TextUtil.isEmpty(title)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.title_null), 0);
                    break;
                }

                if (TextUtil.isEmpty(unit_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.unit_org_null), 0);
                    break;
                }

                if (TextUtil.isEmpty(videoPath)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.video_null), 0);
                    break;
                }

                proLinear.setVisibility(View.VISIBLE);
                msgText.setText("0%正在上传，请稍后...");

                // The thumbnail is named from a yyyyMMdd_HHmmss timestamp plus ".png", so each
                // submit writes a new file; the local time here shadows the duration field, which
                // stays unchanged.
                SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                long time = System.currentTimeMillis();
                final String imageName = timeFormatter.format(new Date(time)) + ".png";
                imgPath = Configs.IMG_FILE_PATH + imageName;
                // Thumbnail extraction, compression and upload run off the main thread; the result
                // returns through handler, which runs on the main thread because it was created
                // there with the activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapUtils.getVideoThumbnail(videoPath);
                        try {
                            BitmapUtils.compressImage2(bitmap, 100, imgPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // 存储桶中要存储该文件的完整路径。
                        String cosImgPath = "/" + userBean.uid + "/video/Image/" + imageName;
                        // When the upload ends PutObjectSample posts to handler, which treats what
                        // 1001 as success with the stored path in obj.
                        PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosImgPath, imgPath, handler);
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's reply with the custom result code 200 is used; any other result leaves
        // unit_id as it was.
        if (requestCode == 101 && resultCode == 200) {
            if (data != null) {
                unit_id = data.getStringExtra("unit_id");
                String unit_name = data.getStringExtra("unit_name");
                org_id = data.getStringExtra("org_id");
                data.getStringExtra("org_name");

                unitText.setText(unit_name);
                return;
            }
        }
    }

    private void setVideoPlay() {
        MediaController controll = new MediaController(context);
        videoView.setVideoPath(videoPath);
        SysPrintUtil.pt("打印的播放地址为", videoPath);
        videoView.setMediaController(controll);
        controll.setMediaPlayer(videoView);  // 控制器绑定VideoView
        // The controller is attached but hidden, so the preview plays without on-screen controls.
        controll.setVisibility(View.INVISIBLE);
        // 让VideoView获取焦点
        videoView.requestFocus();
        // 播放
        videoView.start();
        // Once prepared, the player starts and is set to loop.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();  // 开始播放
                mp.setLooping(true);  // 循环播放
            }
        });

        // If playback still completes, the path is set again and playback restarts.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVideoPath(videoPath);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error unhandled, so VideoView falls back to its
                // default error handling.
                return false;
            }
        });
    }

    /**
     * First upload step: on 1001 it stores the thumbnail path and starts the video upload on a new
     * thread; any other code hides the progress panel and shows the failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                preview_img = (String) msg.obj;
                // 预览图上传成功后上传视频文件
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String videoFileName = FileUtils.getFileName(videoPath);
                        // 存储桶中要存储该文件的完整路径。
                        String cosVideoPath = "/" + userBean.uid + "/video/file/" + videoFileName;
                        // handler1 receives the final result and handler2 receives progress
                        // updates.
                        PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosVideoPath, videoPath, handler1,
                                handler2);
                    }
                }).start();
            } else {
                proLinear.setVisibility(View.GONE);
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.up_data_fail), 0);
            }
        }
    };

    /**
     * Second upload step: on 1001 it stores the video path and sends the publish request (type
     * 110) with title, unit, both stored paths and duration in seconds; any other code reports
     * failure as handler does.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                video = (String) msg.obj;
                JsonUtils.addVideo(context, userBean.token, unit_id, title, video, preview_img, time1 + "", 110, httpCallback);
            } else {
                proLinear.setVisibility(View.GONE);
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.up_data_fail), 0);
            }
        }
    };

    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Here the what field carries the upload percentage, not a status code.
            int lastProgress = msg.what;
            msgText.setText(lastProgress + "%正在上传，请稍后...");
        }
    };

    /**
     * objs holds the payload at 0, the status string at 1 and an error message at 2; "-1" means a
     * network error.
     */
    HttpCallback httpCallback = new HttpCallback() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResult(int requestType, Object[] objs) {
            String code = (String) objs[1];
            proLinear.setVisibility(View.GONE);

            if (code.equals("200")) {
                switch (requestType) {
                    case 110:  // 发布小视频
                        List<SmallVideoBean> resultList = (List<SmallVideoBean>) objs[0];
                        if (TextUtil.isValidate(resultList)) {
                            // Observers of "NOTIFY_ADDVIDEO" receive the first returned video; the
                            // page closes only when the returned list is non-empty.
                            NoticeObserver.getInstance().notifyObservers("NOTIFY_ADDVIDEO", resultList.get(0));  // 上传成功的通知

                            ToastUtil.showToast(context, getResources().getString(R.string.release_success), 0);

                            finish();
                        }
                        break;
                }
            } else if (code.equals("-1")){
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
}
