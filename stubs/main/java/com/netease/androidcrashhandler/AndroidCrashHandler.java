// Stand-in for the crash-report SDK com.netease.androidcrashhandler: catches uncaught exceptions and posts a report.
package com.netease.androidcrashhandler;

import android.app.Activity;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class AndroidCrashHandler {
    private static final String TAG = "CrashHandler";
    private static final AndroidCrashHandler instance = new AndroidCrashHandler();
    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private MyCrashCallBack callBack;
    private String crashIdentity;
    // The handler found before the first install; later installs keep it, so handlers never chain.
    private Thread.UncaughtExceptionHandler previous;
    private boolean installed;
    private final Thread.UncaughtExceptionHandler handler = this::handle;

    public static AndroidCrashHandler getInstance() {
        return instance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    public String getCrashIdentity() {
        return crashIdentity;
    }

    public void setEngineVersion(String version) {
        networkUtils.getDefaultPostEntity().setParam("engine_version", version);
    }

    public void setResVersion(String version) {
        networkUtils.getDefaultPostEntity().setParam("res_version", version);
    }

    public void startCrashHandle(Activity activity) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        if (!installed) {
            previous = current;
            installed = true;
        }
        Log.d(TAG, "crash handler started");
    }

    private void handle(Thread thread, Throwable e) {
        crashIdentity = UUID.randomUUID().toString();
        Log.d(TAG, "crash " + crashIdentity + ": " + e);
        if (callBack != null) {
            callBack.crashCallBack();
        }
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        MyPostEntity entity = networkUtils.getDefaultPostEntity();
        entity.setFile(trace.toString(), crashIdentity + ".jstack", "text/plain");
        Thread t = networkUtils.send(entity);
        try {
            if (t != null) {
                t.join(10000);
            }
        } catch (InterruptedException ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        } else {
            e.printStackTrace();
        }
    }
}
