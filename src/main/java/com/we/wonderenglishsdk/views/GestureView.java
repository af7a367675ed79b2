package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent touch area over the WeTalk lesson content. A swipe to the left asks for the next
 * event, a swipe to the right for the previous one, and a single tap is reported as a tap.
 */
public class GestureView extends View {
    /** Horizontal travel in px that counts as a swipe. */
    private static final int SWIPE_MIN_DISTANCE = 100;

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
                if (mListener == null || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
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
