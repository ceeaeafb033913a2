/*
 * Tests MainActivity as the settings hub: which screen each security choice opens and with which
 * extras, how results fed back update the preferences and the checked radio button, the
 * fingerprint box gated by its trial, option boxes and the animation spinner saving to
 * preferences, and a screen-off broadcast starting MyLockService. Preferences must be written
 * before start(), because the checks expect MainActivity to apply them when it is set up. The
 * shadow both catches the intents started by clicks and hands results back through receiveResult.
 */
package fp.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.services.receivers.MyLockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import pattern.lockscreen.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    ShadowActivity shadow;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * Pops the next started intent and checks its target class; if nothing was started, the intent
     * is null and the call throws.
     */
    Intent click(int id, Class<?> expected) {
        activity.findViewById(id).performClick();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    int checkedSecurity() {
        return ((RadioGroup) activity.findViewById(R.id.rgSecurity)).getCheckedRadioButtonId();
    }

    @Test
    public void eachChoiceOpensItsScreen() {
        start();
        // With empty preferences, "none" is the checked choice.
        assertEquals(R.id.rbNone, checkedSecurity());
        // The getBooleanExtra default is the opposite of the expected value, so a missing extra
        // fails the check.
        assertFalse(click(R.id.rbPin4, SetPinActivity.class).getBooleanExtra("is6dig", true));
        assertTrue(click(R.id.rbPin6, SetPinActivity.class).getBooleanExtra("is6dig", false));
        Intent pattern = click(R.id.rbPattern, LockPatternActivity.class);
        // A chooser that returns without RESULT_OK leaves the choice as it was.
        shadow.receiveResult(pattern, Activity.RESULT_CANCELED, null);
        assertEquals(R.id.rbNone, checkedSecurity());
        assertEquals(View.GONE, activity.findViewById(R.id.btnChangePass).getVisibility());
        click(R.id.btnThemes, ThemesActivity.class);
        click(R.id.btnColors, ColorActivity.class);
        click(R.id.btnFonts, FontsActivity.class);
        activity.findViewById(R.id.btnNotifAccess).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void removingAPinAsksForItFirst() {
        // A 6-digit PIN at secPosition 2 should check rbPin6 and show the change button.
        prefs.edit().putBoolean("chkPin", true).putBoolean("is6dig", true).putInt("secPosition", 2).commit();
        start();
        assertEquals(R.id.rbPin6, checkedSecurity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnChangePass).getVisibility());
        Intent change = click(R.id.btnChangePass, SetPinActivity.class);
        assertTrue(change.getBooleanExtra("isChange", false));
        assertTrue(change.getBooleanExtra("is6dig", false));
        // With a PIN set, choosing none opens the PIN screen in confirmation mode, and rbPin6
        // stays checked until a result comes back.
        Intent confirm = click(R.id.rbNone, SetPinActivity.class);
        assertTrue(confirm.getBooleanExtra("isChange", false) && confirm.getBooleanExtra("isConfirmation", false));
        assertEquals(R.id.rbPin6, checkedSecurity());
        // A cancelled result keeps the PIN; RESULT_OK clears chkPin, sets secPosition to 0 and
        // checks rbNone.
        shadow.receiveResult(confirm, Activity.RESULT_CANCELED, null);
        assertTrue(prefs.getBoolean("chkPin", false));
        shadow.receiveResult(confirm, Activity.RESULT_OK, null);
        assertFalse(prefs.getBoolean("chkPin", true));
        assertEquals(0, prefs.getInt("secPosition", -1));
        assertEquals(R.id.rbNone, checkedSecurity());
    }

    @Test
    public void noneWithAPatternClearsItAtOnce() {
        // A pattern lock at secPosition 3 has no change button, and choosing none clears it at
        // once without asking for confirmation.
        prefs.edit().putBoolean("chkPin", true).putBoolean("isPattern", true).putInt("secPosition", 3).commit();
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.btnChangePass).getVisibility());
        activity.findViewById(R.id.rbNone).performClick();
        assertEquals(null, shadow.getNextStartedActivity());
        assertFalse(prefs.getBoolean("chkPin", true));
        assertFalse(prefs.getBoolean("isPattern", true));
        assertEquals(0, prefs.getInt("secPosition", -1));
    }

    @Test
    public void fingerprintIsSetOnlyByTheTrial() {
        start();
        CheckBox finger = (CheckBox) activity.findViewById(R.id.chkFinger);
        // Clicking the box never sets the preference by itself: a cancelled trial leaves it off,
        // RESULT_OK turns it on, and clicking a checked box turns it off with no trial.
        Intent trial = click(R.id.chkFinger, FingerPrintTrialActivity.class);
        shadow.receiveResult(trial, Activity.RESULT_CANCELED, null);
        assertFalse(finger.isChecked());
        assertFalse(prefs.getBoolean("chkFinger", false));
        trial = click(R.id.chkFinger, FingerPrintTrialActivity.class);
        shadow.receiveResult(trial, Activity.RESULT_OK, null);
        assertTrue(finger.isChecked());
        assertTrue(prefs.getBoolean("chkFinger", false));
        finger.performClick();
        assertFalse(prefs.getBoolean("chkFinger", true));
    }

    @Test
    public void optionsAndAnimationAreStored() {
        start();
        String[] keys = {"chkStatusbar", "chk24Hour", "chkBlur", "chkEffect", "chkSound", "chkVib"};
        // Paired with keys by index, e.g. chk24Hour starts checked, so one click should store
        // false.
        boolean[] defaults = {false, true, true, true, true, false};
        for (int i = 0; i < keys.length; i++) {
            CheckBox box = (CheckBox) activity.getWindow().getDecorView().findViewWithTag(keys[i]);
            assertEquals(keys[i], defaults[i], box.isChecked());
            box.performClick();
            // The read default is the original value, so a key that was never written fails the
            // check.
            assertEquals(keys[i], !defaults[i], prefs.getBoolean(keys[i], defaults[i]));
        }
        Spinner anim = (Spinner) activity.findViewById(R.id.spFinishAnim);
        // Position 1 is the starting choice; the spinner reports a new selection through the
        // looper, so the idle must come before the preference is read.
        assertEquals(1, anim.getSelectedItemPosition());
        anim.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, prefs.getInt("finishAnim", -1));
    }

    @Test
    public void screenOffStartsTheLockScreen() {
        // No activity is started here; the test expects a registered receiver to start
        // MyLockService.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyLockService.class.getName(), service.getComponent().getClassName());
    }
}
