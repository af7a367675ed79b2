/*
 * Shows a reading passage as a run of tappable sentences and colours each by its speech result.
 * setData makes one TextSegment per sentence object, and render rebuilds the whole text, giving
 * each segment a ClickSpan with its colour and index. The caller moves through the passage with
 * highlightSentence and reports each result with onResult. onResult adds to the score and marks
 * the passage finished after the last sentence. After that, tapping a sentence through
 * onSentenceTapped selects it for review and tells the listener.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class WeMSReadingSRView extends RelativeLayout {

    Context context;
    private View rootView;

    public boolean reviewing;
    public boolean finished;

    private boolean interceptTouch = false;

    /**
     * Colours are kept per segment and applied as the text colour by ClickSpan. The Bg variants
     * are the same colours with alpha 100 out of 255.
     */
    private int normalColor;
    private int greenColor;
    private int greenBgColor;
    private int redColor;
    private int redBgColor;
    private int blueColor;
    private TextView srView;
    private TextView endView;
    List<TextSegment> segments = new ArrayList<>();
    private int currentIndex;
    public int sentenceCount;
    public int score;
    List<WeGoLearnEventObject> sentences;
    public boolean showEndOnFinish;

    public WeMSReadingSRView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        // The application context is kept and passed to each ClickSpan.
        this.context = context.getApplicationContext();

        rootView = LayoutInflater.from(context).inflate(R.layout.wems_readingsr_view, this, true);
        srView = (TextView) findViewById(R.id.sr_tv);
        endView = (TextView) findViewById(R.id.end_tv);
        // LinkMovementMethod lets the ClickSpans receive taps; setData later makes the tap
        // highlight transparent.
        srView.setMovementMethod(LinkMovementMethod.getInstance());

        normalColor = Color.argb(255, 153, 153, 153);
        greenColor = Color.argb(255, 69, 189, 45);
        greenBgColor = Color.argb(100, 69, 189, 45);
        redColor = Color.argb(255,197,10,10);
        redBgColor = Color.argb(100, 197, 10, 10);
        blueColor = Color.argb(255,83,99,216);
    }

    public WeMSReadingSRView(Context context) {
        this(context, null);
    }

    public WeMSReadingSRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void onReset() {
    }

    public void scheduleReset() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                onReset();
            }
        };
        handler.postDelayed(runnable, 1000);
    }


    public void setData(List<WeGoLearnEventObject> list, boolean showEndAtFinish) {
        this.showEndOnFinish = showEndAtFinish;
        endView.setVisibility(INVISIBLE);
        finished = false;
        reviewing = false;
        // -1 means no sentence is current yet. onResult indexes segments with currentIndex, so
        // highlightSentence must set it first.
        currentIndex = -1;
        sentenceCount = 0;
        score = 0;
        this.sentences = list;
        segments.clear();
        for (int i = 0; i < sentences.size(); i++) {
            WeGoLearnEventObject object = sentences.get(i);
            TextSegment segment = new TextSegment(object.text, normalColor);
            segments.add(segment);
        }
        srView.setHighlightColor(Color.TRANSPARENT);
        render();
    }

    private void render() {
        srView.setText("");
        // Every segment is rebuilt on each render, so a colour change in segments appears only
        // after this runs.
        for (int i = 0; i < segments.size(); i++) {
            TextSegment segment = segments.get(i);
            SpannableString span = new SpannableString(segment.text);

            span.setSpan(new ClickSpan(context, segment.color, i), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            srView.append(span);
        }
    }

    public void highlightSentence(int index) {
        if (segments.size() <= index) return;
        // The sentence being left keeps a translucent form of its result: greenColor becomes
        // greenBgColor. Any other colour, including blue on a sentence never scored, becomes
        // redBgColor.
        if (currentIndex >= 0 && segments.size() > currentIndex) {
            TextSegment currentSegment = segments.get(currentIndex);
            if (currentSegment.color == greenColor) {
                currentSegment.color = greenBgColor;
            } else {
                currentSegment.color = redBgColor;
            }
        }
        currentIndex = index;
        segments.get(currentIndex).color = blueColor;
        render();
    }

    public void onResult(int result, boolean _continue) {
        if (segments.size() <= currentIndex) return;

        // Results above 60 colour the sentence green, and 60 or below colour it red, so exactly 60
        // is red here.
        segments.get(currentIndex).color = result > 60 ? greenColor : redColor;
        render();

        // A result counts toward score and sentenceCount when it is above 60 or the caller passes
        // _continue. Once finished, nothing more is counted. For example, results 80 and 50 with
        // _continue false add only the 80.
        if (result > 60 || _continue) {
            if (finished) return;

            score += result;
            sentenceCount++;

            if (listener != null) {
                listener.onStatus("已朗读: " + sentenceCount + "句 得分: " + result + "分");
            }

            // Scoring the last segment ends the passage.
            if (currentIndex >= segments.size() - 1) {
                finished = true;
                // The end view is shown only when showEndOnFinish is true.
                if (showEndOnFinish) {
                    endView.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void onSentenceTapped(int index) {
        // Taps do nothing until the passage is finished. Afterwards the tapped sentence turns blue
        // and becomes current.
        if (!finished) return;

        reviewing = true;
        segments.get(index).color = blueColor;
        render();
        currentIndex = index;
        if (listener != null) {
            listener.onSentenceSelected(index);
        }
    }


    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch away from the sentence text, so no ClickSpan fires.
        return this.interceptTouch;
    }

    class TextSegment {
        public String text;
        public int color;

        public TextSegment(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }
    class ClickSpan extends ClickableSpan {
        private Context context;
        private int color;
        private int index;

        public ClickSpan(Context context, int color, int i) {
            this.context = context;
            this.color = color;
            this.index = i;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }

        @Override
        public void onClick(View view) {
            onSentenceTapped(index);
        }
    }

    public interface ReadingListener {
        void onSentenceSelected(int index);
        void onStatus(String status);
    }

    private ReadingListener listener;
    public void setSrViewListener(ReadingListener listener) {
        this.listener = listener;
    }
}
