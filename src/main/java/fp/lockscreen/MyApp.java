/*
 * The Application object. onCreate records the instance for getInstance, registers one
 * ScreenStateReceiver for screen on, screen off and user present on the application context, and
 * starts loading an interstitial ad. showInterstitial shows the ad only once it has loaded and
 * otherwise does nothing, so early calls are silently skipped.
 */
package fp.lockscreen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.services.receivers.ScreenStateReceiver;

/**
 * The application: registers the screen receiver that starts and stops the lock screen, and
 * holds the interstitial ad that the settings screens show.
 */
public class MyApp extends Application {
    private static MyApp instance;
    private InterstitialAd interstitialAd;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Screen on/off broadcasts reach only receivers registered at run time.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the application context for the life of the process; no reference to the
        // receiver is kept.
        getApplicationContext().registerReceiver(new ScreenStateReceiver(), filter);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial(Context context) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
