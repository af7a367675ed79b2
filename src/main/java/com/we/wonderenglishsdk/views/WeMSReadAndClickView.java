/*
 * Runs a read-and-click exercise: a sentence with blanks is shown, the learner taps choices, and
 * each tap fills the next blank in order and is checked against the expected word. setData resets
 * state and works out the expected word for each blank through setupBlanks and fillsBlank. It then
 * lays out one WeMSReadAndClickItemView per item. Each tap goes to updateAnswer, which colours the
 * filled word and reports a running count. Once every expected word has a pick, notifyFinished
 * reports the fraction correct and blocks further touches. reset and resetLater clear the picks
 * but keep the expected words.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class WeMSReadAndClickView extends RelativeLayout{
    Context context;
    private int wrongNum;
    private View rootView;

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView answerView;
    private String sentence;
    private String displayText;

    /**
     * When true, onInterceptTouchEvent takes every touch, so the choice views beneath get none.
     */
    private boolean interceptTouch = false;

    private List<WeMSReadAndClickItemView> items = new ArrayList<>();
    /**
     * selectedWords holds the picked texts in tap order. answerWords holds the expected word for
     * each blank in sentence order. The two lists are compared position by position.
     */
    private List<String> selectedWords = new ArrayList<>();
    private List<String> answerWords = new ArrayList<>();

    int correctCount;

    public WeMSReadAndClickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.wems_readclick_view, this, true);
        answerView = (TextView) findViewById(R.id.answer_tv);
        leftLayout = (LinearLayout) findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);
    }

    public WeMSReadAndClickView(Context context) {
        this(context, null);
    }

    public WeMSReadAndClickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(List<WeGoLearnEventObject.LearnItem> items, String sentence, String answer, String type) {
        setInterceptTouch(false);

        setWrong_num(0);
        correctCount = 0;
        this.items.clear();
        this.selectedWords.clear();
        this.answerWords.clear();


        List<WeGoLearnEventObject.LearnItem> blanks = new ArrayList<>();
        // For fill-in and cloze, only items flagged correct can be matched to blanks. A type not
        // named here leaves answerWords empty, so no tap is ever recorded.
        if (type.equalsIgnoreCase("read_and_click_fill_in")) {
            for (int i = 0; i < items.size(); i++) {
                WeGoLearnEventObject.LearnItem item = items.get(i);
                if (item.correct) {
                    blanks.add(item);
                }
            }
            setupBlanks(sentence, answer, blanks);
        } else if (type.equalsIgnoreCase("read_and_click_cloze")) {
            for (int i = 0; i < items.size(); i++) {
                WeGoLearnEventObject.LearnItem item = items.get(i);
                if (item.correct) {
                    blanks.add(item);
                }
            }
            setupBlanks(sentence, answer, blanks);
        } else if (type.equalsIgnoreCase("read_and_click_sentence_formation")) {
            // Sentence formation has no sentence text: one blank per item is built, as "_ _ _" for
            // three items, and every item is a candidate.
            this.sentence = "";
            for (int i = 0; i < items.size(); i++) {
                blanks.add(items.get(i));
                if (i == items.size() - 1) {
                    this.sentence += "_";
                } else {
                    this.sentence += "_ ";
                }

            }
            setupBlanks(this.sentence, answer, blanks);
        }

        leftLayout.removeAllViews();
        rightLayout.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            WeGoLearnEventObject.LearnItem item = items.get(i);
            WeMSReadAndClickItemView itemView = new WeMSReadAndClickItemView(context);
            itemView.bind(item.item, i, item);
            itemView.setReadAndClickItemViewListener(new WeMSReadAndClickItemView.ReadAndClickItemListener() {
                @Override
                public void onItemSelected(View view, String answer, boolean correct, int index) {
                    // Picks beyond the number of expected words are dropped, which also keeps the
                    // index read in updateAnswer inside answerWords.
                    if (answerWords.size() <= selectedWords.size()) return;

                    selectedWords.add(answer);
                    updateAnswer();


                    if (answerWords.size() == selectedWords.size()) {
                        notifyFinished();
                    }
                }
            });
            // Even positions go to the left column and odd ones to the right, so items 0, 2 and 4
            // stack on the left.
            if (i % 2 == 0) {
                leftLayout.addView(itemView);
            } else {
                rightLayout.addView(itemView);
            }
            this.items.add(itemView);
        }
    }

    public void setupBlanks(String sentence, String answer, List<WeGoLearnEventObject.LearnItem> blanks) {
        // Each underscore is shown as "_____ ", and updateAnswer later replaces these one at a
        // time from the left.
        displayText = sentence.replaceAll("_", "_____ ");
        this.sentence = sentence;
        answerView.setText(displayText);

        sentence = sentence.replaceAll(" ", "");
        answer = answer.replaceAll(" ", "");
        int blankIndex = sentence.indexOf("_");

        while(blankIndex != -1) {
            // Stops once the answer runs out before the blank.
            if (answer.length() <= blankIndex) break;
            String s = answer.substring(blankIndex);

            for (int j = 0; j < blanks.size(); j++) {
                WeGoLearnEventObject.LearnItem blank = blanks.get(j);
                String w = blank.item;
                w = w.replaceAll(" ", "");
                // Continuing the example, s is "anapple." and the rest of the sentence is
                // "apple.", so "an" fits. It is recorded and removed from blanks, so it fills at
                // most one blank. The answer is then cut to "apple." to stay aligned with the
                // sentence cut below. A blank that no word fits adds nothing to answerWords.
                if (fillsBlank(w, s, sentence.substring(blankIndex + 1))) {
                    answerWords.add(blank.item);
                    blanks.remove(j);
                    answer = answer.substring(blankIndex + w.length());
                    break;
                }
            }

            sentence = sentence.substring(blankIndex + 1);
            blankIndex = sentence.indexOf("_");
        }
    }

    /**
     * Whether word fills the blank where answerRest starts: the answer goes on after it as the
     * sentence goes on after the blank, up to the sentence's next blank (both without spaces). So
     * before "nice" only "a" fits and before "apple" only "an", in whichever order they are listed.
     * An answer that ends before the sentence does, as one without its full stop, still fits.
     */
    static boolean fillsBlank(String word, String answerRest, String sentenceRest) {
        if (!answerRest.startsWith(word)) {
            return false;
        }
        int next = sentenceRest.indexOf("_");
        String text = next == -1 ? sentenceRest : sentenceRest.substring(0, next);
        String after = answerRest.substring(word.length());
        return after.startsWith(text) || text.startsWith(after);
    }

    public void updateAnswer() {
        String lastSelected = selectedWords.get(selectedWords.size() - 1);
        // The pick at position n is compared, ignoring case, with the n-th expected word.
        String lastAnswer = answerWords.get(selectedWords.size() - 1);

        if (selectedWords.get(selectedWords.size() - 1).equalsIgnoreCase(lastAnswer)) {
            correctCount += 1;
            // The leftmost remaining placeholder is swapped for the picked word, in one font
            // colour for a match or, below, another for a miss. The whole text is then parsed as
            // HTML.
            displayText = displayText.replaceFirst("_____ ", "<font color='#69D853'>" + lastSelected + "</font>");

        } else {
            displayText = displayText.replaceFirst("_____ ", "<font color='#C50A0A'>" + lastSelected + "</font>");
        }
        answerView.setText(Html.fromHtml(displayText));

        if (listener != null) {
            // Reports a running count such as "2/3".
            listener.onAnswer(correctCount + "/" + answerWords.size());
        }
    }

    public void notifyFinished() {
        setInterceptTouch(true);
        if (listener != null) {
            // For example, 2 correct out of 3 gives about 0.667. From the item listener this runs
            // only after at least one expected word exists, so the divisor is not zero there.
            float score = (float)correctCount / (float)answerWords.size();
            listener.onProgress(score);
        }
    }

    public void setSRAnswer(String answer) {
        answerView.setText(Html.fromHtml(answer));
    }

    public void resetLater() {
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one, such as the main thread. reset runs after 2000 ms.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                reset();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Clears the picks and the count and restores the placeholders from the stored sentence, but
     * keeps answerWords, so the same exercise can be tried again. Every choice is deselected so it
     * accepts taps again.
     */
    public void reset() {
        setInterceptTouch(false);

        correctCount = 0;
        selectedWords.clear();
        displayText = sentence.replaceAll("_", "_____ ");
        answerView.setText(displayText);


        for (int i = 0; i < items.size(); i++) {
            items.get(i).setItemSelected(false);
        }
    }



    public int getWrong_num() {
        return wrongNum;
    }

    public void setWrong_num(int wrong_num) {
        this.wrongNum = wrong_num;
    }

    public interface ReadAndClickListener {
        void onProgress(float score);
        void onAnswer(String scoreStr);
    }

    private ReadAndClickListener listener;
    public void setReadAndClickViewListener(ReadAndClickListener listener) {
        this.listener = listener;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.interceptTouch;
    }
}
