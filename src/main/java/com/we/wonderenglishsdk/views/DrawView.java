package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The recording volume wave of the older learning screens: VoiceLineView's bars.
 */
public class DrawView extends VoiceLineView {
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
