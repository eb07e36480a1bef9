package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

/**
 * A full-screen dialog showing one splash drawable over the game. At most one shows at a time.
 * The logo splash (logo true) is the publisher's picture, centred on white, which Channel removes
 * after its delay; the engine's splash (logo false) fills the screen until the engine removes it.
 */
public class SplashDialog {
    private static Dialog m_dialog = null;

    public static void showSplash(Activity activity, int drawableId, boolean logo) {
        Log.d("Messiah Splash", "showSplash " + drawableId + " " + logo);
        removeSpalsh();
        ImageView image = new ImageView(activity);
        image.setImageResource(drawableId);
        image.setScaleType(logo ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        image.setBackgroundColor(logo ? Color.WHITE : Color.BLACK);
        m_dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        m_dialog.setContentView(image);
        m_dialog.setCancelable(false);
        m_dialog.show();
    }

    public static void removeSpalsh() {
        if (m_dialog != null) {
            Log.d("Messiah Splash", "removeSplash");
            m_dialog.dismiss();
            m_dialog = null;
        }
    }
}
