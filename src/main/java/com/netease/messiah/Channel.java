/*
 * Connects a native game engine to a channel SDK on Android: engine calls land in public methods
 * here that forward to SdkMgr and to advert, detection, text-review and download helpers, while
 * SDK results return through the listener interfaces implemented here and are relayed to static
 * native methods. The constructor initializes SdkMgr and registers natives; initialize() sets the
 * static instance and calls ntInit, whose callback registers this object as each listener and
 * starts a per-channel splash sequence. That sequence ends in SplashRunnable, the only code that
 * sets m_is_init and calls NativeOnInitialized. Splash, progress, PNG and review work is posted to
 * the UI thread.
 */
package com.netease.messiah;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.download.listener.DownloadListener;
import com.netease.environment.EnvManager;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnCodeScannerListener;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnControllerListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnQRCodeListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.PadEvent;
import com.netease.ntunisdk.base.QueryFriendListener;
import com.netease.ntunisdk.base.QueryRankListener;
import com.netease.ntunisdk.base.SDKPharos;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.pharos.PharosListener;
import com.netease.rs.R;
import com.netease.unisdk.dctool.unisdkdctool;
import com.netease.unisdk.dctool.unisdkdctoolListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as every SDK listener at once, so finishInit can pass the same instance to
 * each setXxxListener call; most callbacks simply hand their payload to the matching static native
 * method so the engine sees the result.
 */
