/*
 * Exposes a screen recorder and a video trim/merge tool to the game through JSON requests:
 * extendFunc dispatches on methodId, and answers go back through extendFuncCall as the same JSON
 * plus a result field. A recording starts through a chain: an optional RECORD_AUDIO request, then
 * prepareRecording, then sdkOnActivityResult, which starts capture with settings read from the
 * kept start request. Trim and merge run on a background HandlerThread via WorkerHandler, so their
 * answers arrive on that thread. The shared MEDIA_PROJECTION_MANAGER_IN_USE property, set on start
 * and cleared in notifyStopRecording, blocks a second recording. init must run first, because it
 * fills the method set and creates the recorder and worker handler.
 */
package com.netease.ntunisdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.netease.cc.screen_record.CCRecorder;
import com.netease.cc.screen_record.codec.IStopRecordCallback;
import com.netease.cc.videoedit.TrimVideo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件化封装CC的screen_record
 * 1. 通过extendFunc()提供调用接口
 * 2. 通过extendFuncCall()通知上层
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)   // 仅支持5.0（含）以上机型
public class SdkCcMoment extends SdkBase implements IStopRecordCallback {

    private static final String TAG = "SdkCcMoment";

    /**
     * Reported both as the channel SDK version and, through getUniSDKVersion delegating to
     * getSDKVersion, as the UniSDK version.
     */
    private static final String VER = "20171219";

    private static final String CHANNEL = "cc_moment";

    /**
     * Request codes are derived from the tag's hash; the permission code is the next value and is
     * the one matched in sdkOnRequestPermissionsResult.
     */
    private static final int CODE_REQ_NEW_MANAGER = Math.abs(TAG.hashCode());
    private static final int CODE_REQ_PERMISSION = CODE_REQ_NEW_MANAGER + 1;

    private static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    /**
     * Values for Message.what on the worker handler; each selects trim or merge in
     * WorkerHandler.handleMessage.
     */
    private static final int CODE_TRIM = 1;
    private static final int CODE_MERGE = 2;

    private static final String METHOD_STOP_RECORD = "stopRecord";
    private static final String METHOD_START_RECORD = "startRecord";
    private static final String METHOD_TRIM_VIDEO = "trimVideo";
    private static final String METHOD_MERGE_VIDEO = "mergeVideo";

    /**
     * Static and filled only in init, so before init every extendFunc request is dropped by the
     * contains check; membership is case-sensitive.
     */
    private static HashSet<String> sMethodSet = new HashSet<>();

    private CCRecorder mRecorder;
    private TrimVideo mTrimVideo;

    /**
     * Posts to the HandlerThread created in init; trim and merge requests run there, off the
     * caller's thread.
     */
    private Handler mWorkerHandler;

    /**
     * The last start request, which is updated with result, error, quality and fileOutput and sent
     * again on start and on stop; null until a startRecord request arrives.
     */
    private JSONObject mMomentJsonObj;

    /**
     * True from prepareRecording until the next activity result; a result is forwarded to the
     * recorder only while this is true.
     */
    private boolean mInPrepareProcess = false;

    public SdkCcMoment(Context ctx) {
        super(ctx);

        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    // ---------------------------------- 初始化---------------------------------
    @Override
    public void init(OnFinishInitListener initListner) {
        UniSdkUtils.d(TAG, "init...");

        //初始化方法集合
        sMethodSet.add(METHOD_START_RECORD);
        sMethodSet.add(METHOD_STOP_RECORD);
        sMethodSet.add(METHOD_TRIM_VIDEO);
        sMethodSet.add(METHOD_MERGE_VIDEO);

        // May be null on unsupported devices; init still reports success, and extendFunc then logs
        // and ignores every request, trim and merge included.
        mRecorder = CCRecorder.SharedCCRecorder();
        if (null != mRecorder) {
            // Registers this class so that its notifyStopRecording is the recorder's stop
            // callback.
            mRecorder.SetStopRecordCallBack(this);
        } else {
            UniSdkUtils.w(TAG, "your devices is not support cc moment");
        }

        mTrimVideo = new TrimVideo();

        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that is not yet alive.
        HandlerThread ht = new HandlerThread(TAG);
        ht.start();
        //获取消息循环
        mWorkerHandler = new WorkerHandler(ht.getLooper(), this);

        if (null != initListner) {
            initListner.finishInit(0);
        }

    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "sdkOnActivityResult..." + requestCode + "/" + resultCode);

        // CC的activityResult检查，并处理
        // 仅在等待CC activityResult状态下才会继续调用方法进入录屏
        if (null != mRecorder && mInPrepareProcess) {
            // A return of 0 means the recorder accepted the result; any other value leaves
            // recording unstarted and sends no callback.
            int ret = mRecorder.onActivityResult((Activity)myCtx, requestCode, resultCode, data);
            if (0 == ret) {
                startRecordScreen();
            }
        }
        // Cleared after every activity result, whether or not it belonged to the recorder, so a
        // later result never starts a recording.
        mInPrepareProcess = false;
    }

