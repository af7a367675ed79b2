/*
 * Runs a read-and-speak cloze exercise over several sentences, spoken one at a time. setData
 * splits the blanked text and the answer text on "|". parseBlanks then finds, for each sentence,
 * which item words fill its blanks and where each starts in the answer text. Item words are shown
 * as plain WeMSReadAndSpeakItemView labels in two columns. The caller drives the rounds:
 * notifyNext hands the current answer to onNext, setScore records the result and moves on, and
 * after the last sentence notifyNext shows the accuracy and calls onFinished. renderSentences
 * redraws all sentences after each step, colouring them as current, done or still to come.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

public class WeMSReadAndSpeakClozeView extends RelativeLayout {

    Context context;
    private int wrongNum;
    private View rootView;

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private RelativeLayout accuracyLayout;
    private TextView accuracyView;
    private TextView answerView;
    int correctCount;
    int currentIndex;

    private List<WeMSReadAndSpeakItemView> itemViews = new ArrayList<>();
    private String[] answers;
    private List<String> sentences = new ArrayList<>();

    /**
     * A matched blank: the word without spaces, its start index in the unstripped answer sentence,
     * and whether its sentence was scored correct.
     */
    class ClozeBlank {
        String word;
        int start;
        boolean correct;
    }

    /**
     * One list of blanks per sentence, in the same order as sentences and answers.
     */
    private List<List<ClozeBlank>> blanks = new ArrayList<>();

    public WeMSReadAndSpeakClozeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.wems_readspeak_view, this, true);
        answerView = (TextView) findViewById(R.id.answer_tv);
        leftLayout = (LinearLayout) findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);
        accuracyLayout = (RelativeLayout) findViewById(R.id.accuracy_bg);
        accuracyView = (TextView) findViewById(R.id.accuracy_tv);
    }

    public WeMSReadAndSpeakClozeView(Context context) {
        this(context, null);
    }

    public WeMSReadAndSpeakClozeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Expects answerSplit to have at least as many entries as split. Each item that fills a blank
     * has its index set to -1, so it is skipped for all later blanks and sentences in this call.
     */
    public void parseBlanks(List<WeGoLearnEventObject.LearnItem> items, String[] split, String[] answerSplit) {
        for (int i = 0; i < split.length; i++) {
            String sentence = split[i];
            String answer = answerSplit[i];

            List<ClozeBlank> _blanks = new ArrayList<>();


            // As in WeMSReadAndClickView.setupBlanks, spaces are removed so that positions in the
            // sentence and the answer line up.
            sentence = sentence.replaceAll(" ", "");
            answer = answer.replaceAll(" ", "");
            // Each blank's start in the answer text: its underscore's position, moved on by the
            // words that filled the blanks before it.
            int originalIdx = split[i].indexOf("_");
            int shift = 0;
            int blankIndex = sentence.indexOf("_");

            while(blankIndex != -1) {
                if (answer.length() <= blankIndex) break;
                String s = answer.substring(blankIndex);

                for (int j = 0; j < items.size(); j++) {
                    WeGoLearnEventObject.LearnItem blank = items.get(j);
                    if (blank.index == -1) continue;
                    String w = blank.item;
                    w = w.replaceAll(" ", "");
                    if (WeMSReadAndClickView.fillsBlank(w, s, sentence.substring(blankIndex + 1))) {
                        ClozeBlank cBlank = new ClozeBlank();
                        cBlank.word = w;
                        cBlank.start = originalIdx + shift;
                        shift += w.length() - 1;
                        _blanks.add(cBlank);
                        blank.index = -1;

                        answer = answer.substring(blankIndex + w.length());
                        break;
                    }
                }

                sentence = sentence.substring(blankIndex + 1);
                blankIndex = sentence.indexOf("_");
                // originalIdx walks the underscores of the unstripped sentence in step with
                // blankIndex, one per loop.
                originalIdx = split[i].indexOf("_", originalIdx + 1);
            }

            blanks.add(_blanks);

            // In the display form each underscore becomes four.
            String blankSentence = split[i].replaceAll("_", "____");
            sentences.add(blankSentence);
        }

    }

    public void setData(List<WeGoLearnEventObject.LearnItem> items, String original_sentence, String sentence) {
        accuracyLayout.setVisibility(GONE);

        blanks.clear();
        sentences.clear();
        currentIndex = 0;
        correctCount = 0;
        setWrong_num(0);
        itemViews.clear();

        // split and answers are read by the same index, sentence by sentence.
        String[] split = original_sentence.split("\\|");
        answers = sentence.split("\\|");

        parseBlanks(items, split, answers);
        renderSentences();

        leftLayout.removeAllViews();
        rightLayout.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            WeGoLearnEventObject.LearnItem item = items.get(i);
            // Clears the -1 marks that parseBlanks left, so the items can be matched again on the
            // next setData.
            item.index = 0;

            WeMSReadAndSpeakItemView itemView = new WeMSReadAndSpeakItemView(context);
            itemView.bind(item.item, i);
            if (i % 2 == 0) {
                leftLayout.addView(itemView);
            } else {
                rightLayout.addView(itemView);
            }

            itemViews.add(itemView);
        }

    }

    public void setSRAnswer(String answer) {
        answerView.setText(Html.fromHtml(answer));
    }

    public int getWrong_num() {
        return wrongNum;
    }

    public void setWrong_num(int wrong_num) {
        this.wrongNum = wrong_num;
    }

    private void renderSentences() {
        answerView.setText("");
        for (int i = 0; i < sentences.size(); i++) {
            String sentence = sentences.get(i);
            SpannableString span = new SpannableString(sentence);
            // The current sentence is drawn fully opaque black. All sentences are appended to the
            // one view.
            if (i == currentIndex) {
                span.setSpan(new ForegroundColorSpan(Color.argb(255,0,0,0)), 0, sentence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (i < currentIndex && blanks.size() > i) {
                List<ClozeBlank> b = blanks.get(i);
                // A finished sentence scored correct is replaced by its answer text. That text is
                // grey up to one character before each blank's word, coloured from there to the
                // end of the word, and grey after the last word. With a blank at start 7 and word
                // "an", 0 to 6 is grey, 6 to 9 is coloured, and 9 on is grey. A finished sentence
                // scored wrong, or one with no blanks, stays grey in its blanked form.
                if (b.size() > 0 && b.get(0).correct) {
                    String text = answers[i];
                    span = new SpannableString(text);
                    int end = 0;
                    for (int j = 0; j < b.size(); j++) {
                        ClozeBlank blank = b.get(j);
                        // Math.max keeps a span from starting before the end of the previous word.
                        int from = Math.max(end, blank.start - 1);
                        span.setSpan(new ForegroundColorSpan(Color.argb(255, 153, 153, 153)), end, from, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(Color.argb(255, 254, 173, 0)), from, blank.start + blank.word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        end = blank.start + blank.word.length();
                    }
                    if (end < text.length()) {
                        span.setSpan(new ForegroundColorSpan(Color.argb(255, 153, 153, 153)), end, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    span.setSpan(new ForegroundColorSpan(Color.argb(255, 153, 153, 153)), 0, sentence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                span.setSpan(new ForegroundColorSpan(Color.argb(255, 153, 153, 153)), 0, sentence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            answerView.append(span);
        }
    }

    public void notifyNext() {
        // currentIndex past the last sentence means every sentence has been scored. The accuracy
        // line shows correctCount over the sentence count, and the score is their ratio; for
        // example, 3 of 4 gives 0.75.
        if (currentIndex >= sentences.size()) {
            accuracyView.setText("本题正确率" + correctCount + "/" + sentences.size());
            accuracyLayout.setVisibility(VISIBLE);
            if (listener != null) {
                float score = (float)correctCount / (float)sentences.size();
                listener.onFinished(score, "");
            }
            return;
        }

        // Otherwise the caller gets the current sentence's answer text. It is expected to report
        // the spoken result through setScore, which moves currentIndex on.
        String answer = answers[currentIndex];
        if (listener != null) {
            listener.onNext(answer);
        }
    }

    /**
     * A score of 60 or more counts as correct, and marks the sentence's first matched blank if it
     * has one. currentIndex always advances.
     */
    public void setScore(int score) {
        // currentIndex must still be below the number of sentences, since blanks is read at that
        // index.
        if (score >= 60) {
            correctCount += 1;
            if (!blanks.get(currentIndex).isEmpty()) {
                blanks.get(currentIndex).get(0).correct = true;
            }
        }
        currentIndex ++;

        renderSentences();
    }


    public interface ClozeListener {
        void onNext(String answer);
        void onFinished(float score, String result);
    }

    private ClozeListener listener;
    public void setViewListener(ClozeListener listener) {
        this.listener = listener;
    }
}
