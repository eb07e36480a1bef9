package com.netease.mpay.oversea.tools;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public class Utils {
    /** Applies a language tag to the activity's resources; an unset one changes nothing. */
    public static void changeLanguage(Activity activity, String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Resources res = activity.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(Locale.forLanguageTag(language));
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
