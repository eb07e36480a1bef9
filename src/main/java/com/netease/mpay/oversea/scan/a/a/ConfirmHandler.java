/*
 * In onCreate, replaces the host activity's content with the confirm layout. bind gives each
 * button a listener that sets a fixed result code and finishes the activity, so the launcher
 * learns the choice only through its activity result.
 */
package com.netease.mpay.oversea.scan.a.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.oversea.scan.R;

/**
 * Launch type 2: asks to confirm the login; login gives RESULT_OK, cancel RESULT_CANCELED.
 */
public class ConfirmHandler extends ScanHandler {
    public ConfirmHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        activity.setContentView(R.layout.netease_mpay_oversea_codescanner__confirm_login_layout);
        // Must follow setContentView, because bind looks the buttons up in the newly set layout.
        bind(R.id.netease_mpay_oversea__codescanner_confirm_positive, Activity.RESULT_OK);
        bind(R.id.netease_mpay_oversea__codescanner_confirm_negative, Activity.RESULT_CANCELED);
    }

    private void bind(int id, final int resultCode) {
        activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(resultCode);
                activity.finish();
            }
        });
    }
}
