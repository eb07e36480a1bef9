// Stand-in for the content review SDK (EnvManager): text is checked against a word list,
// system property env.words (comma separated), default "badword,forbidden".
package com.netease.environment;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class EnvManager {
    private static final String TAG = "EnvManager";
    private static String product, app, version;
    private static boolean log;

    public static void initSDK(Activity activity, String productName, String appName, String appVersion) {
        product = productName;
        app = appName;
        version = appVersion;
    }

    public static void enableLog(boolean enable) {
        log = enable;
    }

    public static String reviewNickname(String nickname) {
        return review(nickname);
    }

    public static String reviewWords(String level, String channel, String content) {
        return review(content);
    }

    // {"code":0,"result":"pass"} or {"code":1,"result":"refuse","word":<listed word>}
    private static String review(String text) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", 0).put("result", "pass");
            String lower = String.valueOf(text).toLowerCase(Locale.ROOT);
            for (String w : System.getProperty("env.words", "badword,forbidden").split(",")) {
                w = w.trim().toLowerCase(Locale.ROOT);
                if (!w.isEmpty() && lower.contains(w)) {
                    ret.put("code", 1).put("result", "refuse").put("word", w);
                    break;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "review", e);
        }
        if (log) {
            Log.d(TAG, product + "/" + app + "/" + version + " review: " + ret);
        }
        return ret.toString();
    }
}
