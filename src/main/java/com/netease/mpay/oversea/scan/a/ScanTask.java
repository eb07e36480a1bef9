/*
 * Queries the scan server on a new background thread and answers through a ServerApiCallback on
 * the UI thread. execute starts the thread. request builds the URL from ScanConfig's server
 * address plus the URL-encoded scan type, and get fetches the body over HTTP. A reply with code 0
 * becomes a ScanResult. Any other code, a network failure or an unparseable reply becomes an
 * ApiError that carries a resource string.
 */
package com.netease.mpay.oversea.scan.a;

import android.app.Activity;

import com.netease.mpay.oversea.scan.R;
import com.netease.mpay.oversea.scan.Res;
import com.netease.mpay.oversea.scan.ScanConfig;
import com.netease.mpay.oversea.scan.a.b.ScanResult;
import com.netease.mpay.oversea.task.ServerApiCallback;
import com.netease.mpay.oversea.task.modules.ApiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the scan server about a scan type off the UI thread; answers on the UI thread.
 * Reply: {"code":0,"scan_type":"..."}; a non-zero code or a bad reply fails with the scan error text.
 */
public class ScanTask {
    private final Activity activity;
    private final String scanType;
    private final ServerApiCallback<ScanResult> callback;

    public ScanTask(Activity activity, String scanType, ServerApiCallback<ScanResult> callback) {
        this.activity = activity;
        this.scanType = scanType;
        this.callback = callback;
    }

    /**
     * Each call starts its own thread, so two calls send two requests and fire the callback twice.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }).start();
    }

    private void request() {
        // Stays -1 unless the reply's code was read, and it becomes onFailure's action id: a
        // network or parse failure reports -1, while a reply with code 5 reports 5.
        int code = -1;
        String reason;
        try {
            JSONObject reply = new JSONObject(get(ScanConfig.getServerUrl() + "?scan_type="
                    + URLEncoder.encode(scanType, "UTF-8")));
            code = reply.getInt("code");
            if (code == 0) {
                final ScanResult result = new ScanResult();
                // optString yields an empty string when the reply has no scan_type.
                result.scanType = reply.optString("scan_type");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
                // Returning here skips the failure dispatch below, so a success never also reports
                // a failure.
                return;
            }
            reason = Res.getString(activity, R.string.netease_mpay_oversea__codescanner_scan_error);
        } catch (IOException e) {
            reason = Res.getString(activity, R.string.netease_mpay_oversea__codescanner_network_err_others);
        } catch (JSONException e) {
            reason = Res.getString(activity, R.string.netease_mpay_oversea__codescanner_scan_error);
        }
        final int actionId = code;
        final ApiError error = new ApiError(reason);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(actionId, error);
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200, other 2xx codes included, is thrown as IOException, which
            // request turns into the network error text.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
