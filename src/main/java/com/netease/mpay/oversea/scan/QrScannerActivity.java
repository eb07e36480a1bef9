/*
 * Runs a full-screen activity whose behaviour is handed to a ScanHandler picked from the
 * "launch_type" intent extra: 1 gives a ScannerHandler, 2 a ConfirmHandler, and anything else the
 * base ScanHandler. The static launch methods set that extra and use the same number as the
 * request code. They also pass the caller's current orientation, which onCreate then locks.
 * Lifecycle, back, permission, result and touch callbacks are forwarded to the handler, and saving
 * state marks the bundle so that a recreated instance finishes instead of rebuilding.
 */
package com.netease.mpay.oversea.scan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mpay.oversea.scan.a.a.ConfirmHandler;
import com.netease.mpay.oversea.scan.a.a.ScanHandler;
import com.netease.mpay.oversea.scan.a.a.ScannerHandler;
import com.netease.mpay.oversea.tools.Utils;

public class QrScannerActivity extends Activity {
    private static final String TAG = QrScannerActivity.class.getSimpleName();
    private ScanHandler handler;

    /**
     * Landscape configurations give SCREEN_ORIENTATION_LANDSCAPE, and every other value, including
     * undefined, gives portrait, so the launched screen never follows the sensor.
     */
    private static int getOrientationCode(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * The orientation travels as the "activity_orientation" extra, which onCreate reads back.
     */
    protected static void startForResult(Activity activity, Intent intent, int requestCode) {
        intent.putExtra("activity_orientation", getOrientationCode(activity));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Written into every saved state so that a later onCreate can tell it is being recreated
     * rather than freshly launched.
     */
    private void markNeedRebuild(Bundle bundle) {
        bundle.putBoolean("need_rebuild", true);
    }

    /**
     * A null bundle means a fresh launch and yields false.
     */
    private boolean needRebuild(Bundle bundle) {
        return bundle != null && bundle.getBoolean("need_rebuild", false);
    }

    /**
     * The caller's intent is changed in place: its extras are kept, but its component is replaced
     * with this activity.
     */
    public static void launchConfirmActivity(Activity activity, Intent intent) {
        // launch type 2: confirm
        intent.putExtra("launch_type", 2);
        intent.setClass(activity, QrScannerActivity.class);
        startForResult(activity, intent, 2);
    }

    /**
     * Request code 1 matches the launch type, so the caller's onActivityResult can tell scanner
     * results from confirm results (code 2).
     */
    public static void launchScannerActivity(Activity activity, Intent intent) {
        // launch type 1: scanner
        intent.putExtra("launch_type", 1);
        intent.setClass(activity, QrScannerActivity.class);
        startForResult(activity, intent, 1);
    }

    /**
     * A missing extra reads as -1 and falls to the base handler; subclasses may override this to
     * supply other handlers.
     */
    protected ScanHandler createHandler(@NonNull Intent intent) {
        ScanHandler scanHandler;
        switch (intent.getIntExtra("launch_type", -1)) {
            case 1:
                scanHandler = new ScannerHandler(this);
                break;
            case 2:
                scanHandler = new ConfirmHandler(this);
                break;
            default:
                scanHandler = new ScanHandler(this);
                break;
        }
        return scanHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // True means the handler consumed the press; otherwise the default behaviour finishes the
        // activity.
        if (handler.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The configured language is re-applied before the handler sees the new configuration.
        Utils.changeLanguage(this, ScanConfig.LANGUAGE);
        handler.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Window features must be requested before any content view is set, so this runs before
        // the handler is created or gets onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without the extra the orientation is left unspecified.
        setRequestedOrientation(intent.getIntExtra("activity_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        Utils.changeLanguage(this, ScanConfig.LANGUAGE);

        handler = createHandler(intent);

        // The handler already exists at this point, so onDestroy still forwards to it even though
        // handler.onCreate is skipped.
        if (needRebuild(bundle)) {
            finish();
            return;
        }

        handler.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The handler is null only when onCreate finished early because the intent was missing.
        if (handler != null) {
            handler.onDestroy();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        handler.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        handler.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag is written before super so that it lands in the same bundle as the handler's
        // and the framework's saved state.
        markNeedRebuild(outState);
        handler.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The handler's answer is returned as is; the default Activity handling is never
        // consulted.
        return handler.handleTouchEvent(event);
    }
}
