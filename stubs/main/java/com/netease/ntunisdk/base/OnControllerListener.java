// Stand-in for UniSDK's OnControllerListener (listener interface).
package com.netease.ntunisdk.base;

public interface OnControllerListener {
    void onKeyDown(int key, PadEvent event);

    void onKeyUp(int key, PadEvent event);

    void onKeyPressure(int key, float pressure, PadEvent event);

    void onStateEvent(PadEvent event);

    void onLeftStick(float x, float y, PadEvent event);

    void onRightStick(float x, float y, PadEvent event);
}
