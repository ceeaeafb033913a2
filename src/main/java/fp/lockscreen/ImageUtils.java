/*
 * Reads a file's dimensions without decoding its pixels, picks the largest power-of-two sample
 * size that keeps both sides at or above the request, then decodes at that size. It returns null
 * for a null path or an unreadable image.
 */
package fp.lockscreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes image files scaled down to about a requested size. */
public class ImageUtils {

    public static Bitmap decodeFileBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles only while both halved sides still meet the request. At 4000x3000 asking
        // 1000x700, sample 4 gives 1000x750 and sample 8 would give 500 wide, so it stops at 4.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
