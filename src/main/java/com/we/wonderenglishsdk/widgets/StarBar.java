/*
 * Draws five stars from a 0–5 mark. setStarMark clamps the mark and, when integerMark is set,
 * rounds it; onDraw then draws every star grey and draws the filled color over it, cut to the part
 * of each star the mark covers. starPath builds each star as a ten-point outline.
 */
package com.we.wonderenglishsdk.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of five stars, the first starMark of them filled. With integerMark a mark is rounded to
 * whole stars; otherwise the last star is filled in part.
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    private float starMark;
    private boolean integerMark;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0xfff9a825);
        emptyPaint.setColor(0xffd0d0d0);
    }

    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    public void setStarMark(float mark) {
        // Clamps to the range 0–5, so -1 draws no filled stars and 7 draws five.
        mark = Math.max(0, Math.min(STAR_COUNT, mark));
        // integerMark must be set before the mark, since it is only applied here. Example: 3.6
        // becomes 4.
        starMark = integerMark ? Math.round(mark) : mark;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each star takes a square cell, as large as the height and a fifth of the width allow.
        // Example: 250 × 40 gives 40.
        float size = Math.min(getHeight(), getWidth() / (float) STAR_COUNT);
        for (int i = 0; i < STAR_COUNT; i++) {
            Path star = starPath(i * size + size / 2, getHeight() / 2f, size / 2);
            canvas.drawPath(star, emptyPaint);
            // How much of star i is covered. Example: mark 2.5 gives 1, 1 and 0.5 for stars 0–2,
            // and a negative value for stars 3 and 4, which are skipped.
            float filled = Math.min(1, starMark - i);
            if (filled > 0) {
                canvas.save();
                // The clip cuts the filled star to that share of its cell, from the left.
                canvas.clipRect(i * size, 0, i * size + size * filled, getHeight());
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
        }
    }

    private static Path starPath(float cx, float cy, float radius) {
        Path path = new Path();
        for (int k = 0; k < 10; k++) {
            // Ten points 36° apart, starting straight up.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            // Even points are the tips and odd points are the inner corners, at 0.4 of the radius.
            float r = k % 2 == 0 ? radius : radius * 0.4f;
            float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
            if (k == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        path.close();
        return path;
    }
}
