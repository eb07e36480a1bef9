/*
 * Caches a single ScanResult in a process-wide singleton. scan() needs a callback, cancels when
 * the activity is missing or finishing, then either starts a ScanTask with ScanConfig.SCAN_TYPE
 * and runs next once it succeeds, or runs next at once if a result is already cached. A failed
 * fetch shows an alert whose OK button cancels through the callback. reset clears the cache so
 * that the next scan fetches again.
 */
package com.netease.mpay.oversea.scan;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.netease.mpay.oversea.scan.a.ScanTask;
import com.netease.mpay.oversea.scan.a.b.ScanResult;
import com.netease.mpay.oversea.scan.widgets.ScanAlertDialog;
import com.netease.mpay.oversea.task.ServerApiCallback;
import com.netease.mpay.oversea.task.modules.ApiError;

public class ScanManager {

    private static ScanManager instance;
    private ScanResult result;

    private ScanManager() {
        reset();
    }

    public static ScanManager getInstance() {
        // Locking on the class keeps concurrent first callers from creating two instances.
        synchronized (ScanManager.class) {
            if (instance == null)
                instance = new ScanManager();
        }
        return instance;
    }

    private void showErrorDialog(Activity activity, String msg,
                                 @NonNull final ScannerCallback callback) {
        ScanAlertDialog alert = new ScanAlertDialog(activity);
        alert.show(msg,
                Res.getString(activity, R.string.netease_mpay_oversea__codescanner_ok),
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancellation is reported only from the OK click, not when the dialog is
                        // shown.
                        callback.onScannerCancel();
                    }
                }, null, false);
    }

    private void fetchResult(@NonNull final Activity activity,
                             @NonNull String scanType, final Runnable next,
                             @NonNull final ScannerCallback callback) {
        ScanTask task = new ScanTask(activity, scanType, new ServerApiCallback<ScanResult>() {
            @Override
            public void onSuccess(ScanResult qrCodeInfo) {
                // Only a successful fetch is cached; a failure leaves result null, so a later scan
                // fetches again.
                result = qrCodeInfo;
                if (next != null) {
                    next.run();
                }
            }

            @Override
            public void onFailure(int actionId, ApiError error) {
                showErrorDialog(activity, error.reason, callback);
            }
        });
        task.execute();
    }

    public void scan(Activity activity, ScannerCallback callback, Runnable next)
            throws Exception {
        boolean bSuc = false;

        if (null == callback) {
            throw new Exception("LoginCallback is null");
        }

        if (null == activity || activity.isFinishing()) {
            callback.onScannerCancel();
            return;
        }

        // When a fetch starts, the outcome is reported later through next or the error dialog, so
        // the call counts as handled.
        if (result == null) {
            fetchResult(activity, ScanConfig.SCAN_TYPE, next, callback);
            bSuc = true;
        } else {
            if (next != null) {
                bSuc = true;
                next.run();
            }
        }

        // Reached only when a result is cached and next is null; the caller then gets a cancel.
        if (!bSuc) {
            callback.onScannerCancel();
        }
    }

    public ScanResult getResult() {
        // Callers get an empty ScanResult instead of null, and that empty one is not cached.
        return result != null ? result : new ScanResult();
    }

    public void reset() {
        result = null;
    }
}
