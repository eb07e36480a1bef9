// Stand-in for the Pharos (network probe) SDK's result listener.
package com.netease.pharos;

import org.json.JSONObject;

public interface PharosListener {
    void onResult(JSONObject data);
}
