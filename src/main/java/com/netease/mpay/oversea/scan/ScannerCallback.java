/*
 * Declares one method, onScannerCancel, for receiving a scanner cancel.
 */
package com.netease.mpay.oversea.scan;

public interface ScannerCallback {
    void onScannerCancel();
}
