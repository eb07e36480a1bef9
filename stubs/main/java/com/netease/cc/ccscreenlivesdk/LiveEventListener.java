// Stand-in for the CC screen-live SDK's event listener.
package com.netease.cc.ccscreenlivesdk;

public interface LiveEventListener {
    void onLiveEvent(int code, int arg1, int arg2, Object obj);
}
