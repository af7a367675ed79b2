/*
 * Shows a scripted dialogue as a vertical list of speaker blocks, highlights the sentence being
 * read and colours each sentence by its score. setSRItems groups consecutive events with the same
 * speaker name into Speaker entries held in the list the adapter renders. onEnd then steps
 * currentEventIndex forward one event at a time, fading the previous sentence and highlighting the
 * next. setOptionState colours the current sentence and adds up the totals. Once the last event
 * has passed or releaseResources runs, recording is true, and tapping a sentence through
 * selectSentence moves the current event there and reports its index to the listener.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.adapter.DoDialogueReadingAdapter;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeDoDialogueReadingSRView extends WeLearnContentView {
    private View contentView;
    private RecyclerView recyclerView;
    private DoDialogueReadingAdapter adapter;
    private TextView tipView;

    private int defaultColor;
    private int rightFadedColor;
    private int rightColor;
    private int wrongFadedColor;
    private int wrongColor;
    private int highlightColor;

    /**
     * The adapter receives this same list instance in the constructor, and setSRItems clears and
     * refills it in place rather than replacing it.
     */
    List<Speaker> speakers = new ArrayList<>();
    List<WeGoLearnEventObject> events;
    Context context;
    public int totalScore;
    public int sentenceCount;
    private ReadingListener viewListener;

    public WeDoDialogueReadingSRView(Context context) {
        this(context, null);
    }

    public WeDoDialogueReadingSRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDoDialogueReadingSRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        this.context = context.getApplicationContext();
        this.contentView = LayoutInflater.from(context).inflate(R.layout.wedo_dialogreadingsr_view, this, true);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.tipView = (TextView) findViewById(R.id.tip_tv);

        // Each faded colour has the same RGB as its full colour with alpha 100, and onEnd tells
        // them apart by exact int comparison.
        this.defaultColor = Color.argb(255, 135, 107, 49);
        this.rightColor = Color.rgb(69, 189, 45);
        this.rightFadedColor = Color.argb(100, 69, 189, 45);
        this.wrongColor = Color.rgb(197, 10, 10);
        this.wrongFadedColor = Color.argb(100, 197, 10, 10);
        this.highlightColor = Color.BLACK;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        // Taps on a word in the list are routed to selectSentence with the speaker position and
        // the sentence position within that speaker.
        this.adapter = new DoDialogueReadingAdapter(this.context, this.speakers);
        this.recyclerView.setAdapter(adapter);
        this.adapter.setOnWordClickListener(new DoDialogueReadingAdapter.OnWordClickListener() {
            @Override
            public void onWordClick(int speakerIndex, int sentenceIndex) {
                selectSentence(speakerIndex, sentenceIndex);
            }
        });
    }

    @Override
    public void onRecordEnd() {
        this.setInterceptTouch(false);
    }

    @Override
    public void setSRItems(List<WeGoLearnEventObject> items) {

        this.recording = false;
        this.finished = false;

        //reset
        this.currentEventIndex = -1;
        this.sentenceCount = 0;
        this.totalScore = 0;

        this.tipView.setVisibility(View.INVISIBLE);

        this.speakers.clear();

        this.events = items;
        Speaker speaker = null;
        for (int i = 0; i < this.events.size(); i++) {
            WeGoLearnEventObject event = this.events.get(i);
            // The first event always opens a speaker; later events open a new one only when their
            // name differs, ignoring case, from the last speaker's. For names A, A, B, a this
            // gives A (start 0, two sentences), B (start 2) and a (start 3), so every speaker
            // holds at least one sentence.
            if (this.speakers.size() == 0) {
                speaker = new Speaker(event.name, event.avatar, i);
                speakers.add(speaker);
            }
            if (!speakers.get(speakers.size() - 1).name.equalsIgnoreCase(event.name)) {
                speaker = new Speaker(event.name, event.avatar, i);
                speakers.add(speaker);
            }

            // Every sentence starts in the default colour; onEnd and setOptionState recolour it
            // later.
            Sentence sentence = new Sentence(event.text, this.defaultColor);
            speaker.sentences.add(sentence);
        }
        scrollToSpeaker(0);
    }

    /**
     * The adapter's revealPosition doubles as the current speaker position that onEnd and
     * setOptionState read back.
     */
    private void scrollToSpeaker(int index) {
        this.adapter.setRevealPosition(index);
        this.recyclerView.smoothScrollToPosition(index);
    }

    /**
     * One run of consecutive events by the same speaker; startIndex is the event index of its
     * first sentence, so sentence position = event index - startIndex.
     */
    public class Speaker {
        public String name;
        public String avatar;
        public int startIndex;
        public List<Sentence> sentences;

        public Speaker(String name, String avatar, int startIndex) {
            this.name = name;
            this.avatar = avatar;
            this.startIndex = startIndex;
            this.sentences = new ArrayList<>();
        }
    }
    /**
     * The color field is changed in place as reading proceeds: default, highlight, right or wrong,
     * then faded.
     */
    public class Sentence {
        public String text;
        public int color;

        public Sentence(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    @Override
    public void releaseResources() {
        // Setting recording here enables selectSentence and, through setOptionState's check, stops
        // scores from being counted.
        this.recording = true;
        this.tipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEnd() {
        this.currentEventIndex++;
        // Past the last event nothing is highlighted; reading switches to the same state
        // releaseResources sets.
        if (this.events.size() <= this.currentEventIndex) {
            this.recording = true;
            this.tipView.setVisibility(View.VISIBLE);
            return;
        }

        int position = this.adapter.revealPosition;
        int previousIndex = this.currentEventIndex - 1;
        if ((previousIndex >= 0)) {
            Speaker  speaker = this.speakers.get(position);
            // The sentence just left is faded: right becomes rightFaded, wrong becomes wrongFaded,
            // and anything else, such as an unscored highlight, returns to the default colour.
            Sentence sentence = speaker.sentences.get(previousIndex - speaker.startIndex);
            if (sentence.color == this.rightColor) {
                sentence.color = this.rightFadedColor;
            } else  if (sentence.color == this.wrongColor) {
                sentence.color = this.wrongFadedColor;
            } else {
                sentence.color = defaultColor;
            }
            // The speaker changes when the new index runs past this speaker's sentences. Example:
            // speaker 0 has startIndex 0 and two sentences; at index 2, 2 == 0 + 2, so position
            // becomes 1, whose startIndex 2 makes sentence 0 the one highlighted.
            if (this.currentEventIndex == speaker.startIndex + speaker.sentences.size()) {
                position++;
            }
        }
        Speaker lastSpeaker = this.speakers.get(position);
        Sentence lastSentence = lastSpeaker.sentences.get(this.currentEventIndex - lastSpeaker.startIndex);
        lastSentence.color = this.highlightColor;
        scrollToSpeaker(position);
    }

    @Override
    public void setOptionState(int score, boolean pass) {

        if (this.events.size() <= this.currentEventIndex) {
            return;
        }

        int position = this.adapter.revealPosition;
        Speaker speaker = this.speakers.get(position);
        // The threshold is strict: 60 colours the sentence wrong and 61 colours it right.
        speaker.sentences.get(this.currentEventIndex - speaker.startIndex).color =  score > 60 ? this.rightColor : this.wrongColor;
        scrollToSpeaker(position);
        // Only while recording is false is the score added and the count raised, and that happens
        // when the score beats 60 or pass is set.
        if (score > 60 || pass) {
            if (!this.recording) {
                this.totalScore += score;
                this.sentenceCount++;
                if (this.viewListener != null) {
                    this.viewListener.onStatusText("已朗读: " + this.sentenceCount + "句 得分: " + score + "分");
                }
            }
        }
    }

    /**
     * Index into events of the highlighted sentence; it is -1 after setSRItems and events.size()
     * once onEnd has run past the last event.
     */
    private int currentEventIndex;

    public void selectSentence(int speakerIndex, int sentenceIndex) {
        // Taps are ignored until recording is true, that is after the last event or
        // releaseResources.
        if (!this.recording) {
            return;
        }
        this.finished = true;
        Speaker speaker = this.speakers.get(speakerIndex);
        Sentence sentence = speaker.sentences.get(sentenceIndex);
        sentence.color = this.highlightColor;
        // Turns the position within the speaker back into an event index; for example startIndex 3
        // and sentence 1 give event 4.
        this.currentEventIndex = speaker.startIndex + sentenceIndex;
        scrollToSpeaker(speakerIndex);
        if (this.viewListener != null) {
            this.viewListener.onSentenceChanged(this.currentEventIndex);
        }
    }

    public void setViewListener(ReadingListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * onSentenceChanged receives event indexes matching the list passed to setSRItems.
     */
    public interface ReadingListener {
        public void onSentenceChanged(int index);
        public void onStatusText(String text);
    }
}
