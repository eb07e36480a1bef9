/*
 * Holds a failure's reason text, a resource string when ScanTask creates it.
 */
package com.netease.mpay.oversea.task.modules;

public class ApiError {
    public String reason;

    public ApiError(String reason) {
        this.reason = reason;
    }
}
