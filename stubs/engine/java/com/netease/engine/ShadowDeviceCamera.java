// Stand-in for the phone's camera: Robolectric's camera, remembering the one the app opened so that
// the engine player can feed it a preview frame.
package com.netease.engine;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    static Camera sOpened;

    @Implementation
    protected static Camera open() {
        return sOpened = ShadowCamera.open();
    }

    @Implementation
    protected static Camera open(int cameraId) {
        return sOpened = ShadowCamera.open(cameraId);
    }
}
