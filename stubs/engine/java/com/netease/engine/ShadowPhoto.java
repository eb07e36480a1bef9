// Stand-in for the native half of Photo in the game engine (libGame): see Engine.
package com.netease.engine;

import com.netease.messiah.Photo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Photo.class)
public class ShadowPhoto {
    @Implementation
    protected static void OnGetPhotoPathCallback(String filePath, int width, int height) {
        Engine.call("OnGetPhotoPathCallback", filePath, width, height);
    }

    @Implementation
    protected static void NativeRegisterClass() {
        Engine.call("NativeRegisterClass");
    }
}
