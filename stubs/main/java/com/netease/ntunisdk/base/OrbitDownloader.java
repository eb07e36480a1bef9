// Stand-in for UniSDK's Orbit download service (SdkMgr.getDLInst()): real HTTP downloads on a
// background thread, callbacks posted to the main looper. extendFunc takes
// {"action":"start","url":...,"filepath":...} or {"action":"cancel","filepath":...}.
// onProgress: {"progress":percent,"filepath":...}; onFinish: {"code":0 ok|1 failed|2 cancelled,
// "finished":bool,"filepath":...,"error":... when failed or cancelled}.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.download.listener.DownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrbitDownloader {
    private static final String TAG = "Orbit";
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private Context ctx;
    private DownloadListener listener;

    public void setContext(Context context) {
        ctx = context;
    }

    public void setDownloadCallback(DownloadListener l) {
        listener = l;
    }

    public void extendFunc(String json) {
        try {
            JSONObject o = new JSONObject(json);
            String path = o.getString("filepath");
            if ("start".equals(o.optString("action"))) {
                Task t = new Task(o.getString("url"), path);
                tasks.put(path, t);
                new Thread(t, TAG).start();
            } else if ("cancel".equals(o.optString("action"))) {
                Task t = tasks.get(path);
                if (t != null) {
                    t.cancel();
                }
            }
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "bad request " + json + ": " + e);
        }
    }

    private void post(final boolean finish, final JSONObject data) {
        ui.post(() -> {
            if (listener == null) {
                return;
            }
            if (finish) {
                listener.onFinish(data);
            } else {
                listener.onProgress(data);
            }
        });
    }

    private class Task implements Runnable {
        final String url, path;
        volatile boolean cancelled;

        Task(String url, String path) {
            this.url = url;
            this.path = path;
        }

        // takes effect at the next block read
        void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            int code = 0;
            String error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode());
                }
                long total = conn.getContentLengthLong(), done = 0;
                int last = -1;
                byte[] buf = new byte[8192];
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                    for (int n; !cancelled && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        int pct = total > 0 ? (int) (done * 100 / total) : 0;
                        if (pct != last) {
                            last = pct;
                            post(false, new JSONObject().put("progress", pct).put("filepath", path));
                        }
                    }
                }
            } catch (Exception e) {
                code = 1;
                error = String.valueOf(e);
            }
            if (cancelled) {
                code = 2;
                error = "cancelled";
            }
            tasks.remove(path);
            try {
                JSONObject o = new JSONObject().put("code", code).put("finished", code == 0).put("filepath", path);
                post(true, error == null ? o : o.put("error", error));
            } catch (JSONException ignored) {
            }
        }
    }
}
