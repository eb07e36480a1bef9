// Stand-in for the CC screen recorder's stop callback.
package com.netease.cc.screen_record.codec;

public interface IStopRecordCallback {
    void notifyStopRecording();
}
