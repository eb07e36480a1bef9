/*
 * Connects a screen-capture live-streaming engine to the SDK's generic channel interface, and is
 * driven by JSON requests passed to extendFunc. A start request is stored first. It may then wait
 * for a microphone permission answer and for the system screen-capture consent screen. After that,
 * startScreenLive builds a LiveConfig from the stored request and starts pushing. The shared prop
 * MEDIA_PROJECTION_MANAGER_IN_USE is set to 1 on a successful start and to 0 on stop, and
 * startLive refuses to begin while it is 1. Engine events and update queries go back to the game
 * as JSON through extendFuncCall, while login completes at once with fixed values.
 */
package com.netease.ntunisdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.netease.cc.ccscreenlivesdk.CCLiveConstants;
import com.netease.cc.ccscreenlivesdk.CCLiveEngine;
import com.netease.cc.ccscreenlivesdk.LiveConfig;
import com.netease.cc.ccscreenlivesdk.LiveEventListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * TargetApi only suppresses lint warnings for API 21 calls and does not block older devices, so
 * extendFunc also checks SDK_INT at run time.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SdkCcLive extends SdkBase implements LiveEventListener {
    private static final String CHANNEL = "cc_live";

    /**
     * Reported by both getSDKVersion and getUniSDKVersion.
     */
    private static final String VER = "1_1_5";
    private static final String TAG = "SdkCcLive";
    // request codes derived from the tag so they don't clash with other channels
    private static final int CODE_REQ_NEW_MANAGER = Math.abs(TAG.hashCode());
    /**
     * The permission codes follow the capture code, so all three stay distinct. An answer to
     * CODE_REQ_PERMISSION goes on with the start, one to CODE_REQ_PERMISSION_2 with the unmute.
     */
    private static final int CODE_REQ_PERMISSION = CODE_REQ_NEW_MANAGER + 1;
    private static final int CODE_REQ_PERMISSION_2 = CODE_REQ_NEW_MANAGER + 2;
    private static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    private static final String METHOD_START_LIVE                               = "startLive";
    private static final String METHOD_STOP_LIVE                                = "stopLive";
    private static final String METHOD_PAUSE_LIVE                               = "pauseLive";
    private static final String METHOD_RESUME_LIVE                              = "resumeLive";
    private static final String METHOD_UPDATE_LIVE                              = "updateLiveInfo";
    private static final String METHOD_MUTE_AUDIO                               = "muteAudio";

    /**
     * Filled by init; until init runs, the set is empty and extendFunc drops every request. The
     * set is static, so a repeated init re-adds entries, which HashSet ignores.
     */
    private static HashSet<String> sMethodSet = new HashSet<>();

    /**
     * Created in init and set to null by exit, so every branch that uses it checks for null first.
     */
    private CCLiveEngine mLiveEngine = null;
    /**
     * Assigned only from the consent result and kept after a stop, so a later start skips the
     * consent screen and reuses it.
     */
    private MediaProjection mMediaProjection;
    private MediaProjectionManager mMediaProjectionManager = null;
    /**
     * Holds the last start request. startLive writes result and error keys into it, and
     * startScreenLive reads the stream parameters from it.
     */
    private JSONObject mStartLiveJsonObj;

    public SdkCcLive(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener initListner) {
        UniSdkUtils.d(TAG, "init...");

        sMethodSet.add(METHOD_START_LIVE);
        sMethodSet.add(METHOD_STOP_LIVE);
        sMethodSet.add(METHOD_PAUSE_LIVE);
        sMethodSet.add(METHOD_RESUME_LIVE);
        sMethodSet.add(METHOD_UPDATE_LIVE);
        sMethodSet.add(METHOD_MUTE_AUDIO);

        // The engine is built in screen-live mode, and init always reports 0 because it has no
        // failure path.
        mLiveEngine = new CCLiveEngine(myCtx, CCLiveConstants.LIVE_MODE.SCREEN_LIVE);

        if (null != initListner) {
            initListner.finishInit(0);
        }
    }

    @Override
    public void sdkOnActivityResult(int request, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "sdkOnActivityResult..." + request + "/" + resultCode);

        // A cancelled consent screen, or any other request code, is only logged, so the stored
        // start request gets no reply. getMediaProjection relies on the manager that startLive
        // stored before it launched the intent.
        if (CODE_REQ_NEW_MANAGER == request && Activity.RESULT_CANCELED != resultCode) {
            mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            startScreenLive();
        }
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
    public void extendFunc(String jsonStr) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonStr);

        // MediaProjection exists only from Lollipop, matching the @TargetApi on the class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UniSdkUtils.w(TAG, "only support devices in android 5 or above");
            return;
        }

        try {
            // Only a start request replaces the stored JSON, which startScreenLive reads when the
            // capture result arrives.
            JSONObject request = new JSONObject(jsonStr);
            String method = request.optString("methodId");
            // The set lookup is case-sensitive, but the branches below use equalsIgnoreCase. So
            // "StartLive" is dropped here even though it would match a branch. A missing methodId
            // becomes "" through optString and is dropped as well.
            if (!sMethodSet.contains(method)) {
                return;
            }

            if (METHOD_START_LIVE.equalsIgnoreCase(method)) {
                mStartLiveJsonObj = request;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(myCtx, PERMISSION_RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // This cast requires the context the SDK was built with to be an Activity.
                    ActivityCompat.requestPermissions((Activity) myCtx,
                            new String[]{PERMISSION_RECORD_AUDIO}, CODE_REQ_PERMISSION);
                    // The start goes ahead in sdkOnRequestPermissionsResult, whatever the answer.
                    return;
                }
                startLive();
            } else if (METHOD_STOP_LIVE.equalsIgnoreCase(method)) {
                if (null != mLiveEngine) {
                    mLiveEngine.stopLive();
                    // The in-use flag is cleared only when an engine exists.
                    SdkMgr.getInst().setPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 0);
                }
            } else if (METHOD_UPDATE_LIVE.equalsIgnoreCase(method)){
                if (null != mLiveEngine) {
                    long uploadSpeed = mLiveEngine.getUploadSpeed();
                    long latency = mLiveEngine.getUploadLatency();

                    // The reply echoes the request with two keys added, so
                    // {"methodId":"updateLiveInfo"} comes back with speed and latency beside it.
                    request.put("speed", uploadSpeed);
                    request.put("latency", latency);
                    extendFuncCall(request.toString());
                }
            } else if (METHOD_MUTE_AUDIO.equalsIgnoreCase(method)) {
                if (null != mLiveEngine) {
                    // optBoolean gives false when the key is missing, so a request without a
                    // muteAudio key unmutes. Muting never asks for permission. Unmuting without
                    // RECORD_AUDIO asks for it and defers the unmute to
                    // sdkOnRequestPermissionsResult.
                    boolean muteLocalAudioStream = request.optBoolean(METHOD_MUTE_AUDIO);
                    if (!muteLocalAudioStream && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(myCtx, PERMISSION_RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) myCtx,
                                new String[]{PERMISSION_RECORD_AUDIO}, CODE_REQ_PERMISSION_2);
                    } else {
                        mLiveEngine.muteAudio(muteLocalAudioStream);
                    }
                }
            } else if (METHOD_PAUSE_LIVE.equalsIgnoreCase(method)) {
                if (null != mLiveEngine) {
                    // Pause and resume only toggle screen capture through the engine; they do not
                    // stop or restart the push.
                    mLiveEngine.enableCaptureScreen(false);
                }
            } else if (METHOD_RESUME_LIVE.equalsIgnoreCase(method)) {
                if (null != mLiveEngine) {
                    mLiveEngine.enableCaptureScreen(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If another user holds the projection flag, this replies at once with result false and an
     * error. Otherwise it either launches the consent screen or streams straight away with the
     * kept projection.
     */
    private void startLive() {
        boolean isInUse = (SdkMgr.getInst().getPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 0) == 1);
        if (isInUse) {
            String error = "media projection is in used.";
            UniSdkUtils.w(TAG, error);
            try {
                mStartLiveJsonObj.put("result", false);
                mStartLiveJsonObj.put("error", error);
                extendFuncCall(mStartLiveJsonObj.toString());
            } catch (Exception e) {}
            return;
        }
        // The consent result comes back through sdkOnActivityResult with CODE_REQ_NEW_MANAGER,
        // which then calls startScreenLive.
        if (mMediaProjection == null) {
            mMediaProjectionManager = (MediaProjectionManager)myCtx.getSystemService(
                    Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
            ((Activity)myCtx).startActivityForResult(captureIntent, CODE_REQ_NEW_MANAGER);
        } else {
            startScreenLive();
        }
    }

    @Override
    public String getInnerGameId() {
        // Falls back to JF_GAMEID when YY_GAMEID is empty. The result is passed as the source in
        // LiveConfig.
        String gameId = SdkMgr.getInst().getPropStr("YY_GAMEID");
        if (TextUtils.isEmpty(gameId)) {
            gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        }
        return gameId;
    }

    private void startScreenLive() {
        if (null == mStartLiveJsonObj) {
            UniSdkUtils.e(TAG, "null mStartLiveJsonObj");
            return;
        }

        if (null == mLiveEngine) {
            UniSdkUtils.e(TAG, "null mLiveEngine");
            return;
        }

        try {
            int width = mStartLiveJsonObj.optInt("width");
            int height = mStartLiveJsonObj.optInt("height");
            int fps = mStartLiveJsonObj.optInt("fps");
            int vbr = mStartLiveJsonObj.optInt("vbr");
            int quality = mStartLiveJsonObj.optInt("quality");
            String pushUrl = mStartLiveJsonObj.optString("pushUrl");
            String image = mStartLiveJsonObj.optString("image");

            // This exit, and the one below, only log: the game gets no reply, and the in-use flag
            // is left unchanged.
            if (TextUtils.isEmpty(pushUrl)) {
                UniSdkUtils.e(TAG, "no push url");
                return;
            }

            // The request is rejected only when all five values are zero. For example, quality 3
            // with the rest at zero passes and takes the quality path below.
            if (0 == width && 0 == height
                    && 0 == vbr && 0 == fps && quality == 0) {
                UniSdkUtils.e(TAG, "params error...");
                return;
            }

            int orientation = ((Activity)myCtx).getRequestedOrientation();
            // Only an exact SCREEN_ORIENTATION_PORTRAIT request counts as portrait. Sensor
            // portrait, unspecified and every other value map to orientation 1.
            boolean portrait = (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            LiveConfig.Builder builder = new LiveConfig.Builder()
                    .withMediaProjection(mMediaProjection)
                    .matchVideoRatioWithScreen(true)
                    .withOrientation(portrait ? 0 : 1)
                    .withUid(SdkMgr.getInst().getPropStr("UIN"))
                    .withUrs(SdkMgr.getInst().getPropStr("FULL_UIN"))
                    .withSrc(getInnerGameId())
                    .withPushUrl(pushUrl);
            // An explicit size is used only when all four values are nonzero. For example, width
            // 1280, height 720, fps 30 and vbr 0 fall back to the quality preset, even if quality
            // itself is 0.
            if (0 == width || 0 == height || 0 == vbr || 0 == fps) {
                builder.withLiveQuality(quality);
            } else {
                builder.withVideoWidth(width)
                        .withVideoHeight(height)
                        .withFps(fps)
                        .withVbr(vbr);
            }

            // The listener is registered before startLive, so events raised during the start reach
            // onLiveEvent.
            mLiveEngine.setMLiveCCListener(this);
            mLiveEngine.enableCaptureScreen(true);
            if (!TextUtils.isEmpty(image)) {
                mLiveEngine.setPrivacyBitmap(BitmapFactory.decodeFile(image));
            }
            mLiveEngine.startLive(builder.build());
            // The flag is set only after startLive returns normally. An exception skips this line,
            // leaving the flag unchanged.
            SdkMgr.getInst().setPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 1);
            UniSdkUtils.i(TAG, "start live width(" + width + ")" + " height(" + height + ")"
                    + " fps(" + fps + ")" + " vbr(" + vbr + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_REQ_PERMISSION) {
            startLive();
        }
        // The unmute happens only when the first result is granted. A denial or an empty result
        // leaves the stream muted and sends no reply.
        if (requestCode == CODE_REQ_PERMISSION_2 && null != grantResults && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && null != mLiveEngine) {
                mLiveEngine.muteAudio(false);
            }
        }
    }

    @Override
    public void exit() {
        if(null != mLiveEngine){
            // Release errors are caught so that super.exit still runs and the engine reference is
            // still cleared.
            try {
                mLiveEngine.release();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            mLiveEngine = null;
        }

        super.exit();
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void login() {
        // Login finishes at once, with no server call, using fixed UIN and SESSION strings and
        // LOGIN_STAT 1. The getters below then return these values.
        setPropStr("UIN", "SdkCcLiveUid");
        setPropStr("SESSION", "SdkCcLiveSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void logout() {

    }

    @Override
    public String getLoginSession() {
        // Before login, the session reads "not_login" and the uid below reads as an empty string.
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void onLiveEvent(int code, int arg1, int arg2, Object obj) {
        try {
            // Each engine event is sent to the game as an onLiveEvent request carrying code, arg1
            // and arg2. The obj argument is not included.
            JSONObject liveEventJsonObj = new JSONObject();
            liveEventJsonObj.put("methodId", "onLiveEvent");
            liveEventJsonObj.put("arg1", arg1);
            liveEventJsonObj.put("arg2", arg2);
            liveEventJsonObj.put("code", code);
            extendFuncCall(liveEventJsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        UniSdkUtils.i(TAG, "code:" + code + " arg1:" + arg1 + " arg2:" + arg2);
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }
}
