/*
 * Test fixture that walks the screen-off path end to end: the constructor broadcasts, checks which
 * service was started and builds it with Robolectric, and window and startCallActivity must only
 * be used after that. Both helpers read shared Robolectric state. window takes the first view the
 * shadow window manager holds, and startCallActivity removes the next started-activity intent from
 * the queue, so later reads see only intents sent after it.
 */
package com.services.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import fp.lockscreen.MyCallBroadcastActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Test helper: turns the screen off as Android would, through the receiver that MyApp registers,
 * and creates the lock screen service from the intent that the receiver started.
 */
public class LockScreen {
    /**
     * Kept so tests can destroy the service and check its teardown.
     */
    public final ServiceController<MyLockService> controller;
    public final MyLockService service;

    public LockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the receiver queued by the broadcast before the started service is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyLockService.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildService(MyLockService.class, started).create();
        service = controller.get();
        // Runs work that onCreate posted to the main looper before tests look at the window.
        ShadowLooper.idleMainLooper();
    }

    /** The lock screen window that the service added. */
    public View window() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Index 0 assumes the lock window is the first view added.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
    }

    /** Starts MyCallBroadcastActivity from the intent the service sent, as Android would. */
    public MyCallBroadcastActivity startCallActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyCallBroadcastActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(MyCallBroadcastActivity.class, intent).setup().get();
    }
}
