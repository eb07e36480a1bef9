// Stand-in for the Orbit download SDK's listener.
package com.netease.download.listener;

import org.json.JSONObject;

public interface DownloadListener {
    void onProgress(JSONObject data);

    void onFinish(JSONObject data);
}
