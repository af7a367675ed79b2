/*
 * Control bar for a learning screen. It inflates a voice panel (voiceBack, holding a volume-driven
 * wave and a close button) and a function panel (funcBack, holding previous, play, tune, record,
 * reply and next buttons). setButtons switches which panel shows. The other setters map state onto
 * button selection and container visibility. Every click goes through one onClick, which forwards
 * it to the inherited controlInterface when that is set.
 */
package com.we.wonderenglishsdk.views.LearnViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.WeGoVoiceDrawView;

public class WeGoLearnFooterView extends WeLearnFooterView implements View.OnClickListener{

    //VIEW
    private RelativeLayout voiceBack;
    private WeGoVoiceDrawView voiceWave;
    private Button voiceClose;
    private LinearLayout funcBack;

    private RelativeLayout previousView, playView, tuneView, recView,replyView, nextView;
    public ImageButton previousButton, playButton, tuneButton, recButton, replyButton, nextButton;
    public WeGoLearnFooterView(Context context) {
        this(context, null);
    }
    public WeGoLearnFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public WeGoLearnFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);


        LayoutInflater.from(context).inflate(R.layout.wego_learn_bottom, this, true);

        voiceBack = findViewById(R.id.voice_back);
        voiceWave = findViewById(R.id.voice_wave);
        voiceClose = findViewById(R.id.voice_close);
        funcBack = findViewById(R.id.func_back);

        previousView = findViewById(R.id.previous_view);
        playView = findViewById(R.id.play_view);
        tuneView = findViewById(R.id.tune_view);
        recView = findViewById(R.id.rec_view);
        replyView = findViewById(R.id.reply_view);
        nextView = findViewById(R.id.next_view);

        previousButton = findViewById(R.id.previous_btn);
        playButton = findViewById(R.id.play_btn);
        tuneButton = findViewById(R.id.tune_btn);
        recButton = findViewById(R.id.rec_btn);
        replyButton = findViewById(R.id.reply_btn);
        nextButton = findViewById(R.id.next_btn);

        // All seven click targets share this instance as their listener, so onClick tells them
        // apart by view ID.
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        tuneButton.setOnClickListener(this);
        recButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        voiceClose.setOnClickListener(this);
        // Requests a first redraw of the wave view before any volume has been set.
        voiceWave.invalidate();
    }

    /**
     * True while the voice panel is showing, that is, after setButtons was last called with
     * isEnabled true.
     */
    @Override
    public boolean isPrevEnabled() {
        return voiceBack.getVisibility() == VISIBLE;
    }
    /**
     * Only the previous and next containers change visibility; the play button itself is left as
     * it is.
     */
    @Override
    public void setPlaying(boolean playing) {
        previousView.setVisibility(playing ? VISIBLE : GONE);
        nextView.setVisibility(playing ? VISIBLE : GONE);
    }

    @Override
    public boolean isPlaying() {
        return playButton.isEnabled();
    }
    /**
     * The volume goes straight to the wave view, which draws from it.
     */
    @Override
    public void setVolume(int vol) {
        voiceWave.setVolume(vol);
    }

    /**
     * Exactly one of the two panels is visible afterwards: true shows the voice panel and hides
     * the function panel, false does the reverse.
     */
    @Override
    public void setButtons(boolean isEnabled, boolean isPlay) {
        voiceBack.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        funcBack.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Stored as the play button's selected state, which onClick inverts when it reports a play
     * tap.
     */
    @Override
    public void setNextEnabled(boolean e) {
        playButton.setSelected(e);
    }

    /**
     * Stored only as the tune button's selected state; the tune click branch does not read it.
     */
    @Override
    public void setRecordEnabled(boolean e) {
        tuneButton.setSelected(e);
    }

    /**
     * Stored only as the record button's selected state; the record click branch does not read it.
     */
    @Override
    public void setSubmitEnabled(boolean e) {
        recButton.setSelected(e);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.previous_btn){
            if(controlInterface != null){
                controlInterface.onPreviousClick();
            }
        } else if (v.getId() == R.id.play_btn){
            if(controlInterface != null){
                // Reports the opposite of the play button's selected state. For example, after
                // setNextEnabled(true), a tap passes false.
                controlInterface.onPlayClick(!playButton.isSelected());
            }
        } else if (v.getId() == R.id.tune_btn){
            if(controlInterface != null){
                controlInterface.onTuneClick();
            }
        } else if (v.getId() == R.id.rec_btn){
            if(controlInterface != null){
                controlInterface.onRecordClick();
            }
        } else if (v.getId() == R.id.reply_btn){
            if(controlInterface != null){
                controlInterface.onReplyClick();
            }
        }  else if (v.getId() == R.id.next_btn) {
            if(controlInterface != null){
                controlInterface.onNextClick();
            }
        } else if (v.getId() == R.id.voice_close) {
            if (controlInterface != null){
                controlInterface.onVoiceClose();
            }
        }
    }
}
