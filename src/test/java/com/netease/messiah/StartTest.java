/*
 * Builds the game activity under different unisdk.channel and unisdk.features system properties
 * and checks the start sequence, then tests Channel's helper calls on it. start() builds the
 * activity and runs the tasks due now, and idle(ms) moves the paused looper clock on so that
 * delayed splash steps can be observed at chosen times. splash() reads the resource id of the
 * image in the latest dialog, and initialized() looks for NativeOnInitialized() in the engine's
 * call log, which setUp clears. tearDown removes both properties so one test's channel and
 * features do not carry over to the next.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.engine.Engine;
import com.netease.rs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The start and what Channel does on its own. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Activity start() {
        Activity activity = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        idle(0);
        return activity;
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs every task that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int splash() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The splash dialog's content view holds the image as its first child.
        ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The resource id the drawable was created from, which lets splashes be compared by
        // R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static boolean initialized() {
        // The call log records entries such as "NativeOnInitialized()", with the arguments inside
        // the parentheses.
        return Engine.calls().contains("NativeOnInitialized()");
    }

    @Before
    public void setUp() {
        Engine.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("unisdk.channel");
        System.clearProperty("unisdk.features");
    }

    @Test
    public void startShowsTheChannelsSplashThenTellsTheEngine() {
        String[] channels = {"uc_platform", "appchina", "xiaomi", "nubia"};
        // The expected splash time for each channel, in milliseconds, before the engine is told
        // that start-up is done.
        long[] delays = {2500, 5000, 2000, 7000};
        for (int i = 0; i < channels.length; i++) {
            Engine.clear();
            System.setProperty("unisdk.channel", channels[i]);
            start();
            assertEquals(channels[i], Channel.getInstance().getChannel());
            if (channels[i].equals("nubia")) {
                // For nubia the logo is checked only after 2000 ms, which is why 2150 rather than
                // 150 is taken off the next wait.
                idle(2000);
            }
            assertEquals(channels[i], R.drawable.logo_splash, splash());
            // setting the activity up moves the clock a little: the delays are checked within 150 ms
            idle(delays[i] - (channels[i].equals("nubia") ? 2150 : 150));
            assertFalse(channels[i], initialized());
            // The next 300 ms put the clock 150 ms past the delay; for xiaomi, the engine is still
            // not started at 1850 ms and has been started by 2150 ms.
            idle(300);
            assertTrue(channels[i], initialized());
            // After initialization the splash switches to the engine image.
            assertEquals(R.drawable.engine_splash, splash());
            assertTrue(Channel.getInstance().isInitialized());
        }
        Engine.clear();
        System.clearProperty("unisdk.channel");
        Activity activity = start();
        // With no channel set, start-up completes within idle(0), and only the engine splash is
        // shown.
        assertTrue(initialized());
        assertEquals(R.drawable.engine_splash, splash());
        // Three NativeRegisterClass() calls are expected for a plain start after clearing.
        assertEquals(3, Engine.calls().stream().filter(c -> c.equals("NativeRegisterClass()")).count());

        Engine.clear();
        // A second Channel on the same activity; because the log was just cleared, only its own
        // calls are counted.
        Channel channel = new Channel(activity);
        channel.initialize();
        channel.initialize(); // again before the SDK answers: no second init
        idle(0);
        // Both calls together produce a single NativeOnInitialized().
        assertEquals(1, Engine.calls().stream().filter(c -> c.equals("NativeOnInitialized()")).count());
    }

    @Test
    public void progressShowsAndGoes() {
        start();
        Channel.getInstance().showProgress("Loading");
        // The HUD is shown through the looper, so it appears only after idling.
        idle(0);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertNotNull(find(hud.getWindow().getDecorView(), "Loading"));
        // The HUD shows the given text and a separate "..." label.
        assertNotNull(find(hud.getWindow().getDecorView(), "..."));
        Channel.getInstance().dismissProgress();
        idle(0);
        assertFalse(hud.isShowing());
    }

    /**
     * A depth-first search of the view tree for a TextView whose text equals the string; it
     * returns the first match, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void encodePNGWritesAPngAndAlwaysAnswers() throws Exception {
        Activity activity = start();
        File src = new File(activity.getCacheDir(), "shot.jpg");
        File dst = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The output is read straight after this call, so the PNG is expected to be written before
        // it returns.
        Channel.getInstance().encodePNGImage(src.getPath(), dst.getPath(), "req1");
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(dst)) {
            in.read(magic);
        }
        assertEquals("\u0089PNG", new String(magic, "ISO-8859-1"));
        assertEquals(8, BitmapFactory.decodeFile(dst.getPath()).getWidth());
        assertEquals("req1", Engine.last("NativeOnEncodePNGCallback"));

        // A missing source still produces a callback carrying its request id.
        Channel.getInstance().encodePNGImage("/nonexistent.jpg", dst.getPath() + "2", "req2");
        assertEquals("req2", Engine.last("NativeOnEncodePNGCallback"));
    }

    @Test
    public void albumGetsAPhotoRowAndAVideoRow() {
        Activity activity = start();
        Channel.getInstance().savePhotoToAlbum("/sdcard/shot.PNG");
        Channel.getInstance().saveVideoToAlbum("/sdcard/clip.3gp");
        ShadowContentResolver.InsertStatement photo =
                shadowOf(activity.getApplicationContext().getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getUri());
        ContentValues values = photo.getContentValues();
        // The display name keeps the file's case, "shot.PNG", while the MIME type is expected as
        // image/png.
        assertEquals("shot.PNG", values.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        assertEquals("image/png", values.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
        List<ShadowContentResolver.InsertStatement> videos = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The video row is the last insert recorded on the activity's resolver.
        ShadowContentResolver.InsertStatement video = videos.get(videos.size() - 1);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getUri());
        // Video rows carry the full file path in the DATA column.
        assertEquals("/sdcard/clip.3gp", video.getContentValues().getAsString(MediaStore.Video.VideoColumns.DATA));
    }

    @Test
    public void activityForwardsKeysAndResultsToTheSdk() {
        System.setProperty("unisdk.features", "KEY_EVENT");
        Activity activity = start();
        // With the KEY_EVENT feature set, the key is expected to be consumed and its code and
        // action to be readable back as Channel props.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(KeyEvent.KEYCODE_A, Channel.getInstance().getPropInt("KEY_EVENT_CODE", -1));
        assertEquals(KeyEvent.ACTION_DOWN, Channel.getInstance().getPropInt("KEY_EVENT_ACTION", -1));

        // not one of Photo's request codes: the scanner's answer reaches the SDK
        Channel.getInstance().presentQRCodeScanner("Scan", 0);
        // Request code 1 is the one the scanner is started with (QrScannerActivityTest asserts
        // this); even a cancel yields a callback, and its JSON must not report code 0.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNotNull(Engine.last("NativeOnScanQRCodeCallback"));
        assertFalse(Engine.last("NativeOnScanQRCodeCallback").contains("\"code\":0"));
    }

    @Test
    public void platformCalls() {
        Activity activity = start();
        assertEquals("", Channel.getInstance().getDnsNameserver());

        Channel.getInstance().setInputViewBtnText("Send", "Back");
        // The input view's button texts are kept in Platform's static fields.
        assertEquals("Send", Platform.m_input_ok_text);
        assertEquals("Back", Platform.m_input_cancel_text);

        Channel.getInstance().setSelectPhotoText("Avatar", "Shoot", "Gallery", null);
        Photo.getInstance().selectPhoto(true);
        idle(0);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser that Photo opens picks up the texts set just before.
        assertEquals("Shoot", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Gallery", dialog.getButton(Dialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(activity.getString(R.string.messiah_cancel), dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        assertNotNull(find(dialog.getWindow().getDecorView(), "Avatar"));
        // The texts are set back to null after the checks.
        Channel.getInstance().setSelectPhotoText(null, null, null, null);

        Channel.getInstance().exitApp();
        assertTrue(activity.isFinishing());
        // The shadow records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
