// Stand-in for the CC screen-live SDK's constants: the live modes and the event codes of the stand-in engine.
package com.netease.cc.ccscreenlivesdk;

public class CCLiveConstants {
    public enum LIVE_MODE { SCREEN_LIVE }

    // onLiveEvent code when a stream starts; arg1/arg2 are the stream's width and height
    public static final int EVENT_LIVE_STARTED = 1;
}
