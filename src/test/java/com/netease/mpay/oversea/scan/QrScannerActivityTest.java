/*
 * Opens QrScannerActivity with the intents that the game activity and the static launch helpers
 * start for result, then passes its result back to the game activity to see what the engine
 * receives. open() builds the screen from a captured intent, answer() relays the result code and
 * intent through receiveResult and runs the looper, and frame() builds a camera preview frame that
 * holds a real QR code. field() reaches private members by reflection, which ties the test to the
 * field names "handler" and "camera". The tests expect request code 1 for the scanner and 2 for
 * the confirm screen.
 */
package com.netease.mpay.oversea.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.engine.Engine;
import com.netease.messiah.Channel;
import com.netease.messiah.MessiahActivity;
import com.netease.mpay.oversea.scan.a.a.ScanHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/** The scanner and confirm screens, and the rules of QrScannerActivity. */
@RunWith(RobolectricTestRunner.class)
public class QrScannerActivityTest {
    private Activity game;

    @Before
    public void setUp() {
        Engine.clear();
        game = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.IntentForResult started() {
        return shadowOf(game).getNextStartedActivityForResult();
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(QrScannerActivity.class, intent).setup().get();
    }

    private void answer(ShadowActivity.IntentForResult r, Activity done) {
        // A result only goes back through receiveResult once the screen has finished, so that is
        // asserted first.
        assertTrue(done.isFinishing());
        shadowOf(game).receiveResult(r.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] frame(String text) throws Exception {
        // Encodes the text as a QR matrix of 300x300 modules.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 at 640x480 is a Y plane of 307200 bytes plus a half-size interleaved VU plane,
        // 460800 bytes in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 255 makes every luma byte white, so only the code's dark modules stand out.
        java.util.Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Only the Y plane is drawn into, and the code is centred: (640 - 300) / 2 = 170
                // across and (480 - 300) / 2 = 90 down.
                nv21[(y + 90) * 640 + x + 170] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class's own fields, not at inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void scannerReadsQrCodeAndBackCancels() throws Exception {
        // The camera permission is granted up front so the scanner opens the camera instead of
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Channel.getInstance().presentQRCodeScanner("Scan", 0);
        ShadowActivity.IntentForResult r = started();
        assertEquals(1, r.requestCode);
        Activity scanner = open(r.intent);
        assertEquals("Scan", ((TextView) scanner.findViewById(R.id.netease_mpay_oversea__codescanner_title_bar_title)).getText().toString());
        Camera camera = (Camera) field(field(scanner, "handler"), "camera");
        // An all-zero frame holds no code, so the scanner keeps running.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(scanner.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("hello scan"));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // A successful decode sets RESULT_OK and releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        answer(r, scanner);
        // The engine receives JSON with code 0 and the decoded text.
        assertEquals("{\"code\":0,\"result\":\"hello scan\"}", Engine.last("NativeOnScanQRCodeCallback"));

        Channel.getInstance().presentQRCodeScanner("Scan", 0);
        r = started();
        scanner = open(r.intent);
        scanner.onBackPressed();
        answer(r, scanner);
        // After a back press the engine's answer does not report code 0.
        assertFalse(Engine.last("NativeOnScanQRCodeCallback").startsWith("{\"code\":0"));
    }

    @Test
    public void scannerTitleBackAndPermission() {
        QrScannerActivity.launchScannerActivity(game, new Intent());
        Activity scanner = open(started().intent);
        // Without a granted camera permission the scanner asks for it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED, which makes the screen show its error text.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(scanner.getString(R.string.netease_mpay_oversea__codescanner_err),
                ((TextView) scanner.findViewById(R.id.netease_mpay__login_codescan_status_msg)).getText().toString());
        scanner.findViewById(R.id.netease_mpay_oversea__codescanner_title_bar_back).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void confirmLoginOrCancel() {
        int[] buttons = {R.id.netease_mpay_oversea__codescanner_confirm_positive,
                R.id.netease_mpay_oversea__codescanner_confirm_negative, 0};
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_CANCELED};
        for (int i = 0; i < 3; i++) {
            QrScannerActivity.launchConfirmActivity(game, new Intent());
            ShadowActivity.IntentForResult r = started();
            assertEquals(2, r.requestCode);
            Activity confirm = open(r.intent);
            assertEquals(confirm.getString(R.string.netease_mpay_oversea__codescanner_confirm_tip),
                    ((TextView) confirm.findViewById(R.id.netease_mpay_oversea__codescanner_confirm_tip)).getText().toString());
            if (buttons[i] != 0) {
                confirm.findViewById(buttons[i]).performClick();
            } else {
                confirm.onBackPressed();
            }
            assertTrue(confirm.isFinishing());
            assertEquals(codes[i], shadowOf(confirm).getResultCode());
        }
    }

    @Test
    public void orientationLaunchTypeAndRebuild() {
        QrScannerActivity.launchConfirmActivity(game, new Intent());
        Intent portrait = started().intent;
        // Launched from the default portrait activity, the confirm screen is asked to be portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getIntExtra("activity_orientation", 0));
        // The +land qualifier applies to the activities built after it, so the scanner launched
        // from there asks for landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Activity land = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        QrScannerActivity.launchScannerActivity(land, new Intent());
        Intent intent = shadowOf(land).getNextStartedActivityForResult().intent;
        // Launch type 1 is expected for the scanner screen.
        assertEquals(1, intent.getIntExtra("launch_type", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open(intent).getRequestedOrientation());

        // no launch type: the base handler shows nothing and stays
        Activity plain = open(new Intent());
        // Neither screen's views are built.
        assertNull(plain.findViewById(R.id.netease_mpay_oversea__codescanner_title_bar_title));
        assertNull(plain.findViewById(R.id.netease_mpay_oversea__codescanner_confirm_tip));
        assertFalse(plain.isFinishing());

        // The controller is kept so the original screen can be checked after the rebuilt one.
        ActivityController<QrScannerActivity> c = Robolectric.buildActivity(QrScannerActivity.class, portrait).setup();
        Bundle state = new Bundle();
        c.saveInstanceState(state);
        // Saving state sets need_rebuild.
        assertTrue(state.getBoolean("need_rebuild"));
        QrScannerActivity rebuilt = Robolectric.buildActivity(QrScannerActivity.class, portrait).create(state).get();
        // A screen created from that saved state finishes at once and builds no confirm view.
        assertTrue(rebuilt.isFinishing());
        assertNull(rebuilt.findViewById(R.id.netease_mpay_oversea__codescanner_confirm_tip));
        // The original screen still shows its confirm view.
        assertNotNull(c.get().findViewById(R.id.netease_mpay_oversea__codescanner_confirm_tip));
    }

    /** Consumes back and touch. */
    public static class Consuming extends QrScannerActivity {
        @Override
        protected ScanHandler createHandler(Intent intent) {
            // The activity consults this handler first, so returning true from both methods stops
            // the default handling.
            return new ScanHandler(this) {
                @Override
                public boolean onBackPressed() {
                    return true;
                }

                @Override
                public boolean handleTouchEvent(MotionEvent event) {
                    return true;
                }
            };
        }
    }

    @Test
    public void backAndTouchGoToHandler() {
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        Activity consuming = Robolectric.buildActivity(Consuming.class, new Intent()).setup().get();
        consuming.onBackPressed();
        // The handler consumed back, so the activity stays open.
        assertFalse(consuming.isFinishing());
        assertTrue(consuming.onTouchEvent(touch));
        Activity plain = open(new Intent());
        // With no launch type, the base handler consumes neither touch nor back, so the touch
        // returns false and back finishes the screen.
        assertFalse(plain.onTouchEvent(touch));
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
    }
}
