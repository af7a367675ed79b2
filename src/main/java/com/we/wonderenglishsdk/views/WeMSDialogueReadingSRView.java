package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.adapter.MSDialogueReadingAdapter;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialogue read aloud line by line, as speaker bubbles (MSDialogueReadingAdapter), coloured as
 * WeMSReadingSRView colours its sentences: each render() makes the next line active (blue), a
 * score turns it green or red, and a line left behind takes the faded variant. After the last
 * line, tapping a line selects it for review.
 */
public class WeMSDialogueReadingSRView extends RelativeLayout {

    public boolean reviewing;
    public boolean finished;

    private int normalColor = Color.argb(255, 153, 153, 153);
    private int greenColor = Color.argb(255, 69, 189, 45);
    private int greenBgColor = Color.argb(100, 69, 189, 45);
    private int redColor = Color.argb(255, 197, 10, 10);
    private int redBgColor = Color.argb(100, 197, 10, 10);
    private int blueColor = Color.argb(255, 83, 99, 216);

    private RecyclerView recyclerView;
    private TextView tipView;
    private MSDialogueReadingAdapter adapter;
    private List<DialogueLine> lines = new ArrayList<>();
    private int currentIndex = -1;
    private int sentenceCount;
    private ReadingListener listener;

    public WeMSDialogueReadingSRView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.wedo_dialogreadingsr_view, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tipView = (TextView) findViewById(R.id.tip_tv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MSDialogueReadingAdapter(context, lines);
        adapter.setListener(new MSDialogueReadingAdapter.OnWordClickListener() {
            @Override
            public void onWordClick(int lineIndex, int wordIndex) {
                onLineTapped(lineIndex);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setData(List<WeGoLearnEventObject> events) {
        lines.clear();
        for (WeGoLearnEventObject event : events) {
            DialogueLine line = new DialogueLine();
            line.avatarPath = event.avatar;
            for (String word : event.text.split(" ")) {
                line.words.add(new DialogueWord(word + " ", normalColor));
            }
            lines.add(line);
        }
        finished = false;
        reviewing = false;
        currentIndex = -1;
        sentenceCount = 0;
        tipView.setVisibility(INVISIBLE);
        redraw();
    }

    /**
     * Makes the next line the active one; the line before it fades, green to faded green and any
     * other colour to faded red.
     */
    public void render() {
        if (currentIndex + 1 < lines.size()) {
            if (currentIndex >= 0) {
                setLineColor(currentIndex, lineColor(currentIndex) == greenColor ? greenBgColor : redBgColor);
            }
            currentIndex++;
            setLineColor(currentIndex, blueColor);
        }
        redraw();
    }

    public void resetDialogueFlag() {
        render();
    }

    /**
     * Back to the active colour, for another try at the current line.
     */
    public void onReset() {
        if (currentIndex >= 0 && currentIndex < lines.size()) {
            setLineColor(currentIndex, blueColor);
            redraw();
        }
    }

    public void scheduleReset() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                onReset();
            }
        }, 1000);
    }

    public void onResult(int result, boolean _continue) {
        if (currentIndex < 0 || currentIndex >= lines.size()) return;

        // Only results above 60 are green.
        setLineColor(currentIndex, result > 60 ? greenColor : redColor);
        redraw();

        if ((result > 60 || _continue) && !finished) {
            sentenceCount++;
            if (listener != null) {
                listener.onStatus("已朗读: " + sentenceCount + "句 得分: " + result + "分");
            }
            if (currentIndex >= lines.size() - 1) {
                finished = true;
                tipView.setVisibility(VISIBLE);
            }
        }
    }

    private void onLineTapped(int index) {
        // Taps are ignored until every line has been read.
        if (!finished) return;

        reviewing = true;
        currentIndex = index;
        setLineColor(index, blueColor);
        redraw();
        if (listener != null) {
            listener.onSentenceSelected(index);
        }
    }

    private int lineColor(int index) {
        return lines.get(index).words.get(0).color;
    }

    private void setLineColor(int index, int color) {
        for (DialogueWord word : lines.get(index).words) {
            word.color = color;
        }
    }

    /**
     * Lines before the active one are dimmed by the adapter's overlay.
     */
    private void redraw() {
        adapter.setRevealedCount(Math.max(currentIndex, 0));
        if (currentIndex >= 0) {
            recyclerView.scrollToPosition(currentIndex);
        }
    }

    public static class DialogueLine {
        public String avatarPath;
        public List<DialogueWord> words = new ArrayList<>();
    }

    public static class DialogueWord {
        public String text;
        public int color;

        public DialogueWord(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    public interface ReadingListener {
        void onSentenceSelected(int index);

        void onStatus(String status);
    }

    /**
     * The name the test screen uses for the same listener.
     */
    public interface DialogueReadingListener extends ReadingListener {
    }

    public void setSrViewListener(ReadingListener listener) {
        this.listener = listener;
    }
}
