/*
 * Footer control strip for the learning screen. It keeps the StateCallbacks given to
 * setControlInterface and declares setters for back and next buttons, play state, volume, and
 * record and submit enablement, all empty here. Its queries isPlaying and isPrevEnabled always
 * return false in this class.
 */
package com.we.wonderenglishsdk.views.LearnViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.activity.learn.LearnCallbacks;

/**
 * <p/>
 * 展示一些控制相关的View
 */
public class WeLearnFooterView extends RelativeLayout {
    /**
     * Null until setControlInterface runs; no method here calls it.
     */
    LearnCallbacks.StateCallbacks controlInterface;

    public WeLearnFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
    }

    public void setControlInterface(LearnCallbacks.StateCallbacks controlInterface) {
        this.controlInterface = controlInterface;
    }

    public void setButtons(boolean back, boolean next) {
    }

    public boolean isPlaying() {
        return false;
    }

    public void setPlaying(boolean playing) {
    }

    public void setNextEnabled(boolean enabled) {
    }

    public boolean isPrevEnabled() {
        return false;
    }

    public void setVolume(int volume) {
    }

    public void setRecordEnabled(boolean b) {
    }

    public void setSubmitEnabled(boolean b) {
    }
}
