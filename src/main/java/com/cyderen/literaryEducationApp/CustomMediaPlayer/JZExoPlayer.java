/*
 * Adapts ExoPlayer to the JiaoZi media interface: prepare builds a new player for the current data
 * source, and the other control calls act on that instance or return zero defaults while none
 * exists. The player instance is the state these methods share; prepare replaces it, and release
 * drops it. The prepared flag makes the first ready state of each prepare the single onPrepared
 * signal. Player events are turned into callbacks on the current JiaoZi view (prepared,
 * completion, error, seek done, video size). A repeating main-thread task passes the buffered
 * percentage to the view until it reaches 100.
 */
package com.cyderen.literaryEducationApp.CustomMediaPlayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

/**
 * JiaoZi media engine over ExoPlayer. JiaoZi calls prepare, setSurface and release on its media
 * thread; the player lives on the main thread, so those calls are posted there, and the player's
 * events reach the current JiaoZi view on the main thread as with JZMediaSystem.
 */
public class JZExoPlayer extends JZMediaInterface implements Player.Listener {

    /**
     * The one live player, null before the first prepare and after release, which is why each
     * control method checks it first.
     */
    private SimpleExoPlayer simpleExoPlayer;
    /**
     * Reset by each prepare so that onPlaybackStateChanged reports only the first STATE_READY;
     * READY states that follow a seek or rebuffer are not reported again.
     */
    private boolean prepared = false;
    /**
     * The pending buffer-progress task, kept so that releasePlayer can remove it from the handler.
     */
    private Runnable bufferTicker;

    private Handler mainHandler() {
        return JZMediaManager.instance().mainThreadHandler;
    }

    private static JZVideoPlayer currentJzvd() {
        return JZVideoPlayerManager.getCurrentJzvd();
    }

    @Override
    public void start() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void prepare() {
        JZVideoPlayer jzvd = currentJzvd();
        // Without a current view or a data source there is nothing to play, so no task is posted.
        if (jzvd == null || currentDataSource == null) {
            return;
        }
        // Context, URL and loop flag are read on the calling thread and captured as finals, so the
        // posted task does not read currentDataSource later, when it may have changed.
        final Context context = jzvd.getContext().getApplicationContext();
        final String url = currentDataSource.toString();
        // Like JZMediaSystem: the second data-source slot, when present, asks for looping.
        final boolean looping = dataSourceObjects != null && dataSourceObjects.length > 1
                && Boolean.TRUE.equals(dataSourceObjects[1]);
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The previous player and ticker are released first, so two players never run
                // together and the old player's events stop reaching this listener.
                releasePlayer();
                prepared = false;
                simpleExoPlayer = new SimpleExoPlayer.Builder(context).build();
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, "literaryEducationApp"));
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(url));
                // The listener is attached before prepare, so no state change of this preparation
                // is missed.
                simpleExoPlayer.addListener(JZExoPlayer.this);
                // For example, dataSourceObjects {url, true} selects REPEAT_MODE_ONE; the media
                // then restarts by itself and STATE_ENDED, and so onAutoCompletion, is not
                // reached.
                simpleExoPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
                simpleExoPlayer.setMediaSource(mediaSource);
                // playWhenReady is set before prepare, so playback begins as soon as the player is
                // ready, without a separate start call.
                simpleExoPlayer.setPlayWhenReady(true);
                simpleExoPlayer.prepare();
                startBufferTicker();
            }
        });
    }

    @Override
    public void pause() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        // Paused (playWhenReady false) or ended counts as not playing, while buffering with
        // playWhenReady true counts as playing.
        return simpleExoPlayer != null && simpleExoPlayer.getPlayWhenReady()
                && simpleExoPlayer.getPlaybackState() != Player.STATE_ENDED;
    }

    @Override
    public void seekTo(long time) {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.seekTo(time);
        }
    }

    @Override
    public void release() {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                releasePlayer();
            }
        });
    }

    /**
     * Runs on the main thread from the posted tasks; it cancels the ticker, detaches this listener
     * and frees the player, and does nothing for parts already null.
     */
    private void releasePlayer() {
        if (bufferTicker != null) {
            mainHandler().removeCallbacks(bufferTicker);
            bufferTicker = null;
        }
        if (simpleExoPlayer != null) {
            simpleExoPlayer.removeListener(this);
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return simpleExoPlayer == null ? 0 : simpleExoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (simpleExoPlayer == null) {
            return 0;
        }
        long duration = simpleExoPlayer.getDuration();
        // ExoPlayer returns C.TIME_UNSET until the duration is known; this is mapped to 0, the
        // same value returned when there is no player.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public void setSurface(final Surface surface) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Posted to the same handler as prepare's task, so a surface set after prepare is
                // handed over after the player has been built; with no player at that point, the
                // surface is not kept.
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.setVideoSurface(surface);
                }
            }
        });
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (simpleExoPlayer != null) {
            // ExoPlayer has one volume, so the two channels are averaged: 1.0 and 0.5 give 0.75.
            simpleExoPlayer.setVolume((leftVolume + rightVolume) / 2f);
        }
    }

    private void startBufferTicker() {
        bufferTicker = new Runnable() {
            @Override
            public void run() {
                if (simpleExoPlayer == null) {
                    return;
                }
                // getBufferedPercentage is 0 to 100; at 40 the view shows 40 and the task posts
                // itself again 300 ms later.
                int percent = simpleExoPlayer.getBufferedPercentage();
                if (currentJzvd() != null) {
                    currentJzvd().setBufferProgress(percent);
                }
                // The chain stops once buffering reaches 100, or on the next run after the player
                // is released.
                if (percent < 100) {
                    mainHandler().postDelayed(this, 300);
                }
            }
        };
        mainHandler().post(bufferTicker);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        JZVideoPlayer jzvd = currentJzvd();
        if (jzvd == null) {
            return;
        }
        // The prepared flag turns a READY, BUFFERING, READY sequence into one onPrepared call.
        if (state == Player.STATE_READY && !prepared) {
            prepared = true;
            jzvd.onPrepared();
        } else if (state == Player.STATE_ENDED) {
            jzvd.onAutoCompletion();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (currentJzvd() != null) {
            // Every playback error reaches JiaoZi through onError with these same fixed codes.
            currentJzvd().onError(1000, 1000);
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition,
                                       int reason) {
        // Only position jumps caused by a seek count; the automatic restart of a looping item has
        // another reason and is not reported.
        if (reason == Player.DISCONTINUITY_REASON_SEEK && currentJzvd() != null) {
            currentJzvd().onSeekComplete();
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // The size is stored in JZMediaManager's fields before the view is notified.
        JZMediaManager.instance().currentVideoWidth = videoSize.width;
        JZMediaManager.instance().currentVideoHeight = videoSize.height;
        if (currentJzvd() != null) {
            currentJzvd().onVideoSizeChanged();
        }
    }
}
