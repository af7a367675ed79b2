package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The recording volume wave of the WeGo and WeMS bars: VoiceLineView's bars.
 */
public class WeGoVoiceDrawView extends VoiceLineView {
    public WeGoVoiceDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
