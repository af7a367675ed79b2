/*
 * Delivers delayed tick messages. schedule queues a Message on a private HandlerThread. That
 * thread's handler copies what and arg1 and posts the listener call to mainHandler. cancel removes
 * waiting messages by their what code, and release drops the listener, quits the thread and clears
 * both queues.
 */
package com.we.wonderenglishsdk.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class MessageTimer {
    public interface TimerListener {
        void onTimerTick(int arg, int what);
    }

    /**
     * Created with no Looper argument, so the constructing thread must have a Looper, and listener
     * calls run on that thread.
     */
    public Handler mainHandler = new Handler();

    private TimerListener listener;

    private HandlerThread thread;
    private Handler threadHandler;

    public MessageTimer(TimerListener listener) {
        this.listener = listener;
        thread = new HandlerThread("timer-coming");
        thread.start();

        threadHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(final android.os.Message msg) {
                final int arg = msg.arg1;
                final int what = msg.what;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(MessageTimer.this.listener != null) {
                            MessageTimer.this.listener.onTimerTick(arg, what);
                        }
                    }
                });
            }
        };
    }

    /**
     * Delays are in milliseconds; zero or a negative delay sends the message at once. The what
     * code is the key that cancel uses.
     */
    public void schedule(int what, int delay, int arg1) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        if (thread != null) {
            if (delay <= 0) {
                threadHandler.sendMessage(message);
            } else {
                threadHandler.sendMessageDelayed(message, delay);
            }
        }
    }

    /**
     * Removes only messages still waiting on the timer thread; a tick already posted to
     * mainHandler still runs.
     */
    public void cancel(int what) {
        threadHandler.removeMessages(what);
    }

    public void release() {
        listener = null;
        thread.quit();
        // Clearing mainHandler drops ticks already posted, and the null listener stops any tick
        // that still runs.
        threadHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
    }

}
