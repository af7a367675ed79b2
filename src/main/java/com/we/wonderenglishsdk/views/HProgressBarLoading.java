/*
 * Draws a bar from the left edge across progress percent of the width. setNormalProgress jumps
 * straight to a value, and animateProgress moves from the current value with a ValueAnimator and
 * calls a listener when it finishes. Both cancel any running animation first, so only one animator
 * ever drives progress.
 */
package com.we.wonderenglishsdk.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.we.wonderenglishsdk.R;

/**
 * Thin horizontal page-loading bar: a fill from the left over progress percent of the width, set
 * at once or animated.
 */
public class HProgressBarLoading extends View {
    /**
     * Percent of the width; not clamped, so the caller keeps it between 0 and 100.
     */
    private int progress;
    private Paint paint = new Paint();
    private ValueAnimator animator;

    public HProgressBarLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.colorbanner));
    }

    public void setNormalProgress(int percent) {
        // Without the cancel a running animation would keep writing over the value set here.
        if (animator != null) {
            animator.cancel();
        }
        progress = percent;
        invalidate();
    }

    /**
     * Moves from the current value to percent over durationMs, then tells the listener.
     */
    public void animateProgress(int percent, int durationMs, final OnProgressEndListener listener) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the value drawn now, so a second call carries on from where the first one
        // stopped.
        animator = ValueAnimator.ofInt(progress, percent);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Separate for each animation; ValueAnimator still calls onAnimationEnd after a
            // cancel, and this flag stops a cancelled run from reporting the end.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onProgressEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: width 400 and progress 25 give a fill 100 px wide.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }

    public interface OnProgressEndListener {
        void onProgressEnd();
    }
}
