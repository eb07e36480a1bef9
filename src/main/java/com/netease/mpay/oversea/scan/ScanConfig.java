package com.netease.mpay.oversea.scan;

/**
 * Static settings of the code scanner.
 */
public class ScanConfig {
    /** Language tag for the scanner screens (e.g. "en"); null or empty keeps the device's. */
    public static String LANGUAGE = null;
    /** Scan type sent to the scan server. */
    public static String SCAN_TYPE = "login";

    /** Scan server address: system property scan.serverUrl, loopback by default. */
    public static String getServerUrl() {
        return System.getProperty("scan.serverUrl", "http://127.0.0.1:8380/scan");
    }
}
