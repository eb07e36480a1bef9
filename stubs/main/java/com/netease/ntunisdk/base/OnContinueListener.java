// Stand-in for UniSDK's OnContinueListener (listener interface).
package com.netease.ntunisdk.base;

public interface OnContinueListener {
    void continueGame();
}
