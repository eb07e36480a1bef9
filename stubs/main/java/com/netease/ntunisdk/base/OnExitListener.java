// Stand-in for UniSDK's OnExitListener (listener interface).
package com.netease.ntunisdk.base;

public interface OnExitListener {
    void exitApp();

    void onOpenExitViewFailed();
}
