package com.netease.mpay.oversea.scan.a.b;

/**
 * The scan server's answer for a scan type; empty when nothing was fetched.
 */
public class ScanResult {
    public String scanType = "";

    public ScanResult() {
    }
}
