/*
 * Static helpers that read and write the pattern as a String under the key "pattern" in the
 * default preferences, converting to and from char arrays. Null from getPattern means nothing is
 * stored. Passing null to setPattern removes the key, since a null String value is treated as
 * removal.
 */
package lockpattern.util.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/** Stores the encoded unlock pattern in the default SharedPreferences. */
public class PatternSettings {
    private static final String KEY_PATTERN = "pattern";

    public static char[] getPattern(Context context) {
        String pattern = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PATTERN, null);
        return pattern == null ? null : pattern.toCharArray();
    }

    public static void setPattern(Context context, char[] pattern) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_PATTERN, pattern == null ? null : new String(pattern)).commit();
    }
}
