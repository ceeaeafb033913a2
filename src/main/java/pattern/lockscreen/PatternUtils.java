/*
 * One static helper that joins cell indexes into a digit string and hashes it.
 */
package pattern.lockscreen;

import java.security.MessageDigest;
import java.util.List;

/** Turns a drawn pattern into the string that is stored and compared. */
public class PatternUtils {

    /** SHA-1 (hex) of the cells' indexes (row * 3 + column) in drawing order. */
    public static String encodePattern(List<LockPatternView.Cell> pattern) {
        StringBuilder digits = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Cells (0,0), (0,1), (0,2), (1,2) give the digits 0125 before hashing.
            digits.append(cell.row * 3 + cell.column);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(digits.toString().getBytes("UTF-8"))) {
                // Masking with 0xff turns the signed byte into 0..255, so each byte prints as
                // exactly two lowercase hex digits, 40 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
