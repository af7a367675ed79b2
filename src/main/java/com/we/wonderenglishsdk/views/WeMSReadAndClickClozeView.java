/*
 * Runs a fill-in-the-blank exercise: a sentence with underscore gaps appears in answerText, and
 * the word choices sit in two columns. loadItems cleans the texts, and for the
 * read_and_click_cloze type buildBlanks pairs each gap with the choice that fits it. Each picked
 * item fills the first empty gap, and its span offset in displayText is tracked. Tapping a filled
 * gap removes it and frees its item. Once every gap is filled the submit button appears, and
 * checkAnswers colours each gap, counts the correct ones and reports the score to ClozeListener.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class WeMSReadAndClickClozeView extends RelativeLayout{

    /**
     * Item views are in creation order, and a blank's answerIndex is used as a position in this
     * list.
     */
    private List<WeMSReadAndClickItemView> itemViews = new ArrayList<>();
    /**
     * Blanks are in sentence order and filled first-empty-first, so list order matches the order
     * of the placeholders in displayText.
     */
    private List<ClozeBlank> blanks = new ArrayList<>();
    private TextView answerText;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private Button submitButton;
    private RelativeLayout accuracyBg;
    private TextView accuracyText;

    private int wrongNum;
    /**
     * Set to true by checkAnswers, after which no child receives taps.
     */
    private boolean interceptTouch = false;
    /**
     * Counts only in checkAnswers, so it stays 0 while blanks are being filled.
     */
    int correctCount;
    /**
     * Holds the sentence with each gap shown as "_____" or as its chosen text; ClozeBlank.start
     * offsets point into it.
     */
    private String displayText;
    /**
     * When this equals blanks.size(), every blank is filled.
     */
    int answeredCount;

    private String sentence;
    private ClozeListener listener;
    Context context;
    private  View rootView;
    int hintColor;
    int wrongColor;
    int correctColor;

    public WeMSReadAndClickClozeView(Context context) {
        this(context, null);
    }

    public WeMSReadAndClickClozeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSReadAndClickClozeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_readclick_view, this, true);

        answerText = (TextView)findViewById(R.id.answer_tv);
        leftLayout = (LinearLayout)findViewById(R.id.left_layout);
        rightLayout = (LinearLayout)findViewById(R.id.right_layout);
        submitButton = (Button)findViewById(R.id.submit_btn);
        accuracyBg = (RelativeLayout) findViewById(R.id.accuracy_bg);
        accuracyText = (TextView) findViewById(R.id.accuracy_tv);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswers();
            }
        });

        hintColor = Color.argb(255, 254, 173, 0);
        correctColor = Color.argb(255, 105, 216, 83);
        wrongColor = Color.argb(255, 197, 10, 10);

        // Without LinkMovementMethod, taps on ClozeSpan would not reach its onClick.
        answerText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public void loadItems(List<WeGoLearnEventObject.LearnItem> items, String sentence, String answer, String eventType) {
        accuracyBg.setVisibility(GONE);
        submitButton.setVisibility(GONE);

        // Strips the "|" marks and line breaks from both texts so they line up character for
        // character once spaces are removed.
        sentence = sentence.replaceAll("\\|", "");
        String formatAnswer = answer.replaceAll("\\|", "");
        sentence = Global.removeLineBreaks(sentence);
        formatAnswer  = Global.removeLineBreaks(formatAnswer);
        setInterceptTouch(false);
        setWrong_num(0);
        correctCount = 0;
        answeredCount = 0;

        itemViews.clear();
        blanks.clear();

        // Other event types get no blanks, so every pick returns at once, because 0 equals 0, and
        // submit never appears.
        if (eventType.equalsIgnoreCase("read_and_click_cloze")) {
            buildBlanks(sentence, formatAnswer, items);
        }

        leftLayout.removeAllViews();
        rightLayout.removeAllViews();

        for (int index = 0; index < items.size(); index++) {
            WeGoLearnEventObject.LearnItem learnItem = items.get(index);
            // Overwrites the -1 marks that buildBlanks left on matched items.
            learnItem.index = 0;
            WeMSReadAndClickItemView itemView = new WeMSReadAndClickItemView(context);
            itemView.bind(learnItem.item, index, learnItem);
            itemView.setReadAndClickItemViewListener(new WeMSReadAndClickItemView.ReadAndClickItemListener() {
                @Override
                public void onItemSelected(View itemView, String text, boolean correct, int answerIndex) {
                    // Picks made after every blank is filled are ignored.
                    if (answeredCount == blanks.size()) {
                        return;
                    }

                    answeredCount++;

                    int index = 0;
                    // The first empty blank takes the pick, and its position goes to fillBlank.
                    for (index = 0; index < blanks.size(); index++) {
                        ClozeBlank cloze = blanks.get(index);
                        if (cloze.text.length() == 0) {
                            // Spaces are stripped here, the same way buildBlanks stores expected
                            // answers.
                            cloze.text = text.replaceAll(" ", "");
                            cloze.answerIndex = answerIndex;
                            break;
                        }
                    }
                    fillBlank(index);

                    if (answeredCount == blanks.size()) {
                        submitButton.setVisibility(VISIBLE);
                    }
                }
            });
            // Even positions go to the left column and odd ones to the right, so items 0, 2, 4 sit
            // left and 1, 3 sit right.
            if (index % 2 == 0) {
                leftLayout.addView(itemView);
            }else {
                rightLayout.addView(itemView);
            }

            itemViews.add(itemView);
        }

    }

    public void buildBlanks(String sentence, String fAnswer, List<WeGoLearnEventObject.LearnItem> items) {
        // Each "_" becomes five underscores plus a space, so "a _ cat" displays as "a _____  cat".
        displayText = sentence.replaceAll("_", "_____ ");
        this.sentence = sentence;
        answerText.setText(this.displayText);

        // With spaces removed from both texts, an underscore's offset in sentence is the offset of
        // its answer word in formatAnswer.
        sentence = sentence.replaceAll(" ", "");
        String formatAnswer = fAnswer.replaceAll(" ", "");

        int index = sentence.indexOf("_");
        // Worked example: sentence "Ihavea_cat." and answer "Ihaveablackcat." give index 6 and
        // answer "blackcat.". If fillsBlank accepts "black", formatAnswer becomes "cat." and
        // sentence becomes "cat.", so both stay aligned. The loop ends when no underscore is left
        // or the answer runs out.
        while ((index != -1) && formatAnswer.length() > index) {
            String answer = formatAnswer.substring(index);
            for (int i = 0; i<items.size(); i++) {
                WeGoLearnEventObject.LearnItem learnItem = items.get(i);
                // -1 marks an item that is already used, so no item fills two blanks; items that
                // are already -1 on entry are skipped.
                if (learnItem.index != -1) {
                    String itemText = learnItem.item.replaceAll(" ", "");
                    // The fit check also gets the sentence after the gap, with spaces stripped.
                    if (WeMSReadAndClickView.fillsBlank(itemText, answer, sentence.substring(index + 1))) {
                        ClozeBlank blank = new ClozeBlank();
                        blank.answer = itemText;
                        blank.text = "";
                        this.blanks.add(blank);
                        learnItem.index = -1;

                        // Cuts the gap offset plus the word length, while the sentence is cut by
                        // the offset plus one underscore, so both restart after the gap.
                        formatAnswer = formatAnswer.substring(index+itemText.length());
                        break;
                    }
                }
            }
            sentence = sentence.substring(index+1);
            index = sentence.indexOf("_");
        }
    }

    public void fillBlank(int index) {
        ClozeBlank cloze = this.blanks.get(index);
        cloze.start = this.displayText.indexOf("_____");
        String placeholder = "_____";
        this.displayText = this.displayText.replaceFirst(placeholder, cloze.text);
        for (int i = index + 1; i < this.blanks.size(); i++) {
            ClozeBlank sCloze = this.blanks.get(i);
            if (sCloze.text.length() == 0) {
                continue;
            }
            // Later filled blanks shift by the change in length: "cats" replacing "_____" moves
            // them by -1, and "black" moves them by 0.
            sCloze.start += (cloze.text.length() - placeholder.length());
        }
        renderAnswers();
        if (listener != null) {
            // Progress is correctCount over the total, so before checking it reads like "0/3".
            listener.onProgress(correctCount + "/" + this.blanks.size());
        }
    }


    public void checkAnswers() {
        // Blocks taps on choices, the submit button and spans once scoring starts.
        this.setInterceptTouch(true);

        SpannableString spanableString = new SpannableString(displayText);

        answerText.setText("");
        for (int i = 0; i < blanks.size(); i++) {
            ClozeBlank cloze = blanks.get(i);
            if (cloze.text.length() == 0) {
                continue;
            }
            int color = this.wrongColor;
            String answer = cloze.text.replaceAll(" ", "");
            // An answer is correct when its space-free text matches the expected one, ignoring
            // case; empty blanks count as neither right nor wrong.
            if (answer.equalsIgnoreCase(cloze.answer)) {
                color = this.correctColor;
                correctCount++;
            }
            // These spans carry answerIndex, unlike renderAnswers, which passes the blank
            // position.
            spanableString.setSpan(new ClozeSpan(color, cloze.answerIndex), cloze.start, cloze.start+cloze.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        answerText.append(spanableString);
        accuracyText.setText("本题正确率" + correctCount + "/" + blanks.size());
        accuracyBg.setVisibility(VISIBLE);
        if (listener != null) {
            // Two of three correct gives about 0.667, and with no blanks the float division yields
            // NaN.
            float score = (float) correctCount / blanks.size();
            listener.onScore(score, displayText);
        }
    }

    public void setSRAnswer(String answer) {
        answerText.setText(Html.fromHtml(answer));
    }

    public int getWrong_num() {
        return wrongNum;
    }

    public void setWrong_num(int wrong_num) {
        this.wrongNum = wrong_num;
    }

    public void setViewListener(ClozeListener listener) {
        this.listener = listener;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.interceptTouch;
    }

    public void removeAnswer(int index) {
        // An index at or beyond the blank count is ignored.
        if (blanks.size() > index) {
            answeredCount--;
            submitButton.setVisibility(GONE);

            ClozeBlank cloze = blanks.get(index);
            // 恢复显示文本中的空格
            displayText = displayText.substring(0, cloze.start) + "_____" + displayText.substring(cloze.start + cloze.text.length());
            // 启用itemview
            itemViews.get(cloze.answerIndex).setItemSelected(false);
            for (int i  = index + 1; i < blanks.size(); i++) {
                ClozeBlank c = blanks.get(i);
                if (c.text.length() == 0) {
                    continue;
                }
                // Removing "cats" puts back five characters in place of four, so later filled
                // blanks move right by 1.
                c.start += "_____".length() - cloze.text.length();
            }
            // Emptying the text makes this blank the first empty one again for the next pick.
            cloze.text = "";
            cloze.start = 0;
            cloze.answerIndex = 0;

            renderAnswers();
        }


    }

    /**
     * Redraws every filled blank in the hint colour, with a span tagged with its blank position,
     * so a tap removes that blank.
     */
    private void renderAnswers() {

        SpannableString spanableString = new SpannableString(displayText);
        answerText.setText("");
        for (int i = 0; i < blanks.size(); i++) {
            ClozeBlank cloze = blanks.get(i);
            if (cloze.text.length() == 0) {
                continue;
            }
            spanableString.setSpan(new ClozeSpan(hintColor, i), cloze.start, cloze.start+cloze.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        answerText.append(spanableString);
    }

    /**
     * A coloured, clickable span; a click removes the blank whose position it carries.
     */
    class ClozeSpan extends ClickableSpan {
        private int color;
        private int blankIndex;
        public ClozeSpan(int color, int index) {
            this.color = color;
            this.blankIndex = index;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // set the color of span
            ds.setColor(this.color);
        }

        @Override
        public void onClick(View widget) {
            removeAnswer(this.blankIndex);
        }
    }

    /**
     * A blank is unfilled while text is empty. start is its offset in displayText, answerIndex is
     * the picked item's position, and answer is the expected space-free word.
     */
    class ClozeBlank {
        int start;
        String text;
        int answerIndex;
        String answer;
    }

    public interface ClozeListener {
        void onScore(float correctness, String pattern);
        void onProgress(String progess);
    }

}
