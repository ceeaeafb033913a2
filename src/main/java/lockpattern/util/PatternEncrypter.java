/*
 * Decoding contract: a Context and the stored character form of a pattern go in, and the list of
 * LockPatternView cells comes out.
 */
package lockpattern.util;

import android.content.Context;

import java.util.List;

import pattern.lockscreen.LockPatternView;

/** Turns a stored pattern back into its cells. */
public interface PatternEncrypter {
    List<LockPatternView.Cell> decrypt(Context context, char[] pattern);
}
