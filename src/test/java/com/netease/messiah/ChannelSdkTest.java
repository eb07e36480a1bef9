/*
 * Robolectric tests that drive the whole program through MessiahActivity and check, through
 * Channel's public methods, what reaches the engine and the SDK. Each test starts from cleared
 * system properties, which the program reads as its settings, and from an empty Engine call
 * record. start sets the given properties, sets up the activity, drains the main looper and clears
 * the record again, so assertions see only calls the test itself caused. logs reads Robolectric's
 * captured log by tag, and await polls for work that finishes on other threads.
 */
package com.netease.messiah;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.engine.Engine;
import com.netease.mpay.oversea.scan.QrScannerActivity;
import com.netease.ntunisdk.base.SdkMain;
import com.netease.ntunisdk.base.SdkMgr;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    /**
     * Controller from the latest start; tests use it to reach the live activity and to drive
     * lifecycle steps such as pause.
     */
    private ActivityController<MessiahActivity> c;

    @Before
    public void setUp() {
        // System properties outlive a test, so every key any test sets is cleared to keep one
        // test's settings out of the next.
        for (String k : asList("unisdk.channel", "unisdk.features", "unisdk.friends", "pharos.results", "advert.id", "env.words")) {
            System.clearProperty(k);
        }
        Engine.clear();
    }

    /** Starts the program with these settings (key, value, ...); the engine's record starts empty. */
    private Channel start(String... settings) {
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
        }
        c = Robolectric.buildActivity(MessiahActivity.class).setup();
        idle();
        Engine.clear();
        return Channel.getInstance();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, which Robolectric otherwise holds back
        // until the test idles it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static List<String> calls(String prefix) {
        return Engine.calls().stream().filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
    }

    private static void await(String name) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the looper each
        // round so posted results are delivered; on timeout it returns quietly and leaves the next
        // assertion to fail.
        for (int i = 0; i < 500 && Engine.last(name) == null; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void account() {
        Channel ch = start();
        assertFalse(ch.hasLogin());
        ch.login();
        // Login is expected to report synchronously: the login notice, then detail code 0.
        assertEquals(asList("NativeOnLogin()", "NativeOnLoginDoneWithDetail(0)"), Engine.calls());
        assertTrue(ch.hasLogin());
        assertEquals("netease", ch.getAuthTypeName());
        assertTrue(ch.IsBinded("netease"));
        assertFalse(ch.IsBinded("google"));
        // These calls only have to run without throwing; nothing is asserted about them.
        ch.gameSuccessLogin();
        ch.uploadUserInfo();
        ch.guestBind();
        ch.openManager();
        ch.openNearby();
        ch.openEchoes();
        Engine.clear();
        ch.switchAccount();
        // Switching accounts is expected as a logout followed by a full login, in that order.
        assertEquals(asList("NativeOnLogout()", "NativeOnLogin()", "NativeOnLoginDoneWithDetail(0)"), Engine.calls());
        Engine.clear();
        ch.logout();
        assertEquals(asList("NativeOnLogout()"), Engine.calls());
        assertFalse(ch.hasLogin());
        assertEquals("", ch.getAuthTypeName());
        assertFalse(ch.IsBinded("netease"));
    }

    @Test
    public void payAnswersUnpaid() {
        Channel ch = start();
        ch.regProduct("p1", "Gem", 6f, 10);
        assertEquals("netease", ch.getPayChannelByPid("p1"));
        ch.pay("p1", "o1", "desc", "etc", "CNY");
        // With no order answer set, the order closes with status 3.
        assertEquals(asList("NativeOnPaymentClosed(o1, 3)"), Engine.calls());
    }

    @Test
    public void everyOrderStatusReachesTheEngine() {
        Channel ch = start();
        // Each status set with setOrderAnswer must come back unchanged for its own order, e.g.
        // status 7 gives "o7, 7".
        for (int s : new int[] {0, 1, 2, 3, 7, 8, 9}) {
            SdkMgr.getInst().setOrderAnswer(s, "r");
            ch.pay("p1", "o" + s, "d", "e", "CNY");
            assertEquals("o" + s + ", " + s, Engine.last("NativeOnPaymentClosed"));
        }
    }

    @Test
    public void regProductWithAndWithoutSdkPids() {
        Channel ch = start();
        ch.updateSdkPids("google", "g.p1");
        ch.regProduct("p1", "Gem", 6f, 10);
        ch.regProduct("p2", "Gem", 6f, 10);
        ch.updateSdkPids("netease", "n.p3");
        ch.regProduct("p3", "Gem", 6f, 10);
        ch.updateSdkPids("google", "g.p4");
        // After clearSdkPids, p4 still maps to the default pay channel. p1, whose only pid belongs
        // to another channel, maps to an empty string, as does p5, which was never registered.
        ch.clearSdkPids();
        ch.regProduct("p4", "Gem", 6f, 10);
        // p1 only has another SDK's pid; the map is used once, so p2 and p4 have none
        assertEquals(asList("", "netease", "netease", "netease", ""), asList(ch.getPayChannelByPid("p1"),
                ch.getPayChannelByPid("p2"), ch.getPayChannelByPid("p3"), ch.getPayChannelByPid("p4"), ch.getPayChannelByPid("p5")));
    }

    @Test
    public void queryProductInfoOnlyWithFeature() {
        // Without the feature the query must log nothing, so exactly one entry is expected across
        // both starts, with "ab" listed as its characters a and b.
        start().queryProductInfo("inapp", "ab");
        start("unisdk.features", "FEATURE_HAS_QUERYSKUDETAILS").queryProductInfo("inapp", "ab");
        assertEquals(asList("ntQuerySkuDetails inapp [a, b]"),
                logs("UniSDK").stream().filter(m -> m.startsWith("ntQuerySku")).collect(Collectors.toList()));
    }

    @Test
    public void propsAndFeatures() {
        Channel ch = start("unisdk.features", "MOTION_EVENT");
        // An unset string prop reads as empty; an unset int prop gives the supplied default, 7
        // here.
        assertEquals("", ch.getPropStr("K"));
        ch.setPropStr("K", "v");
        assertEquals("v", ch.getPropStr("K"));
        assertEquals(7, ch.getPropInt("N", 7));
        ch.setPropInt("N", 2);
        assertEquals(2, ch.getPropInt("N", 7));
        ch.setUserInfo("USERINFO_NAME", "bob");
        assertTrue(ch.hasFeature("MOTION_EVENT"));
        assertFalse(ch.hasFeature("KEY_EVENT"));
        assertEquals("netease", ch.getChannel());
        assertEquals("android", ch.getPlatform());
        assertEquals("1_1_5", ch.getSdkVersion("cc_live"));
        assertEquals("20171219", ch.getSdkVersion("cc_moment"));
        assertEquals("", ch.getSdkVersion("none"));
        assertEquals("", ch.getIMEI());
        assertEquals("", ch.getIMSI());
    }

    @Test
    public void queryFriend() {
        Channel ch = start("unisdk.friends", "7:Ann");
        // Four types are queried but only three callbacks are expected, so one of types 0 to 3
        // must produce none.
        for (int t = 0; t < 4; t++) {
            ch.queryFriend(t);
        }
        String ann = "NativeOnQueryFriendCallback([{\"accountId\":\"7\",\"nickname\":\"Ann\"}])";
        assertEquals(asList(ann, ann, ann), Engine.calls());
    }

    @Test
    public void extendFuncReachesThePlugins() throws Exception {
        start().extendFunc("{\"methodId\":\"updateLiveInfo\"}");
        // The plug-ins must answer this method id with a JSON object that echoes it and adds speed
        // and latency fields.
        JSONObject o = new JSONObject(Engine.last("NativeOnExtendFunc"));
        assertEquals("updateLiveInfo", o.getString("methodId"));
        assertTrue(o.has("speed") && o.has("latency"));
    }

    @Test
    public void platformUi() {
        Channel ch = start();
        ch.showCompactView(true);
        ch.setFloatBtnVisible(false);
        ch.getAnnouncementInfo();
        ch.displayAchievement();
        ch.updateAchievement("a1", 50);
        ch.drpf("{}");
        ch.openWebView("https://example.com/notice");
        // The web view dialog exists only after the posted work runs, and the WebView is the first
        // child of its content frame.
        idle();
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/notice", shadowOf(web).getLastLoadedUrl());
        ((SdkMain.WebBridge) shadowOf(web).getJavascriptInterface("unisdk")).nativeCall("close", "{}");
        // A call through the page's "unisdk" JavaScript interface must reach the engine with the
        // same method and argument.
        assertEquals(asList("NativeOnWebViewCallback(close, {})"), Engine.calls());
    }

    @Test
    public void exit() {
        Channel ch = start();
        ch.openExitView();
        assertEquals(asList("NativeOnOpenExitViewFail()"), Engine.calls());
        ch.exitApp();
        assertTrue(c.get().isFinishing());
        // the plug-ins were told to exit: SdkCcLive let its engine go
        ch.extendFunc("{\"methodId\":\"updateLiveInfo\"}");
        assertNull(Engine.last("NativeOnExtendFunc"));
    }

    private static String uploadId() {
        List<String> l = logs("Messiah Channel").stream().filter(m -> m.startsWith("MainActivity Sample get uploadId: ")).collect(Collectors.toList());
        // 34 is the length of the prefix filtered on above, so only the id remains, taken from the
        // newest entry; with no such entry, get(-1) throws.
        return l.get(l.size() - 1).substring(34);
    }

    @Test
    public void riskDetection() {
        Channel ch = start();
        ch.setDetectPropStr("Product", "g1");
        ch.setDetectPropInt("Scene", 2);
        ch.setDetectPropKeyValue("k", "v");
        ch.startDetect();
        // Props appear in the order set, as key=value; after resetDetect only the bare prefix is
        // left.
        assertEquals("dc:Product=g1;Scene=2;k=v;", uploadId());
        ch.resetDetect();
        ch.startDetect();
        assertEquals("dc:", uploadId());
    }

    @Test
    public void detectPropsGoToTheirSetters() {
        Channel ch = start();
        // The empty key is expected to be stored under Os, as the check below shows.
        List<String> keys = asList("Product", "GroupId", "ServerName", "ChannelName", "StartType", "UserName", "ServerIP",
                "ServerListURL", "PatchListURL", "PatchURL", "SaURL", "RegionURL", "UploadURL", "", "OsVersion", "MobileType", "NetworkType");
        for (String k : keys) {
            ch.setDetectPropStr(k, "s");
        }
        ch.setDetectPropStr("Other", "s");
        // The flag props are expected as booleans (0 gives false; the tested 5 and 1 give true),
        // the other listed ints keep their numbers, and unknown keys are dropped.
        ch.setDetectPropInt("LogOpen", 5);
        ch.setDetectPropInt("ChannelSDKInitial", 0);
        ch.setDetectPropInt("ChannelSDKSignIn", 1);
        ch.setDetectPropInt("ChannelSDKPayment", 1);
        ch.setDetectPropInt("Scene", 1);
        ch.setDetectPropInt("ServerPort", 2);
        ch.setDetectPropInt("Region", 3);
        ch.setDetectPropInt("Other", 4);
        ch.startDetect();
        String id = uploadId();
        for (String k : keys) {
            assertTrue(k, id.contains((k.isEmpty() ? "Os" : k) + "=s;"));
        }
        for (String kv : asList("LogOpen=true", "ChannelSDKInitial=false", "ChannelSDKSignIn=true", "ChannelSDKPayment=true", "Scene=1", "ServerPort=2", "Region=3")) {
            assertTrue(kv, id.contains(kv + ";"));
        }
        assertFalse(id.contains("Other"));
    }

    @Test
    public void contentReview() throws Exception {
        Channel ch = start();
        ch.startEnvironment("g1", "app", "1.0");
        ch.setEnvironmentLogEnable(true);
        ch.reviewWords("you badword", "1", "chat");
        ch.reviewNickName("Ann");
        // The results are posted, so the looper is idled first; the word review must answer before
        // the nickname review, a refusal naming the word and then a pass.
        idle();
        assertEquals(asList("NativeOnReviewResult({\"code\":1,\"result\":\"refuse\",\"word\":\"badword\"})",
                "NativeOnReviewResult({\"code\":0,\"result\":\"pass\"})"), Engine.calls());
    }

    @Test
    public void ads() {
        Channel ch = start();
        // Pausing should log an ON_PAUSE event after the ON_RESUME one from setup.
        c.pause();
        ch.trackEvent("LEVEL_UP", "facebook", "{\"lv\":2}");
        ch.adTrackEvent("PURCHASE", "{\"amount\":\"6\"}");
        // Parameters that are not valid JSON are expected to be logged as an empty map, not to
        // fail.
        ch.adTrackEvent("BROKEN", "not json");
        assertEquals(asList("trackEvent ON_RESUME {facebook=}", "trackEvent ON_PAUSE {facebook=}", "trackEvent LEVEL_UP facebook {\"lv\":2}",
                "trackEvent PURCHASE {amount=6}", "trackEvent BROKEN {}"), logs("AdvertMgr"));
        assertEquals("", ch.getAdvertisingId());
        // An unset advertising id reads as an empty string; with advert.id set, its value reads
        // back.
        assertEquals("ad-1", start("advert.id", "ad-1").getAdvertisingId());
    }

    @Test
    public void orbitDownloads() throws Exception {
        byte[] body = new byte[100_000];
        Arrays.fill(body, (byte) 7);
        CountDownLatch done = new CountDownLatch(1);
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer srv = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        srv.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                for (int i = 0; i < body.length; i += 1000) {
                    os.write(body, i, 1000);
                    os.flush();
                    // On /slow each 1000-byte chunk waits up to 20 ms, about two seconds across
                    // 100 chunks, so the download is still running when it is cancelled; countDown
                    // in finally cuts those waits short.
                    if (ex.getRequestURI().getPath().equals("/slow")) {
                        done.await(20, TimeUnit.MILLISECONDS);
                    }
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        srv.start();
        try {
            Channel ch = start();
            ch.initOrbit();
            String url = "http://" + lo.getHostAddress() + ":" + srv.getAddress().getPort();
            File f = new File(c.get().getFilesDir(), "a.bin");
            ch.startDownload("{\"action\":\"start\",\"url\":\"" + url + "/a\",\"filepath\":\"" + f + "\"}");
            await("NativeOnDownloadFinish");
            // Success is reported as path, status 0 and true, and the last progress is 100.
            assertEquals(f + ", 0, true", Engine.last("NativeOnDownloadFinish"));
            assertEquals(f + ", 100", Engine.last("NativeOnDownloadProgress"));
            assertArrayEquals(body, Files.readAllBytes(f.toPath()));
            Engine.clear();
            File g = new File(c.get().getFilesDir(), "b.bin");
            ch.startDownload("{\"action\":\"start\",\"url\":\"" + url + "/slow\",\"filepath\":\"" + g + "\"}");
            await("NativeOnDownloadProgress");
            ch.cancelDownload("{\"action\":\"cancel\",\"filepath\":\"" + g + "\"}");
            await("NativeOnDownloadFinish");
            assertEquals(g + ", 2, false", Engine.last("NativeOnDownloadFinish"));
        } finally {
            done.countDown();
            srv.stop(0);
        }
    }

    @Test
    public void qrCodes() throws Exception {
        Channel ch = start();
        String png = new File(c.get().getFilesDir(), "qr.png").getPath();
        // The code is written to a PNG and scanned back from that file, so the round trip must
        // return the original text; a missing file gives code 1.
        ch.createQRCode("hello qr", 200, 200, png);
        JSONObject made = new JSONObject(Engine.last("NativeOnCreateQRCodeCallback"));
        assertEquals(0, made.getInt("code"));
        assertEquals(png, made.getString("filename"));
        ch.scanQRCode(png);
        assertEquals("{\"code\":0,\"result\":\"hello qr\"}", Engine.last("NativeOnScanQRCodeCallback"));
        ch.scanQRCode(png + ".none");
        assertEquals("{\"code\":1,\"result\":\"\"}", Engine.last("NativeOnScanQRCodeCallback"));

        Activity a = c.get();
        ch.presentQRCodeScanner("Scan", 1);
        // The scanner must be launched for a result, with the title passed as the "title" extra.
        IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QrScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("Scan", scan.intent.getStringExtra("title"));
        // MessiahActivity offers this result to Photo and then to Channel, which reports the
        // "result" extra with code 0.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "seen"));
        idle();
        assertEquals("{\"code\":0,\"result\":\"seen\"}", Engine.last("NativeOnScanQRCodeCallback"));
        ch.presentQRCodeScanner("Scan", 1);
        // A cancelled scan with no data intent maps to code 1 and an empty result.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("{\"code\":1,\"result\":\"\"}", Engine.last("NativeOnScanQRCodeCallback"));
    }

    @Test
    public void pharosResultsByKey() {
        // Set without start, because these results are reported during startup and start would
        // clear them. The first entry is expected as a probe result, the entry with a server key
        // as both a QoS and a harbor result, and the third produces nothing.
        System.setProperty("pharos.results", "[{\"policy\":\"p\"},{\"server\":\"s\",\"\":\"q\"},{\"other\":1}]");
        Robolectric.buildActivity(MessiahActivity.class).setup();
        idle();
        assertEquals(asList("NativeOnPharosProbe({\"policy\":\"p\"})", "NativeOnPharosQos({\"server\":\"s\",\"\":\"q\"})",
                "NativeOnPharosHarbor({\"server\":\"s\",\"\":\"q\"})"), calls("NativeOnPharos"));
    }

    @Test
    public void iaroundFeatureOverrides() {
        // Feature changes made on SdkMgr after start don't change this channel's answers for those
        // three, while FEATURE_X from the settings still holds; after a start with another
        // channel, the same later change is seen.
        Channel ch = start("unisdk.channel", "iaround", "unisdk.features", "FEATURE_HAS_MANAGER,FEATURE_X");
        SdkMgr.getInst().setFeature("FEATURE_HAS_MANAGER", false);
        SdkMgr.getInst().setFeature("FEATURE_HAS_NEARBY", true);
        // on iaround the three are read once, at init
        assertTrue(ch.hasFeature("FEATURE_HAS_MANAGER"));
        assertFalse(ch.hasFeature("FEATURE_HAS_NEARBY"));
        assertFalse(ch.hasFeature("FEATURE_HAS_SWITCH_ACCOUNT"));
        assertTrue(ch.hasFeature("FEATURE_X"));
        ch = start("unisdk.channel", "netease");
        SdkMgr.getInst().setFeature("FEATURE_HAS_NEARBY", true);
        assertTrue(ch.hasFeature("FEATURE_HAS_NEARBY"));
    }

    @Test
    public void loginAndLogoutCodes() {
        Channel ch = start();
        // The login detail code passes through as given; of the four logout codes, exactly one
        // yields a logout notice.
        ch.loginDone(3);
        for (int code : new int[] {1, 2, 3, 9}) {
            ch.logoutDone(code);
        }
        assertEquals(asList("NativeOnLoginDoneWithDetail(3)", "NativeOnLogout()"), Engine.calls());
    }

    @Test
    public void keyAndMotionEventGates() {
        start("unisdk.features", "KEY_EVENT");
        Activity a = c.get();
        // With KEY_EVENT, Channel consumes the key, so dispatch returns true without the framework
        // fallback, and it stores the key code, repeat count 2 and event time 6 as SDK props.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(5, 6, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 2)));
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, SdkMgr.getInst().getPropInt("KEY_EVENT_CODE", -1));
        assertEquals(2, SdkMgr.getInst().getPropInt("KEY_EVENT_REPEAT", -1));
        assertEquals("6", SdkMgr.getInst().getPropStr("KEY_EVENT_EVENT_TIME"));
        MotionEvent m = MotionEvent.obtain(1, 2, MotionEvent.ACTION_MOVE, 3f, 4f, 0);
        a.dispatchGenericMotionEvent(m);
        // Without MOTION_EVENT, no motion prop is written; once the feature is on, the same event
        // is consumed and its x and action are stored.
        assertNull(SdkMgr.getInst().getPropStr("MOTION_EVENT_X"));
        SdkMgr.getInst().setFeature("MOTION_EVENT", true);
        assertTrue(a.dispatchGenericMotionEvent(m));
        assertEquals("3.0", SdkMgr.getInst().getPropStr("MOTION_EVENT_X"));
        assertEquals(MotionEvent.ACTION_MOVE, SdkMgr.getInst().getPropInt("MOTION_EVENT_ACTION", -1));
    }
}
