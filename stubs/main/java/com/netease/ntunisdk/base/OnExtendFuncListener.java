// Stand-in for UniSDK's OnExtendFuncListener (listener interface).
package com.netease.ntunisdk.base;

public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
