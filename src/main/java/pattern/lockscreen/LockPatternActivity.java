/*
 * Two-step pattern setup. The first pattern of at least four cells is encoded with PatternUtils
 * and held in firstPattern. A second, identical drawing saves it through PatternSettings, marks
 * pattern security in the preferences and finishes with RESULT_OK. A mismatch or a short pattern
 * shows the wrong state and a message, then resetRunnable clears the grid a second later.
 * firstPattern drives both the prompt and the button, which cancels in step one and restarts in
 * step two.
 */
package pattern.lockscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import fp.lockscreen.R;
import lockpattern.util.prefs.PatternSettings;

/** Makes the unlock pattern: drawn once, then again to confirm. */
public class LockPatternActivity extends AppCompatActivity {
    /**
     * Shorter patterns get the connect-4-dots message and count as neither drawing.
     */
    private static final int MIN_CELLS = 4;

    private TextView infoText;
    private LockPatternView lockPatternView;
    private Button confirmButton;
    private String firstPattern;

    /**
     * Clears the drawing and restores the prompt for the current step. It is posted after a wrong
     * pattern and removed whenever a new drawing starts.
     */
    private final Runnable resetRunnable = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
            showPrompt();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alp_42447968_lock_pattern_activity);
        infoText = (TextView) findViewById(R.id.alp_42447968_textview_info);
        lockPatternView = (LockPatternView) findViewById(R.id.alp_42447968_view_lock_pattern);
        lockPatternView.setDotsColor(Color.DKGRAY);
        // The fingerprint icon in this layout is hidden while a pattern is being set.
        findViewById(R.id.ivFinger).setVisibility(View.GONE);
        confirmButton = (Button) findViewById(R.id.alp_42447968_button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In step one the button cancels with RESULT_CANCELED; in step two it drops the
                // first pattern and starts over.
                if (firstPattern == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    firstPattern = null;
                    resetRunnable.run();
                }
            }
        });
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {
                // A new touch cancels a pending reset, so the reset cannot wipe the drawing in
                // progress.
                lockPatternView.removeCallbacks(resetRunnable);
                showPrompt();
            }

            public void onPatternCleared() {
                lockPatternView.removeCallbacks(resetRunnable);
                showPrompt();
            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                patternDetected(pattern);
            }
        });
        showPrompt();
    }

    private void showPrompt() {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        infoText.setText(firstPattern == null ? R.string.alp_42447968_msg_draw_an_unlock_pattern
                : R.string.alp_42447968_msg_redraw_pattern_to_confirm);
        updateButton();
    }

    private void updateButton() {
        confirmButton.setText(firstPattern == null ? R.string.alp_42447968_cmd_cancel : R.string.alp_42447968_cmd_retry);
    }

    private void patternDetected(List<LockPatternView.Cell> pattern) {
        // firstPattern is left as it is, so in step two the screen keeps waiting for the
        // confirming drawing.
        if (pattern.size() < MIN_CELLS) {
            showWrong(R.string.alp_42447968_msg_connect_4_dots);
            return;
        }
        String encoded = PatternUtils.encodePattern(pattern);
        if (firstPattern == null) {
            firstPattern = encoded;
            showPrompt();
        } else if (firstPattern.equals(encoded)) {
            // Only a confirmed pattern is stored. chkPin with isPattern true and secPosition 3 is
            // how MainActivity tells a pattern from a PIN and selects the pattern button.
            PatternSettings.setPattern(this, encoded.toCharArray());
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("isPattern", true)
                    .putBoolean("chkPin", true)
                    .putInt("secPosition", 3)
                    .commit();
            setResult(RESULT_OK);
            finish();
        } else {
            // A mismatch restarts from step one, not just the second drawing.
            firstPattern = null;
            showWrong(R.string.alp_42447968_msg_try_again);
        }
    }

    private void showWrong(int message) {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        infoText.setText(message);
        updateButton();
        // The Wrong display stays for one second before the reset.
        lockPatternView.postDelayed(resetRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removes a pending reset so it cannot run after the activity is gone.
        lockPatternView.removeCallbacks(resetRunnable);
        super.onDestroy();
    }
}
