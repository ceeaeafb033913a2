/*
 * Lists lock-screen text elements and opens ViewFontActivity for the tapped one, passing sample
 * text and the element's tag. onCreate reads the 24-hour preference and routes six frames to
 * onClick. onClick switches on the view tag to build the preview: the current time or date, the
 * saved slide text, a fixed keypad label, the network operator name or the battery percentage.
 * Each tap also asks MyApp for an interstitial. The menu offers a Play Store rating link and
 * up-navigation, and a banner ad follows the activity lifecycle.
 */
package fp.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FontsActivity extends AppCompatActivity implements View.OnClickListener {
    public static String marker = "mfmpm.m";
    SharedPreferences prefs;
    private boolean use24HourClock;
    private AdView adView;

    public int batteryLevelPercent() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // battery broadcast without subscribing to later ones.
        Intent batteryStatus = registerReceiver(null, iFilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // 50 is the fallback when either extra is missing; otherwise level is scaled to a
        // percentage, so level 45 of scale 50 gives 45 * 100 / 50 = 90. Integer division
        // truncates, so 1 of 3 gives 33.
        int batteryPct = 50;
        if (level != -1 && scale != -1) {
            batteryPct = level * 100 / scale;
        }

        return batteryPct;

    }

    @Override
    public void onClick(View view) {
        // The tag must be a String naming a case below; an unmatched tag launches the preview with
        // empty text, and a null tag throws in the switch.
        String tag = (String) view.getTag();
        String text = "";
        switch (tag) {
            case "time":
                // "HH" counts hours 0 to 23, so midnight shows as 00:00; Locale.US fixes digits
                // and AM/PM text.
                SimpleDateFormat timeFormat = (use24HourClock ? new SimpleDateFormat("HH:mm", Locale.US) : new SimpleDateFormat("hh:mm aa", Locale.US));
                text = timeFormat.format(Calendar.getInstance().getTime());
                break;
            case "date":
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.US);
                text = dateFormat.format(Calendar.getInstance().getTime());
                break;
            case "sliding":
                text = prefs.getString("slideText", "Slide To Unlock");
                break;
            case "lockpad":
                text = "0 1 2 3, CANCEL, DELETE";
                break;
            case "operator":
                // Concatenating with "" always yields a String, so a null operator name becomes
                // the text "null".
                text = "" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
                break;
            case "battery":
                // The fixed 50% stays when reading the battery throws, for example when the sticky
                // intent comes back null.
                text = "50%";
                try {
                    text = batteryLevelPercent() + "%";
                } catch (Exception e) {

                }
                break;
        }
        Intent detailsIntent = new Intent(getApplicationContext(), ViewFontActivity.class);
        detailsIntent.putExtra("text", text);
        detailsIntent.putExtra("tag", tag);
        startActivity(detailsIntent);
        // The interstitial is requested after the preview activity has been started.
        MyApp.getInstance().showInterstitial(getApplicationContext());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fonts);
        //get admob banner
        this.adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The 24-hour format is the default until the preference has been saved.
        use24HourClock = prefs.getBoolean("chk24Hour", true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.flTime).setOnClickListener(this);
        findViewById(R.id.flDate).setOnClickListener(this);
        findViewById(R.id.flSliding).setOnClickListener(this);
        findViewById(R.id.flLockPad).setOnClickListener(this);
        findViewById(R.id.flOperator).setOnClickListener(this);
        findViewById(R.id.flBattery).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fonts, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled starts true, so the rate and home branches both report the item consumed; only
        // other items defer to the superclass.
        boolean handled = true;
        final int itemId = item.getItemId();
        if (itemId == R.id.rate) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            // Opens the store listing for this app's own package id through ACTION_VIEW.
            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(rateIntent);
        } else {
            if (itemId == android.R.id.home) {
                finish();
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            this.adView.resume();
        }
        super.onResume();
    }

}
