package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The WeSpeak screens' bottom voice bar: the WeGo bar (wave and close button, BottomVoiceListener)
 * under the name their layouts give it. Its mode marks the bar selected while the recognizer, not
 * the evaluator or the recorder, is listening.
 */
public class WeMSBottomVoiceView extends WeGoBottomVoiceView {

    public WeMSBottomVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVoiceMode(boolean recognizing) {
        setSelected(recognizing);
    }

    public void setWaveVisible(boolean recognizing) {
        setVoiceMode(recognizing);
    }

    public void setVoiceState(boolean voiceVisible, boolean closeVisible) {
        setControlsVisible(voiceVisible, closeVisible);
    }

    public void setWaveActive(boolean voiceVisible, boolean closeVisible) {
        setControlsVisible(voiceVisible, closeVisible);
    }
}
