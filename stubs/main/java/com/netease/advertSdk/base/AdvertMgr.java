// Stand-in for the ad SDK (AdvertMgr): events are only logged; no advertising id unless
// the system property advert.id gives one.
package com.netease.advertSdk.base;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AdvertMgr {
    private static final String TAG = "AdvertMgr";
    private static final AdvertMgr inst = new AdvertMgr();
    private final Map<String, String> props = new HashMap<>();

    public static AdvertMgr getInst() {
        return inst;
    }

    public void init(Activity activity) {
        props.clear();
        if (System.getProperty("advert.id") != null) {
            props.put("ANDROID_ADVERTISING_ID", System.getProperty("advert.id"));
        }
    }

    public void trackEvent(String event, String channel, String json, Object extra) {
        Log.d(TAG, "trackEvent " + event + " " + channel + " " + json);
    }

    public void trackEvent(String event, Map<String, String> detail, Object extra) {
        Log.d(TAG, "trackEvent " + event + " " + detail);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }
}
