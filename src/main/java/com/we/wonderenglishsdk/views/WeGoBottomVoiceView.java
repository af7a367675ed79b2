/*
 * Bottom bar for voice input: a backing panel with a volume wave drawing and a close button, whose
 * click is passed to BottomVoiceListener.onClose.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;

public class WeGoBottomVoiceView extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout voiceBack;
    private WeGoVoiceDrawView voiceWave;
    private Button closeButton;

    private BottomVoiceListener listener;

    public WeGoBottomVoiceView(Context context) {
        this(context, null);
    }

    public WeGoBottomVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoBottomVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.wego_voice_bottom, this, true);

        voiceBack = (RelativeLayout) findViewById(R.id.voice_back);
        voiceWave = (WeGoVoiceDrawView) findViewById(R.id.voice_wave);
        closeButton = (Button) findViewById(R.id.voice_close);

        closeButton.setOnClickListener(this);
        // Requests a first draw of the wave before any volume is set.
        voiceWave.invalidate();
    }

    /**
     * Forwards the level straight to the wave view; no range is checked here.
     */
    public void setVolume(int volume) {
        voiceWave.setVolume(volume);
    }

    /**
     * The two controls toggle independently; hidden ones use GONE and take no layout space.
     */
    public void setControlsVisible(boolean voiceVisible, boolean closeVisible) {
        voiceBack.setVisibility(voiceVisible ? VISIBLE : GONE);
        closeButton.setVisibility(closeVisible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a listener is set.
        if (view.getId() == R.id.voice_close && listener != null) {
            listener.onClose();
        }
    }

    //监听
    public void setBottomVoiceListener(BottomVoiceListener listener) {
        this.listener = listener;
    }

    public interface BottomVoiceListener {
        void onClose();
    }
}
