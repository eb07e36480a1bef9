// Stand-in for the crash-report SDK com.netease.androidcrashhandler: one report, its upload URL, params and files.
package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {
    String url;
    final Map<String, String> params = new LinkedHashMap<>();
    // file name -> {content, MIME type}
    final Map<String, String[]> files = new LinkedHashMap<>();

    MyPostEntity() {
    }

    public MyPostEntity(MyPostEntity other) {
        url = other.url;
        params.putAll(other.params);
        files.putAll(other.files);
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setFile(String content, String name, String mimeType) {
        files.put(name, new String[] {content, mimeType});
    }
}
