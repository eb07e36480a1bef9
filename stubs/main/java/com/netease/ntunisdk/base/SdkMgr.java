// Stand-in for UniSDK's SdkMgr: init creates the main channel (SdkMain) with the project's
// plug-ins SdkCcLive and SdkCcMoment as its second channels, replacing any earlier instance.
package com.netease.ntunisdk.base;

import android.app.Activity;

import com.netease.ntunisdk.SdkCcLive;
import com.netease.ntunisdk.SdkCcMoment;

public class SdkMgr {
    private static SdkMain inst;
    private static OrbitDownloader dlInst;

    public static void init(Activity activity) {
        OrderInfo.products.clear();
        inst = new SdkMain(activity);
        inst.seconds.add(new SdkCcLive(activity));
        inst.seconds.add(new SdkCcMoment(activity));
        dlInst = new OrbitDownloader();
    }

    public static SdkMain getInst() {
        return inst;
    }

    public static OrbitDownloader getDLInst() {
        return dlInst;
    }
}
