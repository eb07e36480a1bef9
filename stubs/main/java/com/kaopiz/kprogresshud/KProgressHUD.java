// Stand-in for the KProgressHUD library (com.kaopiz.kprogresshud, not served by a registry): a real
// dialog with a spinner, a label and a details label, with only the members Channel calls.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    /**
     * Only the spinning style exists in this stub; the KProgressHUD library also offers
     * determinate pie, annular and bar styles, so asking for those does not compile here.
     */
    public enum Style { SPIN_INDETERMINATE }

    private final Dialog mDialog;
    private final TextView mLabel;
    private final TextView mDetailsLabel;
    private final ProgressBar mSpinner;
    private final RotateAnimation mSpin = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    private KProgressHUD(Context context) {
        mDialog = new Dialog(context);
        mSpinner = new ProgressBar(context);
        mLabel = new TextView(context);
        mDetailsLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mDetailsLabel.setTextColor(Color.LTGRAY);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(40, 40, 40, 40);
        box.setBackgroundColor(0xCC000000);
        box.addView(mSpinner);
        box.addView(mLabel);
        box.addView(mDetailsLabel);
        mDialog.setContentView(box);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSpin.setDuration(1000);
        mSpin.setRepeatCount(Animation.INFINITE);
        mSpin.setInterpolator(new LinearInterpolator());
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        mSpinner.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel.setText(label);
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        mDetailsLabel.setText(detailsLabel);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mDialog.setCancelable(cancellable);
        return this;
    }

    /** The spinner turns once a second times the speed. */
    public KProgressHUD setAnimationSpeed(int speed) {
        mSpin.setDuration(1000 / Math.max(1, speed));
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        mDialog.show();
        mSpinner.startAnimation(mSpin);
        return this;
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
