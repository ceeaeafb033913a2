/*
 * Robolectric tests that drive the PIN set-up screen, the lock-screen keypad and the fingerprint
 * pad by clicking keys and dispatching raw touches, then read the on-screen message, the default
 * preferences and whether the lock service stopped itself. open() fills the activity field and
 * lock() fills lockScreen, so assertDone() needs open() first and unlocked() needs lock() first.
 * Delays in app code only elapse when a test calls idle(), which moves the main looper clock
 * forward and runs whatever has come due.
 */
package com.services.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.customviews.CustomViewPager;

import fp.lockscreen.FingerPrintTrialActivity;
import fp.lockscreen.MainActivity;
import fp.lockscreen.R;
import fp.lockscreen.SetPinActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

// instrumented app code gets System.currentTimeMillis() from the looper clock
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"fp.lockscreen", "com.services.receivers"})
public class PinTest {
    // Indexed by digit value to build key ids, e.g. '7' - '0' = 7 gives "seven", so the key id
    // looked up is lock_btn_seven.
    static final String[] DIGIT_NAMES = "zero one two three four five six seven eight nine".split(" ");
    // The app reads these same default preferences, so tests write settings here before opening a
    // screen.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    Activity activity;
    LockScreen lockScreen;

    // Advances the main looper clock by millis and runs every task due by the new time.
    void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    String message(View root) {
        return ((TextView) root.findViewById(R.id.lock_textView1)).getText().toString();
    }

    boolean firstDotChecked(View root) {
        return ((ToggleButton) root.findViewById(R.id.imageView1)).isChecked();
    }

    // obtain(downTime, eventTime, action, x, y, metaState): x is always 5 and only y varies, so
    // swipes here are vertical.
    void touch(View view, int action, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
    }

    String storedPassword() {
        return prefs.getString("password", null);
    }

    void storePin() {
        prefs.edit().putBoolean("chkPin", true).putString("password", "1234").commit();
    }

    /** Presses the keys for each character: a digit, 'd' for delete or 'c' for cancel. */
    void keys(View root, String typed) {
        // Any character other than 'd' or 'c' is taken as a digit; a letter such as 'x' gives 'x'
        // - '0' = 72, which lies outside DIGIT_NAMES and throws.
        for (char key : typed.toCharArray()) {
            int id;
            if (key == 'd') {
                id = R.id.delete;
            } else if (key == 'c') {
                id = R.id.cancel;
            } else {
                // getIdentifier returns 0 for an unknown name, and findViewById(0) then finds no
                // view.
                id = root.getResources().getIdentifier("lock_btn_" + DIGIT_NAMES[key - '0'], "id", "fp.lockscreen");
            }
            root.findViewById(id).performClick();
        }
    }

    // gap is idled before the finger goes down and hold between down and up, so press(f, 200,
    // 1500) means wait 200 ms, then hold for 1500 ms.
    void press(View finger, long gap, long hold) {
        ShadowChoreographer.setPaused(true); // else the endless scan animation drives the clock
        idle(gap);
        touch(finger, MotionEvent.ACTION_DOWN, 5);
        idle(hold);
        touch(finger, MotionEvent.ACTION_UP, 5);
        // Unpaused so later idles render frames again.
        ShadowChoreographer.setPaused(false);
    }

    // Builds the target screen from the intent MainActivity really started, so the extras it set
    // (is6dig, isChange and the like) reach that screen.
    View open(int id, Class<? extends Activity> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(id).performClick();
        activity = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        return activity.findViewById(android.R.id.content);
    }

    View openSetPin(int id) {
        return open(id, SetPinActivity.class);
    }

