/*
 * Shows a passage screen with an optional video surface, a speaker icon, a record button, a tune
 * button and a grid of learn items, driven through the hooks it overrides from WeLearnContentView.
 * startVideo first calls showTextAt, which stores the media path and index in inherited fields and
 * clears the surface background. It then shows a still frame from that media as the background and
 * registers the caller's surface callback. onRecordStart later reads the same stored path and
 * index to grab a fresh frame. Record and tune clicks are forwarded to a PassageLookListener when
 * one is set, and the setter hooks map recording and answer state onto the buttons' selected and
 * visible states.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeGoPassageLookView extends WeLearnContentView {

    /**
     * Callback for the two buttons; each method is invoked from a click handler set up in the
     * constructor.
     */
    public interface PassageLookListener {
        void onRecClick();
        void onTuneClick();
    }

    private RelativeLayout videoBackLayout;
    public SurfaceView videoSurface;

    private TextView contentText;
    private ImageView voiceIcon;

    public ImageButton recButton;
    public ImageButton tuneButton;

    private int selectedIndex = 0;
    private String passageText = "";
    private AnimationDrawable voiceAnimation = null;

    private WeGoVocabularyLookGridView gridView;
    private List<WeGoLearnEventObject.LearnItem> passageItems = new ArrayList<>();
    private PassageLookListener listener;

    public WeGoPassageLookView(Context context) {
        this(context, null);
    }

    public WeGoPassageLookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoPassageLookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true makes the layout's children part of this view, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.wego_passage_look_view, this, true);

        videoBackLayout = (RelativeLayout)findViewById(R.id.video_back);
        videoSurface = (SurfaceView)findViewById(R.id.video_surface);

        contentText = (TextView)findViewById(R.id.content_tv);
        voiceIcon = (ImageView)findViewById(R.id.voice_iv);

        recButton = (ImageButton)findViewById(R.id.rec_btn);
        tuneButton = (ImageButton)findViewById(R.id.tune_btn);
        gridView = (WeGoVocabularyLookGridView)findViewById(R.id.gridView);

        recButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before setPassageLookViewListener is called, or after it is given
                // null, are dropped.
                if (listener != null)
                    listener.onRecClick();
            }
        });

        tuneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTuneClick();
            }
        });

    }

    @Override
    public void startVideo(boolean isShowVideo, SurfaceHolder.Callback surfaceCallback,
                           String url, int videoDecodePosition, int maxIndex){
        if(isShowVideo){
            // Storing the url and maxIndex first lets onRecordStart reuse them, and any old
            // background frame is removed before the new one is set.
            showTextAt(url, maxIndex);
            getMmr().setDataSource(url);
            // getFrameAtTime takes microseconds, so the position is scaled by 1000; for example
            // 2500 becomes 2,500,000, and OPTION_PREVIOUS_SYNC picks the sync frame at or before
            // that time.
            Bitmap bitmap = getMmr().getFrameAtTime(videoDecodePosition*1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            Drawable drawable = new BitmapDrawable(bitmap);
            videoBackLayout.setVisibility(View.VISIBLE);
            videoSurface.setVisibility(View.VISIBLE);
            videoSurface.setBackgroundDrawable(drawable);
            videoSurface.getHolder().setKeepScreenOn(true);
            videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // The caller's callback receives the surface lifecycle events, so the caller attaches
            // its player once the surface exists.
            videoSurface.getHolder().addCallback(surfaceCallback);
        }else{
            // GONE removes the surface from layout, while INVISIBLE keeps the space of the back
            // layout.
            videoSurface.setVisibility(View.GONE);
            videoBackLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void stopVideo(boolean isShowVideo, SurfaceHolder.Callback surfaceCallback,
                          String url, int videoDecodePosition, int maxIndex){
        // Performs exactly the steps of startVideo with the same arguments, so whether the surface
        // shows depends only on isShowVideo.
        startVideo(isShowVideo,surfaceCallback,url,videoDecodePosition, maxIndex);
    }

    @Override
    public void onRecordStart(){
        // Acts only while the surface is showing, and only after showTextAt or showHint has stored
        // a media path.
        if(videoSurface != null && videoSurface.getVisibility() == View.VISIBLE) {
            if(audioFilePath!=null) {
                getMmr().setDataSource(audioFilePath);
                // maxIndex is scaled by 1000 to microseconds, the same way as videoDecodePosition
                // in startVideo.
                Bitmap bitmap = getMmr().getFrameAtTime(maxIndex * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                Drawable drawable = new BitmapDrawable(bitmap);
            videoSurface.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    public SurfaceHolder getVideoSurface(){
        // This and getMouthVideoSurface return the same holder, so both kinds of video render into
        // one SurfaceView.
        return videoSurface.getHolder();
    }

    @Override
    public SurfaceHolder getMouthVideoSurface(){
        return videoSurface.getHolder();
    }

    @Override
    public void showTextAt(String audioPath, int maxIndex) {
        audioFilePath = audioPath;
        this.maxIndex = maxIndex;
        // Removing the still frame lets video drawn on the surface be seen.
        if(videoSurface.getBackground()!=null){
            videoSurface.setBackgroundDrawable(null);
        }
    }

    @Override
    public void showHint(String audioPath, int maxIndex) {
        // Performs the same steps as showTextAt.
        audioFilePath = audioPath;
        this.maxIndex = maxIndex;
        if(videoSurface.getBackground()!=null){
            videoSurface.setBackgroundDrawable(null);
        }
    }

    @Override
    public void pauseAudio() {
        voiceIcon.setImageResource(R.drawable.wego_voice_animation);
        // The cast requires wego_voice_animation to be an animation-list drawable; the reference
        // is kept so that resumeAudio can stop it.
        voiceAnimation = (AnimationDrawable)voiceIcon.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void resumeAudio() {
        // Puts the static speaker icon back and stops the animation only if pauseAudio has started
        // one.
        if (voiceIcon != null)
            voiceIcon.setImageResource(R.drawable.wego_loudspeaker1);
        if (voiceAnimation != null)
            voiceAnimation.stop();
    }

    public void setCurrentItem(int position) {
    }

    public void setPassageItems(List<WeGoLearnEventObject.LearnItem> items) {
        // Copies the items into this view's own list, then resets both buttons and hides tune
        // until setShowAnswer(true).
        passageItems.clear();
        passageItems.addAll(items);

        recButton.setSelected(false);
        tuneButton.setSelected(false);
        tuneButton.setVisibility(GONE);

        gridView.setEventGroups(items, true);
        setCurrentItem(0);
    }

    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> items, String keyword) {
        passageItems.clear();
        passageItems.addAll(items);

        recButton.setSelected(false);
        tuneButton.setSelected(false);
        tuneButton.setVisibility(GONE);

        gridView.setEventGroups(items, true);
        setCurrentItem(0);
    }

    @Override
    public void setEnabledState(boolean value) {
        // The enabled state is shown only as the tune button's selected look; the button stays
        // clickable either way.
        tuneButton.setSelected(value);
    }

    @Override
    public void setRecording(boolean value) {
        recButton.setSelected(value);
    }

    @Override
    public void setShowAnswer(boolean value) {
        // GONE is also what setPassageItems and showOptionList restore for each new item set.
        tuneButton.setVisibility(value ? VISIBLE : GONE);
    }

    public void setPassageLookViewListener(PassageLookListener listener) {
        this.listener = listener;
    }

}
