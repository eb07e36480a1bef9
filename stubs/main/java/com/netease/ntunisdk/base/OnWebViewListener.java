// Stand-in for UniSDK's OnWebViewListener (listener interface).
package com.netease.ntunisdk.base;

public interface OnWebViewListener {
    void OnWebViewNativeCall(String action, String data);
}
