/*
 * Button that disables itself and shows a seconds countdown for SECONDS, then restores its text
 * and enables itself. start saves the current label. The timer is cancelled when the button leaves
 * the window.
 */
package com.gl.education.home.utlis;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that, once started, is disabled and counts down the seconds until it can be pressed again.
 */
public class TimeButton extends Button {

    private static final int SECONDS = 60;

    private CharSequence idleText;
    private CountDownTimer timer;

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Saved so onFinish can restore the label.
        idleText = getText();
        setEnabled(false);
        timer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59,400 ms left shows (59400 + 999) / 1000 = 60 as "60s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText(idleText);
                setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            // Stops ticks from reaching a detached button.
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
