/*
 * Each show call builds a title-less dialog on the host activity from the alert layout, fills in
 * the message and button labels, and shows it. A null label hides that button. The separator
 * depends only on whether a negative label was given. Each visible button closes the dialog and
 * then calls its listener, if any, with BUTTON_POSITIVE or BUTTON_NEGATIVE as the which argument.
 */
package com.netease.mpay.oversea.scan.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.mpay.oversea.scan.R;

/**
 * An alert of the scanner's alert layout: a message, a positive button and an optional negative one.
 */
public class ScanAlertDialog {
    private final Activity activity;

    public ScanAlertDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String msg, String positive, String negative,
                     DialogInterface.OnClickListener onPositive,
                     DialogInterface.OnClickListener onNegative, boolean cancelable) {
        final Dialog dialog = new Dialog(activity);
        // requestWindowFeature has to run before setContentView, or the framework throws once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.netease_mpay_oversea_codescanner__alert_dialog);
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.netease_mpay_oversea__codescanner_alert_message)).setText(msg);
        bind(dialog, R.id.netease_mpay_oversea__codescanner_alert_btn_positive, positive, onPositive,
                DialogInterface.BUTTON_POSITIVE);
        bind(dialog, R.id.netease_mpay_oversea__codescanner_alert_btn_negative, negative, onNegative,
                DialogInterface.BUTTON_NEGATIVE);
        dialog.findViewById(R.id.netease_mpay_oversea__codescanner_alert_sep)
                .setVisibility(negative == null ? View.GONE : View.VISIBLE);
        dialog.show();
    }

    private static void bind(final Dialog dialog, int id, String text,
                             final DialogInterface.OnClickListener listener, final int which) {
        TextView button = dialog.findViewById(id);
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with the dialog already closed; with a
                // null listener the click only closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
    }
}
