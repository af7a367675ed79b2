package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Voice level wave of the WeTalk screens (voice_wave). It is the same bar wave as VoiceLineView,
 * under the name those layouts give it.
 */
public class DrawView extends VoiceLineView {

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
