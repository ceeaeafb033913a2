/*
 * Blurs a bitmap for Glide with a two-pass box blur. transform copies the source pixels into an
 * array, and boxBlur averages along each row into a scratch array. A second boxBlur averages along
 * each column back into the first array, and the result goes into a new ARGB_8888 bitmap the size
 * of the source. Both passes share one routine; only the stride arguments differ. Away from the
 * edges each pass averages 25 pixels per axis, so the work grows with pixel count times 25.
 */
package com.customviews;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs the loaded image with a box blur (a horizontal then a vertical pass over the pixels).
 */
public class BlurTransformation extends BitmapTransformation {
    /**
     * Half-width of the window: 12 pixels on each side plus the pixel itself makes 25. It is also
     * part of the cache id, so changing it invalidates earlier cached results.
     */
    private static final int RADIUS = 12;

    public BlurTransformation(Context context) {
        super(Glide.get(context).getBitmapPool());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        // Row pass: length is the width, line starts are width apart and neighbours are 1 apart.
        boxBlur(pixels, pass, width, height, 1, width);
        // Column pass over the row result, with the roles swapped. Pixel (x, y) sits at y*width+x,
        // so column x starts at x and its neighbours are width apart.
        boxBlur(pass, pixels, height, width, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Averages each pixel with its RADIUS neighbours on both sides along one axis. */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int alpha = 0, red = 0, green = 0, blue = 0, count = 0;
                // The window is clipped to the line. At i=0 it covers 0..12, 13 pixels, so each
                // channel is divided by 13 rather than 25.
                for (int neighbour = Math.max(0, i - RADIUS); neighbour <= Math.min(length - 1, i + RADIUS); neighbour++) {
                    int pixel = in[start + neighbour * step];
                    alpha += pixel >>> 24;
                    red += (pixel >> 16) & 0xff;
                    green += (pixel >> 8) & 0xff;
                    blue += pixel & 0xff;
                    count++;
                }
                // Each channel average stays within 0..255, so the shifted fields cannot overlap.
                // Alpha was read with an unsigned shift, so it packs back unchanged.
                out[start + i * step] = (alpha / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
            }
        }
    }

    @Override
    public String getId() {
        // Glide's cache key. Both the runtime class and RADIUS feed it, so subclasses and other
        // radii never share cached bitmaps.
        return getClass().getName() + RADIUS;
    }
}
