package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;

import com.we.wonderenglishsdk.R;

/**
 * The WeMS screens' voice bar: WeGoBottomVoiceView's wave and close button, under the names the
 * WeMS learning (setWave*) and test (setVoice*) screens call. The close button reports onCloseClick.
 */
public class WeMSBottomVoiceView extends WeGoBottomVoiceView {

    public WeMSBottomVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveVisible(boolean visible) {
        findViewById(R.id.voice_back).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVoiceMode(boolean visible) {
        setWaveVisible(visible);
    }

    public void setWaveActive(boolean voiceVisible, boolean closeVisible) {
        setControlsVisible(voiceVisible, closeVisible);
    }

    public void setVoiceState(boolean voiceVisible, boolean closeVisible) {
        setControlsVisible(voiceVisible, closeVisible);
    }

    public void setBottomVoiceListener(final BottomVoiceListener listener) {
        setBottomVoiceListener(new WeGoBottomVoiceView.BottomVoiceListener() {
            @Override
            public void onClose() {
                listener.onCloseClick();
            }
        });
    }

    public interface BottomVoiceListener {
        void onCloseClick();
    }
}
