package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The panel after a WeMS lesson's last part: WeTaskFinishView's retry (restart the lesson) and
 * back (leave it) buttons.
 */
public class WeMSDoneView extends WeTaskFinishView {

    public WeMSDoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoneViewListener(final DoneViewListener listener) {
        setViewListener(new FinishListener() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    listener.onRestartClick();
                } else {
                    listener.onExitClick();
                }
            }
        });
    }

    public interface DoneViewListener {
        void onCloseClick();

        void onRestartClick();

        void onExitClick();

        void onFinishClick();
    }
}
