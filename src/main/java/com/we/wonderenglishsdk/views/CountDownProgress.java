/*
 * Draws a stroked ring arc whose sweep follows a percent value. The arc starts at 0 degrees, three
 * o'clock on an Android canvas, and sweeps clockwise for maxProgress times percent degrees; each
 * setter asks for a redraw.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.we.wonderenglishsdk.R;

public class CountDownProgress extends View {

    /**
     * Holds a color resource id, not a color value; onDraw resolves it, so setProgressColor must
     * also be given a resource id.
     */
    private int progressColor;
    /**
     * Stroke width in pixels, also used to inset the arc.
     */
    private int strokeWidth = 8;
    private Paint paint;
    RectF bounds;
    private int maxProgress;
    /**
     * 1 draws the full sweep; setPercent clamps values below 0 to 0, but values above 1 are kept,
     * so the sweep can exceed maxProgress.
     */
    private float percent = 1f;

    public CountDownProgress(Context context) {
        this(context, null);
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bounds = new RectF();
        paint = new Paint();
        maxProgress = 360;
        progressColor = R.color.colorDarkGreen;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        paint.setAntiAlias(true);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(progressColor));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Insetting by half the stroke, 8/2 = 4 px, keeps the stroke inside the view; a 100×100
        // view gets bounds from 4 to 96.
        bounds.left = strokeWidth/2;
        bounds.top = strokeWidth/2;
        bounds.right = width - strokeWidth/2;
        bounds.bottom = height - strokeWidth/2;

        // With maxProgress 360 and percent 0.25, the sweep is 90 degrees, a quarter ring.
        canvas.drawArc(bounds, 0, maxProgress*percent, false, paint);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setPercent(float percent) {
        this.percent = percent;
        if(this.percent<0) this.percent = 0;
        invalidate();
    }
}
