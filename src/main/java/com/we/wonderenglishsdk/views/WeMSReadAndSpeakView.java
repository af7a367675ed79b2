/*
 * Shows the sentence and the item words for a read-and-speak exercise and displays the spoken
 * result. setData builds the blanked sentence, either from the given one or, for sentence
 * formation, with one blank per item. It also lays the items out in two columns. showResult
 * replaces the text with the result as HTML, and reset or scheduleReset put the blanked sentence
 * back.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class WeMSReadAndSpeakView extends RelativeLayout {

    Context context;
    private int wrongNum;
    private View rootView;

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView answerView;
    private String sentence;
    private String displayText;

    private List<WeGoLearnEventObject.LearnItem> items;

    private List<WeMSReadAndSpeakItemView> itemViews = new ArrayList<>();
    private List<String> pendingWords = new ArrayList<>();
    private List<String> history = new ArrayList<>();

    public WeMSReadAndSpeakView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.wems_readspeak_view, this, true);
        answerView = (TextView) findViewById(R.id.answer_tv);
        leftLayout = (LinearLayout) findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);
    }

    public WeMSReadAndSpeakView(Context context) {
        this(context, null);
    }

    public WeMSReadAndSpeakView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(List<WeGoLearnEventObject.LearnItem> items, String sentence, String sentence_normal, String type) {
        setWrong_num(0);
        // Only the view list is cleared here; the old item views are removed from the columns
        // further down.
        itemViews.clear();

        this.items = items;

        // Sentence formation ignores the sentence argument: three items give "_ _ _", shown as
        // "____ ____ ____".
        if (type.equalsIgnoreCase("read_and_speak_sentence_formation_sr")) {
            this.sentence = "";
            for (int i = 0; i < items.size(); i++) {
                if (i == items.size() - 1) {
                    this.sentence += "_";
                } else {
                    this.sentence += "_ ";
                }

            }
            displayText = this.sentence.replaceAll("_", "____");
            answerView.setText(displayText);
        } else {
            this.sentence = sentence;

            displayText = this.sentence.replaceAll("_", "____");
            answerView.setText(displayText);
        }



        leftLayout.removeAllViews();
        rightLayout.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            WeGoLearnEventObject.LearnItem item = items.get(i);
            WeMSReadAndSpeakItemView itemView = new WeMSReadAndSpeakItemView(context);
            itemView.bind(item.item, i);
            // Even item positions go to the left column and odd ones to the right.
            if (i % 2 == 0) {
                leftLayout.addView(itemView);
            } else {
                rightLayout.addView(itemView);
            }

            itemViews.add(itemView);
        }

    }

    /**
     * The answer string is parsed as HTML, so tags in it style the text.
     */
    public void showResult(String answer, int score) {
        answerView.setText(Html.fromHtml(answer));
    }

    public void scheduleReset() {
        // The Handler binds to the calling thread's looper, so this must be called on a thread
        // that has one. reset runs after 1000 ms.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                reset();
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Needs setData to have run first, since sentence is read here.
     */
    public void reset() {
        pendingWords.clear();
        displayText = sentence.replaceAll("_", "____");
        answerView.setText(displayText);
    }


    public int getWrong_num() {
        return wrongNum;
    }

    public void setWrong_num(int wrong_num) {
        this.wrongNum = wrong_num;
    }
}
