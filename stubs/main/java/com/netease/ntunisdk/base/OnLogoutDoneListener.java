// Stand-in for UniSDK's OnLogoutDoneListener (listener interface).
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
