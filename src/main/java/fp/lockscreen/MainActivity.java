/*
 * Settings screen built on the default SharedPreferences. The security radio buttons start
 * SetPinActivity or LockPatternActivity for a result. The option checkboxes write the key in their
 * tag on every change, and the spinner writes finishAnim. The fingerprint option turns on only
 * after FingerPrintTrialActivity returns OK. After every click and every result, showSecurity
 * re-reads secPosition, chkPin and isPattern, so the radio group and the change-PIN button show
 * what is stored rather than what was tapped.
 */
package fp.lockscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import pattern.lockscreen.LockPatternActivity;

/**
 * The launcher: sets the security (none, PIN or pattern), the fingerprint press, the unlock
 * animation and the lock screen options, and opens the wallpaper, colour and font screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Request codes that tell onActivityResult which screen returned: setting a PIN or pattern,
     * confirming PIN removal, or the fingerprint trial.
     */
    static final int REQUEST_SECURITY = 1, REQUEST_REMOVE_PIN = 2, REQUEST_FINGER = 3;
    /**
     * Each key doubles as a checkbox tag in the layout, because the boxes are found by tag below.
     */
    static final String[] OPTION_KEYS = {"chkStatusbar", "chk24Hour", "chkBlur", "chkEffect", "chkSound", "chkVib"};
    /**
     * Indexed by the stored secPosition: 0 none, 1 and 2 the two PIN lengths, 3 pattern, which is
     * what LockPatternActivity stores.
     */
    static final int[] SECURITY_IDS = {R.id.rbNone, R.id.rbPin4, R.id.rbPin6, R.id.rbPattern};
    SharedPreferences prefs;
    RadioGroup securityGroup;
    CheckBox fingerBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        securityGroup = (RadioGroup) findViewById(R.id.rgSecurity);
        for (int id : SECURITY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.btnChangePass).setOnClickListener(this);
        findViewById(R.id.btnThemes).setOnClickListener(this);
        findViewById(R.id.btnColors).setOnClickListener(this);
        findViewById(R.id.btnFonts).setOnClickListener(this);
        findViewById(R.id.btnNotifAccess).setOnClickListener(this);
        fingerBox = (CheckBox) findViewById(R.id.chkFinger);
        // The fingerprint state always comes from the preferences, never from the layout default.
        fingerBox.setChecked(prefs.getBoolean("chkFinger", false));
        fingerBox.setOnClickListener(this);
        // The layout's checked state is each option's default, the one MyLockService reads.
        for (String key : OPTION_KEYS) {
            // Searched from the content root by tag, so the option boxes need no ids.
            CheckBox box = (CheckBox) findViewById(android.R.id.content).findViewWithTag(key);
            box.setChecked(prefs.getBoolean(key, box.isChecked()));
            box.setOnCheckedChangeListener(this);
        }
        Spinner animSpinner = (Spinner) findViewById(R.id.spFinishAnim);
        // Entry 1 is selected when nothing has been stored yet.
        animSpinner.setSelection(prefs.getInt("finishAnim", 1));
        animSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prefs.edit().putInt("finishAnim", position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        showSecurity();
    }

    /**
     * showSecurity selects the radio button from secPosition. The change-PIN button is shown only
     * for a PIN, not a pattern, because LockPatternActivity sets chkPin too.
     */
    void showSecurity() {
        securityGroup.check(SECURITY_IDS[prefs.getInt("secPosition", 0)]);
        boolean pinSet = prefs.getBoolean("chkPin", false) && !prefs.getBoolean("isPattern", false);
        findViewById(R.id.btnChangePass).setVisibility(pinSet ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        // The tag is the preference key from OPTION_KEYS, so one listener serves every option box.
        prefs.edit().putBoolean((String) box.getTag(), checked).commit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tapped radio button is not saved here; the started screen returns and the stored state
        // decides.
        if (id == R.id.rbPin4 || id == R.id.rbPin6) {
            // is6dig tells SetPinActivity which PIN length the chosen button stands for.
            startActivityForResult(new Intent(this, SetPinActivity.class).putExtra("is6dig", id == R.id.rbPin6), REQUEST_SECURITY);
        } else if (id == R.id.rbPattern) {
            startActivityForResult(new Intent(this, LockPatternActivity.class), REQUEST_SECURITY);
        } else if (id == R.id.rbNone) {
            // Removing a PIN first asks for it through a confirmation screen. A pattern, or no
            // security, is dropped at once without confirmation.
            if (prefs.getBoolean("chkPin", false) && !prefs.getBoolean("isPattern", false)) {
                startActivityForResult(new Intent(this, SetPinActivity.class).putExtra("isChange", true)
                        .putExtra("isConfirmation", true).putExtra("is6dig", prefs.getBoolean("is6dig", false)), REQUEST_REMOVE_PIN);
            } else {
                // Clears both flags and secPosition together, so showSecurity then shows none and
                // hides the change-PIN button.
                prefs.edit().putBoolean("chkPin", false).putBoolean("isPattern", false).putInt("secPosition", 0).commit();
            }
        } else if (id == R.id.btnChangePass) {
            // Started without a result, so nothing in this activity reacts when it returns.
            startActivity(new Intent(this, SetPinActivity.class).putExtra("isChange", true).putExtra("is6dig", prefs.getBoolean("is6dig", false)));
        } else if (id == R.id.chkFinger) {
            // The click has already toggled the box. A new check is undone until the trial
            // succeeds; an uncheck is saved at once.
            if (fingerBox.isChecked()) {
                fingerBox.setChecked(false);
                startActivityForResult(new Intent(this, FingerPrintTrialActivity.class), REQUEST_FINGER);
            } else {
                prefs.edit().putBoolean("chkFinger", false).commit();
            }
        } else if (id == R.id.btnThemes) {
            startActivity(new Intent(this, ThemesActivity.class));
        } else if (id == R.id.btnColors) {
            startActivity(new Intent(this, ColorActivity.class));
        } else if (id == R.id.btnFonts) {
            startActivity(new Intent(this, FontsActivity.class));
        } else if (id == R.id.btnNotifAccess) {
            // Opens the system page where the user grants notification access, which a
            // NotificationListenerService such as NotificationService needs.
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
        // Runs after every click, including those that only start a screen. A freshly tapped radio
        // button therefore snaps back to the stored choice until a result is saved.
        showSecurity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PIN removal confirmed. isPattern needs no reset here, because this request is only made
        // when it is false.
        if (requestCode == REQUEST_REMOVE_PIN && resultCode == RESULT_OK) {
            prefs.edit().putBoolean("chkPin", false).putInt("secPosition", 0).commit();
        } else if (requestCode == REQUEST_FINGER && resultCode == RESULT_OK) {
            prefs.edit().putBoolean("chkFinger", true).commit();
            fingerBox.setChecked(true);
        }
        // Also runs on cancel, keeping the screen on the stored choice.
        showSecurity();
    }
}
