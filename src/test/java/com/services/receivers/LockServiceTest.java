/*
 * Robolectric tests of the lock service, driven through the real screen-off broadcast. Each test
 * stages preferences in the shared editor, then lock() commits them and creates the service, so
 * preferences must be written before lock(). setUp pins the local time and resets Glide's
 * singletons so times and image loads repeat from test to test. Helpers read views from the lock
 * window, replay touches, run animation frames or poll for images, and assertions read service
 * fields and private view fields by reflection.
 */
package com.services.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import fp.lockscreen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * One editor per test; nothing is written until lock() commits it.
     */
    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
    ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    LockScreen lockScreen;
    MyLockService service;

    @Before
    public void setUp() {
        // In this time zone it is now 18:00:30; Glide starts afresh for each test.
        long millisOfDay = new Date().getTime() % 86400000;
        // Epoch millis modulo a day is the UTC time of day, so an offset of 64830000 minus that
        // value makes the local time of day exactly 64830000 ms; depending on when the test runs,
        // the offset falls between about -6 h and +18 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (64830000 - millisOfDay), "T"));
        // Clearing the singleton and the cached application manager makes Glide initialise again
        // on first use in this test.
        setStaticField(Glide.class, "glide", null);
        setField(RequestManagerRetriever.get(), "applicationManager", null);
    }

    @After
    public void tearDown() {
        // null restores the JVM's default zone so later tests are unaffected.
        TimeZone.setDefault(null);
    }

    void lock() {
        // Committed before the service is created so onCreate reads the staged values.
        prefs.commit();
        lockScreen = new LockScreen();
        service = lockScreen.service;
    }

    void send(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    void runFrames() {
        // Each pass draws the window, which steps running view animations, then advances the
        // looper 16 ms; 60 passes cover about one second.
        for (int i = 0; i < 60; i++) {
            lockScreen.window().draw(new Canvas());
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    <T extends View> T find(int id) {
        return lockScreen.window().findViewById(id);
    }

    void assertImageLoads(int id) throws Exception {
        ImageView image = find(id);
        // Glide finishes loads asynchronously, so the loop sleeps real time and drains the main
        // looper, giving up after 300 tries of 10 ms, about 3 s.
        for (int tries = 0; tries < 300 && image.getDrawable() == null; tries++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(image.getDrawable());
    }

    String shownTime() {
        return "" + service.timeView.getText() + service.ampmView.getText();
    }

    void dragCamera(float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down, move and up all land on the same point at x 9, so the release height is y.
            service.camLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 9, y, 0));
        }
    }

    @Test
    public void locksUntilUserPresent() {
        // During an active call the screen-off receiver must not start the service.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        send(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedService());
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        lock();
        View window = lockScreen.window();
        View effect = MyLockService.effectView;
        Activity callActivity = lockScreen.startCallActivity();
        // One touch on the effect view leaves one dot in its private list.
        effect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1, ((List<?>) getField(effect, "dots")).size());
        send(Intent.ACTION_SCREEN_ON);
        // Screen on is expected to create the sound pool; screen off again clears the dots.
        assertNotNull(getField(effect, "soundPool"));
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(((List<?>) getField(effect, "dots")).isEmpty());
        send(Intent.ACTION_USER_PRESENT);
        // User present stops the service; destroy must then remove the phone-state listener,
        // detach the window and finish the call activity.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(new ComponentName(app, MyLockService.class), stopped.getComponent());
        lockScreen.controller.destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(((Map<?, ?>) getField(telephony, "phoneStateRegistrations")).isEmpty());
        assertFalse(window.isAttachedToWindow());
        assertTrue(callActivity.isFinishing());
    }

    @Test
    public void frontPage() throws Exception {
        telephony.setNetworkOperatorName("Op");
        // Colour values 1 to 6 each print as a single digit, so the six concatenate to 123456.
        prefs.putInt("timeColor", 1).putInt("dateColor", 2).putInt("operatorColor", 3).putInt("batteryColor", 4)
                .putInt("slidingColor", 5).putInt("gradientColor", 6).putString("time", "fonts/tf03.otf");
        lock();
        TextView date = find(R.id.textView_date);
        TextView operator = find(R.id.textView_network);
        TextView battery = find(R.id.textView_batery);
        // Formatted in the time zone pinned in setUp, the same one the service sees.
        String expectedDate = new SimpleDateFormat("EEE, d MMM", Locale.US).format(new Date());
        // With chk24Hour unset the clock is expected in 24-hour form, so the pinned time reads
        // 18:00; joining the pieces lets one assertion check them all.
        assertEquals("18:00" + expectedDate + "Op>Slide To Unlock", "" + service.timeView.getText()
                + date.getText() + operator.getText() + service.slidingTextView.getText());
        assertEquals("123456", "" + service.timeView.getCurrentTextColor() + date.getCurrentTextColor()
                + operator.getCurrentTextColor() + battery.getCurrentTextColor()
                + getField(service.slidingTextView, "color1") + getField(service.slidingTextView, "color2"));
        String timeFont = shadowOf(service.timeView.getTypeface()).getFontDescription().getFamilyName();
        assertEquals("fonts/tf03.otf", timeFont);
        // Level 45 of scale 100 should read 45%; status 2 is BatteryManager's charging status,
        // which should show the charging icon.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 100).putExtra("status", 2));
        ShadowLooper.idleMainLooper();
        assertEquals("45%", "" + battery.getText());
        assertEquals(View.VISIBLE, find(R.id.iv_charging).getVisibility());
        ImageView batteryIcon = find(R.id.imageView_batery);
        assertEquals(R.drawable.battery5, shadowOf(batteryIcon.getBackground()).getCreatedFromResId());
        assertImageLoads(R.id.ivMain);
        assertImageLoads(R.id.ivBlur);
    }

    @Test
    public void twelveHourUpdatesOnTick() {
        prefs.putBoolean("chk24Hour", false);
        lock();
        assertEquals(View.VISIBLE, service.ampmView.getVisibility());
        // 18:00 in 12-hour form is 06:00, with PM in its own view.
        assertEquals("06:00PM", shownTime());
        // Blanking both views shows the tick rewrites them instead of leaving the old text.
        service.timeView.setText("");
        service.ampmView.setText("");
        send(Intent.ACTION_TIME_TICK);
        assertEquals("06:00PM", shownTime());
    }

    @Test
    public void statusbarOptionHidesTheTopRow() {
        prefs.putBoolean("chkStatusbar", true);
        lock();
        assertEquals(View.GONE, find(R.id.rl_top).getVisibility());
        lockScreen.controller.destroy();
    }

    @Test
    public void swipeUnlocks() {
        lock();
        ShadowSoundPool soundPool = shadowOf(service.soundPool);
        // Marks the unlock sound loaded so the shadow records the play.
        soundPool.notifyResourceLoaded(R.raw.unlock9, true);
        // A smooth scroll to page 0, carried by runFrames, is expected to play the sound, set the
        // finish animation on the root layout and stop the service.
        service.viewPager.setCurrentItem(0);
        runFrames();
        assertTrue(soundPool.wasResourcePlayed(R.raw.unlock9));
        assertSame(service.finishAnimation, service.rootLayout.getAnimation());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noFinishAnim() {
        prefs.putInt("finishAnim", 0);
        lock();
        // With finishAnim 0 and no smooth scroll the service stops at once, without running
        // frames.
        service.viewPager.setCurrentItem(0, false);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void cameraHandle() {
        lock();
        // Consumes the call activity's intent so the read below sees only the camera launch.
        lockScreen.startCallActivity();
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // A release at 70% of the display height is expected only to animate the root layout; one
        // at 60% launches the camera once frames run.
        dragCamera(height * 0.7f);
        assertTrue(service.rootLayout.getAnimation() instanceof TranslateAnimation);
        dragCamera(height * 0.6f);
        runFrames();
        String action = shadowOf(app).getNextStartedActivity().getAction();
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", action);
    }
}
