/*
 * Lets the user pick colors for lock-screen elements and stores each in default SharedPreferences.
 * onCreate paints every swatch ImageView with its saved color (white by default, the sliding color
 * from a resource) and routes the swatch frames to onClick. onClick stores the tapped swatch and
 * its preference key in fields and opens an AmbilWarna picker seeded with the swatch's current
 * color. onOk then saves the chosen color under that key and repaints the swatch. A banner ad is
 * shown once it loads and is paused, resumed and destroyed with the activity.
 */
package fp.lockscreen;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences.Editor prefsEditor;
    ImageView selectedSwatch;
    String selectedKey;
    private AdView adView;

    @Override
    public void onClick(View view) {
        // Each clickable view must be a FrameLayout whose child at index 1 is the swatch ImageView
        // and whose tag is the preference key the color is saved under; any other layout fails
        // these casts.
        FrameLayout swatchLayout = (FrameLayout) (view);
        selectedSwatch = (ImageView) swatchLayout.getChildAt(1);
        selectedKey = (String) view.getTag();
        // onCreate and onOk set each swatch's drawable as a ColorDrawable, so its color is the
        // value last loaded or chosen.
        int currentColor = ((ColorDrawable) selectedSwatch.getDrawable()).getColor();
        pickColor(currentColor);
    }

    void pickColor(int initialColor) {
        new AmbilWarnaDialog(this, initialColor, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dlg) {
                Toast.makeText(getApplicationContext(), "no change", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onOk(AmbilWarnaDialog dlg, int color) {
                // selectedKey and selectedSwatch come from the latest onClick, so the result is
                // routed to whichever swatch was tapped last.
                prefsEditor.putInt(selectedKey, color);
                // commit writes synchronously, so the color is persisted before the swatch is
                // repainted.
                prefsEditor.commit();
                selectedSwatch.setImageDrawable(new ColorDrawable(color));
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_color);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        //get admob banner
        this.adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner switches to VISIBLE only once an ad has actually arrived.
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.flTime).setOnClickListener(this);
        findViewById(R.id.flDate).setOnClickListener(this);
        findViewById(R.id.flSliding).setOnClickListener(this);
        findViewById(R.id.flGradient).setOnClickListener(this);
        findViewById(R.id.flLockPad).setOnClickListener(this);
        findViewById(R.id.flOperator).setOnClickListener(this);
        findViewById(R.id.flBattery).setOnClickListener(this);
        ((ImageView) findViewById(R.id.ivTime)).setImageDrawable(new ColorDrawable(prefs.getInt("timeColor", Color.WHITE)));
        ((ImageView) findViewById(R.id.ivDate)).setImageDrawable(new ColorDrawable(prefs.getInt("dateColor", Color.WHITE)));
        ((ImageView) findViewById(R.id.ivBattery)).setImageDrawable(new ColorDrawable(prefs.getInt("batteryColor", Color.WHITE)));
        ((ImageView) findViewById(R.id.ivSliding)).setImageDrawable(new ColorDrawable(prefs.getInt("slidingColor", getResources().getColor(R.color.sliding_color))));
        ((ImageView) findViewById(R.id.ivGradient)).setImageDrawable(new ColorDrawable(prefs.getInt("gradientColor", Color.WHITE)));
        ((ImageView) findViewById(R.id.ivLockPad)).setImageDrawable(new ColorDrawable(prefs.getInt("lockpadColor", Color.WHITE)));
        ((ImageView) findViewById(R.id.ivOperator)).setImageDrawable(new ColorDrawable(prefs.getInt("operatorColor", Color.WHITE)));
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (adView != null) {
            this.adView.destroy();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Up-navigation finishes the activity and then asks MyApp to show an interstitial with
            // the application context.
            MyApp.getInstance().showInterstitial(getApplicationContext());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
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
