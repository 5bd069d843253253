/*
 * Callbacks for video channel events: joining, users joining or going offline, and the first
 * remote video frame being decoded.
 */
package com.cyderen.literaryEducationApp.openlive.model;

public interface AGEventHandler {
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserJoined(int uid, int elapsed);
}
