/*
 * Fetches a string resource by id from the given context.
 */
package com.netease.mpay.oversea.scan;

import android.content.Context;

public class Res {
    public static String getString(Context context, int id) {
        return context.getString(id);
    }
}
