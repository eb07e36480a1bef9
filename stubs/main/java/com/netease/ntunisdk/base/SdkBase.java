// Stand-in for UniSDK's SdkBase: a channel with its props and features. The main channel
// (SdkMain) and the project's plug-ins extend it; a channel's loginDone and extendFuncCall
// reach the listeners registered on SdkMgr.getInst().
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class SdkBase {
    protected Context myCtx;
    private final Map<String, String> strProps = new HashMap<>();
    private final Map<String, Integer> intProps = new HashMap<>();
    private final Map<String, Boolean> features = new HashMap<>();

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public void setFeature(String feature, boolean on) { features.put(feature, on); }

    public boolean hasFeature(String feature) { return Boolean.TRUE.equals(features.get(feature)); }

    public void setPropStr(String key, String val) { strProps.put(key, val); }

    public String getPropStr(String key) { return strProps.get(key); }

    public void setPropInt(String key, int val) { intProps.put(key, val); }

    public int getPropInt(String key, int def) {
        Integer v = intProps.get(key);
        return v == null ? def : v;
    }

    public boolean hasLogin() { return getPropInt("LOGIN_STAT", 0) == 1; }

    public void loginDone(int code) {
        OnLoginDoneListener l = SdkMgr.getInst().loginListener;
        if (l != null) {
            l.loginDone(code);
        }
    }

    public void extendFuncCall(String json) {
        OnExtendFuncListener l = SdkMgr.getInst().extendFuncListener;
        if (l != null) {
            l.onExtendFuncCall(json);
        }
    }

    public void init(OnFinishInitListener listener) {
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    public void login() {}

    public void logout() {}

    public void checkOrder(OrderInfo order) {}

    public void openManager() {}

    public void upLoadUserInfo() {}

    public String getChannel() { return ""; }

    public String getSDKVersion() { return ""; }

    protected String getUniSDKVersion() { return getSDKVersion(); }

    public String getLoginSession() { return getPropStr("SESSION"); }

    public String getLoginUid() { return getPropStr("UIN"); }

    public String getInnerGameId() { return getPropStr("JF_GAMEID"); }

    public void extendFunc(String json) {}

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {}

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void exit() {}
}
