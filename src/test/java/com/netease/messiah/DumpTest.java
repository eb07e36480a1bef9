/*
 * Exercises the error-report uploader against a local HTTP server that records each request's
 * method, Content-Type and body in a queue. setUp clears the engine's call log, starts the server
 * on a free loopback port and sets engine.uploadUrl to point at it, all before building the game
 * activity, so the URL is in place when the activity starts. Each test triggers a report and reads
 * it back with post(), matching multipart fragments built by field() and file(). tearDown clears
 * the property and stops the server, so the next test binds a fresh port.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.engine.Engine;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DumpTest {
    private HttpServer server;
    /**
     * The server's handler thread fills this queue and post() drains it on the test thread; the
     * blocking queue hands each request across.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Engine.clear();
        // Port 0 lets the OS pick any free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Each entry looks like "POST multipart/form-data; boundary=..." followed by a newline
            // and the whole body decoded as UTF-8.
            posts.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 means no response body; closing ends the exchange so the uploader's
            // request completes.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        System.setProperty("engine.uploadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/up");
        Robolectric.buildActivity(MessiahActivity.class).setup();
    }

    @After
    public void tearDown() {
        System.clearProperty("engine.uploadUrl");
        server.stop(0);
    }

    private String post() throws InterruptedException {
        // Uploads arrive from another thread, so this waits up to five seconds; null means nothing
        // came in time and fails the test.
        String p = posts.poll(5, TimeUnit.SECONDS);
        assertNotNull("no POST arrived", p);
        return p;
    }

    private static String field(String name, String value) {
        // Matches a form field as it follows its Content-Disposition header: field("uid", "u1")
        // gives name="uid", CRLF CRLF, u1, CRLF.
        return "name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
    }

    private static String file(String name, String content) {
        // Same for a file part, which also carries its own text/plain Content-Type line before the
        // blank line.
        return "filename=\"" + name + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n";
    }

    @Test
    public void crashIsPostedWithScriptAndJavaStacks() throws Exception {
        // The exception is left uncaught so it reaches the default uncaught-exception handler; the
        // test expects that handler to upload a report.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        t.start();
        // Joining ensures the thread has died from the exception before the test starts waiting
        // for the upload.
        t.join();
        String p = post();
        // The crash identity names the uploaded stack file, so it is read after the crash to build
        // the expected filename.
        String id = AndroidCrashHandler.getInstance().getCrashIdentity();
        assertTrue(p.startsWith("POST multipart/form-data; boundary="));
        assertTrue(p.contains(field("project", "security")) && p.contains(field("appkey", "security-key")));
        assertTrue(p.contains(field("engine_version", "1.0.0")));
        // The stack file's content starts with Traceback, and the Java exception text is expected
        // elsewhere in the same body.
        assertTrue(p.contains("filename=\"" + id + ".stack\"\r\nContent-Type: text/plain\r\n\r\nTraceback"));
        assertTrue(p.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void errorReportsArePosted() throws Exception {
        Dump dump = Dump.getInstance();
        dump.setEntityParam("uid", "u1");
        dump.setResVersion("r9");
        dump.postScriptError("main.py", "Traceback: x");
        String p = post();
        assertTrue(p.contains(field("project", "security")) && p.contains(field("appkey", "security-key")));
        assertTrue(p.contains(field("uid", "u1")) && p.contains(field("res_version", "r9")));
        assertTrue(p.contains(file("main.py.script", "Traceback: x")));
        // the file went on a copy: the next report does not carry it
        dump.postOther("t", "m");
        assertFalse(post().contains("main.py.script"));
    }

    @Test
    public void otherReportsAndIdentifiers() throws Exception {
        Dump dump = Dump.getInstance();
        dump.postOther("title", "msg");
        String p = post();
        assertTrue(p.contains(field("error_type", "OTHER")) && p.contains(file("title.other", "msg")));
        dump.postOtherWithIdentifier("id7", "msg");
        p = post();
        assertTrue(p.contains(field("identify", "id7")) && p.contains(field("error_type", "OTHER")));
        assertTrue(p.contains(file("id7.other", "msg")));
        dump.postScriptErrorWithIdentifier("id8", "tb");
        p = post();
        assertTrue(p.contains(field("identify", "id8")) && p.contains(file("id8.script", "tb")));
        // Identifier reports carry nothing over from earlier ones: the script variant has no
        // error_type field, and id7 from the previous report is gone.
        assertFalse(p.contains("error_type") || p.contains("id7"));
    }

    @Test
    public void deviceInfo() throws Exception {
        Dump dump = Dump.getInstance();
        // getDeviceInfo returns a JSON string and getDeviceInfoDict a map; both are expected to
        // agree on the model.
        assertEquals(Build.MODEL, new JSONObject(dump.getDeviceInfo()).getString("model"));
        Map<String, String> dict = dump.getDeviceInfoDict();
        assertEquals(Build.MODEL, dict.get("model"));
        assertTrue(Integer.parseInt(dict.get("screen_width")) > 0);
    }

    @Test
    public void emptyUploadUrlKeepsTheDefault() throws Exception {
        // The activity built here sees an empty property; the report is still expected at this
        // server, so an empty value does not replace the URL already in use.
        System.setProperty("engine.uploadUrl", "");
        Robolectric.buildActivity(MessiahActivity.class).setup();
        Dump.getInstance().postOther("t", "m");
        assertTrue(post().contains(file("t.other", "m")));
    }

    // Refuses to change the default uncaught-exception handler, so startCrashHandle throws.
    @DoNotInstrument
    static class NoHandlerChange extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
            // Every other permission passes silently, so only the change of the default handler is
            // refused.
            if (perm.getName().equals("setDefaultUncaughtExceptionHandler")) {
                throw new SecurityException(perm.getName());
            }
        }
    }

    @Test
    public void failedCrashHandlerStartIsOnlyLogged() {
        // The Dump is built directly rather than through getInstance, so initialize runs on a
        // fresh object after the activity's own start.
        Dump dump = new Dump(Robolectric.buildActivity(MessiahActivity.class).setup().get());
        // Clearing here drops the calls made during activity setup, so the final check sees only
        // what initialize did.
        Engine.clear();
        System.setSecurityManager(new NoHandlerChange());
        try {
            dump.initialize();
        } finally {
            // The manager is removed in finally so a throw from initialize cannot leave it
            // installed for later tests.
            System.setSecurityManager(null);
        }
        assertTrue(ShadowLog.getLogsForTag("Messiah Dump").stream()
                .anyMatch(l -> l.msg.equals("fail to start crash hunter")));
        // Engine.last returns the arguments of the latest matching call and null when there was
        // none (PhotoTest relies on that), so "" means NativeRegisterClass was still called, with
        // no arguments, after the handler failed to start.
        assertEquals("", Engine.last("NativeRegisterClass"));
    }
}
