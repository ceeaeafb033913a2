/*
 * Turns a tap followed by a timed hold on the finger pad into enabling the fingerprint lock. A
 * first tap arms awaitingSecondTap. A press within 500 ms of that release starts the scan line and
 * a vibration every second. Releasing that press after 1 to 2 seconds returns RESULT_OK and
 * finishes; any other timing disarms, so the user must tap again. The button only replays trial
 * animations. The static verifySignature exits the process when the first signing certificate
 * differs from ThemesActivity.getSignatureHex() or the package lookup fails.
 */
package fp.lockscreen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

public class FingerPrintTrialActivity extends AppCompatActivity {
    ImageView shadowImage, trialImage, scanLineImage;
    boolean awaitingSecondTap = false, lockSet;
    Vibrator vibrator;
    Handler vibrationHandler;
    long lastPressTime = 0, lastReleaseTime, tapStartTime;
    int vibrationCount = 0;
    private Animation scanAnimation;
    /**
     * Re-posts itself every 1000 ms while the finger stays down, vibrating for 50 ms each time;
     * removeCallbacks on ACTION_UP ends the chain. vibrationCount only grows.
     */
    Runnable vibrateRunnable = new Runnable() {
        @Override
        public void run() {
            vibrator.vibrate(50);
            vibrationCount++;
            vibrationHandler.postDelayed(this, 1000);
        }
    };

    public static void verifySignature(final Context context) {
        try {
            PackageInfo packageInfo = context.
                    getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only signatures[0] is compared; toCharsString gives that certificate as hex
            // characters.
            String sign = signatures[0].toCharsString();
            if (!sign.equals(ThemesActivity.getSignatureHex())) {
                System.exit(0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print_trial);

        shadowImage = (ImageView) findViewById(R.id.imageView1);
        trialImage = (ImageView) findViewById(R.id.imageView2);
        scanLineImage = (ImageView) findViewById(R.id.iv_scan_line);
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        scanAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scanning);

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                shadowImage.setVisibility(View.VISIBLE);
                trialImage.setVisibility(View.VISIBLE);

                shadowImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.trial_anim_shadow));
                trialImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.trial_anim));
            }
        });

        final ImageView fingerImage = (ImageView) findViewById(R.id.ivFinger);
        fingerImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    fingerImage.setImageResource(R.drawable.finger_pressed);
                    lastPressTime = System.currentTimeMillis();
                    tapStartTime = lastPressTime;
                    // A press more than 500 ms after the previous release cancels the armed state;
                    // lastReleaseTime starts at 0, so the very first press never counts as a
                    // second tap.
                    if (lastPressTime - lastReleaseTime > 500) {
                        awaitingSecondTap = false;
                    }
                    if (awaitingSecondTap) {
                        scanLineImage.setVisibility(View.VISIBLE);
                        scanLineImage.startAnimation(scanAnimation);
                        // A new Handler is made on each armed press; ACTION_UP removes the
                        // runnable from the one made last.
                        vibrationHandler = new Handler();
                        vibrationHandler.postDelayed(vibrateRunnable, 1000);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    fingerImage.setImageResource(R.drawable.finger_pad);
                    if (vibrationHandler != null) {
                        vibrationHandler.removeCallbacks(vibrateRunnable);
                    }
                    scanLineImage.clearAnimation();
                    scanLineImage.setVisibility(View.GONE);
                    lastReleaseTime = System.currentTimeMillis();
                    if (awaitingSecondTap) {
                        long currentTapTime = System.currentTimeMillis();
                        // currentTapTime minus lastPressTime is how long this press was held:
                        // pressed at t=0 and released at t=1500 sets the lock, while a release at
                        // 800 or 2500 disarms.
                        if (currentTapTime - lastPressTime >= 1000 && currentTapTime - lastPressTime <= 2000) {
                            lockSet = true;
                            awaitingSecondTap = false;
                            Toast.makeText(getApplicationContext(), "Fingerprint Lock Screen has been set", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                            return true;
                        } else {
                            awaitingSecondTap = false;
                        }
                    } else {
                        // A release while unarmed arms the next press, so after a failed hold the
                        // user again needs a short tap before holding.
                        lockSet = false;
                        awaitingSecondTap = true;
                    }
                    // A hold longer than one second that did not set the lock shows the usage
                    // hint; a successful hold has already returned above.
                    if (lastReleaseTime - tapStartTime > 1000) {
                        Toast.makeText(getApplicationContext(), "First tap on scanner and then immediately scan finger for one second", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }

        });
    }
}
