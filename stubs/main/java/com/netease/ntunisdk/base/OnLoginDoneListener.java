// Stand-in for UniSDK's OnLoginDoneListener (listener interface).
package com.netease.ntunisdk.base;

public interface OnLoginDoneListener {
    void loginDone(int code);
}
