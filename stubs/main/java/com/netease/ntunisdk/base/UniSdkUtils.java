// Stand-in for UniSDK's UniSdkUtils: logging and the IMSI look-up.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Logs through android.util.Log; the IMSI look-up gives null on failure.
 */
public class UniSdkUtils {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }

    public static String getMobileIMSI(Context ctx) {
        try {
            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }
}
