// Stand-in for the crash-report SDK com.netease.androidcrashhandler: sends reports as multipart/form-data POSTs.
package com.netease.androidcrashhandler;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MyNetworkUtils {
    private static final String TAG = "CrashHandler";
    private final MyPostEntity defaultEntity = new MyPostEntity();

    public MyPostEntity getDefaultPostEntity() {
        return defaultEntity;
    }

    public void post(MyPostEntity entity) {
        send(entity);
    }

    public void postScriptError(MyPostEntity entity) {
        Log.d(TAG, "postScriptError");
        send(entity);
    }

    // Starts the upload on its own thread; null when there is no URL.
    Thread send(MyPostEntity entity) {
        if (entity.url == null || entity.url.isEmpty()) {
            Log.d(TAG, "no upload URL, report not sent");
            return null;
        }
        final MyPostEntity e = new MyPostEntity(entity);
        Thread t = new Thread(() -> upload(e), "crash-post");
        t.start();
        return t;
    }

    private static void upload(MyPostEntity e) {
        String boundary = "----crash" + System.nanoTime();
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> p : e.params.entrySet()) {
            b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(p.getKey()).append("\"\r\n\r\n").append(p.getValue()).append("\r\n");
        }
        for (Map.Entry<String, String[]> f : e.files.entrySet()) {
            b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(f.getKey()).append("\"\r\nContent-Type: ").append(f.getValue()[1])
                    .append("\r\n\r\n").append(f.getValue()[0]).append("\r\n");
        }
        b.append("--").append(boundary).append("--\r\n");
        byte[] body = b.toString().getBytes(StandardCharsets.UTF_8);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(e.url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            Log.d(TAG, "posted to " + e.url + ": " + c.getResponseCode());
            c.disconnect();
        } catch (Exception ex) {
            Log.d(TAG, "post failed: " + ex);
        }
    }
}
