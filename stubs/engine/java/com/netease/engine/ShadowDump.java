// Stand-in for the native half of Dump in the game engine (libGame): see Engine.
package com.netease.engine;

import android.content.res.AssetManager;

import com.netease.messiah.Dump;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Dump.class)
public class ShadowDump {
    @Implementation
    protected static String NativeGetProjectId(AssetManager assetMgr) {
        return Engine.setting("projectId", "security");
    }

    @Implementation
    protected static String NativeGetAppKey(AssetManager assetMgr) {
        return Engine.setting("appKey", "security-key");
    }

    @Implementation
    protected static String NativeGetEngineVersion(AssetManager assetMgr) {
        return Engine.setting("version", "1.0.0");
    }

    @Implementation
    protected static String NativeGetUploadUrl(AssetManager assetMgr) {
        return Engine.setting("uploadUrl", "");
    }

    @Implementation
    protected static String NativeGetScriptStack() {
        return Engine.scriptStack();
    }

    @Implementation
    protected static void NativeRegisterClass() {
        Engine.call("NativeRegisterClass");
    }
}
