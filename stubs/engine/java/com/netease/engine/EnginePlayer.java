// Stand-in for the game engine driving the app, and the program's start: launches MessiahActivity
// under Robolectric with the app's log on the console, then plays the engine calls of the file that
// the system property "calls" names, one a line:
//   Channel.pay ["p1","o1","desc","etc","CNY"]   a public method of Channel, Dump or Photo
//   wait 3000                                   let the main looper's clock (and real time) run on
//   click Cancel                                 click the view with that text in the top window
//   result -1 {"data":"file:///x.png"}          answer the newest activity started for a result
//   back                                         press back on the screen showing
//   frame /tmp/qr.png                            the camera sees that picture in its next preview frame
// A call that lets an exception out crashes the app: the exception goes to the default uncaught-exception
// handler, as on a phone's main thread, and the play ends.
// A screen of the app's own (com.netease.*) that it starts for a result is launched for real, and its
// result goes back to the game's activity when it finishes.
package com.netease.engine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.netease.messiah.MessiahActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnginePlayer {
    private Activity mActivity;
    private ActivityController<? extends Activity> mScreen;
    private int mScreenRequest;

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        mActivity = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        // the player says yes when the app asks for the camera or the microphone
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(Looper.getMainLooper()).idle();
        String file = System.getProperty("calls");
        if (file == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("engine -> " + line);
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1].trim() : "";
            try {
                if (words[0].equals("wait")) {
                    waitFor(Long.parseLong(rest));
                } else if (words[0].equals("click")) {
                    click(rest);
                } else if (words[0].equals("back")) {
                    (mScreen != null ? mScreen.get() : mActivity).onBackPressed();
                } else if (words[0].equals("frame")) {
                    frame(rest);
                } else if (words[0].equals("result")) {
                    String[] parts = rest.split("\\s+", 2);
                    result(Integer.parseInt(parts[0]), parts.length > 1 ? new JSONObject(parts[1]) : null);
                } else {
                    invoke(words[0], rest.isEmpty() ? new JSONArray() : new JSONArray(rest));
                }
            } catch (InvocationTargetException e) {
                // the app let an exception through on the main thread: on a phone that is a crash
                System.out.println("engine: " + line + " crashed the app: " + e.getCause());
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e.getCause());
                return;
            } catch (Throwable e) {
                System.out.println("engine: " + line + " failed: " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            screens();
        }
    }

    private void screens() {
        if (mScreen != null && mScreen.get().isFinishing()) {
            ShadowActivity screen = shadowOf(mScreen.get());
            shadowOf(mActivity).callOnActivityResult(mScreenRequest, screen.getResultCode(), screen.getResultIntent());
            mScreen.pause().stop().destroy();
            mScreen = null;
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.IntentForResult next = shadowOf(mActivity).peekNextStartedActivityForResult();
        if (mScreen == null && next != null && next.intent.getComponent() != null
                && next.intent.getComponent().getClassName().startsWith("com.netease.")) {
            shadowOf(mActivity).getNextStartedActivityForResult();
            try {
                Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                mScreenRequest = next.requestCode;
                mScreen = Robolectric.buildActivity(cls, next.intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** NV21 of the picture scaled to the preview size: its grey levels, then neutral colour. */
    private void frame(String path) {
        Camera.Size size = ShadowDeviceCamera.sOpened.getParameters().getPreviewSize();
        Bitmap picture = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), size.width, size.height, false);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int c = picture.getPixel(x, y);
                nv21[y * size.width + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        }
        shadowOf(ShadowDeviceCamera.sOpened).invokePreviewCallback(nv21);
    }

    private void waitFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private void invoke(String call, JSONArray args) throws Exception {
        int dot = call.indexOf('.');
        Class<?> cls = Class.forName("com.netease.messiah." + call.substring(0, dot));
        String name = call.substring(dot + 1);
        for (Method method : cls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length()) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(args.get(i), types[i]);
            }
            Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.getMethod("getInstance").invoke(null);
            Object ret = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                System.out.println("engine: " + call + " returned " + ret);
            }
            return;
        }
        throw new NoSuchMethodException(call + " with " + args.length() + " arguments");
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (type == int.class) {
            return ((Number) value).intValue();
        } else if (type == float.class) {
            return ((Number) value).floatValue();
        } else if (type == boolean.class) {
            return (Boolean) value;
        }
        return String.valueOf(value);
    }

    private void click(String text) throws Exception {
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(WindowManagerGlobal.getInstance());
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find((View) roots.get(i), text);
            if (view != null) {
                view.performClick();
                return;
            }
        }
        throw new IllegalStateException("nothing showing reads " + text);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void result(int code, JSONObject json) throws Exception {
        ShadowActivity shadow = shadowOf(mActivity);
        // Robolectric hands back the newest first
        ShadowActivity.IntentForResult newest = shadow.getNextStartedActivityForResult();
        if (newest == null) {
            throw new IllegalStateException("no activity was started for a result");
        }
        Intent data = null;
        if (json != null) {
            data = new Intent();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (key.equals("data")) {
                    data.setData(Uri.parse(String.valueOf(value)));
                } else if (value instanceof String && ((String) value).matches("(file|content)://.*")) {
                    data.putExtra(key, Uri.parse((String) value));
                } else if (value instanceof Integer) {
                    data.putExtra(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    data.putExtra(key, (Boolean) value);
                } else {
                    data.putExtra(key, String.valueOf(value));
                }
            }
        }
        shadow.callOnActivityResult(newest.requestCode, code, data);
    }
}
