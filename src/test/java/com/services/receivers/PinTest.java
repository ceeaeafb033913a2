package com.services.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import fp.lockscreen.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

// instrumented app code gets System.currentTimeMillis() from the looper clock
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"fp.lockscreen", "com.services.receivers"})
public class PinTest {
  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  Activity a;
  LockScreen ls;

  void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }
  String text(View v) { return ((TextView) v.findViewById(R.id.lock_textView1)).getText().toString(); }
  boolean dot1(View v) { return ((ToggleButton) v.findViewById(R.id.imageView1)).isChecked(); }
  void touch(View v, int act, int y) { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 5, y, 0)); }
  String pw() { return prefs.getString("password", null); }
  void setPin() { prefs.edit().putBoolean("chkPin", true).putString("password", "1234").commit(); }

  void keys(View v, String s) {
    String[] n = "zero one two three four five six seven eight nine".split(" ");
    for (char c : s.toCharArray())
      v.findViewById(c == 'd' ? R.id.delete : c == 'c' ? R.id.cancel
          : v.getResources().getIdentifier("lock_btn_" + n[c - '0'], "id", "fp.lockscreen")).performClick();
  }

  void press(View v, long gap, long hold) {
    ShadowChoreographer.setPaused(true); // else the endless scan animation drives the clock
    idle(gap);
    touch(v, 0, 5);
    idle(hold);
    touch(v, 1, 5);
    ShadowChoreographer.setPaused(false);
  }

  View open(int id, Class<? extends Activity> c) {
    MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
    m.findViewById(id).performClick();
    a = Robolectric.buildActivity(c, shadowOf(m).getNextStartedActivity()).setup().get();
    return a.findViewById(android.R.id.content);
  }

  View pin(int id) { return open(id, SetPinActivity.class); }

  void done() { assertTrue(a.isFinishing() && shadowOf(a).getResultCode() == Activity.RESULT_OK); }

  @Test
  public void newPin4() {
    View v = pin(R.id.rbPin4);
    keys(v, "1234");
    assertEquals("Confirm Password", text(v));
    keys(v, "1235");
    assertEquals("Wrong match password", text(v));
    idle(1000);
    assertFalse(dot1(v));
    keys(v, "129d34");
    done();
    assertEquals("1234", pw());
    assertTrue(prefs.getBoolean("chkPin", false) && prefs.getInt("secPosition", 0) == 1);
    assertFalse(prefs.getBoolean("is6dig", true) || prefs.getBoolean("isPattern", true));
  }

  @Test
  public void newPin6() {
    View v = pin(R.id.rbPin6);
    assertTrue(v.findViewById(R.id.imageView6).isShown());
    keys(v, "123456123456");
    done();
    assertEquals("123456", pw());
    assertTrue(prefs.getBoolean("is6dig", false) && prefs.getInt("secPosition", 0) == 2);
  }

  @Test
  public void changePin() {
    setPin();
    View v = pin(R.id.btnChangePass);
    keys(v, "1111");
    assertEquals("Incorrect password", text(v));
    idle(1000);
    keys(v, "123456785678");
    done();
    assertEquals("5678", pw());
  }

  @Test
  public void confirmPinAndCancel() {
    setPin();
    keys(pin(R.id.rbNone), "1234");
    done();
    keys(pin(R.id.rbPin4), "c");
    assertTrue(a.isFinishing());
  }

  View lock() { setPin(); ls = new LockScreen(); return ls.window(); }
  boolean unlocked() { idle(3000); return shadowOf(ls.service).isStoppedBySelf(); }

  @Test
  public void lockPad() {
    View w = lock(), cam = w.findViewById(R.id.ll_cam);
    var vp = ls.service.viewPager;
    assertEquals(View.GONE, w.findViewById(R.id.ivFinger).getVisibility());
    vp.setCurrentItem(0);
    keys(w, "c");
    assertEquals(1, vp.getCurrentItem());
    keys(w, "1235");
    assertNotNull(w.findViewById(R.id.ll_dots).getAnimation());
    assertFalse(unlocked() || dot1(w));
    touch(cam, 0, 700);
    touch(cam, 2, 0);
    touch(cam, 1, 0);
    assertEquals(0, vp.getCurrentItem());
    ShadowSoundPool sp = shadowOf(ls.service.soundPool);
    sp.notifyResourceLoaded(R.raw.unlock9, true);
    keys(w, "129d34");
    assertTrue(unlocked() && sp.wasResourcePlayed(R.raw.unlock9));
    assertEquals("android.media.action.STILL_IMAGE_CAMERA",
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
  }

  @Test
  public void shortStoredPasswordIsRecorded() {
    prefs.edit().putBoolean("is6dig", true).commit();
    keys(lock(), "123456");
    assertEquals("Password Recorded \n123456", ShadowToast.getTextOfLatestToast());
    assertEquals("123456", pw());
    assertTrue(unlocked());
  }

  @Test
  public void fingerPad() {
    prefs.edit().putBoolean("chkFinger", true).commit();
    View f = lock().findViewById(R.id.ivFinger);
    press(f, 0, 100); // tap, then a hold too short
    press(f, 200, 500);
    press(f, 300, 100); // tap, then a hold begun too late
    press(f, 700, 1500);
    assertFalse(unlocked());
    press(f, 0, 100);
    press(f, 200, 1500);
    assertTrue(unlocked());
  }

  @Test
  public void fingerTrial() {
    View v = open(R.id.chkFinger, FingerPrintTrialActivity.class), f = v.findViewById(R.id.ivFinger);
    v.findViewById(R.id.button1).performClick();
    for (int id : new int[]{R.id.imageView1, R.id.imageView2})
      assertTrue(v.findViewById(id).isShown() && v.findViewById(id).getAnimation() != null);
    press(f, 0, 100);
    press(f, 200, 500);
    assertFalse(a.isFinishing());
    press(f, 0, 100);
    press(f, 200, 1500);
    done();
    assertEquals("Fingerprint Lock Screen has been set", ShadowToast.getTextOfLatestToast());
  }
}
