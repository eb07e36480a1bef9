/*
 * Hosts the game on a plain view. onCreate builds a Dump, a Channel and a Photo on this activity
 * and starts each one. After that, lifecycle steps, permission results, focus, configuration and
 * intent changes, saved state, back presses and input events go on to the Channel. Activity
 * results go to Photo first and reach the Channel only when Photo declines them.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The start: creates Dump, Channel and Photo as the engine's activity would, sets them going and
 * forwards to them what they expose.
 */
public class MessiahActivity extends Activity {
    /**
     * Set once in onCreate; every forwarding method below dereferences these fields, so each
     * relies on onCreate having already run.
     */
    private Dump m_dump = null;
    private Channel m_channel = null;
    private Photo m_photo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Messiah Activity", "onCreate");
        // the game's surface
        setContentView(new View(this));

        m_dump = new Dump(this);
        m_dump.initialize();

        m_channel = new Channel(this);
        // Channel gets preinitialize and then initialize back to back, before Photo exists.
        m_channel.preinitialize();
        m_channel.initialize();

        m_photo = new Photo(this);
        m_photo.initialize();
        // The path is a static Photo setting, taken from the app's private files directory.
        Photo.initPath(getFilesDir().getAbsolutePath());
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_channel.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        m_channel.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_channel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_channel.OnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_channel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_channel.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo's own request codes stop here; every other result goes on to the SDK.
        if (!m_photo.onActivityResult(requestCode, resultCode, data)) {
            m_channel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        m_channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        m_channel.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        m_channel.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        m_channel.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Channel writes into outState before the superclass adds the view state to the same
        // bundle.
        m_channel.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * super is never called, so the framework's default of finishing the activity on back never
     * happens here.
     */
    @Override
    public void onBackPressed() {
        // the game decides what back does (e.g. openExitView)
        m_channel.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When Channel returns true, the short-circuit skips the framework's own dispatch, so
        // views never see that key; otherwise normal dispatch runs.
        return m_channel.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return m_channel.dispatchGenericMotionEvent(event) || super.dispatchGenericMotionEvent(event);
    }
}