    @Override
    public void extendFunc(String json) {
        UniSdkUtils.i(TAG, "extendFunc: " + json);

        //检查android版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // @TargetApi only affects lint, so older devices are turned away here at runtime with
            // no callback.
            UniSdkUtils.w(TAG, "only support devices in android 5 or above");
            return;
        }

        try {
            // Only a start request is kept: the recording's start and stop callbacks report it.
            JSONObject request = new JSONObject(json);

            String methodId = request.optString("methodId");
            // A missing or unknown methodId is dropped silently, with no report.
            if (!sMethodSet.contains(methodId)) {
                return;
            }

            if (null == mRecorder) {
                UniSdkUtils.e(TAG, "null recorder.");
            } else if (METHOD_START_RECORD.equalsIgnoreCase(methodId)) {
                // Stored before the permission check so the request survives the round trip
                // through the permission dialog.
                mMomentJsonObj = request;
                //检查手机权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(myCtx, PERMISSION_RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Requires myCtx to be an Activity; a failed cast is caught below. The
                        // answer returns through sdkOnRequestPermissionsResult.
                        ActivityCompat.requestPermissions((Activity) myCtx
                                , new String[]{PERMISSION_RECORD_AUDIO}, CODE_REQ_PERMISSION);
                        // The recording is prepared once the answer arrives.
                        return;
                    }
                }

