/*
 * Generic result callback; ScanTask calls one of the two on the UI thread.
 */
package com.netease.mpay.oversea.task;

import com.netease.mpay.oversea.task.modules.ApiError;

public interface ServerApiCallback<T> {
    void onSuccess(T result);

    void onFailure(int actionId, ApiError error);
}
