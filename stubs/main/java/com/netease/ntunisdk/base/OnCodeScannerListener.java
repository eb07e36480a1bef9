// Stand-in for UniSDK's OnCodeScannerListener (listener interface).
package com.netease.ntunisdk.base;

public interface OnCodeScannerListener {
    void codeScannerFinish(int code, String result);
}
