// Stand-in for the dctool (risk detection) SDK's listener.
package com.netease.unisdk.dctool;

public interface unisdkdctoolListener {
    void onUploadID(String id);
}
