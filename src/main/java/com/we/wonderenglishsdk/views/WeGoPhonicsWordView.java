/*
 * Shows a phonics lesson built from a list of words and a flat list of learn events. Each word
 * gets a clickable item in a top row, and the events whose key matches that word (ignoring case)
 * are grouped under it and handed to a grid of pictures. resetWords or showEventLists builds that
 * grouping and selects the first word. showCurrentWord then feeds the grid and the word text, and
 * setCurPosition picks one event, whose picture goes to the top image. Grid taps, word taps and
 * the record and tune buttons reach the caller through PhonicsWordViewListener, while startVideo
 * swaps the top image for a SurfaceView showing a still frame and showText swaps back.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeGoPhonicsWordView extends WeLearnContentView {
    private ImageView topImage;
    private RelativeLayout videoBack;
    /**
     * The same surface serves both getVideoSurface and getMouthVideoSurface; between startVideo
     * and playback its background holds a still frame.
     */
    public SurfaceView videoSurface;
    private LinearLayout topContainer;
    private WeGoVocabularyLookGridView gridView;
    private TextView contentText;
    private ImageView voiceImage;
    public ImageButton recButton;
    public ImageButton tuneButton;

    /**
     * Picture last requested by showText; a repeat request for it (ignoring case) is skipped, and
     * resetWords and showEventLists clear it so a picture shown before the reset is not skipped on
     * its next request.
     */
    private String imageUrl;
    /**
     * Frame animation started by pauseAudio from the voice icon and stopped by resumeAudio; it
     * stays null until pauseAudio first runs, which is why resumeAudio checks it.
     */
    private AnimationDrawable voiceAnimation;

    public interface PhonicsWordViewListener {
        void onWordChanging();
        void onNextEvent();
        void onPictureSelected(int eventIndex, int lookIndex);
        void onRecClicked();
        void onTuneClicked();
    }

    private PhonicsWordViewListener phonicsListener;

    private List<WeGoLearnEventObject> words;
    /**
     * Events for each word, keyed by the word's exact text and kept in the order of the full event
     * list; two words with the same text share one entry, rebuilt with the same matches.
     */
    private Map<String, List<WeGoLearnEventObject>> wordEvents;
    private List<WeGoPhonicsWordItemView> wordItemViews;
    /**
     * Index into both words and wordItemViews of the word on show; set back to 0 on each rebuild.
     */
    private int wordIndex;

    /**
     * Position, within the current word's event list, of the event whose picture is on top; set by
     * setCurPosition and read by onEnd.
     */
    private int picIndex;
    /**
     * Grid selection from the last tap; both this and lookSubIndex go back to 0 whenever the word
     * or the top picture changes.
     */
    private int lookIndex;
    private int lookSubIndex;

    private boolean wordStarted;

    public WeGoPhonicsWordView(Context context) {
        this(context, null);
    }

    public WeGoPhonicsWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoPhonicsWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        imageUrl = "";
        voiceAnimation = null;
        words = new ArrayList<>();
        wordEvents = new HashMap<>();
        wordItemViews = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.wego_phonics_word_view, this, true);

        topImage = (ImageView) findViewById(R.id.top_iv);
        videoBack = (RelativeLayout) findViewById(R.id.video_back);
        videoSurface = (SurfaceView) findViewById(R.id.video_surface);
        contentText = (TextView) findViewById(R.id.content_tv);
        voiceImage = (ImageView) findViewById(R.id.voice_iv);
        recButton = (ImageButton) findViewById(R.id.rec_btn);
        tuneButton = (ImageButton) findViewById(R.id.tune_btn);

        topContainer = (LinearLayout) findViewById(R.id.top_container);
        gridView = (WeGoVocabularyLookGridView) findViewById(R.id.grid_container);
        // topIndex is a position in the current word's event list, so a tap on another picture
        // first moves the top image there; setCurPosition zeroes the look fields, which is why
        // they are assigned after it.
        gridView.setVocabularyLookGridViewListener(new WeGoVocabularyLookGridView.GridItemClickListener() {
            @Override
            public void onItemClick(int lookIndex, int topIndex, int position) {
                if (topIndex != picIndex) {
                    setCurPosition(topIndex);
                }
                // Qualified with the outer class because the lookIndex parameter shadows the
                // field.
                WeGoPhonicsWordView.this.lookIndex = lookIndex;
                WeGoPhonicsWordView.this.lookSubIndex = position;

                WeGoLearnEventObject word = words.get(wordIndex);
                List<WeGoLearnEventObject> events = wordEvents.get(word.text);
                WeGoLearnEventObject event = events.get(topIndex);

                if (phonicsListener != null) {
                    // event.index is the event's position in the full list passed to resetWords or
                    // showEventLists, not in the word's own list; e.g. if events 2 and 5 match the
                    // word, a tap with topIndex 1 reports 5.
                    phonicsListener.onPictureSelected(event.index, lookIndex);
                }
            }
        });

        recButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phonicsListener != null) {
                    phonicsListener.onRecClicked();
                }
            }
        });

        tuneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phonicsListener != null) {
                    phonicsListener.onTuneClicked();
                }
            }
        });
    }

    @Override
    public void startVideo(boolean show, SurfaceHolder.Callback call, String path, int time, int index) {
        // The still frame comes from the video at time, read as milliseconds and scaled to the
        // microseconds getFrameAtTime expects, taking the nearest sync frame at or before it; e.g.
        // time 1500 asks for 1,500,000 µs.
        if (show) {
            topImage.setVisibility(View.GONE);
            // showTextAt runs first, storing path and index for onRecordStart and clearing any old
            // background before the new frame is set.
            showTextAt(path, index);
            getMmr().setDataSource(path);
            Bitmap bitmap = getMmr().getFrameAtTime(time*1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            videoBack.setVisibility(View.VISIBLE);
            videoSurface.setVisibility(View.VISIBLE);
            videoSurface.setBackgroundDrawable(bd);

            videoSurface.getHolder().setKeepScreenOn(true);
            videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // The caller's callback is added to the holder so that it receives the surface events
            // needed for playback.
            videoSurface.getHolder().addCallback(call);
        } else {
            // Hiding restores the top image; the surface background and any callbacks already
            // added stay as they are.
            topImage.setVisibility(View.VISIBLE);
            videoSurface.setVisibility(View.GONE);
            videoBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void stopVideo(boolean show, SurfaceHolder.Callback call, String path, int time, int index) {
        // Routed through startVideo, so show decides whether the surface or the top image ends up
        // visible.
        startVideo(show, call, path, time, index);
    }

    @Override
    public void onRecordStart() {
        // Puts back the still frame at maxIndex milliseconds from the path stored by showTextAt or
        // showHint, only while the surface is on screen; e.g. maxIndex 2000 asks for 2,000,000 µs.
        if(videoSurface!=null&&videoSurface.getVisibility()==View.VISIBLE &&  audioFilePath != null){
            getMmr().setDataSource(audioFilePath);
            Bitmap bitmap = getMmr().getFrameAtTime(maxIndex*1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            videoSurface.setBackgroundDrawable(bd);
        }
    }

    @Override
    public SurfaceHolder getVideoSurface() {
        return videoSurface.getHolder();
    }

    @Override
    public SurfaceHolder getMouthVideoSurface() {
        return videoSurface.getHolder();
    }

    @Override
    public void showTextAt(String path, int maxIndex) {
        // Stores path and maxIndex for onRecordStart and drops the surface background; showHint
        // does exactly the same.
        this.audioFilePath = path;
        this.maxIndex = maxIndex;
        if(videoSurface.getBackground()!=null){
            videoSurface.setBackgroundDrawable(null);
        }
    }

    @Override
    public void showHint(String path, int maxIndex) {
        this.audioFilePath = path;
        this.maxIndex = maxIndex;
        if(videoSurface.getBackground()!=null){
            videoSurface.setBackgroundDrawable(null);
        }
    }

    @Override
    public void showText(String text) {
        // The text is a picture location for Glide; an equal one leaves everything untouched,
        // including the video state.
        if (imageUrl.equalsIgnoreCase(text))
            return;
        // Showing a new picture hides the video surface first.
        startVideo(false, null, "", 0,0);
        imageUrl = text;
        // The current drawable serves as placeholder, so the old picture stays on screen until the
        // new one is ready.
        Glide.with(getContext())
                .load(text)
                .dontAnimate()
                .placeholder(topImage.getDrawable())
                .into(topImage);

    }

    @Override
    public void pauseAudio() {
        // Swaps the voice icon for the animation drawable and starts it; the cast holds only if
        // that resource is an animation list.
        voiceImage.setImageResource(R.drawable.wego_voice_animation);
        voiceAnimation = (AnimationDrawable) voiceImage.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void resumeAudio() {
        // Puts back the still loudspeaker icon and stops the animation that pauseAudio started.
        if (voiceImage != null)
            voiceImage.setImageResource(R.drawable.wego_loudspeaker1);
        if (voiceAnimation != null)
            voiceAnimation.stop();
    }

    /**
     * Rebuilds the row of word items and the word-to-events grouping from scratch, then shows the
     * first word. Each word's events are found by scanning the full list, so n words and m events
     * take n×m key checks.
     */
    public void resetWords(List<WeGoLearnEventObject> list, List<WeGoLearnEventObject> events) {
        imageUrl = "";
        topContainer.removeAllViews();
        wordItemViews.clear();
        wordEvents.clear();
        words.clear();

        words.addAll(list);
        recButton.setSelected(false);
        tuneButton.setSelected(false);
        tuneButton.setVisibility(View.GONE);
        // Index 0 is harmless even for an empty list, since showCurrentWord returns when wordIndex
        // is past the end.
        wordIndex = 0;
        //add views
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = 32;
        for (int i=0; i<words.size(); i++) {
            WeGoLearnEventObject w = words.get(i);
            WeGoPhonicsWordItemView view = new WeGoPhonicsWordItemView(getContext());
            view.setWord(w.text, i);
            view.setWordItemViewListener(new WeGoPhonicsWordItemView.WordItemListener() {
                @Override
                public void onWordClick(int index) {
                    if (phonicsListener != null) {
                        phonicsListener.onWordChanging();
                    }
                    resumeAudio();
                    // The old item is unmarked before wordIndex moves, because showCurrentWord
                    // marks only the new one.
                    wordItemViews.get(wordIndex).setCurrent(false);
                    wordIndex = index;
                    showCurrentWord();
                }
            });
            topContainer.addView(view, lp);
            wordItemViews.add(view);
            List<WeGoLearnEventObject> wordEventObjects = new ArrayList<>();
            for (int j=0; j<events.size(); j++) {
                WeGoLearnEventObject event = events.get(j);
                // Each event records its position in the full list, which onPictureSelected
                // reports later; the same value is written again on every outer pass.
                event.index = j;
                //first find word match
                if (event.key.equalsIgnoreCase(w.text)) {
                    wordEventObjects.add(event);
                }
            }
            wordEvents.put(w.text, wordEventObjects);
        }
        showCurrentWord();
    }


    /**
     * Performs the same rebuild as resetWords, reached through the WeLearnContentView override.
     */
    @Override
    public void showEventLists(List<WeGoLearnEventObject> list, List<WeGoLearnEventObject> events) {
        imageUrl = "";
        topContainer.removeAllViews();
        wordItemViews.clear();
        wordEvents.clear();
        words.clear();

        words.addAll(list);
        recButton.setSelected(false);
        tuneButton.setSelected(false);
        tuneButton.setVisibility(View.GONE);
        wordIndex = 0;
        //add views
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = 32;
        for (int i=0; i<words.size(); i++) {
            WeGoLearnEventObject w = words.get(i);
            WeGoPhonicsWordItemView view = new WeGoPhonicsWordItemView(getContext());
            view.setWord(w.text, i);
            view.setWordItemViewListener(new WeGoPhonicsWordItemView.WordItemListener() {
                @Override
                public void onWordClick(int index) {
                    if (phonicsListener != null) {
                        phonicsListener.onWordChanging();
                    }
                    resumeAudio();
                    wordItemViews.get(wordIndex).setCurrent(false);
                    wordIndex = index;
                    showCurrentWord();
                }
            });
            topContainer.addView(view, lp);
            wordItemViews.add(view);
            List<WeGoLearnEventObject> wordEventObjects = new ArrayList<>();
            for (int j=0; j<events.size(); j++) {
                WeGoLearnEventObject event = events.get(j);
                event.index = j;
                //first find word match
                if (event.key.equalsIgnoreCase(w.text)) {
                    wordEventObjects.add(event);
                }
            }
            wordEvents.put(w.text, wordEventObjects);
        }
        showCurrentWord();
    }

    public void showCurrentWord() {
        // Returns quietly when there are no words.
        if (wordIndex >= words.size()) {
            return;
        }
        WeGoPhonicsWordItemView wordView = wordItemViews.get(wordIndex);
        wordView.setCurrent(true);

        WeGoLearnEventObject word = words.get(wordIndex);
        List<WeGoLearnEventObject> events = wordEvents.get(word.text);

        wordStarted = true;
        // Starting a word resets the look selection; setCurPosition then selects the first event,
        // so each word needs at least one matching event.
        lookIndex = lookSubIndex = 0;
        gridView.setEvents(events, true);
        contentText.setText(word.text);
        setCurPosition(0);
    }

    /**
     * index is a position in the current word's event list and must be in range, since events.get
     * throws otherwise.
     */
    public void setCurPosition(int index) {
        picIndex = index;
        lookIndex = lookSubIndex = 0;

        WeGoLearnEventObject word = words.get(wordIndex);
        List<WeGoLearnEventObject> events = wordEvents.get(word.text);
        WeGoLearnEventObject event = events.get(index);

        // Goes through showText, so asking for the same picture again does not reload it, and the
        // video surface is hidden.
        showText(event.picture);
        gridView.setCurrent(index);
    }

    @Override
    public void setEnabledState(boolean enabled) {
        // The enabled state shows only as the tune button's selected look.
        tuneButton.setSelected(enabled);
    }

    @Override
    public void setRecording(boolean rec) {
        recButton.setSelected(rec);
    }

    @Override
    public void setShowAnswer(boolean show) {
        // After each rebuild the tune button stays hidden until this is called with true.
        tuneButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEnd() {
        // Stops the voice animation, then asks the listener for the next event while the current
        // picture's event has child events beyond its current child index; a negative index counts
        // as 0, e.g. with 3 children, index -1 or 2 goes on and index 3 does not.
        resumeAudio();
        WeGoLearnEventObject word = words.get(wordIndex);
        List<WeGoLearnEventObject> events = wordEvents.get(word.text);
        WeGoLearnEventObject event = events.get(picIndex);

        if (event.childEvents.size() > Math.max(event.currentChildIndex, 0)) {
            if (phonicsListener != null) {
                phonicsListener.onNextEvent();
            }
            return;
        }
    }

    @Override
    public void setCurrentCupScore(int score) {
        gridView.setCurrentCupScore(score);
    }

    //set listener
    public void setPhonicsWordViewListener(PhonicsWordViewListener listener) {
        this.phonicsListener = listener;
    }
}
