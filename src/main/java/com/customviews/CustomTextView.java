/*
 * Paints a TextView's text with a moving highlight. A three-stop gradient one third of the view
 * wide is shifted right each frame by a translation matrix, and the view schedules its own redraw
 * every 30 ms. The shader is rebuilt lazily in onDraw after the colours or the size change, since
 * it is sized from the width. Nothing animates while the width is 0.
 */
package com.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
    private int color1 = Color.GRAY;
    private int color2 = Color.WHITE;
    private LinearGradient shader;
    private final Matrix matrix = new Matrix();
    private float offset;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientColors(int color1, int color2) {
        this.color1 = color1;
        this.color2 = color2;
        shader = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shader = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        if (w > 0) {
            if (shader == null) {
                shader = new LinearGradient(0, 0, w / 3f, 0, new int[]{color1, color2, color1}, null, Shader.TileMode.CLAMP);
            }
            // Steps 1/60 of the width per frame. Once past the right edge it restarts a third of
            // the width left of zero; at width 300 it moves 5 px at a time from -100 to just over
            // 300.
            offset = offset > w ? -w / 3f : offset + w / 60f;
            matrix.setTranslate(offset, 0);
            shader.setLocalMatrix(matrix);
            getPaint().setShader(shader);
            // Requests the next frame, so the animation keeps running as long as the view is drawn
            // with a nonzero width.
            postInvalidateDelayed(30);
        }
        super.onDraw(canvas);
    }
}
