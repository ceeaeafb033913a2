/*
 * Tests the colour and font screens reached from MainActivity: colour picks, defaults and cancel
 * in the picker dialog, font choice in ViewFontActivity, and the sample text each row passes on.
 * Results are checked in the preferences, in the screens' swatches and in a lock window built
 * fresh by LockScreen. tap() and press() idle the main looper after each click so the work the
 * dialog posts has run before the dialog or the preferences are read. lockTime() gives the window
 * a fixed 480 by 800 layout so the time view it returns has been set up.
 */
package fp.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;
import com.services.receivers.LockScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ColorFontsTest {
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    // Screens are not made visible: LockScreen.window() takes the first window added.
    <T extends Activity> T open(int button, Class<T> c) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.findViewById(button).performClick();
        T a = Robolectric.buildActivity(c, shadowOf(main).getNextStartedActivity()).create().start().resume().get();
        // The banner stays GONE because the AdView stub never reports a loaded ad.
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
        return a;
    }

    int swatch(Activity a, int id) {
        // Throws a ClassCastException if the swatch holds anything other than a ColorDrawable.
        return ((ColorDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getColor();
    }

    void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    AlertDialog tap(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the most recently shown AlertDialog, which is the picker this tap opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    TextView lockTime() {
        View w = new LockScreen().window();
        int e = View.MeasureSpec.EXACTLY;
        // An exact MeasureSpec is the mode bits ORed with the size, so this is exactly 480 wide
        // and 800 tall.
        w.measure(e | 480, e | 800);
        w.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        return w.findViewById(R.id.textView_time);
    }

    String sample(Activity f, int id) {
        f.findViewById(id).performClick();
        return shadowOf(f).getNextStartedActivity().getStringExtra("text");
    }

    @Test
    public void pickedColourIsStoredShownAndDrawn() {
        ColorActivity a = open(R.id.btnColors, ColorActivity.class);
        AlertDialog d = tap(a, R.id.flTime);
        // A press far past the right edge of the saturation/brightness square, at its top; the
        // test expects this to yield Color.RED.
        d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9999, 0, 0));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.RED, prefs.getInt("timeColor", 0));
        assertEquals(Color.RED, swatch(a, R.id.ivTime));
        assertEquals(Color.RED, lockTime().getCurrentTextColor());
    }

    @Test
    public void unsetColoursDefaultAndCancelStoresNothing() {
        prefs.edit().putInt("dateColor", Color.BLUE).commit();
        ColorActivity a = open(R.id.btnColors, ColorActivity.class);
        // Colours that were never stored show defaults: white for battery and the app's
        // sliding_color resource for sliding text, while the date shows the stored blue.
        int grey = a.getResources().getColor(R.color.sliding_color);
        assertEquals(Color.BLUE, swatch(a, R.id.ivDate));
        assertEquals(Color.WHITE, swatch(a, R.id.ivBattery));
        assertEquals(grey, swatch(a, R.id.ivSliding));
        // OK without changing anything stores the default grey that was shown.
        press(tap(a, R.id.flSliding), AlertDialog.BUTTON_POSITIVE);
        assertEquals(grey, prefs.getInt("slidingColor", 0));
        // Cancel only shows a toast; no batteryColor key is written.
        press(tap(a, R.id.flBattery), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("no change", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("batteryColor"));
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void chosenFontIsStoredAndUsed() {
        // With chk24Hour false the time sample is expected in 12-hour form, e.g. "07:05 PM".
        prefs.edit().putBoolean("chk24Hour", false).commit();
        FontsActivity f = open(R.id.btnFonts, FontsActivity.class);
        f.findViewById(R.id.flTime).performClick();
        Intent i = shadowOf(f).getNextStartedActivity();
        String text = i.getStringExtra("text");
        assertEquals("time", i.getStringExtra("tag"));
        assertTrue(text, text.matches("\\d\\d:\\d\\d [AP]M"));
        // Built from the intent FontsActivity started, so it receives the text and tag extras.
        ViewFontActivity v = Robolectric.buildActivity(ViewFontActivity.class, i).create().get();
        ViewGroup list = v.findViewById(R.id.llFonts);
        assertEquals(2, list.getChildCount());
        TextView chosen = (TextView) list.getChildAt(0);
        assertEquals(text, chosen.getText().toString());
        chosen.performClick();
        // The chosen font's asset path is stored under the tag, here "time", which is the key the
        // lock screen's time view reads.
        assertEquals("fonts/tf03.otf", prefs.getString("time", null));
        assertTrue(v.isFinishing());
        assertEquals(chosen.getTypeface(), lockTime().getTypeface());
    }

    @Test
    public void samplesForEachElementAndMenu() {
        prefs.edit().putString("slideText", "Swipe").commit();
        // Sets the name the operator sample is expected to show.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Op");
        FontsActivity f = open(R.id.btnFonts, FontsActivity.class);
        assertTrue(sample(f, R.id.flTime).matches("\\d\\d:\\d\\d"));
        assertTrue(sample(f, R.id.flDate).matches("\\w{3}, \\d+ \\w{3} \\d{4}"));
        assertEquals("Swipe", sample(f, R.id.flSliding));
        assertEquals("0 1 2 3, CANCEL, DELETE", sample(f, R.id.flLockPad));
        assertEquals("Op", sample(f, R.id.flOperator));
        // Before any battery broadcast the sample reads 50%; after the sticky broadcast it is
        // level * 100 / scale = 45 * 100 / 50 = 90%.
        assertEquals("50%", sample(f, R.id.flBattery));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        assertEquals("90%", sample(f, R.id.flBattery));
        shadowOf(f).clickMenuItem(R.id.rate);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=fp.lockscreen"), shadowOf(f).getNextStartedActivity().getData());
        shadowOf(f).clickMenuItem(android.R.id.home);
        assertTrue(f.isFinishing());
    }
}