                 startRecord();
            } else if (METHOD_STOP_RECORD.equalsIgnoreCase(methodId)) {
                //停止录像
                if (null != mRecorder && mRecorder.isRecording()) {
                    // Nothing is reported here; the stop report is sent from notifyStopRecording.
                    mRecorder.Stop();
                }
            } else if (METHOD_TRIM_VIDEO.equalsIgnoreCase(methodId)) {
                // The request JSON travels as msg.obj and is updated and echoed back on the worker
                // thread.
                mWorkerHandler.obtainMessage(CODE_TRIM, request).sendToTarget();
            } else if (METHOD_MERGE_VIDEO.equalsIgnoreCase(methodId)) {
                mWorkerHandler.obtainMessage(CODE_MERGE, request).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRecord() {
        // Set before prepareRecording so that the next activity result is forwarded in
        // sdkOnActivityResult.
        mInPrepareProcess = true;
        //准备录像
        mRecorder.prepareRecording((Activity) myCtx);
    }

    //录像准备流程
    private void startRecordScreen() {
        if (null == mMomentJsonObj) {
            UniSdkUtils.e(TAG, "null mMomentJsonObj");
            return;
        }

        try {
            //是否有录制流程在运行
            boolean inUsed = SdkMgr.getInst().getPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 0) == 1;

            // A value of 1 means another recording holds media projection; the default of 0 treats
            // an unset property as free.
            if (inUsed) {
                String msg = "media projection is in used.";
                UniSdkUtils.w(TAG, msg);

                //结果与提示包含于json
                mMomentJsonObj.put("result", false);
                mMomentJsonObj.put("error", msg);
                // The flag is left at 1 here; only notifyStopRecording clears it.
                extendFuncCall(mMomentJsonObj.toString());
                return;
            }

            //读取参数
            int quality = mMomentJsonObj.optInt("quality");
            int width = mMomentJsonObj.optInt("width");
            int height = mMomentJsonObj.optInt("height");
            int fps = mMomentJsonObj.optInt("fps");
            int vbr = mMomentJsonObj.optInt("vbr");
            String filePath = mMomentJsonObj.optString("fileOutput");
            if (TextUtils.isEmpty(filePath)) {
                filePath = mMomentJsonObj.optString("path");
            }

            // Quality codes: 0 (unset) becomes recorder quality 1 and the JSON is rewritten to 3,
            // its external form; 1 means custom size, fps and bitrate; any other value is shifted
            // down by 2, e.g. 4 gives 2 and 2 gives 0, and results below 0 fall back to 1.
            if (0 == quality) {
                UniSdkUtils.w(TAG, "quality not set...");
                quality = 1;
                mMomentJsonObj.put("quality", quality + 2);
            } else if (1 == quality) {
                // Every custom value must be positive; otherwise recorder quality 1 is used and
                // the custom setters are skipped.
                UniSdkUtils.i(TAG, "customer params");
                //检查参数
                if (width <= 0 || height <= 0 || vbr <= 0 || fps <= 0) {
                    UniSdkUtils.w(TAG, "customer params but no params set...");
                    quality = 1;
                } else {
                    mRecorder.setWdith(width);
                    mRecorder.setHeight(height);

                    //码率：800~2000之间视为以千为单位，换算后设置
                    if (vbr >= 800 && vbr <= 2000) {
                        // For example, vbr 1500 is sent as 1500000, while 600 or 4000000 are
                        // passed unchanged.
                        vbr *= 1000;
                    }
                    mRecorder.setBitrate(vbr);

                    mRecorder.setFps(fps);

                    //填写完毕的状态
                    quality = -1;
                }
            } else {
                quality -= 2;
                if (quality < 0) {
                    quality = 1;
                }
            }

            // 校验路径
            if (TextUtils.isEmpty(filePath)) {
                UniSdkUtils.w(TAG, "path not set...");

                // Falls back to a timestamp-named .mp4 in the app's external files dir, written
                // back as fileOutput so the start and stop reports show the real path.
                filePath = new File(myCtx.getExternalFilesDir(null), System.currentTimeMillis() + ".mp4").getPath();
                mMomentJsonObj.put("fileOutput", filePath);
            }

            // -1 marks custom settings, so setQuanlity is skipped and the explicit width, height,
            // bitrate and fps stay in force.
            if (quality >= 0) {
                mRecorder.setQuanlity(quality);
            }

            mRecorder.setMoviePath(filePath);

            // 开始录屏
            mRecorder.Start();

            // 通知录屏已开启（见sdkOnActivityResult()）
            mMomentJsonObj.put("result", true);

            // 添加标记，使多个回放功能在同一时间只允许有一个回放在进行
            SdkMgr.getInst().setPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 1);

            // Reported only after capture has started and the flag is set; an exception thrown
            // above is only printed, and no report is sent.
            extendFuncCall(mMomentJsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trim(JSONObject request) {
        if (null == mTrimVideo) {
            UniSdkUtils.e(TAG, "null trim instance.");
            return;
        }

        String fileInput = request.optString("fileInput");
        String fileOutput = request.optString("fileOutput");
        // A missing start or end reads as 0; both are passed to the trim call as given.
        int start = request.optInt("start");
        int end = request.optInt("end");

        // Stays -1 if the trim call throws, so the caller still gets a report.
        int result = -1;
        try {
            result = mTrimVideo.trim(fileInput, fileOutput, start, end);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            request.put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        extendFuncCall(request.toString());
    }

    private void merge(JSONObject request) {
        if (null == mTrimVideo) {
            UniSdkUtils.e(TAG, "null trim instance.");
            return;
        }

        JSONArray inputs = request.optJSONArray("fileInputs");
        // A missing or empty fileInputs list returns without any report, unlike the other failure
        // paths.
        if (null == inputs || 0 == inputs.length()) {
            return;
        }
        ArrayList<String> fileInputs = new ArrayList<>(inputs.length());
        for (int i = 0; i != inputs.length(); ++i) {
            fileInputs.add(inputs.optString(i));
        }
        String fileOutput = request.optString("fileOutput");

        boolean result = false;
        //check each file
        boolean allFileExist = true;
        // Stops at the first missing file; the merge is then not tried and result stays false.
        for (String single : fileInputs) {
            if (!new File(single).exists()) {
                allFileExist = false;
                break;
            }
        }
        if (allFileExist) {
            try {
                result = mTrimVideo.mergeVideoList(fileInputs, fileOutput);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            UniSdkUtils.e(TAG, "input file(s) not exist.");
        }
        try {
            request.put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        extendFuncCall(request.toString());
    }

    //----------------------------------------SDK常用方法 ----------------------------------------
    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Any answer to the audio request, granted or not, goes on to prepareRecording.
        if (CODE_REQ_PERMISSION == requestCode) {
            startRecord();
        }
    }

    @Override
    public void login() {
        // A fixed placeholder identity; login succeeds with code 0, and these strings are what
        // getLoginUid and getLoginSession return once hasLogin is true.
        setPropStr("UIN", "SdkCcMomentUid");
        setPropStr("SESSION", "SdkCcMomentSession");
        setPropInt("LOGIN_STAT", 1);

        loginDone(0);
    }

    @Override
    public void checkOrder(OrderInfo order) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void exit() {
        super.exit();
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    //CC停止录屏回调
    @Override
    public void notifyStopRecording() {
        // The recording's start request is reported again, with result true and the fileOutput
        // actually used. If no start was ever requested, nothing is reported and the in-use flag
        // stays unchanged.
        if (null != mMomentJsonObj) {
            //清除录制占用标记
            SdkMgr.getInst().setPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 0);
            extendFuncCall(mMomentJsonObj.toString());
        }
    }

    //----------------------------------------内部类---------------------------------------
    private static class WorkerHandler extends Handler {

        /**
         * Held weakly so queued trim or merge messages do not keep the plugin alive; a cleared
         * reference drops the message with a log.
         */
        private WeakReference<SdkCcMoment> mRef;

        WorkerHandler(Looper looper, SdkCcMoment inst) {
            super(looper);
            mRef = new WeakReference<>(inst);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkCcMoment inst = mRef.get();
            if (null == inst) {
                UniSdkUtils.e(TAG, "null ref.");
                return;
            }
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case CODE_TRIM:
                    inst.trim((JSONObject) msg.obj);
                    break;
                case CODE_MERGE:
                    inst.merge((JSONObject) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
