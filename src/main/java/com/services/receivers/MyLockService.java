/*
 * Shows a custom lock screen as a full-screen system overlay window for as long as this service
 * runs, and stops the service when the user unlocks. onCreate reads the user's preferences and
 * builds a two-page ViewPager. Its adapter puts a lock page (pattern, passcode or an empty layout)
 * at index 0 and a clock-and-notifications page at index 1, and the whole view tree is then added
 * to the WindowManager. Every unlock path ends in finishUnlock: pattern check, passcode check, the
 * double-tap finger pad, or swiping to an empty page 0. finishUnlock stops the service, directly
 * or after an exit animation, and onDestroy removes the overlay and undoes every registration made
 * along the way.
 */
package com.services.receivers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.customviews.BlurTransformation;
import com.customviews.CustomTextView;
import com.customviews.CustomViewPager;
import com.customviews.EffectView;
import com.notifications.adapter.NotificationAdapter;

import fp.lockscreen.MyCallBroadcastActivity;
import fp.lockscreen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lockpattern.util.PatternEncrypter;
import lockpattern.util.ProgressTask;
import lockpattern.util.prefs.PatternSettings;
import pattern.lockscreen.LockPatternView;
import pattern.lockscreen.PatternUtils;

/**
 * The service is also the pager's page-change listener and the click handler for the cancel,
 * delete, emergency and clear-notifications buttons; onClick tells them apart by view id.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MyLockService extends Service implements ViewPager.OnPageChangeListener, OnClickListener {
    Animation shakeAnimation;
    /**
     * Stored passcode, read in setupPasscodePage with "123" as the default when none is saved;
     * checkPasscode compares the typed digits against it and can overwrite it.
     */
    String password;

    ImageView blurView;
    ImageView scanLineView;
    ImageView cameraBackground;
    CustomViewPager viewPager;

    LinearLayout camLayout;
    NotificationAdapter notificationAdapter;

    Button cancelButton;
    Button deleteButton;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    Vibrator vibrator;

    private boolean statusBarEnabled;
    /**
     * When false, page 0 is an empty layout and swiping onto it unlocks. onPageScrolled sets it to
     * true at that moment, so that unlock fires only once per service instance.
     */
    private boolean pinEnabled;
    private boolean blurEnabled;
    /**
     * Static, and assigned only when the chkEffect preference is on; when the preference is off it
     * keeps whatever it last held.
     */
    public static EffectView effectView;
    private boolean stealthMode;
    boolean is6Digit;
    boolean is24Hour;
    /**
     * Set when the camera strip is dragged up at least a third of the screen. Every unlock path
     * checks it and, if set, opens the still-image camera. onPageSelected clears it whenever a
     * page other than 0 is selected, so backing out of the lock page cancels the camera request.
     */
    boolean launchCamera;
    WindowManager windowManager;
    TextView notifInfoView;
    RelativeLayout rootLayout;
    Handler handler;
    /**
     * The true initializer is always overwritten in onCreate by the isPattern preference, whose
     * default is false.
     */
    boolean usePattern = true;
    View dotsLayout;
    RelativeLayout.LayoutParams lockLayoutParams;
    /**
     * keypadSoundReady and unlockSoundReady mean a sound resource was chosen and load() was
     * called. soundLoaded flips to true on the first load-complete callback for any sample, so
     * every play call checks all three together with soundEnabled.
     */
    boolean keypadSoundReady;
    boolean soundEnabled;
    boolean soundLoaded;
    SoundPool soundPool;
    boolean unlockSoundReady;
    AssetManager assets;
    ImageButton clearButton;
    IntentFilter timeFilter;
    /**
     * Incremented once per second by LockPagerAdapter.holdRunnable while the finger pad is held
     * during a second tap.
     */
    int holdCount = 0;
    int keypadSoundId;
    /**
     * Ratio of the current music-stream volume to its maximum, from 0.0 to 1.0. It is used as both
     * the left and the right volume in every SoundPool.play call.
     */
    float volume;
    int unlockSoundId;
    boolean vibrateEnabled;
    ToggleButton dotToggle1;
    ToggleButton dotToggle2;
    ToggleButton dotToggle3;
    ToggleButton dotToggle4;
    ToggleButton dotToggle5;
    ToggleButton dotToggle6;

    Animation scaleAnimation;

    TextView timeView;
    TextView ampmView;
    /**
     * Index into animationIds, taken from the finishAnim preference (default 1). 0 means no exit
     * animation, and finishUnlock then stops the service at once.
     */
    int finishAnimIndex;

    Animation finishAnimation;
    /**
     * Entry 0 is a placeholder so that preference values 1 to 13 index their animation directly;
     * finishAnimIndex 0 never looks anything up here.
     */
    int[] animationIds = new int[]{0, R.anim.animation1, R.anim.animation2, R.anim.animation3, R.anim.animation4, R.anim.animation5, R.anim.animation6, R.anim.animation7, R.anim.animation8, R.anim.animation9, R.anim.animation10, R.anim.animation11, R.anim.animation12, R.anim.animation13};

    /**
     * notifications and notifPackages are parallel lists: index i of each describes the same
     * entry, the newest entry is at 0, and notifReceiver keeps at most one entry per package.
     * Inserts and replacements touch both lists at the same index.
     */
    ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
    ArrayList<String> notifPackages = new ArrayList<String>();
    CustomTextView slidingTextView;
    /**
     * Attached to finishAnimation, so the service stops only after the exit animation has played;
     * onDestroy then removes the overlay window.
     */
    private Animation.AnimationListener finishListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            MyLockService.this.stopSelf();
        }
    };
    View pagerView;
    /**
     * Both receivers are registered while the pager is being built: the battery receiver only when
     * the app's own status row is shown, the time receiver always. onDestroy unregisters them to
     * match.
     */
    BroadcastReceiver batteryReceiver;
    BroadcastReceiver timeReceiver;
    /**
     * Registered with the TelephonyManager in onCreate and detached in onDestroy by listening
     * again with LISTEN_NONE.
     */
    SignalStrengthListener signalStrengthListener;
    View lockView;
    private View progressBarView;

    /**
     * Drag handler for the camera strip. Dragging moves the whole lock layout up with the finger.
     * On release, the camera is requested if the drag reached a third of the screen height;
     * otherwise the layout bounces back into place.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The layout params are captured on DOWN and then changed in place by MOVE and
                    // UP, so a gesture must start with DOWN; the first ever MOVE or UP would
                    // otherwise find the field still null.
                    MyLockService.this.lockLayoutParams = (RelativeLayout.LayoutParams) MyLockService.this.rootLayout.getLayoutParams();
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: on a screen 1920 px high, releasing with bottomMargin 700 meets the
                    // 640 px threshold. The camera flag is set and the pager moves to page 0, so
                    // the lock (or the empty page, which unlocks on reaching it) decides whether
                    // the camera opens.
                    if (MyLockService.this.lockLayoutParams.bottomMargin >= MyLockService.this.screenHeight / 3) {
                        MyLockService.this.launchCamera = true;
                        MyLockService.this.viewPager.setCurrentItem(0);
                        MyLockService.this.lockLayoutParams.topMargin = 0;
                        MyLockService.this.lockLayoutParams.bottomMargin = 0;
                        break;
                    }
                    // Margins are reset to zero before the animation starts. The layout is
                    // therefore drawn from where it was dragged (bottomMargin pixels up) and
                    // bounces back down to rest over 500 ms.
                    TranslateAnimation animation = new TranslateAnimation(1.0f, 1.0f, -MyLockService.this.lockLayoutParams.bottomMargin, 0.0f);
                    animation.setDuration(500);
                    animation.setInterpolator(new BounceInterpolator());
                    MyLockService.this.lockLayoutParams.topMargin = 0;
                    MyLockService.this.lockLayoutParams.bottomMargin = 0;
                    MyLockService.this.rootLayout.startAnimation(animation);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: screenHeight 1920 and a finger at rawY 1200 give bottomMargin 720
                    // and topMargin -720, lifting the layout by 720 px while keeping its height.
                    MyLockService.this.lockLayoutParams.bottomMargin = (int) (MyLockService.this.screenHeight - event.getRawY());
                    MyLockService.this.lockLayoutParams.topMargin = -MyLockService.this.lockLayoutParams.bottomMargin;
                    break;
            }
            // Runs for every action, including DOWN, so the edited margins are applied each time
            // and the layout follows the finger.
            MyLockService.this.rootLayout.setLayoutParams(MyLockService.this.lockLayoutParams);
            // Returning true on DOWN is what makes the strip receive the MOVE and UP events that
            // follow.
            return true;
        }
    };
    private TextView infoText;
    /**
     * Set on the progress-bar view while a pattern is being verified, so taps on that view are
     * consumed instead of reaching the views beneath it.
     */
    private final OnClickListener emptyClickListener = new OnClickListener() {
        public void onClick(View view) {
        }
    };
    private LockPatternView lockPatternView;
    /**
     * Page swiping is turned off while a pattern is being drawn, so a drag across the grid does
     * not move the pager, and turned back on when the drawing ends or is cleared.
     */
    private final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternCleared() {
            MyLockService.this.viewPager.setSwipeable(true);
            // A pending wrong-pattern reset is cancelled first, so it cannot clear a pattern the
            // user has just started or restore the prompt text over a newer message.
            MyLockService.this.lockPatternView.removeCallbacks(MyLockService.this.patternResetRunnable);
            MyLockService.this.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            MyLockService.this.infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        }

        @Override
        public void onPatternStart() {
            MyLockService.this.viewPager.setSwipeable(false);
            MyLockService.this.lockPatternView.removeCallbacks(MyLockService.this.patternResetRunnable);
            MyLockService.this.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            MyLockService.this.infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> list) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> list) {
            // Swiping is re-enabled before the check because verification runs asynchronously and
            // the result may take a while.
            MyLockService.this.viewPager.setSwipeable(true);
            MyLockService.this.checkPattern(list);
        }
    };
    private ProgressTask<Void, Void, Object> verifyTask;
    private PatternEncrypter passwordHasher;
    /**
     * failedTries counts wrong patterns over this service instance and is never reset here; once
     * it reaches maxTries, every further failure also shows a toast.
     */
    private int maxTries = 100;
    private int failedTries = 0;
    /**
     * Posted for one second after a wrong pattern. It clears the drawn cells and then runs
     * onPatternCleared, so the prompt text, the display mode and swiping all return to their
     * starting state.
     */
    private final Runnable patternResetRunnable = new Runnable() {
        public void run() {
            MyLockService.this.lockPatternView.clearPattern();
            MyLockService.this.patternListener.onPatternCleared();
        }
    };
    /**
     * passcode holds the typed digits as one string, and passcodeList holds the same digits one
     * per entry. Key presses append to both, delete trims both, and a wrong entry clears both.
     */
    String passcode = "";
    ArrayList<String> passcodeList = new ArrayList<String>();
    /**
     * Shared by all ten digit buttons. Each press appends its digit, plays the keypad click,
     * redraws the dots and then checks whether the code is complete. Presses from any other id
     * append nothing but still run the sound and the check.
     */
    OnClickListener keyClickListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lock_btn_eight:
                    MyLockService.this.passcodeList.add("8");
                    MyLockService.this.passcode = MyLockService.this.passcode + "8";
                    break;
                case R.id.lock_btn_five:
                    MyLockService.this.passcodeList.add("5");
                    MyLockService.this.passcode = MyLockService.this.passcode + "5";
                    break;
                case R.id.lock_btn_four:
                    MyLockService.this.passcodeList.add("4");
                    MyLockService.this.passcode = MyLockService.this.passcode + "4";
                    break;
                case R.id.lock_btn_nine:
                    MyLockService.this.passcodeList.add("9");
                    MyLockService.this.passcode = MyLockService.this.passcode + "9";
                    break;
                case R.id.lock_btn_one:
                    MyLockService.this.passcodeList.add("1");
                    MyLockService.this.passcode = MyLockService.this.passcode + "1";
                    break;
                case R.id.lock_btn_seven:
                    MyLockService.this.passcodeList.add("7");
                    MyLockService.this.passcode = MyLockService.this.passcode + "7";
                    break;
                case R.id.lock_btn_six:
                    MyLockService.this.passcodeList.add("6");
                    MyLockService.this.passcode = MyLockService.this.passcode + "6";
                    break;
                case R.id.lock_btn_three:
                    MyLockService.this.passcodeList.add("3");
                    MyLockService.this.passcode = MyLockService.this.passcode + "3";
                    break;
                case R.id.lock_btn_two:
                    MyLockService.this.passcodeList.add("2");
                    MyLockService.this.passcode = MyLockService.this.passcode + "2";
                    break;
                case R.id.lock_btn_zero:
                    MyLockService.this.passcode = MyLockService.this.passcode + "0";
                    MyLockService.this.passcodeList.add("0");
                    break;
            }
            // The click plays only after the keypad sound has been chosen and loaded, and while
            // sounds are enabled; soundPool exists only when soundEnabled is true, so that check
            // also guards against null.
            if (MyLockService.this.soundLoaded && MyLockService.this.soundEnabled && MyLockService.this.keypadSoundReady)
                MyLockService.this.soundPool.play(MyLockService.this.keypadSoundId, MyLockService.this.volume, MyLockService.this.volume, 1, 0, 1.0f);
            // refreshDots runs before checkPasscode, so the last dot lights up even when the check
            // then clears a wrong code; the shake animation's end listener redraws the dots empty
            // afterwards.
            MyLockService.this.refreshDots();
            MyLockService.this.checkPasscode();
        }
    };

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        // The helper activity is started first. Its static instance is the context the pattern
        // check reads the saved pattern with, and onDestroy finishes it.
        Intent broadcastActivityIntent = new Intent(getApplicationContext(), MyCallBroadcastActivity.class);
        broadcastActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(broadcastActivityIntent);

        assets = getAssets();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // All feature flags are read before the pager adapter is built further down, because the
        // adapter constructor and the setup methods it calls branch on them.
        this.pinEnabled = prefs.getBoolean("chkPin", false);
        this.statusBarEnabled = prefs.getBoolean("chkStatusbar", false);
        this.is24Hour = prefs.getBoolean("chk24Hour", true);
        this.usePattern = prefs.getBoolean("isPattern", false);
        this.is6Digit = prefs.getBoolean("is6dig", false);
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        blurEnabled = prefs.getBoolean("chkBlur", true);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Inflated with no parent because the root is added straight to the WindowManager at the
        // end of onCreate.
        pagerView = ((LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_pager_view, null);
        vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        int statusHeight = 0;
        // With the system status bar kept visible, the window is made shorter by the bar's height
        // and the app's own status row (rl_top) is hidden.
        if (statusBarEnabled) {
            statusHeight = getStatusBarHeight();
            pagerView.findViewById(R.id.rl_top).setVisibility(View.GONE);
        }
        cameraBackground = (ImageView) pagerView.findViewById(R.id.ivCamBg);
        // The exit animation is loaded only for a non-zero index; finishUnlock checks the same
        // index, so finishAnimation is never used while it is null.
        finishAnimIndex = prefs.getInt("finishAnim", 1);
        if (finishAnimIndex != 0) {
            finishAnimation = AnimationUtils.loadAnimation(getApplicationContext(), animationIds[finishAnimIndex]);
            finishAnimation.setAnimationListener(finishListener);
        }
        // Example: a screen 1920 px high with a 72 px status bar gives a 1848 px window. Bottom
        // gravity places it under the bar, so the bar stays visible; with statusHeight 0 it covers
        // the full height.
        params.height = screenHeight - statusHeight;
        // A system-level window type, so the overlay draws above other apps' windows; adding it
        // requires the app to hold the overlay-window permission.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.BOTTOM;
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        rootLayout = (RelativeLayout) pagerView.findViewById(R.id.rl_all);
        // The optional effect view is added on top of the other children of rl_all, using the full
        // screen size.
        if (prefs.getBoolean("chkEffect", true)) {
            effectView = new EffectView(getApplicationContext(), screenWidth, screenHeight);
            rootLayout.addView(effectView);
        }
        // Signal-strength updates start arriving here as soon as listen() is called and continue
        // until onDestroy detaches the listener.
        signalStrengthListener = new SignalStrengthListener();
        ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        String themePath = prefs.getString("themePath", "BackGround/wallpaper0.jpg");
        boolean isWallpaper = false;
        if (themePath.contains("wallpaper")) {
            themePath = themePath.replace("file:///android_asset/", "");
            isWallpaper = true;
        }
        // If starting the image load throws, the main image falls back to the bundled main_bg
        // drawable.
        try {
            if (isWallpaper) {
                Glide.with(getApplicationContext()).load(Uri.parse("file:///android_asset/" + themePath)).into((ImageView) pagerView.findViewById(R.id.ivMain));
            } else {
                Glide.with(getApplicationContext()).load(themePath).into((ImageView) pagerView.findViewById(R.id.ivMain));
            }
        } catch (Exception e) {
            ((ImageView) pagerView.findViewById(R.id.ivMain)).setBackgroundResource(R.drawable.main_bg);
        }
        // The same image is loaded a second time through a blur transformation into ivBlur.
        // onPageScrolled then fades that layer with the pager position when a lock page exists.
        if (blurEnabled) {
            blurView = (ImageView) pagerView.findViewById(R.id.ivBlur);
            if (isWallpaper) {
                Glide.with(getApplicationContext()).load(Uri.parse("file:///android_asset/" + themePath)).bitmapTransform(new Transformation[]{new BlurTransformation(getApplicationContext())}).into((ImageView) pagerView.findViewById(R.id.ivBlur));
            } else {
                Glide.with(getApplicationContext()).load(themePath).bitmapTransform(new Transformation[]{new BlurTransformation(getApplicationContext())}).into((ImageView) pagerView.findViewById(R.id.ivBlur));
            }
        }
        soundEnabled = prefs.getBoolean("chkSound", true);
        vibrateEnabled = prefs.getBoolean("chkVib", false);
        // The SoundPool is created only when sounds are enabled, so every later play call that
        // could run with sounds off must check soundEnabled before using it.
        if (soundEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                createSoundPool();
            } else {
                createLegacySoundPool();
            }
            // The listener is attached before any load() call, so no load-complete callback can be
            // missed.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundLoaded = true;
                }
            });
            // The preferences store raw resource ids, and 0 means the user picked no sound; in
            // that case the matching ready flag stays false and nothing is loaded.
            int keypadSound = prefs.getInt("keypad", R.raw.click10);
            if (keypadSound != 0) {
                keypadSoundId = soundPool.load(this, keypadSound, 1);
                keypadSoundReady = true;
            }
            int unlockSound = prefs.getInt("unlock", R.raw.unlock9);
            if (unlockSound != 0) {
                unlockSoundReady = true;
                unlockSoundId = soundPool.load(this, unlockSound, 1);
            }
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Example: music volume 6 out of a maximum of 15 gives 0.4. The value is taken once
            // here and does not follow later volume changes.
            volume = ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / ((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
        if (this.vibrateEnabled) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        // Building the adapter inflates both pages and runs the pattern or passcode setup and the
        // front-page setup, so fields such as lockPatternView, cancelButton, clearButton and
        // timeReceiver exist only after this call.
        viewPager = (CustomViewPager) pagerView.findViewById(R.id.viewPager);
        LockPagerAdapter pageAdapter = new LockPagerAdapter(getApplicationContext());
        viewPager.setAdapter(pageAdapter);
        // The pager opens on page 1, the clock page; page 0 holds the lock (or the empty page) and
        // is reached by swiping.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(this);
        camLayout = (LinearLayout) pagerView.findViewById(R.id.ll_cam);
        camLayout.setOnTouchListener(this.touchListener);
        // The app's own operator, battery, Wi-Fi and Bluetooth indicators are filled only when the
        // system status bar is hidden, since the row holding them is hidden otherwise.
        if (!this.statusBarEnabled) {
            TextView tvOperator = (TextView) pagerView.findViewById(R.id.textView_network);
            TextView tvBattery = (TextView) pagerView.findViewById(R.id.textView_batery);
            Typeface batteryTypeface = Typeface.createFromAsset(assets, prefs.getString("battery", "fonts/tf03.otf"));
            tvBattery.setTypeface(batteryTypeface);
            registerBatteryReceiver(tvBattery, (ImageView) pagerView.findViewById(R.id.imageView_batery));
            TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tvOperator.setText("" + telManager.getNetworkOperatorName());
            Typeface operatorTypeface = Typeface.createFromAsset(assets, prefs.getString("operator", "fonts/tf03.otf"));
            tvOperator.setTypeface(operatorTypeface);
            tvBattery.setTypeface(operatorTypeface);
            tvOperator.setTextColor(prefs.getInt("operatorColor", Color.WHITE));
            tvBattery.setTextColor(prefs.getInt("batteryColor", Color.WHITE));
            // The Wi-Fi icon shows only when Wi-Fi is on and the Wi-Fi network is connected; both
            // states are read once and not watched afterwards.
            if (((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).isWifiEnabled()
                    && ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                pagerView.findViewById(R.id.ivWifi).setVisibility(View.VISIBLE);
            }
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on devices without Bluetooth, so the icon is shown
            // only when an adapter exists and is enabled.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                pagerView.findViewById(R.id.ivBluetooth).setVisibility(View.VISIBLE);
            }
        }
        // The overlay is attached only after the whole view tree, its pages and its listeners are
        // set up.
        this.windowManager.addView(pagerView, params);
        super.onCreate();
    }

    /**
     * Keeps the battery percentage text, the charging marker and the ten-step battery icon up to
     * date from battery-changed broadcasts.
     */
    private void registerBatteryReceiver(final TextView percentage, final ImageView icon) {
        this.batteryReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra("level", -1);
                int status = intent.getIntExtra("status", -1);
                boolean isCharging = false;
                if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                    isCharging = true;
                }
                int scale = intent.getIntExtra("scale", -1);
                // A missing level or a scale of zero or less produces -1. The text then reads
                // "-1%" and the icon falls into the lowest bucket, and no division by zero can
                // occur.
                if (level < 0 || scale <= 0) {
                    level = -1;
                } else {
                    // Example: level 45 on scale 100 gives 45%, and with scale 255 a level of 200
                    // gives 20000 / 255 = 78% by integer division.
                    level = (level * 100) / scale;
                }
                percentage.setText(level + "%");
                // Charging and full both count as charging. The right margin of the icon widens
                // from 10 to 30 to leave room for the charging marker; the margin is changed in
                // place without a new layout request.
                if (isCharging) {
                    percentage.setText(level + "%");
                    MyLockService.this.pagerView.findViewById(R.id.iv_charging).setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams) icon.getLayoutParams()).rightMargin = 30;
                } else {
                    MyLockService.this.pagerView.findViewById(R.id.iv_charging).setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) icon.getLayoutParams()).rightMargin = 10;
                }
                // Ten buckets of ten percent each, upper bounds exclusive: 45 maps to battery5, 91
                // and above to battery10, and -1 to battery1.
                if (level < 11) {
                    icon.setBackgroundResource(R.drawable.battery1);
                } else if (level < 21) {
                    icon.setBackgroundResource(R.drawable.battery2);
                } else if (level < 31) {
                    icon.setBackgroundResource(R.drawable.battery3);
                } else if (level < 41) {
                    icon.setBackgroundResource(R.drawable.battery4);
                } else if (level < 51) {
                    icon.setBackgroundResource(R.drawable.battery5);
                } else if (level < 61) {
                    icon.setBackgroundResource(R.drawable.battery6);
                } else if (level < 71) {
                    icon.setBackgroundResource(R.drawable.battery7);
                } else if (level < 81) {
                    icon.setBackgroundResource(R.drawable.battery8);
                } else if (level < 91) {
                    icon.setBackgroundResource(R.drawable.battery9);
                } else {
                    icon.setBackgroundResource(R.drawable.battery10);
                }
            }
        };
        IntentFilter ifilter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is called with the current
        // battery state right after registering instead of waiting for the next change.
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(this.batteryReceiver, ifilter);
    }

    /**
     * Verifies a drawn pattern on a background task and applies the result on the UI thread:
     * success unlocks, failure shows the wrong state and schedules the reset. A null pattern does
     * nothing.
     */
    private void checkPattern(final List<LockPatternView.Cell> pattern) {
        if (pattern != null) {
            this.verifyTask = new ProgressTask<Void, Void, Object>(this, this.progressBarView) {
                protected Object verifyPattern(Void... args) {
                    boolean isVerified;
                    // The saved pattern is read using the helper activity's static instance as
                    // context, so it depends on the activity started in onCreate still existing.
                    char[] storedHash = PatternSettings.getPattern(MyCallBroadcastActivity.instance);
                    if (storedHash != null) {
                        // When passwordHasher is set, the stored value is decrypted and compared
                        // cell by cell with the drawn list. Otherwise the drawn pattern is encoded
                        // and compared character by character with the stored chars. No stored
                        // pattern always fails.
                        if (MyLockService.this.passwordHasher != null) {
                            isVerified = pattern.equals(MyLockService.this.passwordHasher.decrypt(MyCallBroadcastActivity.instance, storedHash));
                        } else {
                            isVerified = Arrays.equals(storedHash, PatternUtils.encodePattern(pattern).toCharArray());
                        }
                    } else {
                        isVerified = false;
                    }
                    return isVerified;
                }

                @Override
                protected Object doInBackground(Object[] args)  {
                    return verifyPattern((Void[]) args);
                }

                @Override
                protected void onPostExecute(Object result)  {
                    super.onPostExecute(result);
                    // The background step always returns a Boolean, so this cast holds for every
                    // result it produces.
                    boolean isVerified = (Boolean) result;
                    if (isVerified) {
                        if (soundPool != null && soundLoaded && soundEnabled && unlockSoundReady) {
                            soundPool.play(unlockSoundId, volume, volume, 1, 0, 1.0f);
                        }
                        // Unlock sound and camera launch come before finishUnlock; the camera
                        // opens on a new task because a service has no task of its own.
                        if (launchCamera) {
                            Intent camIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                            camIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(camIntent);
                        }
                        finishUnlock();
                    } else {
                        failedTries++;
                        if (failedTries >= maxTries) {
                            Toast.makeText(getApplicationContext(), "Maximum Try Over", Toast.LENGTH_SHORT).show();
                        }
                        // A wrong pattern shows the error state and the try-again text, and after
                        // one second patternResetRunnable clears the grid. Starting a new pattern
                        // cancels that pending reset.
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        infoText.setText(R.string.alp_42447968_msg_try_again);
                        lockPatternView.postDelayed(patternResetRunnable, 1000);
                    }
                }
            };
            this.verifyTask.execute(new Void[0]);
        }
    }

    /**
     * Fills the clock page: sliding text, time and date with their colours and fonts, the
     * per-minute time updates, and the notification list together with its click, swipe-to-dismiss
     * and clear handling.
     */
    private void setupFrontPage(View tabPage) {
        notifInfoView = (TextView) tabPage.findViewById(R.id.tvNotifInfo);
        slidingTextView = (CustomTextView) tabPage.findViewById(R.id.slidingTextView);
        slidingTextView.setGradientColors(prefs.getInt("slidingColor", getResources().getColor(R.color.sliding_color)), prefs.getInt("gradientColor", Color.WHITE));
        Typeface slidingTypeface = Typeface.createFromAsset(assets, prefs.getString("sliding", "fonts/tf03.otf"));
        slidingTextView.setTypeface(slidingTypeface);
        slidingTextView.setText(prefs.getString("slideText", ">Slide To Unlock"));
        timeView = (TextView) tabPage.findViewById(R.id.textView_time);
        timeView.setTextColor(prefs.getInt("timeColor", Color.WHITE));
        ampmView = (TextView) tabPage.findViewById(R.id.tvAA);
        String timeText;
        // In 12-hour mode the text is formatted with an AM/PM marker and split at the space.
        // Example: "07:05 PM" puts "07:05" in the time view and "PM" in ampmView. The US locale
        // keeps the digits and marker in that form whatever the device language is.
        if (is24Hour) {
            timeText = new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime());
        } else {
            ampmView.setVisibility(View.VISIBLE);
            timeText = new SimpleDateFormat("hh:mm aa", Locale.US).format(Calendar.getInstance().getTime());
        }
        if (!is24Hour) {
            String[] parts = timeText.split(" ");
            timeView.setText(parts[0]);
            ampmView.setText(parts[1]);
        } else
            timeView.setText(timeText);
        Typeface timeTypeface = Typeface.createFromAsset(assets, prefs.getString("time", "tfdate.otf"));
        timeView.setTypeface(timeTypeface);
        ampmView.setTypeface(timeTypeface);
        TextView dateView = (TextView) tabPage.findViewById(R.id.textView_date);
        dateView.setTextColor(prefs.getInt("dateColor", Color.WHITE));
        ampmView.setTextColor(prefs.getInt("dateColor", Color.WHITE));
        String dateText = new SimpleDateFormat("EEE, d MMM", Locale.US).format(Calendar.getInstance().getTime());
        dateView.setText(dateText);
        dateView.setTypeface(Typeface.createFromAsset(assets, prefs.getString("date", "tfdate.otf")));
        // The time receiver is always registered here, and onDestroy unregisters it without a null
        // check, which relies on this method running while the adapter is built.
        registerTimeReceiver();

        RecyclerView notifRecyclerView = (RecyclerView) tabPage.findViewById(R.id.notif_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        notifRecyclerView.setLayoutManager(manager);
        // Tapping a notification first moves the pager to the lock page and then tries to open the
        // app. getLaunchIntentForPackage returns null for a package with no launcher entry;
        // startActivity then throws, and the exception is ignored.
        notificationAdapter = new NotificationAdapter(this, notifications, new NotificationClickListener() {
            @Override
            public void onNotificationClick(NotificationItem notification) {
                viewPager.setCurrentItem(0);
                try {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(notification.packageName);
                    startActivity(launchIntent);
                } catch (Exception e) {
                }
            }
        }, new NotificationDismissListener() {
            @Override
            public void onNotificationDismiss(String pkg) {
                // Only notifPackages is edited here. The info text and clear button hide once
                // notifications is empty, so that list must already have lost the entry when this
                // callback runs.
                if (notifPackages != null && !notifPackages.isEmpty() && notifPackages.contains(pkg)) {
                    notifPackages.remove(notifPackages.indexOf(pkg));
                }
                if (notifications.isEmpty()) {
                    notifInfoView.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        notifRecyclerView.setAdapter(notificationAdapter);
        // Swiping a row away is handled through SwipeCallback and the adapter, which lead to the
        // dismiss callback above.
        SwipeCallback callback = new SwipeCallback(notificationAdapter);
        new ItemTouchHelper(callback).attachToRecyclerView(notifRecyclerView);

        // Notifications reach this page as local broadcasts with action "Msg", carrying package,
        // title and text extras; onDestroy unregisters this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(notifReceiver, new IntentFilter("Msg"));
        // clearButton is assigned only here, and both the notification receiver and the dismiss
        // callback show or hide it.
        clearButton = (ImageButton) tabPage.findViewById(R.id.btnCLear);
        clearButton.setOnClickListener(this);
    }

    /**
     * Adds an incoming notification to the top of the list. An existing entry for the same package
     * is replaced rather than duplicated, so each package shows only its latest message.
     */
    public BroadcastReceiver notifReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                notifInfoView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                String packageName = intent.getStringExtra("package");
                String title = intent.getStringExtra("title");
                String text = intent.getStringExtra("text");
                int indexOfPkg;
                // The same index is removed from both lists, keeping them aligned before the new
                // entry is added at 0.
                if (notifPackages.contains(packageName)) {
                    indexOfPkg = notifPackages.indexOf(packageName);
                    notifications.remove(indexOfPkg);
                    notifPackages.remove(indexOfPkg);
                    notificationAdapter.notifyDataSetChanged();
                }
                Drawable icon;
                try {
                    // Apps that are not installed get a fixed drawable instead of their icon, so
                    // an unknown package name still produces a row.
                    icon = getPackageManager().getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    icon = getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_000);
                }
                NotificationItem item = new NotificationItem(title, text, packageName, icon);
                notifications.add(0, item);
                notifPackages.add(0, packageName);
                notificationAdapter.notifyItemInserted(0);
            } catch (Exception e) {
            }
        }
    };

    /**
     * API 21+ pool allowing up to 6 sounds at once, used only when the device runs Lollipop or
     * later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPool() {
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .setMaxStreams(6)// num of max streams
                .build();
    }

    /**
     * Pre-Lollipop constructor: up to 10 streams on the music stream; the last argument is the
     * sample-rate quality, which the platform ignores.
     */
    protected void createLegacySoundPool() {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Sets up the pattern lock page. Header text, display mode and drawn cells from an earlier
     * page setup are saved before the fields are rebound to the new views, and restored at the
     * end; on the first call there is nothing to save and the default prompt is shown.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupPatternPage(View tabPage) {
        CharSequence savedHeaderText = null;
        if (this.infoText != null)
            savedHeaderText = this.infoText.getText();
        LockPatternView.DisplayMode savedPatternDisplayMode = null;
        if (this.lockPatternView != null)
            savedPatternDisplayMode = this.lockPatternView.getDisplayMode();
        List<LockPatternView.Cell> savedPattern = null;
        if (this.lockPatternView != null)
            savedPattern = this.lockPatternView.getPattern();
        final int color = this.prefs.getInt("lockpadColor", Color.WHITE);
        this.infoText = (TextView) tabPage.findViewById(R.id.alp_42447968_textview_info);
        this.infoText.setTextColor(color);
        this.lockPatternView = (LockPatternView) tabPage.findViewById(R.id.alp_42447968_view_lock_pattern);
        this.lockPatternView.setDotsColor(color);
        tabPage.findViewById(R.id.alp_42447968_viewgroup_footer).setVisibility(View.VISIBLE);
        tabPage.findViewById(R.id.seperator).setVisibility(View.GONE);

        // The confirm button is reused as a Cancel button that returns the pager to the clock page
        // without checking anything.
        Button unlockButton = (Button) tabPage.findViewById(R.id.alp_42447968_button_confirm);
        unlockButton.setText("Cancel");
        unlockButton.setTextColor(color);
        unlockButton.setEnabled(true);
        unlockButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        unlockButton.setPadding(0, 0, 20, 0);
        unlockButton.setBackgroundDrawable(null);
        unlockButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        this.progressBarView = tabPage.findViewById(R.id.alp_42447968_view_group_progress_bar);
        this.progressBarView.setOnClickListener(this.emptyClickListener);
        // Only large and extra-large screens resize the pattern grid to the fixed size from
        // resources; other sizes keep the layout's own size.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                int dimension = getResources().getDimensionPixelSize(R.dimen.alp_42447968_lockpatternview_size);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.lockPatternView.getLayoutParams();
                params.width = dimension;
                params.height = dimension;
                this.lockPatternView.setLayoutParams(params);
                break;
        }
        boolean feedbackEnabled = false;
        try {
            // Tactile feedback follows the system haptic-feedback setting; if reading it throws,
            // feedback stays off.
            feedbackEnabled = Settings.System.getInt(getContentResolver(), "haptic_feedback_enabled", 0) != 0;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        this.lockPatternView.setTactileFeedbackEnabled(feedbackEnabled);
        this.lockPatternView.setInStealthMode(this.stealthMode);
        this.lockPatternView.setOnPatternListener(this.patternListener);
        // The saved pattern is restored only when both the cells and the display mode were saved.
        if (!(savedPattern == null || savedPatternDisplayMode == null)) {
            this.lockPatternView.setPattern(savedPatternDisplayMode, savedPattern);
        }
        if (TextUtils.isEmpty(savedHeaderText)) {
            this.infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        } else {
            this.infoText.setText(savedHeaderText);
        }
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered at
     * run time, so the clock is refreshed from here rather than through a manifest entry.
     */
    private void registerTimeReceiver() {
        this.timeFilter = new IntentFilter();
        this.timeFilter.addAction(Intent.ACTION_TIME_TICK);
        this.timeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    String timeText;
                    if (MyLockService.this.is24Hour) {
                        timeText = new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime());
                    } else {
                        timeText = new SimpleDateFormat("hh:mm aa", Locale.US).format(Calendar.getInstance().getTime());
                    }
                    // Same formatting and split as in setupFrontPage, so both code paths show the
                    // time the same way.
                    if (!MyLockService.this.is24Hour) {
                        String[] parts = timeText.split(" ");
                        MyLockService.this.timeView.setText(parts[0]);
                        MyLockService.this.ampmView.setText(parts[1]);
                        return;
                    }
                    MyLockService.this.timeView.setText(timeText);
                }
            }
        };
        registerReceiver(this.timeReceiver, this.timeFilter);
    }

    /**
     * Called after every key press. It vibrates briefly, then acts only once the typed code has
     * exactly 4 digits (or 6 in 6-digit mode). A shorter code just swaps the cancel button for
     * delete.
     */
    private void checkPasscode() {
        int length;
        if (this.vibrateEnabled) {
            this.vibrator.vibrate(20);
        }
        if (this.is6Digit) {
            length = 6;
        } else {
            length = 4;
        }
        if (this.passcode.length() == length) {
            int minPasswordLength;
            if (this.is6Digit) {
                minPasswordLength = 6;
            } else {
                minPasswordLength = 4;
            }
            // A saved password that is the text "null", or shorter than the required length, is
            // replaced by the typed code, which is saved and shown in a toast before the screen
            // unlocks. Example: the default "123" has 3 characters, fewer than 4, so the first
            // complete entry becomes the password.
            if (this.password.equalsIgnoreCase("null") || this.password.length() < minPasswordLength) {
                this.prefsEditor.putString("password", this.passcode);
                this.prefsEditor.commit();
                Toast.makeText(getApplicationContext(), "Password Recorded \n" + this.passcode, Toast.LENGTH_LONG).show();
                finishUnlock();
            } else if (this.passcode.equalsIgnoreCase(this.password)) {
                if (this.soundLoaded && this.soundEnabled && this.unlockSoundReady) {
                    this.soundPool.play(this.unlockSoundId, this.volume, this.volume, 1, 0, 1.0f);
                }
                finishUnlock();
                if (this.launchCamera) {
                    Intent camIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    camIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(camIntent);
                }
            } else {
                // A wrong code clears both digit stores, then shakes the dots and vibrates for 100
                // ms; the dots go dark when the shake ends, through the shake listener.
                this.passcode = "";
                this.passcodeList.clear();
                this.dotsLayout.startAnimation(this.shakeAnimation);
                if (this.vibrateEnabled) {
                    this.vibrator.vibrate(100);
                }
            }
        } else {
            this.cancelButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the platform's status_bar_height dimension. If it is missing or the lookup throws, 25
     * dp is used instead, scaled by display density and rounded up. Example: density 2.75 gives
     * ceil(68.75) = 69 px.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            } else {
                result = (int) Math.ceil(getResources().getDisplayMetrics().density * 25.0f);
            }
        } catch (Exception e) {
            result = (int) Math.ceil(getResources().getDisplayMetrics().density * 25.0f);
        }
        return result;
    }

    /**
     * Sets up the passcode lock page. It loads the saved password, wires the ten digit buttons to
     * keyClickListener and the cancel, delete and emergency buttons to onClick, tints everything
     * with the lockpad colour, and prepares the dot indicators and the shake animation.
     */
    void setupPasscodePage(View tabPage) {
        this.password = this.prefs.getString("password", "123");
        this.prefsEditor = this.prefs.edit();
        ImageButton button1 = (ImageButton) tabPage.findViewById(R.id.lock_btn_one);
        ImageButton button2 = (ImageButton) tabPage.findViewById(R.id.lock_btn_two);
        ImageButton button3 = (ImageButton) tabPage.findViewById(R.id.lock_btn_three);
        ImageButton button4 = (ImageButton) tabPage.findViewById(R.id.lock_btn_four);
        ImageButton button5 = (ImageButton) tabPage.findViewById(R.id.lock_btn_five);
        ImageButton button6 = (ImageButton) tabPage.findViewById(R.id.lock_btn_six);
        ImageButton button7 = (ImageButton) tabPage.findViewById(R.id.lock_btn_seven);
        ImageButton button8 = (ImageButton) tabPage.findViewById(R.id.lock_btn_eight);
        ImageButton button9 = (ImageButton) tabPage.findViewById(R.id.lock_btn_nine);
        ImageButton button0 = (ImageButton) tabPage.findViewById(R.id.lock_btn_zero);
        this.cancelButton = (Button) tabPage.findViewById(R.id.cancel);
        this.deleteButton = (Button) tabPage.findViewById(R.id.delete);
        int color = this.prefs.getInt("lockpadColor", Color.WHITE);
        this.cancelButton.setTextColor(color);
        this.deleteButton.setTextColor(color);
        Button emergencyButton = (Button) tabPage.findViewById(R.id.emergency);
        this.cancelButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        emergencyButton.setOnClickListener(this);
        button0.setOnClickListener(this.keyClickListener);
        button1.setOnClickListener(this.keyClickListener);
        button2.setOnClickListener(this.keyClickListener);
        button3.setOnClickListener(this.keyClickListener);
        button4.setOnClickListener(this.keyClickListener);
        button5.setOnClickListener(this.keyClickListener);
        button6.setOnClickListener(this.keyClickListener);
        button7.setOnClickListener(this.keyClickListener);
        button8.setOnClickListener(this.keyClickListener);
        button9.setOnClickListener(this.keyClickListener);
        button8.setColorFilter(color);
        button5.setColorFilter(color);
        button4.setColorFilter(color);
        button9.setColorFilter(color);
        button1.setColorFilter(color);
        button7.setColorFilter(color);
        button6.setColorFilter(color);
        button3.setColorFilter(color);
        button2.setColorFilter(color);
        button0.setColorFilter(color);
        this.dotToggle1 = (ToggleButton) tabPage.findViewById(R.id.imageView1);
        this.dotToggle2 = (ToggleButton) tabPage.findViewById(R.id.imageView2);
        this.dotToggle3 = (ToggleButton) tabPage.findViewById(R.id.imageView3);
        this.dotToggle4 = (ToggleButton) tabPage.findViewById(R.id.imageView4);
        this.dotToggle5 = (ToggleButton) tabPage.findViewById(R.id.imageView5);
        this.dotToggle6 = (ToggleButton) tabPage.findViewById(R.id.imageView6);
        // Dots 5 and 6 are made visible only in 6-digit mode, and refreshDots touches them only in
        // that mode.
        if (this.is6Digit) {
            this.dotToggle5.setVisibility(View.VISIBLE);
            this.dotToggle6.setVisibility(View.VISIBLE);
        }
        this.dotsLayout = (LinearLayout) tabPage.findViewById(R.id.ll_dots);
        this.shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        // When the shake ends, refreshDots sees the emptied passcode and resets every dot, showing
        // cancel again and hiding delete.
        this.shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                MyLockService.this.refreshDots();
            }
        });
    }

    /**
     * Page 0 hides the camera strip, so it cannot be dragged on the lock page. Any other page
     * shows the strip and cancels a pending camera launch.
     */
    @Override
    public void onPageSelected(int pos) {
        if (camLayout != null) {
            if (pos == 0) {
                camLayout.setVisibility(View.GONE);
            } else {
                camLayout.setVisibility(View.VISIBLE);
                launchCamera = false;
            }
        }
    }

    /**
     * Lights one dot per typed digit and plays the scale animation on the dot just lit. At length
     * 0 it shows cancel instead of delete. In 4-digit mode the cases for 5 and 6 light only the
     * first four and animate nothing.
     */
    void refreshDots() {
        switch (passcode.length()) {
            case 0:
                this.cancelButton.setVisibility(View.VISIBLE);
                this.deleteButton.setVisibility(View.GONE);
                this.dotToggle1.setChecked(false);
                this.dotToggle2.setChecked(false);
                this.dotToggle3.setChecked(false);
                this.dotToggle4.setChecked(false);
                if (this.is6Digit) {
                    this.dotToggle5.setChecked(false);
                    this.dotToggle6.setChecked(false);
                    return;
                }
                return;
            case 1:
                this.dotToggle1.setChecked(true);
                this.dotToggle2.setChecked(false);
                this.dotToggle3.setChecked(false);
                this.dotToggle4.setChecked(false);
                if (this.is6Digit) {
                    this.dotToggle5.setChecked(false);
                    this.dotToggle6.setChecked(false);
                }
                this.dotToggle1.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_btn));
                return;
            case 2:
                this.dotToggle1.setChecked(true);
                this.dotToggle2.setChecked(true);
                this.dotToggle3.setChecked(false);
                this.dotToggle4.setChecked(false);
                if (this.is6Digit) {
                    this.dotToggle5.setChecked(false);
                    this.dotToggle6.setChecked(false);
                }
                this.dotToggle2.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_btn));
                return;
            case 3:
                this.dotToggle1.setChecked(true);
                this.dotToggle2.setChecked(true);
                this.dotToggle3.setChecked(true);
                this.dotToggle4.setChecked(false);
                if (this.is6Digit) {
                    this.dotToggle5.setChecked(false);
                    this.dotToggle6.setChecked(false);
                }
                this.dotToggle3.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_btn));
                return;
            case 4:
                this.dotToggle1.setChecked(true);
                this.dotToggle2.setChecked(true);
                this.dotToggle3.setChecked(true);
                this.dotToggle4.setChecked(true);
                if (this.is6Digit) {
                    this.dotToggle5.setChecked(false);
                    this.dotToggle6.setChecked(false);
                }
                this.dotToggle4.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_btn));
                return;
            case 5:
                this.dotToggle1.setChecked(true);
                this.dotToggle2.setChecked(true);
                this.dotToggle3.setChecked(true);
                this.dotToggle4.setChecked(true);
                if (this.is6Digit) {
                    this.dotToggle5.setChecked(true);
                    this.dotToggle6.setChecked(false);
                    this.dotToggle5.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_btn));
                    return;
                }
                return;
            case 6:
                this.dotToggle1.setChecked(true);
                this.dotToggle2.setChecked(true);
                this.dotToggle3.setChecked(true);
                this.dotToggle4.setChecked(true);
                if (this.is6Digit) {
                    this.dotToggle5.setChecked(true);
                    this.dotToggle6.setChecked(true);
                    this.dotToggle6.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_btn));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With a lock page and a blur layer, the blur fades as the pager moves. While position is
        // 0, offset runs from 0 on the lock page to 1 on the clock page, so alpha goes from 1.0 to
        // 0.0; resting on page 1 leaves it untouched.
        if (this.blurEnabled && this.pinEnabled) {
            if (positionOffset == 0.0f && position == 1) {
                return;
            }
            this.blurView.setAlpha(1.0f - positionOffset);
        }
        // With no lock page, reaching the empty page 0 unlocks. Position 0 with at most 150 px
        // left to scroll counts as arrived. pinEnabled is set to true at once so later scroll
        // callbacks cannot unlock again.
        if (position == 0 && positionOffsetPixels <= 150 && !this.pinEnabled) {
            this.pinEnabled = true;
            if (this.soundPool != null && this.soundLoaded && this.soundEnabled && this.unlockSoundReady) {
                this.soundPool.play(this.unlockSoundId, this.volume, this.volume, 1, 0, 1.0f);
            }
            if (this.launchCamera) {
                Intent camIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                camIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(camIntent);
            }
            finishUnlock();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    int screenWidth;
    int screenHeight;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                this.viewPager.setCurrentItem(1);
                return;
            case R.id.delete:
                // The regex removes only the last character; an empty code stays empty, and the
                // list is checked before trimming so deleting with nothing typed is harmless.
                this.passcode = this.passcode.replaceFirst(".$", "");
                if (!this.passcodeList.isEmpty()) {
                    this.passcodeList.remove(this.passcodeList.size() - 1);
                }
                refreshDots();
                return;
            case R.id.emergency:
                // Opens the phone app's emergency dialer by action name, on a new task because
                // this is a service.
                Intent emergencyIntent = new Intent("com.android.phone.EmergencyDialer.DIAL");
                emergencyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(emergencyIntent);
                return;
            case R.id.btnCLear:
                // The removed range is the whole current list, so its size is read before both
                // lists are cleared; the info text and the clear button are then hidden.
                this.notificationAdapter.notifyItemRangeRemoved(0, this.notifications.size());
                this.notifications.clear();
                this.notifPackages.clear();
                this.notifInfoView.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Common end of every unlock path. It hides the camera background and either stops the service
     * at once (index 0) or plays the exit animation, whose listener stops it. onDestroy then
     * removes the overlay.
     */
    private void finishUnlock() {
        this.cameraBackground.setVisibility(View.GONE);
        if (this.finishAnimIndex == 0) {
            stopSelf();
        } else {
            this.rootLayout.startAnimation(this.finishAnimation);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        if (this.windowManager != null) {
            this.windowManager.removeView(this.pagerView);
        }
        // No null check here, because the time receiver is always registered while the pager
        // adapter is built in onCreate.
        unregisterReceiver(this.timeReceiver);
        if (this.batteryReceiver != null) {
            unregisterReceiver(this.batteryReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifReceiver);
        ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
        try {
            if (this.soundPool != null) {
                // Sounds are paused and the pool released and set to null; any exception during
                // release is ignored so shutdown continues.
                this.soundPool.autoPause();
                this.soundPool.release();
                this.soundPool = null;
            }
        } catch (Exception e) {
        }
        if (MyCallBroadcastActivity.instance != null) {
            MyCallBroadcastActivity.instance.finish();
        }
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Fixed two-page adapter. Index 0 is the lock view (pattern or passcode) or an empty layout,
     * and index 1 is the clock page. All pages are inflated and set up once in the constructor and
     * reused afterwards.
     */
    class LockPagerAdapter extends PagerAdapter {
        Animation unlockAnimation;
        LayoutInflater inflater = ((LayoutInflater) MyLockService.this.getSystemService(LAYOUT_INFLATER_SERVICE));
        private ArrayList<View> mViews = new ArrayList<View>();

        /**
         * State of the two-tap finger pad. waitingSecondTap is true after a first tap.
         * lastDownTime and lastUpTime hold the most recent press and release times in milliseconds
         * and are used to measure the gap between taps and the hold length.
         */
        boolean waitingSecondTap = false;
        boolean longPressed;
        long lastDownTime = 0;
        long lastUpTime;
        /**
         * Vibrates for 50 ms and counts a second, then posts itself again one second later. It
         * keeps repeating until the finger lifts and ACTION_UP removes it from the handler.
         */
        Runnable holdRunnable = new Runnable() {
            public void run() {
                vibrator.vibrate(50);
                MyLockService.this.holdCount++;
                MyLockService.this.handler.postDelayed(this, 1000);
            }
        };

        /**
         * Which lock page is built depends on pinEnabled and usePattern, so the service must have
         * read both preferences before creating this adapter.
         */
        public LockPagerAdapter(Context context) {
            if (MyLockService.this.pinEnabled) {
                if (MyLockService.this.usePattern) {
                    MyLockService.this.lockView = this.inflater.inflate(R.layout.alp_42447968_lock_pattern_activity, null);
                    MyLockService.this.setupPatternPage(MyLockService.this.lockView);
                } else {
                    // The passcode page applies the lockpad font and colour to the prompt and to
                    // every digit label; cancelButton and deleteButton already exist at this point
                    // because setupPasscodePage has just run.
                    MyLockService.this.scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_btn);
                    MyLockService.this.lockView = this.inflater.inflate(R.layout.activity_lock, null);
                    MyLockService.this.setupPasscodePage(MyLockService.this.lockView);
                    TextView enterPassCode = (TextView) MyLockService.this.lockView.findViewById(R.id.lock_textView1);
                    Typeface lockpadTypeface = Typeface.createFromAsset(MyLockService.this.assets, MyLockService.this.prefs.getString("lockpad", "fonts/tf03.otf"));
                    enterPassCode.setTypeface(lockpadTypeface);
                    enterPassCode.setText("Enter Your Passcode");
                    TextView textView1 = (TextView) MyLockService.this.lockView.findViewById(R.id.textView1);
                    textView1.setTypeface(lockpadTypeface);
                    TextView textView2 = (TextView) MyLockService.this.lockView.findViewById(R.id.textView2);
                    textView2.setTypeface(lockpadTypeface);
                    TextView textView3 = (TextView) MyLockService.this.lockView.findViewById(R.id.TextView01);
                    textView3.setTypeface(lockpadTypeface);
                    TextView textView4 = (TextView) MyLockService.this.lockView.findViewById(R.id.textView23);
                    textView4.setTypeface(lockpadTypeface);
                    TextView textView5 = (TextView) MyLockService.this.lockView.findViewById(R.id.textView12);
                    textView5.setTypeface(lockpadTypeface);
                    TextView textView6 = (TextView) MyLockService.this.lockView.findViewById(R.id.TextView014);
                    textView6.setTypeface(lockpadTypeface);
                    TextView textView7 = (TextView) MyLockService.this.lockView.findViewById(R.id.textView25);
                    textView7.setTypeface(lockpadTypeface);
                    TextView textView8 = (TextView) MyLockService.this.lockView.findViewById(R.id.TextView02);
                    textView8.setTypeface(lockpadTypeface);
                    TextView textView9 = (TextView) MyLockService.this.lockView.findViewById(R.id.TextView016);
                    textView9.setTypeface(lockpadTypeface);
                    TextView textView0 = (TextView) MyLockService.this.lockView.findViewById(R.id.TextView029);
                    textView0.setTypeface(lockpadTypeface);
                    int savedColor = MyLockService.this.prefs.getInt("lockpadColor", Color.WHITE);
                    enterPassCode.setTextColor(savedColor);
                    textView0.setTextColor(savedColor);
                    textView1.setTextColor(savedColor);
                    textView2.setTextColor(savedColor);
                    textView3.setTextColor(savedColor);
                    textView4.setTextColor(savedColor);
                    textView5.setTextColor(savedColor);
                    textView6.setTextColor(savedColor);
                    textView7.setTextColor(savedColor);
                    textView8.setTextColor(savedColor);
                    textView9.setTextColor(savedColor);
                    textView0.setTypeface(lockpadTypeface);
                    textView1.setTypeface(lockpadTypeface);
                    textView2.setTypeface(lockpadTypeface);
                    textView3.setTypeface(lockpadTypeface);
                    textView4.setTypeface(lockpadTypeface);
                    textView5.setTypeface(lockpadTypeface);
                    textView6.setTypeface(lockpadTypeface);
                    textView7.setTypeface(lockpadTypeface);
                    textView8.setTypeface(lockpadTypeface);
                    textView9.setTypeface(lockpadTypeface);
                    MyLockService.this.cancelButton.setTypeface(lockpadTypeface);
                    MyLockService.this.deleteButton.setTypeface(lockpadTypeface);
                }
                // The scan line and finger pad are looked up in whichever lock layout was
                // inflated, so both the pattern and the passcode layouts need these ids.
                MyLockService.this.scanLineView = (ImageView) MyLockService.this.lockView.findViewById(R.id.iv_scan_line);
                this.unlockAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scanning);
                final ImageView fingerView = (ImageView) MyLockService.this.lockView.findViewById(R.id.ivFinger);
                // The finger pad is shown only when the chkFinger preference is on; when it is off
                // the view is hidden and gets no touch handler.
                if (!MyLockService.this.prefs.getBoolean("chkFinger", false)) {
                    fingerView.setVisibility(View.GONE);
                } else {
                    // a first tap arms the sensor; a second press held for 1-2 seconds unlocks
                    fingerView.setOnTouchListener(new OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                fingerView.setImageResource(R.drawable.finger_pressed);
                                lastDownTime = System.currentTimeMillis();
                                // Example: a tap released at t=0 sets waitingSecondTap. A press at
                                // t=300 is within 500 ms, so the scan starts and holdRunnable is
                                // posted. A press at t=700 is too late and resets the flag
                                // instead.
                                if (lastDownTime - lastUpTime > 500) {
                                    waitingSecondTap = false;
                                }
                                if (waitingSecondTap) {
                                    MyLockService.this.scanLineView.setVisibility(View.VISIBLE);
                                    MyLockService.this.scanLineView.startAnimation(unlockAnimation);
                                    MyLockService.this.handler = new Handler();
                                    MyLockService.this.handler.postDelayed(holdRunnable, 1000);
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                fingerView.setImageResource(R.drawable.finger_pad);
                                if (MyLockService.this.handler != null) {
                                    MyLockService.this.handler.removeCallbacks(holdRunnable);
                                }
                                MyLockService.this.scanLineView.clearAnimation();
                                MyLockService.this.scanLineView.setVisibility(View.GONE);
                                lastUpTime = System.currentTimeMillis();
                                if (waitingSecondTap) {
                                    long currentTime = System.currentTimeMillis();
                                    // The second press must last between 1000 and 2000 ms.
                                    // Example: pressed at t=300 and released at t=1800 is 1500 ms,
                                    // which unlocks; 800 ms or 2500 ms resets the pad, and the
                                    // next tap counts as a first tap again.
                                    if (currentTime - lastDownTime < 1000 || currentTime - lastDownTime > 2000) {
                                        waitingSecondTap = false;
                                    } else {
                                        longPressed = true;
                                        waitingSecondTap = false;
                                        finishUnlock();
                                        if (launchCamera) {
                                            Intent camIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                                            camIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(camIntent);
                                        }
                                    }
                                } else {
                                    // A release with no armed first tap arms the pad, so the next
                                    // press within 500 ms of this release counts as the second
                                    // tap.
                                    longPressed = false;
                                    waitingSecondTap = true;
                                }
                            }
                            return true;
                        }
                    });
                }
                // The lock view becomes page 0, and the front page is added next as page 1, the
                // page onCreate selects.
                this.mViews.add(MyLockService.this.lockView);
            } else {
                // With no lock configured, page 0 is an empty layout; onPageScrolled unlocks when
                // the pager reaches it.
                this.mViews.add(this.inflater.inflate(R.layout.blankxml, null));
            }
            View frontTabPage = this.inflater.inflate(R.layout.front_page, null);
            MyLockService.this.setupFrontPage(frontTabPage);
            this.mViews.add(frontTabPage);
        }

        @Override
        public int getCount() {
            return this.mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by their views: instantiateItem returns the view itself as the
            // key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pagerView = this.mViews.get(position);
            container.addView(pagerView);
            return pagerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Every child of the container is removed, not only the page being destroyed, before
            // the base implementation runs.
            container.removeAllViews();
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Keeps the latest signal level as a plain number; nothing in this class reads signalLevel.
     */
    public class SignalStrengthListener extends PhoneStateListener {
        public int signalLevel;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (signalStrength.isGsm()) {
                if (signalStrength.getGsmSignalStrength() != 99) {
                    // For GSM the reported value (0 to 31) is converted to dBm as value * 2 - 113;
                    // example: 20 gives -73 dBm. The value 99, reported when strength is unknown,
                    // is stored unchanged. Other networks store the CDMA dBm value directly.
                    this.signalLevel = (signalStrength.getGsmSignalStrength() * 2) - 113;
                } else {
                    this.signalLevel = signalStrength.getGsmSignalStrength();
                }
            } else {
                this.signalLevel = signalStrength.getCdmaDbm();
            }
        }
    }
}
