/*
 * Drives the live-streaming plug-in through Channel.extendFunc JSON calls and checks its replies
 * as recorded by Engine's NativeOnExtendFunc callbacks. live runs a whole start (call, grant the
 * microphone, accept the screen-capture consent) and returns the newest reply, and info turns
 * updateLiveInfo's reply into "speed/latency". The SdkMgr property IN_USE is shared state: a
 * running stream sets it to 1, stopLive sets it back to 0, and a start refuses while it is 1.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.netease.engine.Engine;
import com.netease.messiah.Channel;
import com.netease.messiah.MessiahActivity;
import com.netease.ntunisdk.base.SdkMgr;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SdkCcLiveTest {
    /**
     * Package-visible because the recording tests set and read the same flag.
     */
    static final String IN_USE = "MEDIA_PROJECTION_MANAGER_IN_USE";
    private Activity a;
    private ShadowActivity sa;

    @Before
    public void start() {
        a = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        sa = shadowOf(a);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared after setup so each test sees only the callbacks its own calls cause.
        Engine.clear();
    }

    /**
     * The argument starts with the quoted method name and may add keys, so call("\"stopLive\"")
     * sends {"methodId":"stopLive"}.
     */
    private void call(String json) {
        Channel.getInstance().extendFunc("{\"methodId\":" + json + "}");
    }

    /** startLive to a push URL, the consent given if asked; the newest NativeOnExtendFunc */
    private String live(String json) {
        // Cleared so the returned reply belongs to this start alone.
        Engine.clear();
        call("\"startLive\",\"pushUrl\":\"rtmp://localhost/live\"" + json);
        ShadowActivity.PermissionsRequest ask = sa.getLastRequestedPermission(); // the start waits for the answer
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult(); // newest; permission asks have no component
        if (r != null && r.intent.getComponent() != null) {
            call("\"updateLiveInfo\""); // a call while the consent screen is up leaves the start's values
            // Cleared again so updateLiveInfo's reply from 168 is not the one returned.
            Engine.clear();
            sa.receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        }
        // Null when nothing replied, as for a start that never began.
        return Engine.last("NativeOnExtendFunc");
    }

    /**
     * The onLiveEvent reply a started stream sends, with width in arg1 and height in arg2.
     */
    private static String event(int w, int h) {
        return "{\"methodId\":\"onLiveEvent\",\"arg1\":" + w + ",\"arg2\":" + h + ",\"code\":1}";
    }

    /** "speed/latency" (bytes/s, ms) that updateLiveInfo reports */
    private String info() {
        call("\"updateLiveInfo\"");
        String s = Engine.last("NativeOnExtendFunc");
        // A reply ending ,"speed":195500,"latency":40} gives 195500,"latency":40} after the cut,
        // then 195500/40; it relies on latency following speed and closing the object.
        return s.substring(s.indexOf("\"speed\":") + 8).replace(",\"latency\":", "/").replace("}", "");
    }

    @Test
    public void liveStartsPausesMutesAndStops() {
        // Quality 2 is the 1280x720 preset, streamed landscape by default.
        assertEquals(event(1280, 720), live(",\"quality\":2"));
        assertEquals(Manifest.permission.RECORD_AUDIO, sa.getLastRequestedPermission().requestedPermissions[0]);
        // Read with default 0, so 1 proves the start set it.
        assertEquals(1, SdkMgr.getInst().getPropInt(IN_USE, 0));
        assertEquals("195500/40", info()); // 1500 kbps video + 64 audio
        call("\"pauseLive\"");
        // Paused, only the 64 kbps audio is left: 64000/8 is 8000 bytes/s.
        assertEquals("8000/40", info());
        call("\"resumeLive\"");
        call("\"muteAudio\",\"muteAudio\":true");
        // Muted, only the video is left: 1500000/8 is 187500.
        assertEquals("187500/40", info());
        call("\"stopLive\"");
        // Read with default 1, so 0 proves stopLive reset it.
        assertEquals(0, SdkMgr.getInst().getPropInt(IN_USE, 1));
        assertEquals("0/0", info());

        SdkCcLive p = new SdkCcLive(a);
        p.login();
        assertEquals("SdkCcLiveUid", p.getLoginUid());
        // Engine.last gives the argument text, so an empty string means NativeOnLogin was called
        // with no arguments.
        assertEquals("", Engine.last("NativeOnLogin"));

        Channel.getInstance().exitApp();
        Engine.clear();
        call("\"updateLiveInfo\"");
        // After exitApp a call gets no reply at all.
        assertNull(Engine.last("NativeOnExtendFunc"));
    }

    @Test
    public void pluginsIgnoreMethodsBeforeInitAndWhenMisspelt() throws Exception {
        Channel c = new Channel(a); // a new SdkMgr with its plug-ins, not initialized yet
        for (Class<?> k : new Class<?>[] {SdkCcLive.class, SdkCcMoment.class}) {
            // sMethodSet is static and outlives a test in the same JVM; cleared, neither plug-in
            // knows any method until initialize, which the null at 222 confirms.
            Field f = k.getDeclaredField("sMethodSet");
            f.setAccessible(true);
            ((Set<?>) f.get(null)).clear(); // as in a new process
        }
        call("\"startLive\",\"pushUrl\":\"rtmp://localhost/live\",\"quality\":2");
        call("\"startRecord\"");
        assertNull(sa.getNextStartedActivityForResult());
        c.initialize();
        shadowOf(Looper.getMainLooper()).idle();
        // Method names match exactly, so these case variants start nothing after initialize
        // either.
        call("\"startlive\",\"pushUrl\":\"rtmp://localhost/live\",\"quality\":2");
        call("\"StartRecord\"");
        assertNull(sa.getNextStartedActivityForResult());
        assertEquals(event(1280, 720), live(",\"quality\":2"));
        call("\"startRecord\"");
        // The correctly spelt startRecord now reaches the plug-in and starts its consent activity.
        assertNotNull(sa.getNextStartedActivityForResult());
    }

    @Test
    public void startRules() {
        // While the flag is set a start replies with result false and the request echoed back;
        // JSON serialization writes the URL's slashes as \/.
        SdkMgr.getInst().setPropInt(IN_USE, 1);
        assertEquals("{\"methodId\":\"startLive\",\"pushUrl\":\"rtmp:\\/\\/localhost\\/live\",\"quality\":2,"
                + "\"result\":false,\"error\":\"media projection is in used.\"}", live(",\"quality\":2"));
        SdkMgr.getInst().setPropInt(IN_USE, 0);
        assertNull(live("")); // all five zero: nothing starts
        assertNull(live(",\"quality\":2,\"pushUrl\":\"\"")); // no push URL
        // Refused and empty starts never set the flag.
        assertEquals(0, SdkMgr.getInst().getPropInt(IN_USE, 0));
        // the explicit size needs all four values, else the quality preset (0: 640x360) streams
        assertEquals(event(1000, 500), live(",\"width\":1000,\"height\":500,\"fps\":30,\"vbr\":2000"));
        // 2000 kbps video plus 64 audio is 2064000 bits/s, divided by 8 gives 258000 bytes/s.
        assertEquals("258000/40", info());
        call("\"stopLive\"");
        // fps is missing, so the preset applies; with no quality key that is 0, 640x360.
        assertEquals(event(640, 360), live(",\"width\":1000,\"height\":500,\"vbr\":2000"));
        call("\"stopLive\"");
        // only SCREEN_ORIENTATION_PORTRAIT streams upright
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(event(720, 1280), live(",\"quality\":2"));
        call("\"stopLive\"");
        // SENSOR_PORTRAIT is not SCREEN_ORIENTATION_PORTRAIT, so the stream stays landscape.
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        assertEquals(event(1280, 720), live(",\"quality\":2"));
    }

    @Test
    public void unmuteNeedsRecordAudio() {
        live(",\"quality\":2");
        // Kept so the unmute's own request can be told apart at 264.
        ShadowActivity.PermissionsRequest startAsk = sa.getLastRequestedPermission();
        call("\"muteAudio\",\"muteAudio\":true"); // muting needs no permission
        call("\"muteAudio\""); // no key: unmute, put off until RECORD_AUDIO is granted
        assertEquals("187500/40", info());
        ShadowActivity.PermissionsRequest ask = sa.getLastRequestedPermission();
        assertNotEquals(startAsk.requestCode, ask.requestCode);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // A denial leaves the stream muted, still 187500 bytes/s.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("187500/40", info());
        // Granting the same request code carries out the deferred unmute, giving back the 64 kbps
        // audio.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        assertEquals("195500/40", info());
        // with the permission held, unmuting is at once
        call("\"muteAudio\",\"muteAudio\":true");
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call("\"muteAudio\",\"muteAudio\":false");
        assertEquals("195500/40", info());
    }
}
