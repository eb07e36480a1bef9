// Stand-in for the crash-report SDK com.netease.androidcrashhandler: the callback run while a crash is handled.
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void crashCallBack();
}
