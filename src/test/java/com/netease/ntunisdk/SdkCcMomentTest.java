/*
 * Tests the recording plug-in: startRecord and stopRecord through Channel with the screen-capture
 * consent answered, and trimVideo and mergeVideo on MP4 files built in a temporary folder. record
 * runs a start up to the consent result, recorded stops it and reads the recorder's newest "Start
 * " log line, and work polls for a reply sent from another thread. The IN_USE property shared with
 * the live tests is checked to be set while recording and cleared by stopRecord.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.netease.engine.Engine;
import com.netease.messiah.Channel;
import com.netease.messiah.MessiahActivity;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.TextTrackImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkCcMomentTest {
    /**
     * A fresh folder per test holds the built inputs and the outputs, so no file outlives its
     * test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity a;
    private ShadowActivity sa;

    @Before
    public void start() {
        a = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        sa = shadowOf(a);
        shadowOf(Looper.getMainLooper()).idle();
        Engine.clear();
    }

    private static String json(String method, Object... kv) throws Exception {
        JSONObject j = new JSONObject().put("methodId", method);
        // kv alternates keys and values, so json("trimVideo", "start", 2000) gives
        // {"methodId":"trimVideo","start":2000}; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j.toString();
    }

    private void call(String json) {
        Channel.getInstance().extendFunc(json);
    }

    /** startRecord, the consent answered with resultCode; the newest NativeOnExtendFunc */
    private String record(int resultCode, Object... kv) throws Exception {
        Engine.clear();
        call(json("startRecord", kv));
        ShadowActivity.PermissionsRequest ask = sa.getLastRequestedPermission(); // preparing waits for the answer
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
        // The given resultCode is passed through, so RESULT_CANCELED tests a refused consent.
        sa.receiveResult(r.intent, resultCode, new Intent());
        return Engine.last("NativeOnExtendFunc");
    }

    /** what the recorder started with, for a recording started and stopped */
    private String recorded(Object... kv) throws Exception {
        record(Activity.RESULT_OK, kv);
        call(json("stopRecord"));
        String s = null;
        // Logs pile up over a test, so the loop keeps the newest Start line, the one of the
        // recording just made; null if there is none.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CCRecorder")) {
            if (l.msg.startsWith("Start ")) s = l.msg;
        }
        return s;
    }

    /** trimVideo / mergeVideo run on the worker thread: wait for the answer's result */
    private String work(String json) throws Exception {
        Engine.clear();
        call(json);
        // Up to 500 polls of 10 ms; the main looper is not idled, as the reply comes from the
        // worker thread.
        for (int i = 0; i < 500 && Engine.last("NativeOnExtendFunc") == null; i++) Thread.sleep(10);
        // toString makes an int result "0" or "-1" and a boolean one "true" or "false", so both
        // kinds compare as strings.
        return new JSONObject(Engine.last("NativeOnExtendFunc")).get("result").toString();
    }

    /** an MP4 with one text track of that many one-second samples */
    private String mp4(String name, int seconds) throws Exception {
        TextTrackImpl t = new TextTrackImpl();
        // Sample i covers i*1000 to i*1000+1000 ms, so seconds 10 gives a 10-second track.
        for (int i = 0; i < seconds; i++) t.getSubs().add(new TextTrackImpl.Line(i * 1000L, i * 1000L + 1000, "s" + i));
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            new DefaultMp4Builder().build(new Movie() {{ addTrack(t); }}).writeContainer(out.getChannel());
        }
        return f.getPath();
    }

    private static long ms(String path) throws Exception {
        Track t = MovieCreator.build(path).getTracks().get(0);
        // Duration is in timescale units; multiplying by 1000 before dividing keeps integer
        // precision, e.g. 30000 units at timescale 3000 give 10000 ms.
        return t.getDuration() * 1000 / t.getTrackMetaData().getTimescale();
    }

    @Test
    public void recordTrimAndMerge() throws Exception {
        String started = record(Activity.RESULT_OK);
        JSONObject r = new JSONObject(started);
        assertTrue(r.getBoolean("result"));
        assertEquals(3, r.getInt("quality")); // quality 0: recorder quality 1, told as 3
        String path = r.getString("fileOutput"); // default path written back
        // With no fileOutput given, the file lands in the app's external files directory.
        assertEquals(a.getExternalFilesDir(null), new File(path).getParentFile());
        assertTrue(path.endsWith(".mp4"));
        // Recording holds the same flag as live streaming, so one blocks the other.
        assertEquals(1, SdkMgr.getInst().getPropInt(SdkCcLiveTest.IN_USE, 0));
        Engine.clear();
        call(json("stopRecord"));
        assertEquals(started, Engine.last("NativeOnExtendFunc")); // the stop reports the recording's start
        assertEquals(0, SdkMgr.getInst().getPropInt(SdkCcLiveTest.IN_USE, 1));

        String in = mp4("in.mp4", 10), cut = tmp.getRoot() + "/cut.mp4", all = tmp.getRoot() + "/all.mp4";
        // Cutting 2000..5000 ms from the 10-second input should leave 3000 ms, checked at 400,
        // with result code 0.
        assertEquals("0", work(json("trimVideo", "fileInput", in, "fileOutput", cut, "start", 2000, "end", 5000)));
        assertEquals(3000, ms(cut)); // start and end are milliseconds
        assertEquals("true", work(json("mergeVideo", "fileInputs", new JSONArray().put(in).put(cut), "fileOutput", all)));
        // Merging the 10-second input and the 3-second cut gives 13000 ms.
        assertEquals(13000, ms(all));

        new SdkCcMoment(a).login();
        // NativeOnLogin called with no arguments, read back as an empty string.
        assertEquals("", Engine.last("NativeOnLogin"));
    }

    @Test
    public void startRules() throws Exception {
        assertNull(record(Activity.RESULT_CANCELED, "quality", 2)); // no consent: nothing starts
        // quality: 1 takes custom values if all four are set (vbr 800..2000 in kbps), others drop by 2, below 0 is 1
        assertEquals("Start 1280x720 30fps 1500000bps -> /a.mp4",
                recorded("quality", 1, "width", 1280, "height", 720, "fps", 30, "vbr", 1500, "fileOutput", "/a.mp4"));
        // In range, vbr 1500 became 1500000bps; 3000 is outside 800..2000 and is passed on as
        // 3000bps without scaling.
        assertEquals("Start 1280x720 30fps 3000bps -> /a.mp4",
                recorded("quality", 1, "width", 1280, "height", 720, "fps", 30, "vbr", 3000, "fileOutput", "/a.mp4"));
        // Only width is set, so the custom size is dropped and quality 1 is used as is.
        assertEquals("Start quality 1 -> /a.mp4", recorded("quality", 1, "width", 1280, "fileOutput", "/a.mp4"));
        // Quality 4 drops by 2 to recorder quality 2.
        assertEquals("Start quality 2 -> /a.mp4", recorded("quality", 4, "fileOutput", "/a.mp4"));
        // Quality -3 is below 0, so 1; the "path" key sets the output when fileOutput is absent.
        assertEquals("Start quality 1 -> /b.mp4", recorded("quality", -3, "path", "/b.mp4"));

        SdkMgr.getInst().setPropInt(SdkCcLiveTest.IN_USE, 1);
        // Even with the consent accepted, a set flag refuses the start with result false.
        JSONObject r = new JSONObject(record(Activity.RESULT_OK, "quality", 2));
        assertFalse(r.getBoolean("result"));
        assertEquals("media projection is in used.", r.getString("error"));
    }

    @Test
    public void editFailures() throws Exception {
        String in = mp4("in.mp4", 2), out = tmp.getRoot() + "/out.mp4";
        // A missing input gives -1.
        assertEquals("-1", work(json("trimVideo", "fileInput", tmp.getRoot() + "/none.mp4", "fileOutput", out,
                "start", 0, "end", 1000)));
        // The start is beyond the 2-second input, which gives -2.
        assertEquals("-2", work(json("trimVideo", "fileInput", in, "fileOutput", out, "start", 5000, "end", 6000)));
        assertEquals("false", work(json("mergeVideo", "fileInputs", new JSONArray().put(in).put("/none.mp4"),
                "fileOutput", out)));
        // None of the failed edits leaves an output file behind.
        assertFalse(new File(out).exists());
    }
}
