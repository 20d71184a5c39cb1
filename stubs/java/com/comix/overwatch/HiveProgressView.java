/*
 * Draws seven hexagons, one at the centre and six around it at √3 times the radius, each faded in
 * and out by a phase that cycles every animDuration milliseconds. The styled attributes are read
 * once in the constructor, and the view redraws itself on every animation frame for as long as it
 * is visible.
 */
package com.comix.overwatch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for OverwatchProgress's HiveProgressView (not served): seven hexagons in a hive that
 * fade in and out one after another while the view is visible.
 */
public class HiveProgressView extends View {
    private static final int HEXAGONS = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hexagon = new Path();
    private final int animDuration;
    private final int color;
    private final int maxAlpha;
    private final boolean rainbow;
    private final boolean shrink;

    public HiveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HiveProgressView);
        animDuration = a.getInt(R.styleable.HiveProgressView_hive_animDuration, 5000);
        color = a.getColor(R.styleable.HiveProgressView_hive_color, 0xFFFF9800);
        float cornerRadius = a.getDimension(R.styleable.HiveProgressView_hive_cornerRadius, 0);
        maxAlpha = a.getInt(R.styleable.HiveProgressView_hive_maxAlpha, 255);
        rainbow = a.getBoolean(R.styleable.HiveProgressView_hive_rainbow, false);
        shrink = a.getBoolean(R.styleable.HiveProgressView_hive_shrink, false);
        a.recycle();
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 6f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float phase = (SystemClock.uptimeMillis() % animDuration) / (float) animDuration * HEXAGONS * 2;
        for (int i = 0; i < HEXAGONS; i++) {
            // Hexagon 0 is the centre, 1 to 6 lie around it.
            double angle = Math.PI / 3 * i + Math.PI / 6;
            float x = i == 0 ? cx : cx + (float) (Math.cos(angle) * r * Math.sqrt(3));
            float y = i == 0 ? cy : cy + (float) (Math.sin(angle) * r * Math.sqrt(3));
            // Each hexagon fades in during its step and out HEXAGONS steps later.
            float level = Math.max(0, Math.min(1, phase < HEXAGONS ? phase - i : HEXAGONS * 2 - phase - (HEXAGONS - 1 - i)));
            float size = shrink ? r * level : r;
            paint.setColor(rainbow ? Color.HSVToColor(new float[]{360f * i / HEXAGONS, 1, 1}) : color);
            paint.setAlpha((int) (maxAlpha * level));
            hexagon.reset();
            for (int k = 0; k < 6; k++) {
                double a = Math.PI / 3 * k;
                float px = x + (float) (Math.cos(a) * size * 0.95);
                float py = y + (float) (Math.sin(a) * size * 0.95);
                if (k == 0) {
                    hexagon.moveTo(px, py);
                } else {
                    hexagon.lineTo(px, py);
                }
            }
            hexagon.close();
            canvas.drawPath(hexagon, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
