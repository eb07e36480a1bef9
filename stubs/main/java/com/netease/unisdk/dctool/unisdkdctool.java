// Stand-in for the dctool risk detection SDK: keeps the settings the setters make;
// ntStart reports an upload id made from them to the listener.
package com.netease.unisdk.dctool;

import android.app.Activity;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Collects settings from the setters and, on ntStart, builds an id from them and hands it to the
 * listener; init clears the settings and replaces the listener.
 */
public class unisdkdctool {
    private static final String TAG = "unisdkdctool";
    /**
     * TreeMap keeps keys sorted, so ntStart lists them in key order whatever order the setters
     * ran.
     */
    private static final Map<String, String> settings = new TreeMap<>();
    private static unisdkdctoolListener listener;

    public static void ntInitConfigOfdctool(Activity activity, unisdkdctoolListener l) {
        settings.clear();
        listener = l;
    }

    // The upload id lists the settings, e.g. "dc:Product=p;Scene=1;".
    public static void ntStart() {
        StringBuilder id = new StringBuilder("dc:");
        for (Map.Entry<String, String> e : settings.entrySet()) {
            id.append(e.getKey()).append('=').append(e.getValue()).append(';');
        }
        Log.d(TAG, "start " + id);
        // Before init sets a listener, ntStart only logs.
        if (listener != null) {
            listener.onUploadID(id.toString());
        }
    }

    public static void ntResetDocument() {
        settings.clear();
    }

    public static void ntSetProp(String key, String value) { settings.put(key, value); }

    public static void ntSetProduct(String v) { settings.put("Product", v); }
    public static void ntSetGroupId(String v) { settings.put("GroupId", v); }
    public static void ntSetServerName(String v) { settings.put("ServerName", v); }
    public static void ntSetChannelName(String v) { settings.put("ChannelName", v); }
    public static void ntSetStartType(String v) { settings.put("StartType", v); }
    public static void ntSetUserName(String v) { settings.put("UserName", v); }
    public static void ntSetServerIP(String v) { settings.put("ServerIP", v); }
    public static void ntSetServerListURL(String v) { settings.put("ServerListURL", v); }
    public static void ntSetPatchListURL(String v) { settings.put("PatchListURL", v); }
    public static void ntSetPatchURL(String v) { settings.put("PatchURL", v); }
    public static void ntSetSaURL(String v) { settings.put("SaURL", v); }
    public static void ntSetRegionURL(String v) { settings.put("RegionURL", v); }
    public static void ntSetUploadURL(String v) { settings.put("UploadURL", v); }
    public static void ntSetOs(String v) { settings.put("Os", v); }
    public static void ntSetOsVersion(String v) { settings.put("OsVersion", v); }
    public static void ntSetMobileType(String v) { settings.put("MobileType", v); }
    public static void ntSetNetworkType(String v) { settings.put("NetworkType", v); }
    public static void ntSetLogOpen(boolean v) { settings.put("LogOpen", String.valueOf(v)); }
    public static void ntSetScene(int v) { settings.put("Scene", String.valueOf(v)); }
    public static void ntSetServerPort(int v) { settings.put("ServerPort", String.valueOf(v)); }
    public static void ntSetRegion(int v) { settings.put("Region", String.valueOf(v)); }
    public static void ntSetChannelSDKInitial(boolean v) { settings.put("ChannelSDKInitial", String.valueOf(v)); }
    public static void ntSetChannelSDKSignIn(boolean v) { settings.put("ChannelSDKSignIn", String.valueOf(v)); }
    public static void ntSetChannelSDKPayment(boolean v) { settings.put("ChannelSDKPayment", String.valueOf(v)); }
}
