/*
 * Fixed-size overlay that marks touches with translucent white dots and can play a click. Each
 * ACTION_DOWN appends its point to a list capped at the last ten, plays the loaded sound if a pool
 * exists, and redraws. onTouchEvent always returns false, so the view never consumes a gesture and
 * gets no further events of it after the down. Sound plays only after createLegacySoundPool has
 * run; refreshDots wipes the marks.
 */
package com.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import fp.lockscreen.R;

public class EffectView extends View {
    private static final int MAX_DOTS = 10;
    private final int width;
    private final int height;
    private final ArrayList<float[]> dots = new ArrayList<float[]>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SoundPool soundPool;
    private int clickId;

    public EffectView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        // Alpha 0x99 is 153 of 255, about 60% opaque.
        paint.setColor(0x99FFFFFF);
    }

    public void refreshDots() {
        dots.clear();
        invalidate();
    }

    public void createLegacySoundPool() {
        if (soundPool != null) {
            soundPool.release();
        }
        // Any earlier pool is released first, so repeated calls keep one pool. This one allows up
        // to 10 simultaneous streams, and clickId is only valid for the current pool.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        clickId = soundPool.load(getContext(), R.raw.click10, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the constructor; the parent's measure specs are ignored.
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dots.add(new float[]{event.getX(), event.getY()});
            if (dots.size() > MAX_DOTS) {
                dots.remove(0);
            }
            if (soundPool != null) {
                soundPool.play(clickId, 1.0f, 1.0f, 1, 0, 1.0f);
            }
            invalidate();
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 12 dp radius in pixels, for example 24 px at density 2.
        float radius = 12 * getResources().getDisplayMetrics().density;
        for (float[] dot : dots) {
            canvas.drawCircle(dot[0], dot[1], radius, paint);
        }
    }
}
