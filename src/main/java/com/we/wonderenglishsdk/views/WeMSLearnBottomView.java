/*
 * Bottom control bar for a learning screen. It switches between a row of function buttons and a
 * voice panel with a volume wave, and can show a reply box with audio and finish buttons. Every
 * clickable child goes through the single onClick, which forwards by view id to the
 * BottomViewListener. With no listener set, taps do nothing, except finish, which still hides the
 * reply box. The image buttons are public fields, so the owner can change their state, such as the
 * playBtn selection that onClick reads.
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

public class WeMSLearnBottomView extends RelativeLayout implements View.OnClickListener{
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
    public ImageButton previousBtn;
    public ImageButton playBtn;
    public ImageButton tuneBtn;
    public ImageButton recBtn;
    public ImageButton replyBtn;
    public ImageButton nextBtn;
    private RelativeLayout replyContainer;
    private Button replyAudioBtn;
    private Button finishBtn;
    /**
     * Null until setBottomViewListener is called, and every branch of onClick checks it before
     * use.
     */
    private BottomViewListener listener;
    public WeMSLearnBottomView(Context context) {
        this(context,null);
    }

    public WeMSLearnBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSLearnBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.wems_learn_bottom,this,true);
        voiceBack = (RelativeLayout) findViewById(R.id.voice_back);
        voiceWave = (WeGoVoiceDrawView) findViewById(R.id.voice_wave);
        voiceClose = (Button) findViewById(R.id.voice_close);
        funcBack = (LinearLayout) findViewById(R.id.func_back);
        previousView = (RelativeLayout) findViewById(R.id.previous_view);
        playView = (RelativeLayout) findViewById(R.id.play_view);
        tuneView = (RelativeLayout) findViewById(R.id.tune_view);
        recView = (RelativeLayout) findViewById(R.id.rec_view);
        replyView = (RelativeLayout) findViewById(R.id.reply_view);
        nextView = (RelativeLayout) findViewById(R.id.next_view);
        previousBtn = (ImageButton) findViewById(R.id.previous_btn);
        playBtn = (ImageButton) findViewById(R.id.play_btn);
        tuneBtn = (ImageButton) findViewById(R.id.tune_btn);
        recBtn = (ImageButton) findViewById(R.id.rec_btn);
        replyBtn = (ImageButton) findViewById(R.id.reply_btn);
        nextBtn = (ImageButton) findViewById(R.id.next_btn);
        replyContainer = (RelativeLayout) findViewById(R.id.replyView);
        replyAudioBtn = (Button) findViewById(R.id.replyAudioBtn);
        finishBtn = (Button) findViewById(R.id.finishBtn);

        previousBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        tuneBtn.setOnClickListener(this);
        recBtn.setOnClickListener(this);
        replyBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        voiceClose.setOnClickListener(this);
        replyAudioBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);

        // Requests a first draw of the wave before any volume has been set.
        voiceWave.invalidate();
    }

    public void setVolume(int volume){
        voiceWave.setVolume(volume);
    }

    /**
     * The voice panel and the function row are exclusive: state true shows the panel and hides the
     * row, false does the reverse.
     */
    public void setVoiceMode(boolean state, boolean isFuncShow){
        voiceBack.setVisibility(state? View.VISIBLE: View.GONE);
        funcBack.setVisibility(state?View.GONE:View.VISIBLE);
    }

    public void setPreviousNextVisible(boolean state){
        previousView.setVisibility(state?View.VISIBLE:View.GONE);
        nextView.setVisibility(state?View.VISIBLE:View.GONE);
    }

    /**
     * Leaves voice mode first, so the function row is back before the reply box is shown or
     * hidden.
     */
    public void setReplyVisible(boolean visible){
        setVoiceMode(false,false);
        replyContainer.setVisibility(visible?View.VISIBLE: View.GONE);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.previous_btn){
            if(listener!=null){
                listener.onPreviousClick();
            }
        }else if(view.getId() == R.id.play_btn){
            if(listener!=null){
                // Sends the opposite of the button's current selection, so an unselected button
                // reports true. The button's selected state is not changed here; the owner has to
                // update it.
                listener.onPlayClick(!playBtn.isSelected());
            }
        }else if(view.getId() == R.id.tune_btn){
            if(listener!=null){
                listener.onTuneClick();
            }
        }else if(view.getId() == R.id.rec_btn){
            if(listener!=null){
                listener.onRecClick();
            }
        }else if(view.getId() == R.id.reply_btn){
            if(listener!=null){
                listener.onReplyClick();
            }
        }else if(view.getId() == R.id.next_btn){
            if(listener!=null){
                listener.onNextClick();
            }
        }else if(view.getId() == R.id.voice_close){
            if(listener!=null){
                listener.onVoiceCloseClick();
            }
        }else if(view.getId() == R.id.replyAudioBtn){
            if(listener!=null){
                listener.onReplyAudioClick();
            }
        }else if(view.getId() == R.id.finishBtn){
            // The reply box is hidden before the listener runs, even when no listener is set.
            setReplyVisible(false);
            if(listener!=null){
                listener.onFinishClick();
            }
        }
    }

    public void setBottomViewListener(BottomViewListener listener){
        this.listener = listener;
    }

    /**
     * One callback per button. onPlayClick carries the toggled selection computed in onClick.
     */
    public interface BottomViewListener{
        void onPreviousClick();
        void onPlayClick(boolean selected);
        void onTuneClick();
        void onRecClick();
        void onReplyClick();
        void onNextClick();

        void onVoiceCloseClick();
        void onReplyAudioClick();
        void onFinishClick();
    }
}
