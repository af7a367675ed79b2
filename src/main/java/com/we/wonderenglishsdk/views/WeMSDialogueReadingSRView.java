/*
 * Builds speech bubbles from dialogue events and steps through them as the learner reads. setData
 * groups events into DialogueLine bubbles and flat DialogueWord sentences that both share the same
 * objects, so changing a color in sentences shows up in the bubbles. render marks the sentence to
 * read, onResult colors and counts it, and after the last sentence taps switch to review. The
 * adapter holds the lines list itself, so every change must be followed by a notify.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.adapter.MSDialogueReadingAdapter;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogue reading of the WeSpeak screens: the reading view's rules (WeMSReadingSRView) shown as
 * speech bubbles. Consecutive events of one speaker make one bubble (a DialogueLine) and each
 * event is one of its sentences (a DialogueWord). The sentence to read is blue, a scored one green
 * (above 60) or red; after the last sentence a tap on a sentence selects it for review.
 */
public class WeMSDialogueReadingSRView extends RelativeLayout {
    private static final int NORMAL_COLOR = Color.argb(255, 153, 153, 153);
    private static final int GREEN_COLOR = Color.argb(255, 69, 189, 45);
    private static final int RED_COLOR = Color.argb(255, 197, 10, 10);
    private static final int BLUE_COLOR = Color.argb(255, 83, 99, 216);

    /**
     * Set once the last sentence is accepted; it stops further results from counting and allows
     * taps.
     */
    public boolean finished;
    /**
     * While true, render keeps the tapped sentence instead of moving on.
     */
    public boolean reviewing;
    /**
     * Number of accepted sentences, which is also the index of the next one to read.
     */
    public int sentenceCount;
    /**
     * Sum of accepted results.
     */
    public int score;

    private List<DialogueLine> lines = new ArrayList<>();
    /** Event index of each line's first sentence. */
    private List<Integer> lineStarts = new ArrayList<>();
    private List<DialogueWord> sentences = new ArrayList<>();
    /**
     * -1 until the first render, and onResult ignores results while it is -1.
     */
    private int currentIndex = -1;
    private MSDialogueReadingAdapter adapter;
    private RecyclerView recyclerView;
    private ReadingListener listener;

    public WeMSDialogueReadingSRView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MSDialogueReadingAdapter(context, lines);
        adapter.setListener(new MSDialogueReadingAdapter.OnWordClickListener() {
            @Override
            public void onWordClick(int lineIndex, int wordIndex) {
                onSentenceTapped(lineStarts.get(lineIndex) + wordIndex);
            }
        });
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Clears every piece of progress so the view can be reused for a new dialogue.
     */
    public void setData(List<WeGoLearnEventObject> events) {
        finished = false;
        reviewing = false;
        sentenceCount = 0;
        score = 0;
        currentIndex = -1;
        lines.clear();
        lineStarts.clear();
        sentences.clear();
        String speaker = null;
        for (int i = 0; i < events.size(); i++) {
            WeGoLearnEventObject event = events.get(i);
            // A new bubble starts whenever the speaker name changes, compared without case; a null
            // name is stored as "".
            if (speaker == null || !speaker.equalsIgnoreCase(event.name)) {
                speaker = event.name == null ? "" : event.name;
                DialogueLine line = new DialogueLine();
                line.avatarPath = event.avatar;
                lines.add(line);
                lineStarts.add(i);
            }
            DialogueWord sentence = new DialogueWord();
            // The trailing space keeps the sentences of one bubble apart when they are joined.
            sentence.text = event.text + " ";
            sentence.color = NORMAL_COLOR;
            lines.get(lines.size() - 1).words.add(sentence);
            sentences.add(sentence);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the next unread sentence as the one to read (a failed sentence stays current) and
     * redraws the bubbles up to its line.
     */
    public void render() {
        if (sentences.isEmpty()) {
            return;
        }
        if (!reviewing) {
            // The min keeps the index on the last sentence once all are counted. Example: 3
            // sentences with sentenceCount 3 gives index 2.
            currentIndex = Math.min(sentenceCount, sentences.size() - 1);
            sentences.get(currentIndex).color = BLUE_COLOR;
        }
        int line = lineOf(currentIndex);
        // Passes the current sentence's line to the adapter and scrolls to it.
        adapter.setRevealedCount(line);
        recyclerView.scrollToPosition(line);
    }

    /**
     * Turns the current sentence back to blue, such as after a red result, so it can be tried
     * again.
     */
    public void onReset() {
        if (currentIndex >= 0 && currentIndex < sentences.size()) {
            sentences.get(currentIndex).color = BLUE_COLOR;
            adapter.notifyDataSetChanged();
        }
    }

    public void scheduleReset() {
        // Handler() binds to the calling thread's looper, so this must be called on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                onReset();
            }
        }, 1000);
    }

    public void onResult(int result, boolean _continue) {
        if (currentIndex < 0 || currentIndex >= sentences.size()) {
            return;
        }
        // The threshold is strictly above 60, so a result of 60 shows red.
        sentences.get(currentIndex).color = result > 60 ? GREEN_COLOR : RED_COLOR;
        adapter.notifyDataSetChanged();
        // _continue accepts a failed sentence as well; once finished, results from review only
        // recolor and never change score or count.
        if ((result > 60 || _continue) && !finished) {
            score += result;
            sentenceCount++;
            if (listener != null) {
                listener.onStatus("已朗读: " + sentenceCount + "句 得分: " + result + "分");
            }
            // Reaching the last index ends reading and unlocks tapping for review.
            if (currentIndex >= sentences.size() - 1) {
                finished = true;
            }
        }
    }

    private void onSentenceTapped(int index) {
        // Taps are ignored until every sentence has been read.
        if (!finished) {
            return;
        }
        reviewing = true;
        currentIndex = index;
        sentences.get(index).color = BLUE_COLOR;
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onSentenceSelected(index);
        }
    }

    private int lineOf(int sentenceIndex) {
        int line = 0;
        while (line + 1 < lineStarts.size() && lineStarts.get(line + 1) <= sentenceIndex) {
            line++;
        }
        return line;
    }

    public void setSrViewListener(ReadingListener listener) {
        this.listener = listener;
    }

    public interface ReadingListener {
        void onStatus(String status);

        void onSentenceSelected(int index);
    }

    public static class DialogueLine {
        public String avatarPath;
        public List<DialogueWord> words = new ArrayList<>();
    }

    public static class DialogueWord {
        public String text;
        public int color;
    }
}
