// Stand-in for UniSDK's Pharos (network probe) service. It hands the listener what the
// service reports: the JSON array in system property pharos.results, each object once,
// posted on the main looper when a listener is set.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.pharos.PharosListener;

import org.json.JSONArray;
import org.json.JSONException;

public class SDKPharos {
    private static final SDKPharos inst = new SDKPharos();
    private Context ctx;
    private PharosListener listener;

    public static SDKPharos getInstance() {
        return inst;
    }

    public void setContext(Context context) {
        ctx = context;
    }

    public void setPharosListener(final PharosListener l) {
        listener = l;
        final String results = System.getProperty("pharos.results");
        if (l == null || results == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray a = new JSONArray(results);
                    for (int i = 0; i < a.length(); i++) {
                        l.onResult(a.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    UniSdkUtils.e("SDKPharos", "bad pharos.results: " + e);
                }
            }
        });
    }
}
