/*
 * A BlurTransformation that caches separately from its parent, because getId includes the runtime
 * class name.
 */
package com.customviews;

import android.content.Context;

/**
 * The blurred background of the PIN screen, blurred as the lock pad's background is.
 */
public class BackgroundTransformation extends BlurTransformation {
    public BackgroundTransformation(Context context) {
        super(context);
    }
}
