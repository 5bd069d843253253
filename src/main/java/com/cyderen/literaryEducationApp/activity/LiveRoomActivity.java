/*
 * Runs one live session from this screen. onCreate reads the extras, builds the views and joins
 * the Agora channel; Agora's callbacks are moved to the UI thread, where they drive the status
 * text and the video area. Server calls go through JsonUtils with handler, and handlerListener
 * acts on their replies by message code. tickHandler carries the two repeating tasks, the host's
 * per-second countdown and the viewer-count refresh, and onDestroy removes both. leaveReported
 * records that the leave or end request has been sent, so endAsHost and onDestroy do not send it
 * again.
 */
package com.cyderen.literaryEducationApp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.bean.PeopleNoBean;
import com.cyderen.literaryEducationApp.openlive.model.AGEventHandler;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.List;
import java.util.Locale;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Live room over Agora. Extras: "ecHANEL" the channel (the live's room_no), "liveBean" the live,
 * "C_Role" 1 host / 2 viewer, "time" (host) the milliseconds the broadcast may still run. A
 * viewer reports entering with inLiveRoom; the viewer count is refreshed every 10 s; the host leaving ends the live (endLive), a viewer leaving
 * is reported with outLiveRoom.
 */
public class LiveRoomActivity extends BaseActivity implements View.OnClickListener, AGEventHandler {

    private static final String AGORA_APP_ID = "YOUR_AGORA_APP_ID";
    /**
     * 10,000 ms, so the viewer count is requested every 10 seconds.
     */
    private static final long PEOPLE_REFRESH_MS = 10000;

    /**
     * The channel name passed to joinChannel; it falls back to the live's room_no.
     */
    private String channel = "";
    private LiveListBean liveBean;
    /**
     * Defaults to 2, a viewer, when the extra is missing.
     */
    private int role = 2;
    /**
     * The host's remaining broadcast time in ms; the countdown starts only when it is above 0 at
     * creation.
     */
    private long remainMs = 0;
    private RtcEngine rtcEngine;
    private FrameLayout videoContainer;
    private TextView peopleText;
    private TextView statusText;
    private TextView timeText;
    private MyHandler handler;
    /**
     * Set as soon as a leave or end request goes out.
     */
    private boolean leaveReported = false;
    /**
     * Created with the activity on the main thread, so both repeating tasks run on the UI thread
     * and can update views.
     */
    private final Handler tickHandler = new Handler();

    private final Runnable peopleRefresh = new Runnable() {
        @Override
        public void run() {
            // Each run asks the server for the count; the LIVEPEOPLENO reply updates peopleText.
            JsonUtils.livePeopleNo(context, token(), liveBean.id, Configs.LIVEPEOPLENO, handler);
            // Reposts itself, so the chain stops only when its callbacks are removed.
            tickHandler.postDelayed(this, PEOPLE_REFRESH_MS);
        }
    };

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // From 3,000 ms this shows 00:00:02 and then 00:00:01, and on the third tick it
            // reaches 0 and ends the live.
            remainMs -= 1000;
            if (remainMs <= 0) {
                timeText.setText("直播时间已到");
                ToastUtil.showToast(context, "直播时间已到，直播结束", Toast.LENGTH_SHORT);
                // No repost here, so the countdown stops; endAsHost also removes any countdown
                // still pending.
                endAsHost();
                return;
            }
            showRemain();
            tickHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during the live.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.live_room_activity);
        setImmerseLayout();
        if (getIntent() != null) {
            // Missing string or serializable extras come back as null and are replaced below.
            channel = getIntent().getStringExtra("ecHANEL");
            liveBean = (LiveListBean) getIntent().getSerializableExtra("liveBean");
            role = getIntent().getIntExtra("C_Role", 2);
            remainMs = getIntent().getLongExtra("time", 0);
        }
        // An empty bean lets the field reads in initView and the requests go ahead without null
        // checks.
        if (liveBean == null) {
            liveBean = new LiveListBean();
        }
        if (channel == null) {
            channel = liveBean.room_no;
        }
        // Carries JsonUtils replies to handlerListener.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        initView();
        // joinRoom runs after initView because it writes to statusText and videoContainer.
        joinRoom();
    }

    private boolean isHost() {
        return role == 1;
    }

    private String token() {
        // An empty token is sent when no user is stored.
        return userBean == null ? "" : userBean.token;
    }

    private void initView() {
        videoContainer = (FrameLayout) findViewById(R.id.live_room_activity_video);
        peopleText = (TextView) findViewById(R.id.live_room_activity_people);
        statusText = (TextView) findViewById(R.id.live_room_activity_status);
        timeText = (TextView) findViewById(R.id.live_room_activity_time);
        ((TextView) findViewById(R.id.live_room_activity_title)).setText(liveBean.title);
        GlideUtils.disPlayImgAvder(context, liveBean.avatar, (ImageView) findViewById(R.id.live_room_activity_avatar));
        showPeople(liveBean.people_no);
        statusText.setText("正在进入直播间...");
        findViewById(R.id.live_room_activity_close).setOnClickListener(this);
        // The countdown only runs for a host with time left; otherwise timeText stays as the
        // layout sets it.
        if (isHost() && remainMs > 0) {
            timeText.setVisibility(View.VISIBLE);
            showRemain();
            tickHandler.postDelayed(countDown, 1000);
        }
    }

    private void showPeople(String peopleNo) {
        // A null or empty count shows as 0.
        peopleText.setText((peopleNo == null || peopleNo.length() == 0 ? "0" : peopleNo) + "人观看");
    }

    private void showRemain() {
        // 3,661,000 ms gives s = 3661, shown as 01:01:01 (3661 / 3600 = 1, 61 % 60 = 1, 3661 % 60
        // = 1).
        long s = remainMs / 1000;
        timeText.setText(String.format(Locale.getDefault(), "剩余时间 %02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    private void joinRoom() {
        try {
            // Agora calls this handler off the UI thread, so each callback is reposted with
            // runOnUiThread before it touches views.
            rtcEngine = RtcEngine.create(getApplicationContext(), AGORA_APP_ID, new IRtcEngineEventHandler() {
                @Override
                public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveRoomActivity.this.onJoinChannelSuccess(channel, uid, elapsed);
                        }
                    });
                }

                @Override
                public void onUserJoined(final int uid, final int elapsed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveRoomActivity.this.onUserJoined(uid, elapsed);
                        }
                    });
                }

                @Override
                public void onUserOffline(final int uid, final int reason) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveRoomActivity.this.onUserOffline(uid, reason);
                        }
                    });
                }

                @Override
                public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, final int elapsed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveRoomActivity.this.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // rtcEngine stays null, so there is no video, onFirstRemoteVideoDecoded returns early
            // and onDestroy skips the engine teardown.
            statusText.setText("直播服务不可用");
            return;
        }
        rtcEngine.enableVideo();
        // The host publishes as broadcaster, while a viewer joins as audience and only receives.
        rtcEngine.setClientRole(isHost() ? Constants.CLIENT_ROLE_BROADCASTER : Constants.CLIENT_ROLE_AUDIENCE);
        if (isHost()) {
            // The host previews its own camera, full size in the container.
            SurfaceView localView = RtcEngine.CreateRendererView(getApplicationContext());
            videoContainer.addView(localView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            rtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        }
        // Success is reported through onJoinChannelSuccess, after which the viewer-count logic
        // starts.
        rtcEngine.joinChannel(null, channel, "", 0);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        statusText.setText(isHost() ? "直播中" : "等待主播画面...");
        // A viewer's refresh starts only once the INLIVEROOM reply arrives, so the first count
        // read already includes him.
        if (!isHost()) {
            // A viewer is counted on entering (a paid one comes here straight from the payment);
            // the count is read once the server has him.
            JsonUtils.inLiveRoom(context, token(), liveBean.id, Configs.INLIVEROOM, handler);
            return;
        }
        // Removing before posting keeps a single refresh chain; a second post would double the
        // request rate.
        tickHandler.removeCallbacks(peopleRefresh);
        tickHandler.post(peopleRefresh);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // The host's container holds the local preview, so remote video is shown to viewers only.
        if (isHost() || rtcEngine == null) {
            return;
        }
        // Replaces whatever the container holds, so a host returning after leaving gets one fresh
        // view.
        videoContainer.removeAllViews();
        SurfaceView remoteView = RtcEngine.CreateRendererView(getApplicationContext());
        videoContainer.addView(remoteView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        statusText.setText("");
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        if (!isHost()) {
            // For a viewer, any remote user going offline clears the video and shows the status
            // text.
            videoContainer.removeAllViews();
            statusText.setText("主播已离开");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_room_activity_close) {
            leave();
        }
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        if (isHost()) {
            // The host has to confirm; only the positive button ends the live.
            new AlertDialog.Builder(this)
                    .setMessage("确定结束直播吗？")
                    .setPositiveButton("结束", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            endAsHost();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            // Set before the request, so onDestroy does not send a second one.
            leaveReported = true;
            JsonUtils.outLiveRoom(context, token(), liveBean.id, Configs.OUTLIVEROOM, handler);
            // Finishes without waiting, as handlerListener has no case for the OUTLIVEROOM reply.
            finish();
        }
    }

    /** Ends the live on the server; the room closes when the reply comes. */
    private void endAsHost() {
        // Countdown expiry and the confirmation dialog can both reach this point; only the first
        // ends the live.
        if (leaveReported) {
            return;
        }
        leaveReported = true;
        tickHandler.removeCallbacks(countDown);
        LoadDialog.show(context, getResources().getString(R.string.loading));
        // The ENDLIVE reply in handlerListener closes the screen.
        JsonUtils.endLive(context, token(), liveBean.id, Configs.ENDLIVE, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // Each reply is an Object[] of parsed data at 0, a status code string at 1 and, as
            // ENDLIVE reads it, a message at 2.
            Object[] objs = (Object[]) msg.obj;
            String code = (String) objs[1];
            switch (msg.what) {
                case Configs.INLIVEROOM:
                    // Whatever the code, entering starts the count refresh, with any earlier chain
                    // removed first.
                    tickHandler.removeCallbacks(peopleRefresh);
                    tickHandler.post(peopleRefresh);
                    break;
                case Configs.LIVEPEOPLENO:
                    // Only a "200" reply with a non-empty list updates the count, from the first
                    // entry.
                    if (code.equals("200")) {
                        List<PeopleNoBean> list = (List<PeopleNoBean>) objs[0];
                        if (list != null && list.size() > 0) {
                            showPeople(list.get(0).people_no);
                        }
                    }
                    break;
                case Configs.ENDLIVE:
                    LoadDialog.dismiss(context);
                    // "-1" is a request failure and gets the network message; any other code
                    // except "200" shows the server's message; the screen closes in every case.
                    if (code.equals("-1")) {
                        netError();
                    } else if (!code.equals("200")) {
                        ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
                    }
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the countdown and the refresh first, so neither runs on the destroyed screen.
        tickHandler.removeCallbacksAndMessages(null);
        // A room closed another way (e.g. the task removed) still reports the leave.
        if (isFinishing() && !leaveReported) {
            leaveReported = true;
            if (isHost()) {
                JsonUtils.endLive(context, token(), liveBean.id, Configs.ENDLIVE, handler);
            } else {
                JsonUtils.outLiveRoom(context, token(), liveBean.id, Configs.OUTLIVEROOM, handler);
            }
        }
        if (rtcEngine != null) {
            // The channel is left before the static destroy frees the engine.
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        super.onDestroy();
    }
}
