// Stand-in for UniSDK's OnQRCodeListener (listener interface).
package com.netease.ntunisdk.base;

public interface OnQRCodeListener {
    void createQRCodeDone(String json);
}