public class Channel implements	OnLoginDoneListener,
								OnLogoutDoneListener,
								OnOrderCheckListener,
								OnContinueListener,
								OnWebViewListener,
								OnExitListener,
								QueryFriendListener,
								QueryRankListener,
								unisdkdctoolListener,
								OnControllerListener,
								OnExtendFuncListener,
								OnQRCodeListener,
								OnCodeScannerListener
{
	// SDK Util
    public static Map<String, String> sdkPids = null;
	/**
	 * Assigned in initialize(), not in the constructor, so getInstance() returns null for a
	 * Channel that has been built but not yet initialized; the splash runnables also read this
	 * field when they are created.
	 */
	public static Channel instance = null;
    public static AlertDialog alertdialog = null;
	private final String TAG = "Messiah Channel";
    /**
     * m_is_init turns true only inside SplashRunnable.run, after the splash delay, not when ntInit
     * reports success; m_is_initializing covers the span from the ntInit call until finishInit
     * runs and is cleared on both success and failure.
     */
    private boolean m_is_init = false;
    private boolean m_is_initializing = false;
	static {
		// The engine library is loaded when the class is first initialized, before any constructor
		// runs, so NativeRegisterClass and the other native methods can be resolved.
		System.loadLibrary("Game");
	}
	/**
	 * These four values are copied into SdkMgr string properties inside initialize(), immediately
	 * before ntInit is called, so the SDK has them at init time.
	 */
	private final String jellyGameid							= "";
	private final String jellyOpenLog							= "http://applog.example:9990/open_log";
	private final String jellyPayLog							= "http://applog.example:9990/pay_log";
	private final String jellyLogKey							= "";

	/**
	 * Filled once in finishInit for a single channel; hasFeature then answers three feature names
	 * from these cached values for that channel instead of asking SdkMgr again.
	 */
	private boolean		has_manager_iaround					= false;
	private boolean		has_switch_account_iaround			= false;
	private boolean		has_nearby_iaround					= false;

	private Activity    m_activity;
    /**
     * At most one progress HUD is held here; _showProgress dismisses the previous one before
     * creating a new one, and _dismissProgress resets this to null.
     */
    private KProgressHUD progress = null;

	// Orbit
    private boolean orbit_is_init = false;
    /**
     * Built lazily by getDownloadListener and reused, so repeated lookups hand the same callback
     * object to the download manager.
     */
    private DownloadListener downloadListener = null;

    // Pharos
    private PharosListener pharosListener = null;

	// gm
	private String gmRoleID = "000";

	/**
	 * Messiah Engine Entry Point
	 */
	public Channel(Activity activity) {
		// The static instance is not set here; initialize() does that, so getInstance() stays null
		// until the engine calls initialize().
		this.m_activity = activity;
		// SdkMgr is initialized with the activity before the native methods are registered on the
		// next line.
		SdkMgr.init(activity);
		// registery native jni functions
        this.NativeRegisterClass();
	}

    /**
     * Logs when no instance exists but still returns it, so callers get null until initialize()
     * has run.
     */
    static public Channel getInstance() {
        Log.d("Channel", "getChannel");
        if (instance == null) {
            Log.d("Channel", "instance is null");
        }
        return instance;
    }

    /**
     * 是否已经初始化
     */
    public boolean isInitialized() {
        return m_is_init;
    }

    /**
     * 是否正在初始化
     */
    public boolean isInitializing() {
        return m_is_initializing;
    }

	/**
	 * pre-initialization
	 */
	public void preinitialize() {
        // For this channel the logo splash is shown early; in finishInit the same channel goes
        // through UCRunnable, which removes this splash after 2500 ms instead of showing a second
        // one.
        if (SdkMgr.getInst().getChannel().equals("uc_platform")) {
            SplashDialog.showSplash(m_activity, R.drawable.logo_splash, true);
        }
	}

	/**
	 * initialization
	 */
	public void initialize() {
		// Runs on every call, as do the detection, probe and advert setups below; only the ntInit
		// block is guarded, so repeated calls re-register those helpers but start SDK init at most
		// once at a time.
		instance = this;
        // 配置风险检测参数
        unisdkdctool.ntInitConfigOfdctool(this.m_activity, this);
        // Pharos配置
        SDKPharos.getInstance().setContext(this.m_activity);
        this.initPharosListener();
        // AdvertMgr设置Context
        AdvertMgr.getInst().init(this.m_activity);
        // initializing
        if (this.m_is_init == false && this.m_is_initializing == false) {
            SdkMgr.getInst().setPropInt("GAME_ENGINE", 0);
            SdkMgr.getInst().setPropStr("JF_GAMEID", this.jellyGameid);
            SdkMgr.getInst().setPropStr("JF_OPEN_LOG_URL", this.jellyOpenLog);
            SdkMgr.getInst().setPropStr("JF_PAY_LOG_URL", this.jellyPayLog);
            SdkMgr.getInst().setPropStr("JF_LOG_KEY", this.jellyLogKey);
            this.m_is_initializing = true;
            // finishInit is the only place the listeners are registered, so no SDK callback
            // reaches this object before a successful init.
            SdkMgr.getInst().ntInit(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    Log.d(Channel.this.TAG, "onfinishInit:"+code);
                    // Code 0 is success: every listener is pointed at this object with the same
                    // second argument of 1.
                    if (code == 0) {
                        // Channel SDK init succeed, you can add other channel-sdk listener here
                        SdkMgr.getInst().setLoginListener(Channel.this, 1);
                        SdkMgr.getInst().setLogoutListener(Channel.this, 1);
                        SdkMgr.getInst().setOrderListener(Channel.this, 1);
                        SdkMgr.getInst().setContinueListener(Channel.this, 1);
                        SdkMgr.getInst().setExitListener(Channel.this, 1);
                        SdkMgr.getInst().setQueryFriendListener(Channel.this, 1);
                        SdkMgr.getInst().setQueryRankListener(Channel.this, 1);
                        SdkMgr.getInst().setWebViewListener(Channel.this, 1);
                        SdkMgr.getInst().setExtendFuncListener(Channel.this, 1);
                        SdkMgr.getInst().setQRCodeListener(Channel.this, 1);
                        SdkMgr.getInst().setCodeScannerListener(Channel.this, 1);
                        Log.d(Channel.this.TAG, "succeed to init unisdk");
                    } else {
                        // Channel SDK init failed.
                        Log.e(Channel.this.TAG, "fail to init unisdk");
                        // exitApp returns normally, so the steps below still run after a failed
                        // init, including the splash sequence.
                        Channel.this.exitApp();
                    }

                    // Cleared on both branches so isInitializing() reports false once the SDK has
                    // answered, whatever the result.
                    Channel.this.m_is_initializing = false;
                    // Pharos注册监听器
                    SDKPharos.getInstance().setPharosListener(Channel.this.pharosListener);
                    // 渠道差异化配置
                    if (SdkMgr.getInst().getChannel().equals("iaround")) {
                        // Captured once here; later hasFeature calls for this channel return these
                        // values even if the SDK's answer changes.
                        Channel.this.has_manager_iaround			= SdkMgr.getInst().hasFeature("FEATURE_HAS_MANAGER");
                        Channel.this.has_switch_account_iaround		= SdkMgr.getInst().hasFeature("FEATURE_HAS_SWITCH_ACCOUNT");
                        Channel.this.has_nearby_iaround				= SdkMgr.getInst().hasFeature("FEATURE_HAS_NEARBY");
                    }
                    // 按渠道决定splash显示时长
                    if (SdkMgr.getInst().getChannel().equals("netease")) {
                        // This channel has no delay: the engine splash is shown and
                        // NativeOnInitialized is called as soon as the UI thread runs the task.
                        m_activity.runOnUiThread(new SplashRunnable(instance));
                    } else if (SdkMgr.getInst().getChannel().equals("uc_platform")
                            || SdkMgr.getInst().getChannel().equals("")) {
                        Log.d("Messiah Channel", "uc_platform");
                        // UCRunnable waits 2500 ms, removes the logo splash shown by preinitialize
                        // and then shows the engine splash, so init completes about 2.5 s after
                        // finishInit.
                        m_activity.runOnUiThread(new UCRunnable());
                    } else if (SdkMgr.getInst().getChannel().equals("nubia")) {
                        Log.d("Messiah Channel", "nubia");
                        // new Handler() binds to the Looper of the thread running finishInit;
                        // after 2000 ms NubiaRunnable shows the logo splash and waits another 5000
                        // ms, so init completes about 7 s after finishInit.
                        Handler handler = new Handler();
                        handler.postDelayed(new NubiaRunnable(), 2000);
                    } else {
                        // Other channels show the logo splash now and, after a delay, remove it
                        // and post SplashRunnable; the delay is 5000 ms for the channel tested
                        // below and 2000 ms otherwise.
                        SplashDialog.showSplash(m_activity, R.drawable.logo_splash, true);
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                SplashDialog.removeSpalsh();
                                m_activity.runOnUiThread(new SplashRunnable(instance));
                            }
                        };
                        Handler handler = new Handler();
                        if (SdkMgr.getInst().getChannel().equals("appchina")) {
                            handler.postDelayed(runnable, 5000);
                        } else {
                            handler.postDelayed(runnable, 2000);
                        }
                    }
                }
            });
        }
	}

	/**
	 * initialize Pharos
	 */
	public void initPharosListener() {
        // The key checks are independent, so one result holding both "policy" and "server"
        // triggers both the probe and the harbor native calls, each with the full JSON text; the
        // listener is only created here and is attached to the SDK later in finishInit.
        this.pharosListener = new PharosListener() {
            @Override
            public void onResult(JSONObject data) {
                if (data.has("policy")) {
                    String jstr = data.toString();
                    NativeOnPharosProbe(jstr);
                }
                if (data.has("")) {
                    String jstr = data.toString();
                    NativeOnPharosQos(jstr);
                }
                if (data.has("server")) {
                    String jstr = data.toString();
                    NativeOnPharosHarbor(jstr);
                }
            }
        };
	}

    /**
     * show progress
     */
    public void showProgress(String msg)
    {
        // Public entry points may be called from any thread, so the HUD work is posted to the UI
        // thread through ProgressRunnable, with operation 0 for show and 1 for dismiss.
        this.m_activity.runOnUiThread(new ProgressRunnable(this, msg, 0));
    }

    /**
     * dismiss progress
     */
    public void dismissProgress()
    {
        this.m_activity.runOnUiThread(new ProgressRunnable(this, null, 1));
    }
    /**
     * Must run on the UI thread; dismissing first keeps at most one HUD alive, and the HUD is
     * cancellable with a 0.5 dim over the screen.
     */
    public void _showProgress(String msg)
    {
        this._dismissProgress();
        this.progress = KProgressHUD.create(this.m_activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(msg)
                .setDetailsLabel("...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        this.progress.show();
    }
    /**
     * Safe to call with no HUD showing; the field is reset so the next show starts fresh.
     */
    public void _dismissProgress()
    {
        if (null != this.progress) {
            this.progress.dismiss();
        }
        this.progress = null;
    }

    /**
     * 登录（带界面）
     */
    public void login() {
        Log.d("Messiah Channel", "login");
        SdkMgr.getInst().ntLogin();
    }

    /**
     * 登出
     */
    public void logout() {
        Log.d("Messiah Channel", "logout");
        SdkMgr.getInst().ntLogout();
    }

    /***
     * 个人中心界面
     */
    public void openManager() {
        Log.d("Messiah Channel", "openManager");
        SdkMgr.getInst().ntOpenManager();
    }

    /***
     * 附近的人界面
     */
    public void openNearby() {
        Log.d("Messiah Channel", "openNearby");
        SdkMgr.getInst().ntOpenNearby();
    }

    /***
     * 新闻中心
     */
    public void openEchoes() {
        Log.d("Messiah Channel", "openEchoes");
        SdkMgr.getInst().ntOpenEchoes();
    }

    /**
     * 切换账号界面
     */
    public void switchAccount() {
        Log.d("Messiah Channel", "switchAccount");
        SdkMgr.getInst().ntSwitchAccount();
    }

    /**
     * 进入sdk登录成功后游戏内调用
     */
    public void gameSuccessLogin() {
        Log.d("Messiah Channel", "gameSuccessLogin");
        SdkMgr.getInst().ntGameLoginSuccess();
    }

    /**
     * 用户角色信息上报
     */
    public void uploadUserInfo() {
        Log.d("Messiah Channel", "uploadUserInfo");
        SdkMgr.getInst().ntUpLoadUserInfo();
    }

    /**
     * 游客绑定
     */
    public void guestBind() {
        Log.d("Messiah Channel", "guestBind");
        SdkMgr.getInst().ntGuestBind();
    }

    /**
     * Builds up the shared static map across calls; a later put with the same auth name replaces
     * the earlier pid, and the map is consumed by the next regProduct call.
     */
    public void updateSdkPids(String strauthname, String strpid) {
        Log.d("Messiah Channel", "updateSdkPids");
        if (this.sdkPids == null) {
            this.sdkPids = new HashMap<>();
        }
        this.sdkPids.put(strauthname, strpid);
    }

    /**
     * Drops any pids gathered so far, so the next regProduct registers with the four-argument
     * form.
     */
    public void clearSdkPids() {
        Log.d("Messiah Channel", "clearSdkPids");
        this.sdkPids = null;
    }

    /**
     * 打开退出界面
     */
    public void openExitView() {
        Log.d("Messiah Channel", "openExitView");
        SdkMgr.getInst().ntOpenExitView();
    }

    /**
     * 注册商品信息
     */
    public void regProduct(String pid, String pname, float price, int ratio) {
        // Pids gathered by updateSdkPids apply to exactly one product: for example
        // updateSdkPids("a","p1") then regProduct("gold",...) registers gold with {a=p1}, clears
        // the map, and the next regProduct uses the plain form.
        if (this.sdkPids == null) {
            OrderInfo.regProduct(pid, pname, price, ratio);
        } else {
            OrderInfo.regProduct(pid, pname, price, ratio, this.sdkPids);
            this.sdkPids = null;
        }
    }

	// DRPF参数透传
	public void drpf(String jsonstring){
		Log.d("Messiah Channel", "");
		SdkMgr.getInst().DRPF(jsonstring);
	}

    public void showCompactView(boolean bParentGuideReadFlag)
    {
        Log.d("Messiah Channel", "showCompactView");
        SdkMgr.getInst().ntShowCompactView(bParentGuideReadFlag);
    }

    public void trackEvent(String eventName, String channelName, String jsonData)
    {
        Log.d("Messiah Channel", "trackEvent");
        AdvertMgr.getInst().trackEvent(eventName, channelName, jsonData, null);
    }

	public void setInputViewBtnText(String okText, String cancelText) {
		Platform.setInputViewBtnText(okText, cancelText);
	}

    public void setSelectPhotoText(String pickImageText, String pickFromCameraText, String pickFromLibraryText, String cancelText){
        Photo.setSelectPhotoText(pickImageText, pickFromCameraText, pickFromLibraryText, cancelText);
    }

    public void openWebView(String url)
    {
        Log.d("Messiah Channel", "openWebView");
        SdkMgr.getInst().ntOpenWebView(url);
    }
	/** return if has user login */
	public boolean hasLogin() {
        Log.d("Messiah Channel", "hasLogin");
        // The boxed value is kept only so it can be logged with toString(); it is unboxed again on
        // return.
        Boolean haslogin = SdkMgr.getInst().hasLogin();
        Log.d("Messiah Channel", haslogin.toString());
		return haslogin;
	}
	/** return if has the feature */
	public boolean hasFeature(String feature) {
        Log.d("Messiah Channel", "hasFeature");
		if (SdkMgr.getInst().getChannel().equals("iaround")) {
			if (feature.equals("FEATURE_HAS_MANAGER")) {
				return this.has_manager_iaround;
			}
			if (feature.equals("FEATURE_HAS_SWITCH_ACCOUNT")) {
				return this.has_switch_account_iaround;
			}
			if (feature.equals("FEATURE_HAS_NEARBY")) {
				return this.has_nearby_iaround;
			}
		}
		return SdkMgr.getInst().hasFeature(feature);
	}

    /**
     * A missing property comes back as null from the SDK and is turned into an empty string, so
     * the caller never receives null; getIMSI and getSdkVersion below use the same rule.
     */
    public String getPropStr(String key) {
        Log.d("Messiah Channel", "getPropStr");
        String val = SdkMgr.getInst().getPropStr(key);
        if (val == null) {
            val = "";
        }

        return val;
    }

    public void setPropStr(String key, String val){
        Log.d("Messiah Channel", "setPropStr");
        SdkMgr.getInst().setPropStr(key, val);
    }

	public void setUserInfo(String key, String val) {
        Log.d("Messiah Channel", "setUserInfo");
		SdkMgr.getInst().setUserInfo(key, val);
	}

    public int getPropInt(String key,int defaultVal){
        Log.d("Messiah Channel", "getPropInt");
        return SdkMgr.getInst().getPropInt(key, defaultVal);
    }

    public void setPropInt(String key, int val){
        Log.d("Messiah Channel", "setPropInt");
        SdkMgr.getInst().setPropInt(key, val);
    }

    public String getChannel() {
        Log.d("Messiah Channel", "getChannel");
        String channel = SdkMgr.getInst().getChannel();
        Log.d("Messiah Channel", channel);
        return channel;
    }

    public String getIMEI() {
        return "";
    }

    public String getIMSI() {
        String imsi = UniSdkUtils.getMobileIMSI(this.m_activity);
        if (imsi == null) {
            imsi = "";
        }

        return imsi;
    }

    public String getAuthTypeName() {
        Log.d("Messiah Channel", "getAuthTypeName");
        return SdkMgr.getInst().getAuthTypeName();
    }

    public String getPlatform() {
        Log.d("Messiah Channel", "getPlatform");
        return SdkMgr.getInst().getPlatform();
    }

    public String getSdkVersion(String idx) {
        Log.d("Messiah Channel", "GetSdkVersion");
        String version = SdkMgr.getInst().getSDKVersion(idx);
        if (version == null) {
            version = "";
        }
        return version;
    }

    public boolean IsBinded(String authName) {
        Log.d("Messiah Channel", "IsBinded");
        return SdkMgr.getInst().isBinded(authName);
    }

    public void setFloatBtnVisible(boolean visible) {
        Log.d("Messiah Channel", "setFloatBtnVisible");
        SdkMgr.getInst().ntSetFloatBtnVisible(visible);
    }

    public void getAnnouncementInfo() {
        Log.d("Messiah Channel", "getAnnouncementInfo");
        SdkMgr.getInst().ntGetAnnouncementInfo();
    }

	public String getPayChannelByPid(String pid) {
        Log.d("Messiah Channel", "getPayChannelByPid");
		return SdkMgr.getInst().getPayChannelByPid(pid);
	}
	/**
	 * The order is built from the product id and handed to ntCheckOrder; the outcome arrives later
	 * in orderCheckDone, which reports the order id and raw status to the engine.
	 */
	public void pay(String pid, String orderid, String desc, String etc, String currency) {
        Log.d("Messiah Channel", "pay");
		// Initialize a OrderInfo
        OrderInfo oi = new OrderInfo(pid);
		oi.setOrderId(orderid);
		oi.setOrderDesc(desc);
		oi.setOrderEtc(etc);
		oi.setOrderCurrency(currency);
		// Call checkorder, to get Order Status
        SdkMgr.getInst().ntCheckOrder(oi);
	}

	public void presentQRCodeScanner(String title, int scannerType) {
        Log.d("Messiah Channel", "presentQRCodeScanner");
		SdkMgr.getInst().ntPresentQRCodeScanner(title, scannerType);
	}

	// 主动重置native hook环境
	public void resetDetect() {
		// Together with startDetect and the setDetectProp methods, these forward straight to the
		// detection tool configured in initialize().
		unisdkdctool.ntResetDocument();
	}
	// extendFunc
	public void extendFunc(String jsonstr) {
		SdkMgr.getInst().ntExtendFunc(jsonstr);
	}

	// 启动风险检测
	public void startDetect() {
        unisdkdctool.ntStart();
	}

	// 游戏鉴黄
	public void startEnvironment(String productName, String appName, String appVersion) {
		// 初始化
		EnvManager.initSDK(m_activity, productName, appName, appVersion);
	}
	/**
	 * Only toggles logging; the environment SDK itself is set up by startEnvironment with the
	 * activity.
	 */
	public void setEnvironmentLogEnable(boolean enable) {
		EnvManager.enableLog(enable);
	}
	public void reviewNickName(String nickName)
	{
		// The review runs on the UI thread and its result reaches the engine through
		// NativeOnReviewResult, the same callback used by reviewWords.
		m_activity.runOnUiThread(new Channel.NicknameReviewRunnable(nickName));
	}
	public void reviewWords(String words, String source, String other) {
		// Arguments are renamed on the way: words becomes content, source becomes level, other
		// becomes channel, and WordReviewRunnable then calls reviewWords(level, channel, content),
		// so reviewWords("hi","s","o") ends as reviewWords("s","o","hi").
		m_activity.runOnUiThread(new Channel.WordReviewRunnable(words, source, other));
	}

	public void initGM(String productName) {
	}
	public void setGMRoleID(String roleID) {
		this.gmRoleID = roleID;
	}
	public void enableGMFloatWindow(boolean enable) {
	}
	public void setGMToken(String token) {
	}
	public void setGMLanguage(String language) {
	}
	public void receiveGMMessage(String jstring) {
	}
	public void showGMWebView(String gameID) {
	}


	// 将图片编码为PNG保存到本地
	public void encodePNGImage(String src, String dst, String reqCode) {
		// Decoding and writing happen on the UI thread inside EncodePNGRunnable, and the engine is
		// told it finished through NativeOnEncodePNGCallback with the same reqCode.
		m_activity.runOnUiThread(new Channel.EncodePNGRunnable(src, dst, reqCode));
	}
	/**
	 * Title and display name both come from the file name, the two date columns take the passed
	 * millisecond time, and SIZE is read from the file as it is now, which File.length() reports
	 * as 0 for a missing file.
	 */
	private static ContentValues initCommonContentValues(String desPhotoPath, long time) {
		ContentValues values = new ContentValues();

		File saveFile = new File(desPhotoPath);

		values.put(MediaStore.MediaColumns.TITLE, saveFile.getName());
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, saveFile.getName());
		// 这里存储的是当前系统时间
		values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, time);
		values.put(MediaStore.Images.ImageColumns.DATE_ADDED, time);
		values.put(MediaStore.Images.ImageColumns.DATA, saveFile.getAbsolutePath());
		values.put(MediaStore.Images.ImageColumns.SIZE, saveFile.length());
		return values;
	}
	/**
	 * The check is on the lower-cased suffix without a dot: "Shot.PNG" becomes "shot.png" and
	 * gives image/png, while an unlisted suffix such as "webp" falls back to image/jpeg.
	 */
	private static String getPhotoMimeType(String desFile) {
		String lowercaseFile = desFile.toLowerCase(Locale.getDefault());
		if (lowercaseFile.endsWith("jpg") || lowercaseFile.endsWith("jpeg")) {
			return "image/jpeg";
		} else if (lowercaseFile.endsWith("png")) {
			return "image/png";
		} else if (lowercaseFile.endsWith("gif")) {
			return "image/gif";
		}
		return "image/jpeg";
	}
	private static String getVideoMimeType(String desFile) {
		String lowercaseFile = desFile.toLowerCase(Locale.getDefault());
		if (lowercaseFile.endsWith("") || lowercaseFile.endsWith("mpeg4")) {
			return "video/mp4";
		} else if (lowercaseFile.endsWith("")) {
			return "video/3gp";
		}
		return "video/mp4";
	}

	// 保存图片到手机相册
	public void savePhotoToAlbum(String localPath) {
		// Only a MediaStore row pointing at the existing file's absolute path is inserted; no
		// bytes are copied, and the returned Uri is not used.
		long dateTaken = System.currentTimeMillis();
		ContentValues values = initCommonContentValues(localPath, dateTaken);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
		// 声明图片方向
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, getPhotoMimeType(localPath));

		ContentResolver cr = this.m_activity.getApplicationContext().getContentResolver();
		cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	// 保存视频到系统相册
	public void saveVideoToAlbum(String localPath) {
		// Same pattern as savePhotoToAlbum: the video row references the file in place, with the
		// time taken set to now.
		long dateTaken = System.currentTimeMillis();
		ContentValues values = initCommonContentValues(localPath, dateTaken);
		values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Video.VideoColumns.MIME_TYPE, getVideoMimeType(localPath));
		// 插入数据
		this.m_activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	// 查询好友
	public void queryFriend(int type) {
        // Type 0 queries invitees, 1 in-game friends and 2 the friend list; any other value does
        // nothing. All three results return through NativeOnQueryFriendCallback, so the engine
        // cannot tell from the callback which query answered.
        switch (type) {
            case 0:
                SdkMgr.getInst().ntQueryAvailablesInvitees();
                break;
            // 游戏内好友
            case 1:
                SdkMgr.getInst().ntQueryFriendListInGame();
                break;
            // 游戏好友
            case 2:
                SdkMgr.getInst().ntQueryFriendList();
                break;
            default:
                break;
        }
    }

    public void adTrackEvent(String eventName, String jsonData) {
	        // Each top-level key becomes a string entry, so {"level":5} gives {level=5} as text;
	        // if the JSON does not parse, the trace is printed and the event is still tracked with
	        // whatever entries were added, empty when parsing fails at once.
	        Map<String, String> chnlDtl = new HashMap<String, String>();
	        try{
	            JSONObject jsonObject = new JSONObject(jsonData);
	            Iterator<String> it = jsonObject.keys();
	            while (it.hasNext()) {
	                String key = it.next();
	                String value = jsonObject.getString(key);
	                chnlDtl.put(key, value);
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	                }
        AdvertMgr.getInst().trackEvent(eventName, chnlDtl, null);
    }

    public void displayAchievement() {
        SdkMgr.getInst().ntDisplayAchievement();
    }

    public void updateAchievement(String achievementId, int percent) {
        // The percent is passed through unchanged; no range is enforced here.
        SdkMgr.getInst().ntUpdateAchievement(achievementId, percent);
    }

    public void setDetectPropKeyValue(String key, String value) {
        unisdkdctool.ntSetProp(key, value);
    }

    /**
     * Keys are compared case-sensitively and an unmatched key is silently ignored, so a misspelled
     * name changes nothing.
     */
    public void setDetectPropStr(String key, String value) {
        if (key.equals("Product")) {
            unisdkdctool.ntSetProduct(value);
        } else if (key.equals("GroupId")) {
            unisdkdctool.ntSetGroupId(value);
        } else if (key.equals("ServerName")) {
            unisdkdctool.ntSetServerName(value);
        } else if (key.equals("ChannelName")) {
            unisdkdctool.ntSetChannelName(value);
        } else if (key.equals("StartType")) {
            unisdkdctool.ntSetStartType(value);
        } else if (key.equals("UserName")) {
            unisdkdctool.ntSetUserName(value);
        } else if (key.equals("ServerIP")) {
            unisdkdctool.ntSetServerIP(value);
        } else if (key.equals("ServerListURL")) {
            unisdkdctool.ntSetServerListURL(value);
        } else if (key.equals("PatchListURL")) {
            unisdkdctool.ntSetPatchListURL(value);
        } else if (key.equals("PatchURL")) {
            unisdkdctool.ntSetPatchURL(value);
        } else if (key.equals("SaURL")) {
            unisdkdctool.ntSetSaURL(value);
        } else if (key.equals("RegionURL")) {
            unisdkdctool.ntSetRegionURL(value);
        } else if (key.equals("UploadURL")) {
            unisdkdctool.ntSetUploadURL(value);
        } else if (key.equals("")) {
            unisdkdctool.ntSetOs(value);
        } else if (key.equals("OsVersion")) {
            unisdkdctool.ntSetOsVersion(value);
        } else if (key.equals("MobileType")) {
            unisdkdctool.ntSetMobileType(value);
        } else if (key.equals("NetworkType")) {
            unisdkdctool.ntSetNetworkType(value);
        }
    }
    /**
     * Flag keys are turned into booleans with value != 0, so 2 and -1 both mean true; Scene,
     * ServerPort and Region are passed as plain ints, and unknown keys are ignored.
     */
    public void setDetectPropInt(String key, int value) {
        if (key.equals("LogOpen")) {
            unisdkdctool.ntSetLogOpen(value != 0);
        } else if (key.equals("Scene")) {
            unisdkdctool.ntSetScene(value);
        } else if (key.equals("ServerPort")) {
            unisdkdctool.ntSetServerPort(value);
        } else if (key.equals("Region")) {
            unisdkdctool.ntSetRegion(value);
        }
        else if (key.equals("ChannelSDKInitial")) {
            unisdkdctool.ntSetChannelSDKInitial(value != 0);
        }
        else if (key.equals("ChannelSDKSignIn")) {
            unisdkdctool.ntSetChannelSDKSignIn(value != 0);
        }
        else if (key.equals("ChannelSDKPayment")) {
            unisdkdctool.ntSetChannelSDKPayment(value != 0);
        }
    }

	public String getAdvertisingId() {
        // The advertising id is read from the advert manager's property store; null is mapped to
        // an empty string for the engine.
        String id = AdvertMgr.getInst().getPropStr("ANDROID_ADVERTISING_ID");
        if (id == null) {
            id = "";
        }
		return id;
	}

	public void initOrbit() {
		// Runs once: later calls see orbit_is_init and do nothing. The listener is obtained before
		// the context and callback are given to the download manager.
		if (!this.orbit_is_init) {
            Log.d(this.TAG, "InitOrbit");
            this.downloadListener = this.getDownloadListener();
            SdkMgr.getDLInst().setContext(this.m_activity);
            SdkMgr.getDLInst().setDownloadCallback(this.downloadListener);
            this.orbit_is_init = true;
        }
    }

    private DownloadListener getDownloadListener() {
        // Built on first use; onProgress stringifies both values, so a numeric progress of 42
        // reaches the engine as "42", and a missing key raises JSONException, which is printed and
        // skips the native call.
        if (this.downloadListener == null) {
            this.downloadListener = new DownloadListener() {
                @Override
                public void onProgress(JSONObject data) {
                    try {
                        String progress = String.valueOf(data.get("progress"));
                        String filepath = String.valueOf(data.get("filepath"));
                        NativeOnDownloadProgress(filepath, progress);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish(JSONObject data) {
                    // code goes through String.valueOf then parseInt, so 200 gives 200; "finished"
                    // is true only when its text is "true" in any case, anything else gives false.
                    // An "error" entry is only logged, and the engine still gets the finish call.
                    try {
                        int code = Integer.parseInt(String.valueOf(data.get("code")));
                        boolean complete = Boolean.parseBoolean(String.valueOf(data.get("finished")));
                        String filepath = String.valueOf(data.get("filepath"));
                        if (data.has("error")) {
                            String error = String.valueOf(data.get("error"));
                            Log.d(TAG, "Orbit Download Failed: " + filepath + ", " + error);
                        }
                        Log.d(TAG, "Orbit Download Finished: " + filepath + ", " + code);
                        NativeOnDownloadFinish(filepath, code, complete);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return this.downloadListener;
    }

	public void startDownload(String jsonstring) {
        // Both start and cancel send their JSON to the same extendFunc entry, so the JSON content
        // itself must tell the download manager which action to take.
        Log.d(this.TAG, "startDownload");
        SdkMgr.getDLInst().extendFunc(jsonstring);
	}

	public void cancelDownload(String jsonstring) {
        Log.d(this.TAG, "cancelDownload");
        SdkMgr.getDLInst().extendFunc(jsonstring);
	}

    public void createQRCode(String content, int width, int height, String filename) {
        Log.d(this.TAG, "createQRCode");
        // The finished QR code is reported later through createQRCodeDone, which relays the JSON
        // to the engine.
        SdkMgr.getInst().ntCreateQRCode(content, width, height, filename);
    }

    public void scanQRCode(String bitmappath) {
        Log.d(this.TAG, "scanQRCode");
        SdkMgr.getInst().ntScannerQRCode(bitmappath);
    }

	public void queryProductInfo(String type, String skus) {
        Log.d(this.TAG, "queryProductInfo");
		// Without this SDK feature the call does nothing, so the engine should not wait for a
		// result in that case.
		if (SdkMgr.getInst().hasFeature("FEATURE_HAS_QUERYSKUDETAILS")) {
			String[] groups = skus.split("");
			List<String> group = new ArrayList<String>();


			for (String sku : groups) {
				group.add(sku);
			}

            SdkMgr.getInst().ntQuerySkuDetails(type, group);
		}
	}

    /**
     * 获取设备DNS列表
     *
     * @return DNS列表，以逗号分隔
     */
    public String getDnsNameserver() {
        Log.d(this.TAG, "getDnsNameserver");
        String dns = "";
        // On API 26 and above no lookup is attempted and the initial value is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //TODO 后期需实现Android O以后获取DNS的方法
        } else {
            ArrayList<String> lserver = new ArrayList<String>();
            try {
                // SystemProperties is a hidden platform class, so it is reached by reflection; any
                // failure in the block is swallowed and the initial value is returned.
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                Method method= SystemProperties.getMethod("get", new Class[]{String.class});
                String[] netdns= new String[]{"net.dns1","net.dns2"};
                for (int i = 0; i < netdns.length; i++) {
                    Object[] args= new Object[]{ netdns[i]};
                    String v = (String) method.invoke(null, args);
                    // Null properties are skipped and duplicates are kept out, so net.dns1 and
                    // net.dns2 holding the same server give one entry.
                    if (v == null){
                        continue;
                    }else if (v.matches("")){
                        if (!lserver.contains(v)){
                            lserver.add(v);
                        }
                    }else if (v.matches("")){
                        if (!lserver.contains(v)){
                            lserver.add(v);
                        }
                    }
                }
                StringBuilder sb = new StringBuilder();
                int len = lserver.size();
                // Joins with commas and no trailing comma: two servers give "a,b", one gives "a",
                // none leaves the builder empty.
                if (len > 0){
                    for (int i = 0; i < len - 1; i++) {
                        sb.append(lserver.get(i)).append(',');
                    }
                    sb.append(lserver.get(len - 1));
                }
                dns = sb.toString();
            } catch (Exception e) {
            }
        }
        return dns;
    }
	/** activity onPause */
	public void OnPause() {
		// Besides forwarding the pause to SdkMgr, an ON_PAUSE advert event is sent with a
		// single-entry channel map; onResume does the same with ON_RESUME.
		Log.d(this.TAG, "native activity onPause");
        SdkMgr.getInst().handleOnPause();
        Map<String, String> chnlDtl = new HashMap<String, String>();
        chnlDtl.put("facebook", "");
        AdvertMgr.getInst().trackEvent("ON_PAUSE", chnlDtl, null);
	}

	/** activity onStart */
	public void onStart() {
		Log.d(this.TAG, "native activity onStart");
        SdkMgr.getInst().handleOnStart();
	}

	/** activity onRestart */
	public void onRestart() {
		Log.d(this.TAG, "native activity onRestart");
        SdkMgr.getInst().handleOnRestart();
	}

	/** activity onStop */
	public void onStop() {
		Log.d(this.TAG, "native activity onStop");
        SdkMgr.getInst().handleOnStop();
	}

	/** activity onDestroy */
	public void onDestroy() {
		// Unlike the other lifecycle hooks, onDestroy only logs and is not forwarded to SdkMgr.
		Log.d(this.TAG, "native activity onDestroy");
	}

	/** activity onResume */
	public void onResume() {
		Log.d(this.TAG, "native activity onResume");
        SdkMgr.getInst().handleOnResume();
        Map<String, String> chnlDtl = new HashMap<String, String>();
        chnlDtl.put("facebook", "");
        AdvertMgr.getInst().trackEvent("ON_RESUME", chnlDtl, null);
	}

	/** activity onActivityResult */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(this.TAG, "native activity onActivityResult");
        SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
	}

	/** activity onRequestPermissionsResult */
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission result arrays are passed through unchanged to SdkMgr.
        SdkMgr.getInst().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** activity onWindowFocusChanged */
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(this.TAG, "native activity onWindowFocusChanged");
        SdkMgr.getInst().handleOnWindowFocusChanged(hasFocus);
	}

	/** activity onConfigurationChanged */
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(this.TAG, "native activity onConfigurationChanged");
        SdkMgr.getInst().handleOnConfigurationChanged(newConfig);
	}

	/** activity onNewIntent */
	public void onNewIntent(Intent intent) {
		Log.d(this.TAG, "native activity onNewIntent");
        SdkMgr.getInst().handleOnNewIntent(intent);
	}

	/** activity onSaveInstanceState */
	public void onSaveInstanceState(Bundle outState) {
		Log.d(this.TAG, "native activity onSaveInstanceState");
        SdkMgr.getInst().handleOnSaveInstanceState(outState);
	}

	/** activity onBackPressed */
	public void onBackPressed() {
		Log.d(this.TAG, "native activity onBackPressed");
        SdkMgr.getInst().handleOnBackPressed();
	}

	/** activity dispatchKeyEvent */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean dispatchKeyEvent(KeyEvent event) {
        // With the KEY_EVENT feature, the event's times, action, key code, repeat count and device
        // info are written into SdkMgr properties and true is returned; without it nothing is
        // written and false is returned.
        boolean hook = false;
        if (SdkMgr.getInst().hasFeature("KEY_EVENT")) {
            SdkMgr.getInst().setPropStr("KEY_EVENT_DOWN_TIME",     String.valueOf(event.getDownTime()));
            SdkMgr.getInst().setPropStr("KEY_EVENT_EVENT_TIME",    String.valueOf(event.getEventTime()));
            SdkMgr.getInst().setPropInt("KEY_EVENT_ACTION",        event.getAction());
            SdkMgr.getInst().setPropInt("KEY_EVENT_CODE",          event.getKeyCode());
            hook = true;
            int repeat = event.getRepeatCount();
            SdkMgr.getInst().setPropInt("KEY_EVENT_REPEAT", repeat);

            // A null device gives an empty name and, on API 19 and above, product and vendor ids
            // of 0; below API 19 the id properties are not written at all.
            SdkMgr.getInst().setPropStr("KEY_EVENT_DEVICE_NAME",        event.getDevice() != null ? event.getDevice().getName() : "" );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SdkMgr.getInst().setPropInt("KEY_EVENT_DEVICE_PRODUCTID",   event.getDevice() != null ? event.getDevice().getProductId() : 0 );
                SdkMgr.getInst().setPropInt("KEY_EVENT_DEVICE_VENDORID",    event.getDevice() != null ? event.getDevice().getVendorId() : 0 );
            }
        }
        return hook;
	}

	/** activity dispatchGenericMotionEvent */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Same pattern as dispatchKeyEvent with MOTION_EVENT: times and coordinates are stored as
        // text, so an x of 12.5 is stored as "12.5", and true is returned only when the feature is
        // present.
        boolean hook = false;
        if (SdkMgr.getInst().hasFeature("MOTION_EVENT")) {
            SdkMgr.getInst().setPropStr("MOTION_EVENT_DOWN_TIME",       String.valueOf(event.getDownTime()));
            SdkMgr.getInst().setPropStr("MOTION_EVENT_EVENT_TIME",      String.valueOf(event.getEventTime()));
            SdkMgr.getInst().setPropInt("MOTION_EVENT_ACTION",          event.getAction());
            SdkMgr.getInst().setPropStr("MOTION_EVENT_X",               String.valueOf(event.getX()));
            SdkMgr.getInst().setPropStr("MOTION_EVENT_Y",               String.valueOf(event.getY()));
            SdkMgr.getInst().setPropInt("MOTION_EVENT_META_STATE",      event.getMetaState());
            hook = true;

            SdkMgr.getInst().setPropStr("MOTION_EVENT_DEVICE_NAME",        event.getDevice() != null ? event.getDevice().getName() : "" );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SdkMgr.getInst().setPropInt("MOTION_EVENT_DEVICE_PRODUCTID",   event.getDevice() != null ? event.getDevice().getProductId() : 0 );
                SdkMgr.getInst().setPropInt("MOTION_EVENT_DEVICE_VENDORID",    event.getDevice() != null ? event.getDevice().getVendorId() : 0 );
            }
        }
        return hook;
	}

	/** callback OnLoginDoneListener */
	@Override
	public void loginDone(int code) {
        Log.d(this.TAG, "login code:" + code + " current thread:" + Thread.currentThread().getId());
		// Code 0 calls NativeOnLogin first; every code, success or not, then reaches
		// NativeOnLoginDoneWithDetail, so code 2 only produces the detail call.
		if (code == 0) {
            Log.d(this.TAG, "LOGIN_SUCCESS\n" + "uid:" + SdkMgr.getInst().getPropStr(""));
            NativeOnLogin();
		} else if (code == 1) {
            Log.d(this.TAG, "");
		} else if (code == 2) {
            Log.d(this.TAG, "");
		} else if (code == 3) {
            Log.d(this.TAG, "");
		} else if (code == 4) {
            Log.d(this.TAG, "");
		} else if (code == 5) {
            Log.d(this.TAG, "");
		} else if (code == 6) {
            Log.d(this.TAG, "");
		} else if (code == 11) {
            Log.d(this.TAG, "");
		} else {
            Log.d(this.TAG, "");
		}

        NativeOnLoginDoneWithDetail(code);
	}

	/** callback OnLogoutDoneListener */
	@Override
	public void logoutDone(int code) {
        Log.d(this.TAG, "logout code:" + code + " current thread:" + Thread.currentThread().getId());
		// Codes 0 and 3 both call NativeOnLogout; codes 1, 2 and any other value are only logged,
		// and no detail callback exists for logout.
		if (code == 0) {
            Log.d(this.TAG, "LOGOUT_SUCCESS");
            NativeOnLogout();
		} else if (code == 1) {
            Log.d(this.TAG, "\u95ab\ufffd\u9351\u54c4\u3051\u7490\ufffd");
		} else if (code == 2) {
            Log.d(this.TAG, "");
		} else if (code == 3) {
            Log.d(this.TAG, "");
            NativeOnLogout();
		} else {
            Log.d(this.TAG, "\u95ab\ufffd\u9351\u54c4\u3051\u7490\ufffd");
		}
	}

	/** callback OnOrderCheckListener */
	@Override
	public void orderCheckDone(OrderInfo oi) {
		// Statuses 1 and 2 are logged as success and 0, 3, 7, 8 and anything else as failure, but
		// the log is the only difference: every status goes to NativeOnPaymentClosed unchanged, so
		// status 7 reaches the engine as 7 with the order id.
		if (2 == oi.getOrderStatus() ||
		    1 == oi.getOrderStatus()) {
            Log.d(this.TAG, "PAY_SUCCESS\n" +
			"order:" + oi.getOrderId() + "\n" +
			"done:" + oi.getOrderStatus() + "\n" +
			"err:" + oi.getOrderErrReason() + "\n" +
			"orderChannel:" + oi.getPayChannel());
		} else if (oi.getOrderStatus() == 0) {
            Log.d(this.TAG, "PAY_FAIL:" + oi.getOrderErrReason());
		} else if (3 == oi.getOrderStatus()) {
            Log.d(this.TAG, "PAY_FAIL:" + oi.getOrderErrReason());
		} else if (7 == oi.getOrderStatus()) {
            Log.d(this.TAG, "PAY_FAIL:" + oi.getOrderErrReason());
		} else if (8 == oi.getOrderStatus()) {
            Log.d(this.TAG, "PAY_FAIL:" + oi.getOrderErrReason());
		} else {
            Log.d(this.TAG, "PAY_FAIL");
		}

        NativeOnPaymentClosed(oi.getOrderId(), oi.getOrderStatus());
	}

	/** callback OnWebViewListener */
	@Override
    public void OnWebViewNativeCall(String action, String data) {
        NativeOnWebViewCallback(action, data);
    }

	/** callback QueryRankListener */
	@Override
	public void onUpdateRankFinished(boolean bFinishStatus){
	}

    @Override
    public void onQueryRankFinished(List<AccountInfo> alRankFriends) {
        // Rank results are only logged by count; nothing is passed to the engine.
        Log.d(this.TAG, "queryRankFinished, count: " + alRankFriends.size());
	}

	/** callback QueryFriendListener */
	@Override
	public void onApplyFriendFinished(boolean bFinishstatus) {
	}
	@Override
	public void onInviteFriendListFinished(List<String> alFriends) {
	}
	@Override
	public void onInviterListFinished(List<AccountInfo> alFriends) {
	}
	@Override
	public void onIsDarenUpdated(boolean bFinishstatus) {
	}
	@Override
	public void onQueryAvailablesInviteesFinished(List<AccountInfo> alFriends) {
        // Each account is turned into JSON with AccountInfo.obj2Json and collected into one array,
        // so an empty list reaches the engine as "[]"; the two friend callbacks below do the same.
        JSONArray jsonArray = new JSONArray();
        for (AccountInfo account : alFriends) {
            jsonArray.put(AccountInfo.obj2Json(account));
        }
        NativeOnQueryFriendCallback(jsonArray.toString());
	}
	@Override
	public void onQueryFriendListFinished(List<AccountInfo> alFriends) {
        JSONArray jsonArray = new JSONArray();
        for (AccountInfo account : alFriends) {
            jsonArray.put(AccountInfo.obj2Json(account));
        }
        NativeOnQueryFriendCallback(jsonArray.toString());
	}

    @Override
    public void onQueryFriendListInGameFinished(List<AccountInfo> alFriends) {
        JSONArray jsonArray = new JSONArray();
        for (AccountInfo account : alFriends) {
            jsonArray.put(AccountInfo.obj2Json(account));
        }
        NativeOnQueryFriendCallback(jsonArray.toString());
    }

    @Override
    public void onQueryMyAccountFinished(AccountInfo user) {
    }

	/** callback OnControllerListener */
	@Override
	public void onKeyDown(int key, PadEvent event) {
	}
	@Override
	public void onKeyUp(int key, PadEvent evt) {
	}
	@Override
	public void onKeyPressure(int key, float pressure, PadEvent padEvent) {

	}

	@Override
	public void onStateEvent(PadEvent padEvent) {

	}

	@Override
	public void onLeftStick(float x, float y, PadEvent padEvent) {

	}

	@Override
	public void onRightStick(float x, float y, PadEvent padEvent) {

	}

	/** callback OnExitListener */
	@Override
	public void exitApp() {
        // Also used by the init-failure path: the SDK is told to exit first, then the activity
        // finishes, then Platform.Exit runs.
        SdkMgr.getInst().exit();
        this.m_activity.finish();
        Platform.Exit();
	}

    /** Extra feature */
    @Override
    public void onOpenExitViewFailed() {
        // Lets the engine handle the case where the SDK could not show its own exit view.
        NativeOnOpenExitViewFail();
    }

    /** callback OnContinueListener */
	@Override
	public void continueGame() {

	}

	@Override
	public void orderConsumeDone(OrderInfo order) {
	}

	/** callback unisdkdctoolListener */
	@Override
	public void onUploadID(String strId) {
        Log.d(this.TAG, "MainActivity Sample get uploadId: " + strId);
	}

    /** callback OnExtendFuncListener */
    @Override
    public void onExtendFuncCall(String jsonstr) {
        // Extended SDK calls made through extendFunc return their JSON result here and go to the
        // engine unchanged.
        NativeOnExtendFunc(jsonstr);
    }

	/** callback OnQRCodeListener */
	@Override
	public void createQRCodeDone(String jsonstring) {
        NativeOnCreateQRCodeCallback(jsonstring);
	}

    /** callback OnCodeScannerListener*/
    @Override
    public void codeScannerFinish(int result, String bitmapstr) {
        // Wraps the scanner result as {"code":...,"result":...}; a null bitmapstr removes the key,
        // so result 0 with null gives {"code":0}. If building the object throws, the engine is
        // still notified without the JSON object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", result);
            jsonObject.put("result", bitmapstr);
        } catch (JSONException e) {
            NativeOnScanQRCodeCallback("");
            return;
        }
        NativeOnScanQRCodeCallback(jsonObject.toString());
    }

	/************************************************************************************************/
	/** native (jni) methods */
	/************************************************************************************************/
	/** native register */
	public static native void NativeRegisterClass();
	/** 渠道 */
	public static native void NativeOnInitialized();
	/**
	 * Implemented in the library loaded by the static block; Java calls these from the listener
	 * callbacks and runnables above to hand results back to the engine.
	 */
	public static native void NativeOnLogin();
	public static native void NativeOnLoginDoneWithDetail(int code);
	public static native void NativeOnLogout();
    public static native void NativeOnOpenExitViewFail();
	public static native void NativeOnPaymentClosed(String pTid, int pState);
	public static native void NativeOnWebViewCallback(String action, String data);
	/** 虎符 */
	public static native void NativeOnPharosProbe(String data);
	public static native void NativeOnPharosHarbor(String data);
	public static native void NativeOnPharosQos(String data);
	/** 工具 */
	public static native void NativeOnJoystickEvent(int key, float xAxis, float yAxis);
	/** 审核 */
	public static native void NativeOnReviewResult(String ret);
	/** GM */
	public static native void NativeOnGMWebViewInvalidToken();
	public static native void NativeOnGMWebViewBack();
	public static native void NativeOnGMWebViewClosed();
	public static native void NativeOnEncodePNGCallback(String reqCode);
	public static native void NativeOnQueryFriendCallback(String friends);
	/** Orbit **/
	public static native void NativeOnDownloadProgress(String filepath, String progress);
	public static native void NativeOnDownloadFinish(String filepath, int code, boolean isfinished);
	/** SdkUtils */
	public static native void NativeOnExtendFunc(String jsonstr);
	public static native void NativeOnScanQRCodeCallback(String jsonstring);
	/** QRCode */
	public static native void NativeOnCreateQRCodeCallback(String jsonstring);

	/**
	 * Holds the source path, destination path and request code until the UI thread runs the
	 * encode.
	 */
	public class EncodePNGRunnable implements Runnable {
		String _src;
		String _dst;
		String _reqcode;

		public EncodePNGRunnable (String src, String dst, String reqcode)
		{
			_src = src;
			_dst = dst;
			_reqcode = reqcode;
		}

		// 将图片编码为PNG保存到本地
		@Override
		public void run() {
			try {
                // An unreadable source makes decodeFile return null, and the resulting exception
                // is caught and logged; the quality of 90 has no effect for the lossless PNG
                // format, and try-with-resources closes the stream.
                Bitmap bmp = BitmapFactory.decodeFile(_src);
                File pngfile = new File(_dst);
                try (FileOutputStream pngstream = new FileOutputStream(pngfile)) {
				    bmp.compress(Bitmap.CompressFormat.PNG, 90, pngstream);
                }
			} catch (Exception e) {
                Log.d(TAG, "failed to encode PNG");
			}

            // Called after both success and failure, so the engine must check the destination file
            // itself rather than treat the callback as success.
            NativeOnEncodePNGCallback(_reqcode);
		}
	}

	public class NicknameReviewRunnable implements Runnable {
		String _nickname;

		public NicknameReviewRunnable(String nickname)
		{
			_nickname = nickname;
		}

		@Override
		public void run() {
            // Runs the nickname check and passes its result string straight to the engine through
            // the shared review callback.
            String ret = EnvManager.reviewNickname(this._nickname);
            NativeOnReviewResult(ret);
		}
	}

	public class WordReviewRunnable implements Runnable {
		String _content;
		String _level;
		String _channel;

		public WordReviewRunnable(String content, String level, String channel)
		{
			_content = content;
			_level = level;
			_channel = channel;
		}

		@Override
		public void run() {
            // Arguments go to reviewWords as level, channel, content, which differs from the
            // constructor order content, level, channel.
            String ret = EnvManager.reviewWords(_level, _channel, _content);
            NativeOnReviewResult(ret);
		}
	}

	public class SplashRunnable implements Runnable {
		/**
		 * The Channel argument is not stored; run() uses the enclosing instance's activity and
		 * flags.
		 */
		public SplashRunnable(Channel channel) {
		}

		@Override
		public void run() {
			// The engine splash replaces the logo splash, then init is marked done and the engine
			// is told; every channel path in finishInit ends here.
			SplashDialog.showSplash(m_activity, R.drawable.engine_splash, false);

            m_is_init = true;
            NativeOnInitialized();
		}
	}

    public class UCRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on the UI thread, so the Handler below posts to that thread's Looper.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    SplashDialog.removeSpalsh();
                    m_activity.runOnUiThread(new SplashRunnable(instance));
                }
            };
            Handler handler = new Handler();
            // After 2500 ms the logo splash from preinitialize is removed and SplashRunnable
            // finishes init.
            handler.postDelayed(runnable, 2500);
        }
    }

    public class NubiaRunnable implements Runnable {
        @Override
        public void run() {
            // Shows the logo splash first, then waits 5000 ms before removing it and finishing
            // init through SplashRunnable.
            SplashDialog.showSplash(m_activity, R.drawable.logo_splash, true);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    SplashDialog.removeSpalsh();
                    m_activity.runOnUiThread(new SplashRunnable(instance));
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(runnable, 5000);
        }
    }

    public class ProgressRunnable implements Runnable {
        Channel _channel;
        String _msg;
        int _operation;

        public ProgressRunnable(Channel channel, String msg, int operation) {
            _channel = channel;
            _msg = msg;
            _operation = operation;
        }

        @Override
        public void run() {
            Log.d(TAG, "ProgressRunnable:" + String.valueOf(this._operation));
            // Operation 0 shows the HUD with the message; any other value dismisses it, and the
            // stored _channel is used rather than the enclosing instance.
            if (_operation == 0) {
                _channel._showProgress(_msg);
            } else {
                _channel._dismissProgress();
            }
        }
    }
}
