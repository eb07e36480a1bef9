// Stand-in for the CC screen-recording device: one shared recorder that asks the system for screen-capture
// consent, keeps the recording parameters and state, and reports a stop to its callback. It writes no file.
package com.netease.cc.screen_record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.Log;

import com.netease.cc.screen_record.codec.IStopRecordCallback;

public class CCRecorder {
    private static final String TAG = "CCRecorder";
    private static final int REQUEST_CAPTURE = 0x4343;
    private static CCRecorder sInst;

    private IStopRecordCallback mCallback;
    private MediaProjectionManager mManager;
    private MediaProjection mProjection;
    private boolean mRecording;
    private int mWidth, mHeight, mBitrate, mFps, mQuality;
    private String mPath;

    public static synchronized CCRecorder SharedCCRecorder() {
        if (sInst == null) {
            sInst = new CCRecorder();
        }
        return sInst;
    }

    public void SetStopRecordCallBack(IStopRecordCallback cb) { mCallback = cb; }

    public void prepareRecording(Activity activity) {
        mManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(mManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    // 0 when the user accepted our consent request, -1 otherwise
    public int onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK || mManager == null) {
            return -1;
        }
        mProjection = mManager.getMediaProjection(resultCode, data);
        return 0;
    }

    public boolean isRecording() { return mRecording; }

    // a preset quality drops a custom size; custom values are set after the preset they replace
    public void setQuanlity(int q) { mQuality = q; mWidth = mHeight = mBitrate = mFps = 0; }
    public void setWdith(int w) { mWidth = w; }
    public void setHeight(int h) { mHeight = h; }
    public void setBitrate(int b) { mBitrate = b; }
    public void setFps(int f) { mFps = f; }
    public void setMoviePath(String p) { mPath = p; }

    public void Start() {
        mRecording = true;
        Log.d(TAG, "Start " + (mWidth > 0 ? mWidth + "x" + mHeight + " " + mFps + "fps " + mBitrate + "bps"
                : "quality " + mQuality) + " -> " + mPath);
    }

    public void Stop() {
        mRecording = false;
        mProjection = null;
        Log.d(TAG, "Stop -> " + mPath);
        if (mCallback != null) {
            mCallback.notifyStopRecording();
        }
    }
}
