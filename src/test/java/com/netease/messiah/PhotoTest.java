/*
 * Drives Photo's choose-crop-save flow on a built game activity by clicking the chooser dialog's
 * buttons and then feeding onActivityResult with pick, camera and crop answers. Pictures are blank
 * PNGs written to the cache directory; crop() moves one to the output URI named in the crop
 * request, and assertJpeg checks the saved file along with the path and size sent to
 * OnGetPhotoPathCallback. lastQuality reads the JPEG quality from the latest matching log line.
 * Steps call idle() because dialogs and started activities only take effect once the main looper
 * runs.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.netease.engine.Engine;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Pick or shoot, crop, a scaled JPEG back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private Activity activity;

    @Before
    public void setUp() {
        Engine.clear();
        activity = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, so dialogs and results posted by Photo
        // take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the bitmap's size matters to the tests; the pixels are all left at their default.
     */
    private File image(String name, int w, int h) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Clicks a button on the latest dialog, Photo's chooser: the tests use positive for the
     * camera, neutral for the library and negative to cancel.
     */
    private void choose(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private ShadowActivity.IntentForResult started() {
        // Takes the next activity started for result off the shadow's queue, or returns null if
        // none was started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Answers the crop screen as it would: the cropped picture written to the output it was given. */
    private void crop(int w, int h) throws Exception {
        ShadowActivity.IntentForResult crop = started();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The result must land at exactly the URI Photo placed in the crop request, because that
        // is where the cropped picture is read from.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image("c.png", w, h).renameTo(new File(output.getPath()));
        shadowOf(activity).callOnActivityResult(crop.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    private void assertJpeg(int w, int h) throws Exception {
        // Every successful flow in these tests is expected to write this one path, so each test
        // overwrites the file.
        File photo = new File(activity.getFilesDir(), "LocalData/capture_img/photo.jpg");
        // The callback arguments are expected as "path, width, height", for example
        // ".../photo.jpg, 1024, 546".
        assertEquals(photo.getAbsolutePath() + ", " + w + ", " + h, Engine.last("OnGetPhotoPathCallback"));
        try (FileInputStream in = new FileInputStream(photo)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, which shows that the PNG input was
            // re-encoded.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(w, bitmap.getWidth());
        assertEquals(h, bitmap.getHeight());
    }

    /**
     * Keeps the last log line that starts with the callback name and returns its fifth
     * space-separated word; it throws NullPointerException if no line matched.
     */
    private static String lastQuality() {
        String msg = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Messiah Photo")) {
            if (item.msg.startsWith("OnGetPhotoPathCallback")) {
                msg = item.msg;
            }
        }
        return msg.split(" ")[4];
    }

    @Test
    public void libraryPickIsCroppedAndClampedToTheMaximum() throws Exception {
        Photo.getInstance().selectPhoto(true);
        choose(AlertDialog.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        shadowOf(activity).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image("pick.png", 1500, 800))));
        crop(1500, 800);
        // The 1500 width is brought down to the 1024 limit, and the height follows: 800 * 1024 /
        // 1500 = 546.13, expected as 546.
        assertJpeg(1024, 546); // the aspect kept
        // Quality is scaled by area as in the camera test: 1024x546 = 559104 pixels lies (559104 -
        // 65536) / (1048576 - 65536) ≈ 0.502 of the way to the limit, so 100 - 15.06 = 84.94,
        // expected as 84.
        assertEquals("84", lastQuality());
    }

    @Test
    public void cameraShotIsCroppedToItsOwnAspect() throws Exception {
        Photo.getInstance().selectPhoto(false);
        choose(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult shot = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri capture = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image("shot.png", 600, 400).renameTo(new File(capture.getPath()));
        // A camera answer carries no intent; Photo is expected to read the shot from the capture
        // URI it chose.
        shadowOf(activity).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        // Peeking leaves the crop request queued so crop() can still take it.
        ShadowActivity.IntentForResult crop = shadowOf(activity).peekNextStartedActivityForResult();
        // The aspect in the crop request is taken from the 600x400 shot itself.
        assertEquals(600, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(400, crop.intent.getIntExtra("aspect_y", 0));
        crop(512, 512);
        assertJpeg(512, 512);
        // quality falls from 100 at 256x256 to 70 at the limit: 94 at 512x512 of 1024x1024
        assertEquals("94", lastQuality());
        // Once the crop has been saved, the camera's capture file is expected to be deleted.
        assertFalse(new File(capture.getPath()).exists());
    }

    @Test
    public void sizeRules() throws Exception {
        // both halves of 2100x2100 stay above 1024: sampled down by 2
        Bitmap sampled = Photo.decodeSampledBitmapFromUri(activity, Uri.fromFile(image("big.png", 2100, 2100)), 1024, 1024);
        // A factor of 4 would give 525, which is under the 1024 request, so sampling stops at 2.
        assertEquals(1050, sampled.getWidth());

        // a non-positive size is ignored; limits at or under 256 keep quality 100
        Photo.getInstance().setMaxClipSize(300, 200);
        // Because the width is 0, this call is ignored and the 300x200 limit stays in force.
        Photo.getInstance().setMaxClipSize(0, 5);
        Photo.getInstance().selectPhoto(true);
        choose(AlertDialog.BUTTON_NEUTRAL);
        shadowOf(activity).callOnActivityResult(started().requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image("pick.png", 512, 512))));
        crop(512, 512);
        // A 512x512 crop under a 300x200 limit is scaled by 200 / 512 on both sides, giving
        // 200x200.
        assertJpeg(200, 200);
        // The limit's area of 60000 is under 256 * 256 = 65536, so quality stays at 100.
        assertEquals("100", lastQuality());
    }

    @Test
    public void cancelErrorsAndDisabledPicking() throws Exception {
        Photo.getInstance().selectPhoto(true);
        choose(AlertDialog.BUTTON_NEGATIVE);
        // Cancel starts no activity.
        assertNull(started());

        // Photo's codes are its own even when cancelled or failed; others are not
        Photo photo = Photo.getInstance();
        assertTrue(photo.onActivityResult(Crop.REQUEST_PICK, Activity.RESULT_CANCELED, null));
        // A failed crop carries its Throwable under the "error" extra.
        assertTrue(photo.onActivityResult(Crop.REQUEST_CROP, Crop.RESULT_ERROR,
                new Intent().putExtra("error", new RuntimeException("bad crop"))));
        // Request code 1 belongs to the QR scanner, so Photo returns false and leaves that result
        // to the other handlers.
        assertFalse(photo.onActivityResult(1, Activity.RESULT_OK, null));
        // None of the three answers reached the engine.
        assertNull(Engine.last("OnGetPhotoPathCallback"));

        // no LocalData folder can be made under a file: picking is off and answers at once
        Photo.initPath(image("file.png", 1, 1).getPath());
        photo.selectPhoto(true);
        // The immediate answer has an empty path and a 0x0 size.
        assertEquals(", 0, 0", Engine.last("OnGetPhotoPathCallback"));
    }
}
