/*
 * Shows a series of sentences as one block of tappable, colour-coded text, with a picture for the
 * sentence currently being read. setEvents builds one SentenceItem per event, all starting grey,
 * and resets the counters; showCurrent then marks the current sentence and loads its picture, and
 * recordScore colours it by score and may advance currentIndex. Every colour change goes through
 * refreshText, which rebuilds the whole TextView from the sentences list, so SentenceItem.color is
 * the only state that drives the display. Once every sentence has advanced, tapping a sentence
 * (via SentenceSpan) makes it current again for review.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class WeMSRecapReadingSRView extends RelativeLayout {
    Context context;
    private View rootView;
    private int currentIndex;
    private TextView textView;
    private ImageView pictureView;
    private SrViewListener listener;
    /**
     * Colour meanings: grey means not yet reached, textColor means current, activeColor and
     * errorColor mean scored as pass or fail, and the transparent variants (alpha 100 of 255) fade
     * a scored sentence once the next one becomes current.
     */
    private int activeColor, errorColor,textColor, grayColor, activeTransparentColor, errorTransparentColor;
    /**
     * finished becomes true when currentIndex passes the last sentence; reviewing is set by the
     * first tap after that and is cleared only by setEvents.
     */
    public boolean finished, reviewing;
    public int totalScore;
    public int answeredCount;
    private boolean interceptTouch = false;
    List<SentenceItem> sentences = new ArrayList<>();
    List<WeGoLearnEventObject> events;

    public WeMSRecapReadingSRView(Context context) {
        this(context, null);
    }

    public WeMSRecapReadingSRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSRecapReadingSRView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context.getApplicationContext();

        rootView = LayoutInflater.from(context).inflate(R.layout.wems_recapreadingsr_view,
                this, true);

        this.pictureView = (ImageView)findViewById(R.id.image_iv);
        this.textView = (TextView)findViewById(R.id.sr_tv);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan, so
        // onSentenceClicked would never run.
        this.textView.setMovementMethod(LinkMovementMethod.getInstance());

        this.grayColor= Color.argb(255, 153, 153, 153);
        this.activeColor = Color.argb(255, 15, 199, 206);
        this.activeTransparentColor = Color.argb(100, 15, 199, 206);
        this.errorColor = Color.argb(255, 197, 10, 10);
        this.errorTransparentColor = Color.argb(100, 197, 10, 10);
        this.textColor = Color.argb(255, 0, 0, 0);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a Looper
     * thread such as the UI thread; onAutoAdvance runs there 1000 ms later.
     */
    public void scheduleAutoAdvance() {
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                onAutoAdvance();
            }
        }, 1000);
    }

    public void onAutoAdvance() {

    }

    /**
     * Must run before showCurrent or recordScore, since both index into sentences; it resets
     * scoring so a new event list starts from sentence 0 with no score.
     */
    public void setEvents(List<WeGoLearnEventObject>events) {
        this.finished = false;
        this.reviewing = false;
        this.currentIndex = 0;
        this.answeredCount = 0;
        this.totalScore = 0;
        this.events = events;
        sentences.clear();
        for (int i = 0; i < this.events.size(); i++) {
            WeGoLearnEventObject event = this.events.get(i);
            SentenceItem si = new SentenceItem(event.text, grayColor, event.picture);
            sentences.add(si);
        }
        // Hides the background highlight a clickable span would otherwise show while it is
        // pressed.
        this.textView.setHighlightColor(Color.TRANSPARENT);
        this.refreshText();
    }

    /**
     * Spans are rebuilt from scratch on each call, so each span carries the colour its
     * SentenceItem had at this moment and its own index for click routing.
     */
    private void refreshText() {
        this.textView.setText("");
        for (int i = 0; i < this.sentences.size(); i++) {
            SentenceItem si = this.sentences.get(i);
            SpannableString str = new SpannableString(si.text);
            str.setSpan(new SentenceSpan(this.context, si.color, i), 0, str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.textView.append(str);
        }
    }

    public void showCurrent() {
        // Once currentIndex has run past the end (finished), there is nothing to show, so nothing
        // changes.
        if (this.sentences.size() <= this.currentIndex)
            return;

        // A passed previous sentence fades to activeTransparentColor; any other colour, including
        // a failed one, fades to errorTransparentColor.
        if (currentIndex - 1 >= 0) {
            SentenceItem previous = this.sentences.get(currentIndex - 1);
            if (previous.color == this.activeColor)
                previous.color = this.activeTransparentColor;
            else
                previous.color = this.errorTransparentColor;
        }

        SentenceItem cur = this.sentences.get(currentIndex);
        cur.color = this.textColor;
        // The current picture is used as placeholder so the old image stays until the new one
        // loads, and dontAnimate avoids a crossfade.
        Glide.with(this.context).load(cur.picture).dontAnimate().placeholder(this.pictureView.getDrawable()).into(this.pictureView);

        this.refreshText();
    }

    /**
     * The sentence is always recoloured, but only a score above 60 or force advances it; e.g. 60
     * leaves it red and current, 61 turns it active and moves on, and 40 with force=true adds 40
     * and moves on in red.
     */
    public void recordScore(int score, boolean force) {
        if (this.sentences.size() <= this.currentIndex)
            return;

        SentenceItem cur = this.sentences.get(currentIndex);
        cur.color = score > 60 ? this.activeColor : this.errorColor;
        this.refreshText();

        // After finished, scores recolour the reviewed sentence but no longer change totalScore,
        // answeredCount or currentIndex.
        if ((score > 60 || force) && !finished) {
            this.totalScore += score;
            this.answeredCount++;
            this.currentIndex++;
            if (this.currentIndex >= this.sentences.size())
                this.finished = true;
        }
    }

    public void onSentenceClicked(int index) {
        if (!finished)
            return;

        this.reviewing = true;
        SentenceItem cur = this.sentences.get(index);
        cur.color = this.textColor;
        this.refreshText();

        // Making the tapped sentence current means the next recordScore colours it.
        this.currentIndex = index;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.interceptTouch;
    }

    public void setSrViewListener(SrViewListener l)
    {
        this.listener = l;
    }

    public interface SrViewListener {
    }

    class SentenceItem {
        public String text;
        public int color;
        public String picture;

        public SentenceItem(String text, int color, String picture) {
            this.text = text;
            this.color = color;
            this.picture = picture;
        }
    }

    class SentenceSpan extends ClickableSpan {

        private Context context;
        private int color;
        private int sentenceIndex;

        public SentenceSpan(Context context, int color, int index) {
            this.context = context;
            this.color = color;
            this.sentenceIndex = index;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the colour is set and super is not called, so the link underline is not drawn.
            ds.setColor(color);
        }

        @Override
        public void onClick(View widget) {
            WeMSRecapReadingSRView.this.onSentenceClicked(this.sentenceIndex);
        }
    }
}
