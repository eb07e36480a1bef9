// Stand-in for UniSDK's main channel (what SdkMgr.getInst() returns): a plain sign-in and
// billing stand-in that fans calls out to its second channels. Settings (system properties,
// read at SdkMgr.init): unisdk.channel (channel name, default "netease"), unisdk.features
// (comma separated features that are on), unisdk.friends (friend list "id:name,id:name").
// QR codes are made and read for real with zxing.
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.mpay.oversea.scan.QrScannerActivity;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdkMain extends SdkBase {
    private static final String TAG = "UniSDK";
    private static final int REQ_SCANNER = 1;
    private final String channel = System.getProperty("unisdk.channel", "netease");
    private final Handler ui = new Handler(Looper.getMainLooper());
    final List<SdkBase> seconds = new ArrayList<>();
    private final List<AccountInfo> friends = new ArrayList<>();
    private int orderStatus = 3;
    private String orderReason = "unpaid (billing stand-in)";
    private boolean scanning;

    OnLoginDoneListener loginListener;
    OnExtendFuncListener extendFuncListener;
    private OnLogoutDoneListener logoutListener;
    private OnOrderCheckListener orderListener;
    private OnContinueListener continueListener;
    private OnExitListener exitListener;
    private QueryFriendListener friendListener;
    private QueryRankListener rankListener;
    private OnWebViewListener webViewListener;
    private OnQRCodeListener qrCodeListener;
    private OnCodeScannerListener scannerListener;

    SdkMain(Context ctx) {
        super(ctx);
        for (String f : System.getProperty("unisdk.features", "").split(",")) {
            if (!f.trim().isEmpty()) {
                setFeature(f.trim(), true);
            }
        }
        for (String f : System.getProperty("unisdk.friends", "").split(",")) {
            String[] p = f.split(":", 2);
            if (p.length == 2) {
                friends.add(new AccountInfo(p[0].trim(), p[1].trim()));
            }
        }
    }

    private List<SdkBase> all() {
        List<SdkBase> l = new ArrayList<>(seconds);
        l.add(0, this);
        return l;
    }

    private void log(String msg) {
        UniSdkUtils.d(TAG, msg);
    }

    /** Test hook: how ntCheckOrder answers from now on (unpaid status 3 by default). */
    public void setOrderAnswer(int status, String reason) {
        orderStatus = status;
        orderReason = reason;
    }

    // ---- channel ----
    @Override
    public String getChannel() { return channel; }

    @Override
    public String getSDKVersion() { return "1.0"; }

    public String getSDKVersion(String channelName) {
        for (SdkBase c : all()) {
            if (c.getChannel().equals(channelName)) {
                return c.getSDKVersion();
            }
        }
        return null;
    }

    public String getPlatform() { return "android"; }

    public String getAuthTypeName() { return hasLogin() ? channel : ""; }

    public boolean isBinded(String authName) { return hasLogin() && channel.equals(authName); }

    public void setUserInfo(String key, String val) { log("setUserInfo " + key + "=" + val); setPropStr(key, val); }

    public void ntInit(OnFinishInitListener listener) { init(listener); }

    @Override
    public void init(final OnFinishInitListener listener) {
        for (SdkBase c : seconds) {
            c.init(null);
        }
        ui.post(() -> listener.finishInit(0));
    }

    // ---- sign-in ----
    public void ntLogin() { login(); }

    @Override
    public void login() {
        setPropStr("UIN", channel + "_uid");
        setPropStr("SESSION", channel + "_session");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    public void ntLogout() { logout(); }

    @Override
    public void logout() {
        setPropStr("UIN", null);
        setPropStr("SESSION", null);
        setPropInt("LOGIN_STAT", 0);
        if (logoutListener != null) {
            logoutListener.logoutDone(0);
        }
    }

    public void ntSwitchAccount() {
        logout();
        login();
    }

    public void ntOpenManager() { log("ntOpenManager"); }
    public void ntOpenNearby() { log("ntOpenNearby"); }
    public void ntOpenEchoes() { log("ntOpenEchoes"); }
    public void ntGameLoginSuccess() { log("ntGameLoginSuccess"); }
    public void ntUpLoadUserInfo() { log("ntUpLoadUserInfo"); }
    public void ntGuestBind() { log("ntGuestBind"); }
    public void DRPF(String json) { log("DRPF " + json); }
    public void ntShowCompactView(boolean flag) { log("ntShowCompactView " + flag); }
    public void ntSetFloatBtnVisible(boolean visible) { log("ntSetFloatBtnVisible " + visible); }
    public void ntGetAnnouncementInfo() { log("ntGetAnnouncementInfo"); }
    public void ntDisplayAchievement() { log("ntDisplayAchievement"); }
    public void ntUpdateAchievement(String id, int percent) { log("ntUpdateAchievement " + id + " " + percent); }
    public void ntQuerySkuDetails(String type, List<String> skus) { log("ntQuerySkuDetails " + type + " " + skus); }

    public void ntOpenExitView() {
        // the stand-in has no exit view
        if (exitListener != null) {
            exitListener.onOpenExitViewFailed();
        }
    }

    public void ntOpenWebView(final String url) {
        log("ntOpenWebView " + url);
        final Activity a = (Activity) myCtx;
        a.runOnUiThread(() -> {
            WebView web = new WebView(a);
            web.getSettings().setJavaScriptEnabled(true);
            web.addJavascriptInterface(new WebBridge(), "unisdk");
            web.loadUrl(url);
            Dialog d = new Dialog(a);
            d.setContentView(web);
            d.show();
        });
    }

    /** What a page calls: unisdk.nativeCall(action, data). */
    public class WebBridge {
        @JavascriptInterface
        public void nativeCall(String action, String data) {
            if (webViewListener != null) {
                webViewListener.OnWebViewNativeCall(action, data);
            }
        }
    }

    // ---- billing ----
    public String getPayChannelByPid(String pid) {
        Map<String, String> sdkPids = OrderInfo.products.get(pid);
        return sdkPids != null && (sdkPids.isEmpty() || sdkPids.containsKey(channel)) ? channel : "";
    }

    public void ntCheckOrder(OrderInfo order) { checkOrder(order); }

    @Override
    public void checkOrder(OrderInfo order) {
        order.answer(orderStatus, orderReason, getPayChannelByPid(order.pid));
        if (orderListener != null) {
            orderListener.orderCheckDone(order);
        }
    }

    // ---- friends ----
    public void ntQueryAvailablesInvitees() {
        if (friendListener != null) {
            friendListener.onQueryAvailablesInviteesFinished(new ArrayList<>(friends));
        }
    }

    public void ntQueryFriendListInGame() {
        if (friendListener != null) {
            friendListener.onQueryFriendListInGameFinished(new ArrayList<>(friends));
        }
    }

    public void ntQueryFriendList() {
        if (friendListener != null) {
            friendListener.onQueryFriendListFinished(new ArrayList<>(friends));
        }
    }

    // ---- QR codes ----
    /** Answers createQRCodeDone({"code":0,"filename":file}) or code 1 with "error". */
    public void ntCreateQRCode(String content, int width, int height, String file) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("filename", file);
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            int w = m.getWidth(), h = m.getHeight();
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    px[y * w + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bmp = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ret.put("code", 0);
        } catch (Exception e) {
            try {
                ret.put("code", 1).put("error", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
        if (qrCodeListener != null) {
            qrCodeListener.createQRCodeDone(ret.toString());
        }
    }

    public void ntScannerQRCode(String path) {
        int code = 0;
        String text = "";
        try {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            int w = bmp.getWidth(), h = bmp.getHeight();
            int[] px = new int[w * h];
            bmp.getPixels(px, 0, w, 0, 0, w, h);
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        } catch (Exception e) {
            log("ntScannerQRCode failed: " + e);
            code = 1;
        }
        if (scannerListener != null) {
            scannerListener.codeScannerFinish(code, text);
        }
    }

    public void ntPresentQRCodeScanner(String title, int type) {
        log("ntPresentQRCodeScanner " + title + " " + type);
        Intent i = new Intent();
        i.putExtra("title", title);
        scanning = true;
        QrScannerActivity.launchScannerActivity((Activity) myCtx, i);
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_SCANNER || !scanning) {
            return;
        }
        scanning = false;
        if (scannerListener != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                scannerListener.codeScannerFinish(0, data.getStringExtra("result"));
            } else {
                scannerListener.codeScannerFinish(1, "");
            }
        }
    }

    // ---- fan-out ----
    public void ntExtendFunc(String json) {
        for (SdkBase c : all()) {
            c.extendFunc(json);
        }
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase c : all()) {
            c.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SdkBase c : all()) {
            c.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void exit() {
        for (SdkBase c : seconds) {
            c.exit();
        }
    }

    public void handleOnPause() { log("handleOnPause"); }
    public void handleOnStart() { log("handleOnStart"); }
    public void handleOnRestart() { log("handleOnRestart"); }
    public void handleOnStop() { log("handleOnStop"); }
    public void handleOnResume() { log("handleOnResume"); }
    public void handleOnBackPressed() { log("handleOnBackPressed"); }
    public void handleOnWindowFocusChanged(boolean hasFocus) { log("handleOnWindowFocusChanged " + hasFocus); }
    public void handleOnConfigurationChanged(Configuration config) { log("handleOnConfigurationChanged"); }
    public void handleOnNewIntent(Intent intent) { log("handleOnNewIntent"); }
    public void handleOnSaveInstanceState(Bundle outState) { log("handleOnSaveInstanceState"); }

    // ---- listeners (the int is not used by the stand-in) ----
    public void setLoginListener(OnLoginDoneListener l, int i) { loginListener = l; }
    public void setLogoutListener(OnLogoutDoneListener l, int i) { logoutListener = l; }
    public void setOrderListener(OnOrderCheckListener l, int i) { orderListener = l; }
    public void setContinueListener(OnContinueListener l, int i) { continueListener = l; }
    public void setExitListener(OnExitListener l, int i) { exitListener = l; }
    public void setQueryFriendListener(QueryFriendListener l, int i) { friendListener = l; }
    public void setQueryRankListener(QueryRankListener l, int i) { rankListener = l; }
    public void setWebViewListener(OnWebViewListener l, int i) { webViewListener = l; }
    public void setExtendFuncListener(OnExtendFuncListener l, int i) { extendFuncListener = l; }
    public void setQRCodeListener(OnQRCodeListener l, int i) { qrCodeListener = l; }
    public void setCodeScannerListener(OnCodeScannerListener l, int i) { scannerListener = l; }
}
