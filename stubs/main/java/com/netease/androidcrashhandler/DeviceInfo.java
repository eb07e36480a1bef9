// Stand-in for the crash-report SDK com.netease.androidcrashhandler: device facts from android.os.Build and the display.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getDeviceInfoStr(Context context) {
        return new JSONObject(collect(context.getResources().getDisplayMetrics())).toString();
    }

    public Map<String, String> getDeviceInfo() {
        return collect(Resources.getSystem().getDisplayMetrics());
    }

    private static Map<String, String> collect(DisplayMetrics dm) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("brand", Build.BRAND);
        m.put("manufacturer", Build.MANUFACTURER);
        m.put("model", Build.MODEL);
        m.put("device", Build.DEVICE);
        m.put("os_version", Build.VERSION.RELEASE);
        m.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        m.put("cpu_abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        m.put("screen_width", String.valueOf(dm.widthPixels));
        m.put("screen_height", String.valueOf(dm.heightPixels));
        m.put("density_dpi", String.valueOf(dm.densityDpi));
        return m;
    }
}
