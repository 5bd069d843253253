/*
 * Holds channel, client role, video profile and uid; reset clears only the channel.
 */
package com.cyderen.literaryEducationApp.openlive.model;

public class EngineConfig {

    public String mChannel;
    public int mClientRole;
    public int mVideoProfile;
    EngineConfig() {
    }

    public void reset() {
        mChannel = null;
    }
    public int mUid;
}
