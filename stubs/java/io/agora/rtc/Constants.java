// Stand-in for Agora RTC (an outside live-video service not rebuilt here): the client roles.
package io.agora.rtc;

public class Constants {
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
}
