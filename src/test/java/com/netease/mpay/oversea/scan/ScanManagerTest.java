/*
 * Checks ScanManager.scan against a local ScanServer, whose address reaches scan through the
 * "scan.serverUrl" system property, and counts how often the next runnable and the callback fire.
 * The singleton is reset before each test so that no cached answer carries over. Waits go through
 * until, which lets main-looper work run between polls.
 */
package com.netease.mpay.oversea.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.messiah.MessiahActivity;
import com.netease.mpay.oversea.stub.ScanServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** A scan through the scan server, and the rules of ScanManager.scan. */
@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {
    /**
     * View id of the alert's message text, which the failure test uses to know the alert is fully
     * built.
     */
    private static final int MESSAGE = R.id.netease_mpay_oversea__codescanner_alert_message;
    private Activity game;
    private ScanServer server;
    private final AtomicInteger nexts = new AtomicInteger();
    private final AtomicInteger cancels = new AtomicInteger();
    private final Runnable next = nexts::incrementAndGet;
    /**
     * The callback is a lambda, so its one abstract method increments cancels, and every callback
     * call counts as a cancel.
     */
    private final ScannerCallback callback = cancels::incrementAndGet;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        server = ScanServer.start(0);
        System.setProperty("scan.serverUrl", server.url());
        // ScanManager is a process-wide singleton, so its cached result is cleared here, or one
        // test's answer would serve the next.
        ScanManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps a stopped server's URL from leaking into a later test.
        System.clearProperty("scan.serverUrl");
    }

    /**
     * Polls up to 500 times 10 ms, about 5 s, idling the main looper each round; it never fails on
     * timeout, so the asserts that follow decide.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void scanFetchesOnceAndCaches() throws Exception {
        ScanManager.getInstance().scan(game, callback, next);
        until(() -> nexts.get() == 1);
        assertEquals(1, nexts.get());
        assertEquals("login", ScanManager.getInstance().getResult().scanType);
        // The answer is cached now, so next runs at once without until, and the request count at
        // 69 stays 1.
        ScanManager.getInstance().scan(game, callback, next);
        assertEquals(2, nexts.get());
        assertEquals(1, server.requests());
        assertEquals(0, cancels.get());

        // with no next, a fetch only caches its answer
        ScanManager.getInstance().reset();
        ScanManager.getInstance().scan(game, callback, null);
        // Waits for both the second request and a non-empty scanType, since no next signals the
        // end.
        until(() -> server.requests() == 2 && !ScanManager.getInstance().getResult().scanType.isEmpty());
        assertEquals("login", ScanManager.getInstance().getResult().scanType);
        assertEquals(2, nexts.get());
    }

    @Test
    public void scanFailures() throws Exception {
        assertEquals("LoginCallback is null", assertThrows(Exception.class,
                () -> ScanManager.getInstance().scan(game, null, next)).getMessage());

        // A finishing activity only cancels: no request, no next (a later scan is the only one asked).
        Activity leaving = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        leaving.finish();
        // The cancel happens synchronously, as 89 reads it with no wait.
        ScanManager.getInstance().scan(leaving, callback, next);
        assertEquals(1, cancels.get());
        ScanManager.getInstance().scan(game, callback, next);
        until(() -> nexts.get() == 1);
        assertEquals(1, nexts.get());
        assertEquals(1, server.requests());
        assertEquals(1, cancels.get());
        ScanManager.getInstance().reset();
        nexts.set(0);
        cancels.set(0);

        // With the server gone the fetch fails and an alert shows instead of running next.
        server.stop();
        ScanManager.getInstance().scan(game, callback, next);
        until(() -> ShadowDialog.getLatestDialog().findViewById(MESSAGE) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.netease_mpay_oversea__codescanner_network_err_others),
                ((TextView) alert.findViewById(MESSAGE)).getText().toString());
        // With the negative button and separator hidden, the positive button is the only way out,
        // and clicking it at 108 is the one cancel.
        assertEquals(View.GONE, alert.findViewById(R.id.netease_mpay_oversea__codescanner_alert_btn_negative).getVisibility());
        assertEquals(View.GONE, alert.findViewById(R.id.netease_mpay_oversea__codescanner_alert_sep).getVisibility());
        assertEquals(0, cancels.get());
        alert.findViewById(R.id.netease_mpay_oversea__codescanner_alert_btn_positive).performClick();
        assertEquals(1, cancels.get());
        assertEquals(0, nexts.get());
        assertTrue(!alert.isShowing());
    }
}
