// Stand-in for Agora RTC (an outside live-video service not rebuilt here): joins and leaves channels locally, with plain views and no video.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import java.util.Random;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private static final String TAG = "RtcEngine";
    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private int role = Constants.CLIENT_ROLE_AUDIENCE;
    private VideoCanvas localCanvas;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** Marks this build as having no Agora SDK. */
    public static String getSdkVersion() {
        return "stand-in (no Agora service)";
    }

    /** One engine at a time, as with the SDK; appId is not checked. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (instance == null) {
            instance = new RtcEngine(handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    /** A plain view: no video is ever drawn into it here. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        Log.i(TAG, "enableVideo: no video service here, views stay blank");
        return 0;
    }

    public int setClientRole(int role) {
        this.role = role;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        Log.i(TAG, "setupRemoteVideo uid " + canvas.uid + ": no remote video here");
        return 0;
    }

    /** Joins at once (uid 0 gets a random one) and reports onJoinChannelSuccess on the main looper; no one else ever joins. */
    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        channel = channelName;
        final int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        if (localCanvas != null) {
            localCanvas.uid = uid;
        }
        Log.i(TAG, "joined channel " + channelName + " as uid " + uid + (role == Constants.CLIENT_ROLE_BROADCASTER ? " (host)" : " (viewer)"));
        main.post(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
        return 0;
    }

    public int leaveChannel() {
        if (channel != null) {
            Log.i(TAG, "left channel " + channel);
            channel = null;
        }
        return 0;
    }
}
