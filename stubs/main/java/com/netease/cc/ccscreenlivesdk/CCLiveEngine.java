// Stand-in for the CC screen-live engine and its streaming server: keeps the config and the live, paused and
// muted state; the stand-in stream's upload figures come from that state.
package com.netease.cc.ccscreenlivesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class CCLiveEngine {
    private static final String TAG = "CCLiveEngine";
    static final int AUDIO_KBPS = 64;
    static final long LATENCY_MS = 40;

    private LiveEventListener mListener;
    private LiveConfig mConfig;
    private Bitmap mPrivacy; // what viewers see instead of the screen
    private boolean mLive, mPaused, mMuted;

    public CCLiveEngine(Context ctx, CCLiveConstants.LIVE_MODE mode) {
    }

    public void setMLiveCCListener(LiveEventListener l) { mListener = l; }

    public void setPrivacyBitmap(Bitmap b) { mPrivacy = b; }

    public void enableCaptureScreen(boolean enable) { mPaused = !enable; }

    public void muteAudio(boolean mute) { mMuted = mute; }

    public void startLive(LiveConfig config) {
        mConfig = config;
        mLive = true;
        Log.d(TAG, "live " + config.width + "x" + config.height + " " + config.fps + "fps " + config.vbr + "kbps -> " + config.pushUrl);
        if (mListener != null) {
            mListener.onLiveEvent(CCLiveConstants.EVENT_LIVE_STARTED, config.width, config.height, null);
        }
    }

    public void stopLive() { mLive = false; }

    public void release() {
        mLive = false;
        mListener = null;
    }

    // bytes per second: video (none while paused) plus audio (none while muted)
    public long getUploadSpeed() {
        return mLive ? ((mPaused ? 0 : mConfig.vbr) + (mMuted ? 0 : AUDIO_KBPS)) * 1000L / 8 : 0;
    }

    // milliseconds
    public long getUploadLatency() { return mLive ? LATENCY_MS : 0; }
}
