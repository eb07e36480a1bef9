// Stand-in for UniSDK's OnFinishInitListener (listener interface).
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
