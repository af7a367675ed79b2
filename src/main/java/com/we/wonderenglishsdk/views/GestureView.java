package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch area over a lesson: a swipe to the left reports next, to the right previous, a tap reports
 * tap.
 */
public class GestureView extends View {
    private GestureListener mListener;
    private GestureDetector detector;

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener != null) {
                    mListener.onTap();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                // Mostly sideways moves count, so vertical scrolling stays a non-event.
                if (mListener == null || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (dx < 0) {
                    mListener.onNext();
                } else {
                    mListener.onPrevious();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void setmListener(GestureListener listener) {
        this.mListener = listener;
    }

    public interface GestureListener {
        void onNext();

        void onPrevious();

        void onTap();
    }
}
