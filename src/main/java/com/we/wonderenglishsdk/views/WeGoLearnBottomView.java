/*
 * Bottom control bar for a learning screen. It inflates a layout that holds a voice panel and a
 * row of six image buttons. The voice panel has a wave drawing and a close button. Each tap
 * becomes one callback on a BottomViewListener. The view keeps no playback or recording state of
 * its own: callers set the look through the public buttons' selected state and through setVolume,
 * and react to the listener calls. Taps made before setBottomViewListener is called, or after it
 * is given null, are dropped.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;

public class WeGoLearnBottomView extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives every tap callback. It is null until setBottomViewListener is called, and each
     * branch of onClick checks it.
     */
    private BottomViewListener listener;

    private RelativeLayout voiceBack;
    private WeGoVoiceDrawView voiceWave;
    private Button voiceClose;

    private LinearLayout funcBack;
    private RelativeLayout previousView;
    private RelativeLayout playView;
    private RelativeLayout tuneView;
    private RelativeLayout recView;
    private RelativeLayout replyView;
    private RelativeLayout nextView;

    /**
     * Public so the owner can set their selected state directly; onClick reads playBtn's selected
     * state but never changes it.
     */
    public ImageButton previousBtn;
    public ImageButton playBtn;
    public ImageButton tuneBtn;
    public ImageButton recBtn;
    public ImageButton replyBtn;
    public ImageButton nextBtn;


    public WeGoLearnBottomView(Context context) {
        this(context, null);
    }

    public WeGoLearnBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoLearnBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        // Inflating with attachToRoot true makes the layout's views children of this view, so
        // every findViewById call below must come after this line.
        LayoutInflater.from(context).inflate(R.layout.wego_learn_bottom, this, true);

        voiceBack = (RelativeLayout)findViewById(R.id.voice_back);
        voiceWave = (WeGoVoiceDrawView)findViewById(R.id.voice_wave);
        voiceClose = (Button)findViewById(R.id.voice_close);

        funcBack = (LinearLayout)findViewById(R.id.func_back);
        previousView = (RelativeLayout)findViewById(R.id.previous_view);
        playView = (RelativeLayout)findViewById(R.id.play_view);
        tuneView = (RelativeLayout)findViewById(R.id.tune_view);
        recView = (RelativeLayout)findViewById(R.id.rec_view);
        replyView = (RelativeLayout)findViewById(R.id.reply_view);
        nextView = (RelativeLayout)findViewById(R.id.next_view);

        previousBtn = (ImageButton)findViewById(R.id.previous_btn);
        playBtn = (ImageButton)findViewById(R.id.play_btn);
        tuneBtn = (ImageButton)findViewById(R.id.tune_btn);
        recBtn = (ImageButton)findViewById(R.id.rec_btn);
        replyBtn = (ImageButton)findViewById(R.id.reply_btn);
        nextBtn = (ImageButton)findViewById(R.id.next_btn);

        // One listener, this view, serves all seven buttons, and onClick tells them apart by view
        // id.
        previousBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        tuneBtn.setOnClickListener(this);
        recBtn.setOnClickListener(this);
        replyBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        voiceClose.setOnClickListener(this);

        // Requests a first draw of the wave view before any volume has been set.
        voiceWave.invalidate();
    }

    /**
     * Forwards the level unchanged to the wave view, with no range check here.
     */
    public void setVolume(int vol){
        voiceWave.setVolume(vol);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.previous_btn){// pre click
            if(listener != null){
                listener.onPreviousClick();
            }
        }else if(v.getId() == R.id.play_btn) { //play click
            if(listener != null){
                // Passes the state the play button would take after the tap: an unselected playBtn
                // gives onPlayClick(true). The view does not flip the selection itself, so unless
                // the owner calls playBtn.setSelected, every tap reports the same value.
                listener.onPlayClick(!playBtn.isSelected());
            }
        }else if(v.getId() == R.id.tune_btn) { //tune click
            if(listener != null){
                listener.onTuneClick();
            }
        }else if(v.getId() == R.id.rec_btn) { //rec click
            if(listener != null){
                listener.onRecClick();
            }
        }else if(v.getId() == R.id.reply_btn) { //reply click
            if(listener != null){
                listener.onReplyClick();
            }
        }else if(v.getId() == R.id.next_btn) { //next click
            if(listener != null){
                listener.onNextClick();
            }
        }else if(v.getId() == R.id.voice_close) { //close voice
            if(listener != null){
                listener.onVoiceCloseClick();
            }
        }

    }

    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    public void setBottomViewListener(BottomViewListener listene){
        this.listener = listene;
    }

    /**
     * One method per button, and only onPlayClick carries a value.
     */
    public interface BottomViewListener{
        void onPreviousClick();
        void onPlayClick(boolean selected);
        void onTuneClick();
        void onRecClick();
        void onReplyClick();
        void onNextClick();

        void onVoiceCloseClick();
    }

}
