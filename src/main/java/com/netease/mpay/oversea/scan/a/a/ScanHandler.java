/*
 * Base class that keeps the host activity for screens receiving its lifecycle, result, permission,
 * back, configuration, state and touch calls. Every hook here does nothing, so a subclass
 * overrides only what it needs.
 */
package com.netease.mpay.oversea.scan.a.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Base of the scanner screens: keeps the activity; its hooks do nothing.
 */
public class ScanHandler {
    protected final Activity activity;

    public ScanHandler(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle bundle) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** True when the press was consumed. */
    public boolean onBackPressed() {
        return false;
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void saveState(Bundle bundle) {
    }

    public void restoreState(Bundle bundle) {
    }

    /**
     * Like onBackPressed, a false result here means the event was not consumed.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }
}