    // The screen must have finished itself and reported RESULT_OK.
    void assertDone() {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // The PIN 1234 is stored before the lock screen is built.
    View lock() {
        storePin();
        lockScreen = new LockScreen();
        return lockScreen.window();
    }

    // The 3000 ms idle lets delayed unlock work run before checking whether the service called
    // stopSelf.
    boolean unlocked() {
        idle(3000);
        return shadowOf(lockScreen.service).isStoppedBySelf();
    }

    @Test
    public void newPin4() {
        // "1234" moves to the confirm prompt, "1235" fails to match it, and after a 1000 ms idle
        // the dots are clear again.
        View root = openSetPin(R.id.rbPin4);
        keys(root, "1234");
        assertEquals("Confirm Password", message(root));
        keys(root, "1235");
        assertEquals("Wrong match password", message(root));
        idle(1000);
        assertFalse(firstDotChecked(root));
        // 'd' deletes the 9, so the pad holds 1, 2, 3, 4, which matches the first entry.
        keys(root, "129d34");
        assertDone();
        assertEquals("1234", storedPassword());
        // secPosition is 1 for a 4-digit PIN here, 2 for a 6-digit one and 0 for none.
        assertTrue(prefs.getBoolean("chkPin", false) && prefs.getInt("secPosition", 0) == 1);
        assertFalse(prefs.getBoolean("is6dig", true) || prefs.getBoolean("isPattern", true));
    }

    @Test
    public void newPin6() {
        View root = openSetPin(R.id.rbPin6);
        assertTrue(root.findViewById(R.id.imageView6).isShown());
        // Twelve keys: six to choose the PIN, then the same six to confirm it.
        keys(root, "123456123456");
        assertDone();
        assertEquals("123456", storedPassword());
        assertTrue(prefs.getBoolean("is6dig", false) && prefs.getInt("secPosition", 0) == 2);
    }

    @Test
    public void changePin() {
        storePin();
        View root = openSetPin(R.id.btnChangePass);
        // "1111" does not match the stored 1234.
        keys(root, "1111");
        assertEquals("Incorrect password", message(root));
        idle(1000);
        // Split as 1234 (the current PIN), then 5678 as the new PIN and 5678 again to confirm it.
        keys(root, "123456785678");
        assertDone();
        assertEquals("5678", storedPassword());
    }

    @Test
    public void confirmPinAndCancel() {
        storePin();
        // With a PIN stored, rbNone opens the PIN screen to confirm the current PIN before
        // removing it; cancelling with 'c' finishes the screen, but its result code is not
        // checked.
        keys(openSetPin(R.id.rbNone), "1234");
        assertDone();
        keys(openSetPin(R.id.rbPin4), "c");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockPad() {
        View window = lock();
        View camera = window.findViewById(R.id.ll_cam);
        CustomViewPager pager = lockScreen.service.viewPager;
        // ivFinger stays GONE because chkFinger was never set.
        assertEquals(View.GONE, window.findViewById(R.id.ivFinger).getVisibility());
        pager.setCurrentItem(0);
        // Cancel on page 0 is expected to bring the pager back to page 1.
        keys(window, "c");
        assertEquals(1, pager.getCurrentItem());
        // 1235 is a wrong PIN; the checks that follow expect a shake animation on the dots, no
        // unlock and the dots cleared.
        keys(window, "1235");
        window.findViewById(R.id.emergency).performClick();
        assertEquals("com.android.phone.EmergencyDialer.DIAL",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertNotNull(window.findViewById(R.id.ll_dots).getAnimation());
        assertFalse(unlocked() || firstDotChecked(window));
        // A drag on the camera area from y = 700 up to y = 0 is expected to move the pager to page
        // 0.
        touch(camera, MotionEvent.ACTION_DOWN, 700);
        touch(camera, MotionEvent.ACTION_MOVE, 0);
        touch(camera, MotionEvent.ACTION_UP, 0);
        assertEquals(0, pager.getCurrentItem());
        ShadowSoundPool soundPool = shadowOf(lockScreen.service.soundPool);
        // The sound has to be reported as loaded before the unlock can play it.
        soundPool.notifyResourceLoaded(R.raw.unlock9, true);
        // 1, 2, 9, delete, 3, 4 leaves 1234, which is the correct PIN.
        keys(window, "129d34");
        assertTrue(unlocked() && soundPool.wasResourcePlayed(R.raw.unlock9));
        // With the pager left on page 0 by the camera drag, the unlock is expected to open the
        // still-image camera.
        assertEquals("android.media.action.STILL_IMAGE_CAMERA",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void shortStoredPasswordIsRecorded() {
        // is6dig says six digits, but the stored PIN 1234 has only four, so the six digits typed
        // are expected to be recorded as the new password and to unlock.
        prefs.edit().putBoolean("is6dig", true).commit();
        keys(lock(), "123456");
        assertEquals("Password Recorded \n123456", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", storedPassword());
        assertTrue(unlocked());
    }

    @Test
    public void fingerPad() {
        prefs.edit().putBoolean("chkFinger", true).commit();
        View finger = lock().findViewById(R.id.ivFinger);
        // Each pair of presses is one attempt; the 200 ms gap and 500 ms hold of the second press
        // still fail.
        press(finger, 0, 100); // tap, then a hold too short
        press(finger, 200, 500);
        press(finger, 300, 100); // tap, then a hold begun too late
        // A 1500 ms hold that starts 700 ms after the tap also fails.
        press(finger, 700, 1500);
        assertFalse(unlocked());
        // Only a short tap followed 200 ms later by a 1500 ms hold unlocks.
        press(finger, 0, 100);
        press(finger, 200, 1500);
        assertTrue(unlocked());
    }

    @Test
    public void fingerTrial() {
        View root = open(R.id.chkFinger, FingerPrintTrialActivity.class);
        View finger = root.findViewById(R.id.ivFinger);
        // button1 starts the trial, which is expected to show and animate both scan images.
        root.findViewById(R.id.button1).performClick();
        for (int id : new int[]{R.id.imageView1, R.id.imageView2}) {
            assertTrue(root.findViewById(id).isShown() && root.findViewById(id).getAnimation() != null);
        }
        press(finger, 0, 100);
        press(finger, 200, 500);
        // The failed attempt leaves the trial open; the successful one below finishes it with
        // RESULT_OK and a toast.
        assertFalse(activity.isFinishing());
        press(finger, 0, 100);
        press(finger, 200, 1500);
        assertDone();
        assertEquals("Fingerprint Lock Screen has been set", ShadowToast.getTextOfLatestToast());
    }
}
