// Stand-in for the native half of Channel in the game engine (libGame): see Engine.
package com.netease.engine;

import com.netease.messiah.Channel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Channel.class)
public class ShadowChannel {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.call("NativeRegisterClass");
    }

    @Implementation
    protected static void NativeOnInitialized() {
        Engine.call("NativeOnInitialized");
    }

    @Implementation
    protected static void NativeOnLogin() {
        Engine.call("NativeOnLogin");
    }

    @Implementation
    protected static void NativeOnLoginDoneWithDetail(int code) {
        Engine.call("NativeOnLoginDoneWithDetail", code);
    }

    @Implementation
    protected static void NativeOnLogout() {
        Engine.call("NativeOnLogout");
    }

    @Implementation
    protected static void NativeOnOpenExitViewFail() {
        Engine.call("NativeOnOpenExitViewFail");
    }

    @Implementation
    protected static void NativeOnPaymentClosed(String pTid, int pState) {
        Engine.call("NativeOnPaymentClosed", pTid, pState);
    }

    @Implementation
    protected static void NativeOnWebViewCallback(String action, String data) {
        Engine.call("NativeOnWebViewCallback", action, data);
    }

    @Implementation
    protected static void NativeOnPharosProbe(String data) {
        Engine.call("NativeOnPharosProbe", data);
    }

    @Implementation
    protected static void NativeOnPharosHarbor(String data) {
        Engine.call("NativeOnPharosHarbor", data);
    }

    @Implementation
    protected static void NativeOnPharosQos(String data) {
        Engine.call("NativeOnPharosQos", data);
    }

    @Implementation
    protected static void NativeOnJoystickEvent(int key, float xAxis, float yAxis) {
        Engine.call("NativeOnJoystickEvent", key, xAxis, yAxis);
    }

    @Implementation
    protected static void NativeOnReviewResult(String ret) {
        Engine.call("NativeOnReviewResult", ret);
    }

    @Implementation
    protected static void NativeOnGMWebViewInvalidToken() {
        Engine.call("NativeOnGMWebViewInvalidToken");
    }

    @Implementation
    protected static void NativeOnGMWebViewBack() {
        Engine.call("NativeOnGMWebViewBack");
    }

    @Implementation
    protected static void NativeOnGMWebViewClosed() {
        Engine.call("NativeOnGMWebViewClosed");
    }

    @Implementation
    protected static void NativeOnEncodePNGCallback(String reqCode) {
        Engine.call("NativeOnEncodePNGCallback", reqCode);
    }

    @Implementation
    protected static void NativeOnQueryFriendCallback(String friends) {
        Engine.call("NativeOnQueryFriendCallback", friends);
    }

    @Implementation
    protected static void NativeOnDownloadProgress(String filepath, String progress) {
        Engine.call("NativeOnDownloadProgress", filepath, progress);
    }

    @Implementation
    protected static void NativeOnDownloadFinish(String filepath, int code, boolean isfinished) {
        Engine.call("NativeOnDownloadFinish", filepath, code, isfinished);
    }

    @Implementation
    protected static void NativeOnExtendFunc(String jsonstr) {
        Engine.call("NativeOnExtendFunc", jsonstr);
    }

    @Implementation
    protected static void NativeOnScanQRCodeCallback(String jsonstring) {
        Engine.call("NativeOnScanQRCodeCallback", jsonstring);
    }

    @Implementation
    protected static void NativeOnCreateQRCodeCallback(String jsonstring) {
        Engine.call("NativeOnCreateQRCodeCallback", jsonstring);
    }
}
