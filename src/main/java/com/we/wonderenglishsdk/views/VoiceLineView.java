/*
 * Draws a row of vertical bars whose lengths are random, scaled by the last volume set, and
 * redraws itself every 300 ms to animate. Bar colour comes from the voiceColor attribute, with a
 * resource colour as the fallback. setVolume clamps the incoming level and converts it to pixels
 * of the view height. Each onDraw schedules the next one, so the animation keeps running while the
 * view draws.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.we.wonderenglishsdk.R;

public class VoiceLineView extends View {
    private int voiceColor;
    /**
     * Each bar takes lineWidth + lineSpacing = 12 px of width.
     */
    private int lineWidth = 6;
    private int lineSpacing = 6;
    private Paint paint;
    private int maxVolume = 30;
    /**
     * Bar length in pixels, set by setVolume as a fraction of the view height.
     */
    private int volume = 10;
    private boolean started = false;

    public VoiceLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public VoiceLineView(Context context) {
        super(context);
    }

    private void readAttributes(AttributeSet attrs) {
        // The attribute array is recycled in finally even if reading the colour fails.
        TypedArray a = this.getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.VoiceLineView, 0, 0);
        try {
            voiceColor = a.getColor(R.styleable.VoiceLineView_voiceColor,
                    getResources().getColor(R.color.colorbanner));
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The Paint is built on the first draw and reused afterwards.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(voiceColor);
            paint.setStrokeWidth(lineWidth);
            paint.setAntiAlias(true);
        }
        // The bar count is forced odd so the bars sit symmetrically. Example: width 312 gives 26
        // bars; this drops one and shifts the start by 6 px, so 25 bars are drawn starting at x =
        // 12.
        int count = (getWidth() / (lineWidth+lineSpacing));
        int h = getHeight();
        int drawFrom = lineSpacing;
        if (count%2 == 0){
            count--;
            drawFrom = drawFrom + (lineWidth + lineSpacing)/2;
        }
        for (int i = 0; i < count; i++) {
            int half=count/2;
            int dist =0;


            if (i<half)
                dist = i%(half);
            else if (half > 0)
                dist = (half) - (i%(half));


            double rand = Math.random();
            float volFactor = volume*(dist*2/count+1);
            float lineLength = (float)(rand * volFactor) + lineWidth;

            // With zero volume, and for the three bars at each end, the length is short noise
            // under 8 px.
            if (volume==0 || i<3 || i>=count-3)
                lineLength = 8.0f * (float) Math.random();
            if (lineLength> h)
                lineLength = h;

            // Each bar is centred on the vertical midline of the view.
            canvas.drawLine(drawFrom, (float) (h / 2) - lineLength / 2, drawFrom, (float) (h / 2)  + lineLength / 2, paint);
            drawFrom += lineWidth + lineSpacing;
        }
        postRedraw();
    }

    /**
     * Clamps the level to 10..30 and then maps it to a length that is a fraction of the height.
     * Example: height 90 and vol 20 give 60; vol 5 is raised to 10 and gives 30.
     */
    public void setVolume(int vol){
        if (!started) {
            postRedraw();
            started = true;
        }

        if (vol>maxVolume)
            vol = maxVolume;
        if (vol<10)
            vol = 10;

        volume = (vol * getHeight()) / maxVolume;
    }

    private void postRedraw(){
        this.postInvalidateDelayed(300);
    }
}
