/*
 * Robolectric tests of pattern setup in LockPatternActivity and of unlocking the lock window with
 * a stored pattern, rendered with native graphics so pixels can be read. touch turns a cell index
 * 0..8 into the center of that cell in a view, and draw replays a down, moves and an up through a
 * list of cells, so patterns are written as index lists. refused checks the error state and that
 * it clears after one second. stored is the encoding of cells 0, 1, 2, 5, the pattern both tests
 * expect to be accepted.
 */
package com.services.receivers;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import fp.lockscreen.R;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import lockpattern.util.prefs.PatternSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import pattern.lockscreen.LockPatternActivity;
import pattern.lockscreen.LockPatternView;
import pattern.lockscreen.LockPatternView.Cell;
import pattern.lockscreen.PatternUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternLockTest {
    /**
     * Lockpad colour expected at a dot's center pixel.
     */
    static final int C = 0xFF00FF00;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    String stored = PatternUtils.encodePattern(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2)));

    static boolean touch(View v, int action, int c) {
        // Cell c sits in column c % 3 and row c / 3, so cell 5 maps to 2.5 / 3 of the width and
        // 1.5 / 3 of the height.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (c % 3 + .5f) * v.getWidth() / 3, (c / 3 + .5f) * v.getHeight() / 3, 0));
    }

    static void draw(View v, int... cells) {
        for (int i = 0; i < cells.length; i++) {
            // Action 0 is ACTION_DOWN for the first cell and 2 is ACTION_MOVE for the rest; the up
            // below is action 1.
            touch(v, i == 0 ? 0 : 2, cells[i]);
        }
        touch(v, 1, cells[cells.length - 1]);
        // Runs work posted in response to the detected pattern before anything is asserted.
        ShadowLooper.idleMainLooper();
    }

    static void refused(LockPatternView v, TextView info, int msg, int prompt) {
        assertEquals(LockPatternView.DisplayMode.Wrong, v.getDisplayMode());
        assertEquals(info.getContext().getString(msg), info.getText().toString());
        // The Wrong state is expected to last until one second passes, then the view clears and
        // the prompt returns.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(LockPatternView.DisplayMode.Correct, v.getDisplayMode());
        assertTrue(v.getPattern().isEmpty());
        assertEquals(info.getContext().getString(prompt), info.getText().toString());
    }

    @Test
    public void setsPatternDrawnTwice() {
        Activity a = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        LockPatternView v = a.findViewById(R.id.alp_42447968_view_lock_pattern);
        TextView info = a.findViewById(R.id.alp_42447968_textview_info);
        draw(v, 0, 1, 2);
        // Three dots are refused because fewer than four are connected.
        refused(v, info, R.string.alp_42447968_msg_connect_4_dots, R.string.alp_42447968_msg_draw_an_unlock_pattern);
        draw(v, 0, 1, 2, 5);
        assertEquals(a.getString(R.string.alp_42447968_msg_redraw_pattern_to_confirm), info.getText().toString());
        // A mismatching second drawing is refused and nothing is stored.
        draw(v, 0, 1, 2, 4);
        refused(v, info, R.string.alp_42447968_msg_try_again, R.string.alp_42447968_msg_draw_an_unlock_pattern);
        assertNull(PatternSettings.getPattern(a));
        draw(v, 0, 1, 2, 5);
        draw(v, 0, 1, 2, 5);
        // After a matching second drawing the activity finishes with RESULT_OK and saves the
        // encoding plus the pattern lock preferences.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals(stored, new String(PatternSettings.getPattern(a)));
        assertTrue(prefs.getBoolean("isPattern", false) && prefs.getBoolean("chkPin", false));
        assertEquals(3, prefs.getInt("secPosition", 0));
    }

    @Test
    public void storedPatternUnlocks() {
        // Runs AsyncTask work inline on the calling thread so pattern checks finish before the
        // next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs.edit().putBoolean("chkPin", true).putBoolean("isPattern", true).putInt("lockpadColor", C).commit();
        PatternSettings.setPattern(RuntimeEnvironment.getApplication(), stored.toCharArray());
        LockScreen ls = new LockScreen();
        ls.startCallActivity();
        MyLockService s = ls.service;
        android.media.SoundPool sp = s.soundPool;
        shadowOf(sp).notifyResourceLoaded(R.raw.unlock9, true);
        View w = ls.window();
        w.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        w.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        LockPatternView v = w.findViewById(R.id.alp_42447968_view_lock_pattern);
        TextView info = w.findViewById(R.id.alp_42447968_textview_info);
        // Pixel (width/6, height/6) is the center of cell 0, where the filled dot is drawn in the
        // lockpad colour.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        assertEquals(C, b.getPixel(v.getWidth() / 6, v.getHeight() / 6));
        // The lock page is expected to sit one window width to the left, off screen.
        assertEquals(-w.getWidth(), s.lockView.getLeft());
        s.viewPager.setCurrentItem(0);
        // Confirm is expected to move the pager back to page 1.
        w.findViewById(R.id.alp_42447968_button_confirm).performClick();
        assertEquals(1, s.viewPager.getCurrentItem());
        // A camera-handle drag: down at the camera layout's top-left cell position, a move to the
        // origin, then up at the first point; the pager should reach page 0.
        touch(s.camLayout, 0, 0);
        s.camLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, 2, 0, 0, 0));
        touch(s.camLayout, 1, 0);
        assertEquals(0, s.viewPager.getCurrentItem());
        // While a pattern is being traced the pager is expected to refuse touches.
        touch(v, 0, 4);
        assertFalse(s.viewPager.onTouchEvent(MotionEvent.obtain(0, 0, 0, 9, 9, 0)));
        // From (1,2) to (2,0) the row step is odd, so no middle cell is added and the wrong
        // four-dot pattern is refused.
        draw(v, 4, 5, 6, 7);
        refused(v, info, R.string.alp_42447968_msg_try_again, R.string.alp_42447968_msg_draw_pattern_to_unlock);
        draw(v, 0, 1, 2, 5);
        // The correct pattern plays the unlock sound and starts an animation on the root layout,
        // and the next started activity is expected to be the still-image camera.
        assertTrue(shadowOf(sp).wasResourcePlayed(R.raw.unlock9));
        assertNotNull(s.rootLayout.getAnimation());
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
