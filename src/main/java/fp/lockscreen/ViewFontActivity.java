/*
 * Font chooser. The preference key and the sample text come from the Intent extras tag and text.
 * The screen lists assets/fonts and adds one padded, touch-highlighted TextView per file, showing
 * the text in that file's typeface. Each view carries its asset path as its tag, so a single click
 * handler saves the tapped path under the key and closes the screen.
 */
package fp.lockscreen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * Shows the given text once in each font of assets/fonts/; a tap stores that font's asset path
 * under the given preference key.
 */
public class ViewFontActivity extends AppCompatActivity implements View.OnClickListener {
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_font);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tag = getIntent().getStringExtra("tag");
        String text = getIntent().getStringExtra("text");
        LinearLayout llFonts = (LinearLayout) findViewById(R.id.llFonts);
        String[] files;
        try {
            files = getAssets().list("fonts");
        } catch (IOException e) {
            // An unreadable asset folder gives an empty list, leaving the screen blank rather than
            // failing.
            files = new String[0];
        }
        // 16 dp of padding converted to pixels for this screen's density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TypedValue bg = new TypedValue();
        // Resolves the theme's selectable background so each row gives touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, bg, true);
        for (String file : files) {
            TextView tv = new TextView(this);
            tv.setText(text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tv.setTextColor(0xDE000000);
            tv.setPadding(pad, pad, pad, pad);
            tv.setBackgroundResource(bg.resourceId);
            // Each font file is read on the main thread while the screen is built.
            tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + file));
            // The same path used for the typeface, so the stored value can be passed back to
            // createFromAsset.
            tv.setTag("fonts/" + file);
            tv.setOnClickListener(this);
            llFonts.addView(tv);
        }
    }

    @Override
    public void onClick(View view) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString(tag, (String) view.getTag()).commit();
        // Closes without setting a result; the choice exists only in the preferences.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
