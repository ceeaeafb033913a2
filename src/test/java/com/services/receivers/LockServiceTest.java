package com.services.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.telephony.TelephonyManager;
import android.view.*;
import android.view.animation.TranslateAnimation;
import android.widget.*;
import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import fp.lockscreen.R;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences.Editor p = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
	ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
	LockScreen l;
	MyLockService s;

	void lock() { p.commit(); l = new LockScreen(); s = l.service; }
	void send(String a) { app.sendBroadcast(new Intent(a)); idleMainLooper(); }
	void frames() { for (int i = 0; i < 60; i++) { l.window().draw(new Canvas()); idleMainLooper(16, TimeUnit.MILLISECONDS); } }
	@Before public void at1800() {
		TimeZone.setDefault(new SimpleTimeZone((int) (64830000 - new Date().getTime() % 86400000), "T"));
		setStaticField(Glide.class, "glide", null);
		setField(RequestManagerRetriever.get(), "applicationManager", null);
	}
	@After public void tz() { TimeZone.setDefault(null); }
	<T extends View> T v(int id) { return l.window().findViewById(id); }
	void image(int id) throws Exception {
		ImageView i = v(id);
		for (int n = 0; n < 300 && i.getDrawable() == null; n++) { Thread.sleep(10); idleMainLooper(); }
		assertNotNull(i.getDrawable());
	}
	String t() { return "" + s.timeView.getText() + s.ampmView.getText(); }
	void drag(float y) { for (int a : new int[]{0, 2, 1}) s.camLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 9, y, 0)); }

	@Test
	public void locksUntilUserPresent() {
		tm.setCallState(2);
		send(Intent.ACTION_SCREEN_OFF);
		assertNull(shadowOf(app).getNextStartedService());
		tm.setCallState(0);
		lock();
		View w = l.window(), e = MyLockService.effectView;
		Activity a = l.startCallActivity();
		e.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, 5, 0));
		assertEquals(1, ((List<?>) getField(e, "dots")).size());
		send(Intent.ACTION_SCREEN_ON);
		assertNotNull(getField(e, "soundPool"));
		send(Intent.ACTION_SCREEN_OFF);
		assertTrue(((List<?>) getField(e, "dots")).isEmpty());
		send(Intent.ACTION_USER_PRESENT);
		assertEquals(new ComponentName(app, MyLockService.class), shadowOf(app).getNextStoppedService().getComponent());
		l.controller.destroy();
		idleMainLooper();
		assertFalse(w.isAttachedToWindow());
		assertTrue(a.isFinishing());
	}

	@Test
	public void frontPage() throws Exception {
		tm.setNetworkOperatorName("Op");
		p.putInt("timeColor", 1).putInt("dateColor", 2).putInt("operatorColor", 3).putInt("batteryColor", 4)
				.putInt("slidingColor", 5).putInt("gradientColor", 6).putString("time", "fonts/tf03.otf");
		lock();
		TextView d = v(R.id.textView_date), op = v(R.id.textView_network), bat = v(R.id.textView_batery);
		assertEquals(new SimpleDateFormat("18:00EEE, d MMM", Locale.US).format(new Date()) + "Op>Slide To Unlock",
				"" + s.timeView.getText() + d.getText() + op.getText() + s.slidingTextView.getText());
		assertEquals("123456", "" + s.timeView.getCurrentTextColor() + d.getCurrentTextColor() + op.getCurrentTextColor()
				+ bat.getCurrentTextColor() + getField(s.slidingTextView, "color1") + getField(s.slidingTextView, "color2"));
		assertEquals("fonts/tf03.otf", shadowOf(s.timeView.getTypeface()).getFontDescription().getFamilyName());
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100).putExtra("status", 2));
		idleMainLooper();
		assertEquals("45%", "" + bat.getText());
		assertEquals(View.VISIBLE, v(R.id.iv_charging).getVisibility());
		assertEquals(R.drawable.battery5, shadowOf(v(R.id.imageView_batery).getBackground()).getCreatedFromResId());
		image(R.id.ivMain);
		image(R.id.ivBlur);
	}

	@Test
	public void twelveHourUpdatesOnTick() {
		p.putBoolean("chk24Hour", false);
		lock();
		assertEquals(View.VISIBLE, s.ampmView.getVisibility());
		assertEquals("06:00PM", t());
		s.timeView.setText("");
		s.ampmView.setText("");
		send(Intent.ACTION_TIME_TICK);
		assertEquals("06:00PM", t());
	}

	@Test
	public void statusbarAndFileWallpaper() throws Exception {
		String f = app.getFilesDir() + "/bg.png";
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(f));
		p.putBoolean("chkStatusbar", true).putString("themePath", f);
		lock();
		assertEquals(View.GONE, v(R.id.rl_top).getVisibility());
		image(R.id.ivMain);
		image(R.id.ivBlur);
	}

	@Test
	public void swipeUnlocks() {
		lock();
		ShadowSoundPool sp = shadowOf(s.soundPool);
		sp.notifyResourceLoaded(R.raw.unlock9, true);
		s.viewPager.setCurrentItem(0);
		frames();
		assertTrue(sp.wasResourcePlayed(R.raw.unlock9));
		assertSame(s.finishAnimation, s.rootLayout.getAnimation());
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void noFinishAnim() {
		p.putInt("finishAnim", 0);
		lock();
		s.viewPager.setCurrentItem(0, false);
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void cameraHandle() {
		lock();
		l.startCallActivity();
		int h = app.getResources().getDisplayMetrics().heightPixels;
		drag(h * 0.7f);
		assertTrue(s.rootLayout.getAnimation() instanceof TranslateAnimation);
		drag(h * 0.6f);
		frames();
		assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(app).getNextStartedActivity().getAction());
	}
}
