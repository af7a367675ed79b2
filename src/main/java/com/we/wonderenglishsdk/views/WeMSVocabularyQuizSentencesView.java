/*
 * Shows a list of sentence choices for a vocabulary quiz and reports the picked choice's index to
 * a QuizSentencesListener. Touches to the choices are gated by interceptTouch: while it is true,
 * onInterceptTouchEvent claims every touch and the choice views get none. setItems and each pick
 * close the gate, and resetChoices or resetAfterDelay reopen it. Callers must therefore reset
 * after loading items before any choice can be tapped.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class WeMSVocabularyQuizSentencesView extends RelativeLayout {

    Context context;
    private View rootView;

    private LinearLayout choicesLayout;

    /**
     * When true, touches stop at this layout and never reach the choice items.
     */
    private boolean interceptTouch = false;
    private QuizSentencesListener listener;
    private List<WeMSMiddleChoiceItemView> choiceViews = new ArrayList<>();
    /**
     * Only reset to 0 here; counting wrong picks is left to callers through the getter and setter.
     */
    private int wrongNum;

    public WeMSVocabularyQuizSentencesView(Context context) {
        this(context, null);
    }

    public WeMSVocabularyQuizSentencesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSVocabularyQuizSentencesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        // Keeps the application context, and each choice item view is created with it.
        this.context = context.getApplicationContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_vocabularyquizsentences_view, this, true);

        choicesLayout = findViewById(R.id.choices_layout);
    }

    public void setItems(List<WeGoLearnEventObject.LearnItem> items){
        setInterceptTouch(true);
        setWrong_num(0);

        choiceViews.clear();
        choicesLayout.removeAllViews();
        for (int i=0; i<items.size();i++){
            final WeGoLearnEventObject.LearnItem item = items.get(i);
            WeMSMiddleChoiceItemView choiceItemView = new WeMSMiddleChoiceItemView(context);
            // Overwrites each item's index with its list position, which changes the caller's
            // objects. That index is what the item reports when tapped.
            item.index = i;
            choiceItemView.setChoiceItem(item);
            choiceItemView.setMiddleChoiceItemViewListener(new WeMSMiddleChoiceItemView.MiddleChoiceItemViewListener() {
                @Override
                public void onItemClick(int index) {
                    // Blocks further picks at once, so a second tap cannot get through before the
                    // caller resets.
                    setInterceptTouch(true);
                    if (listener != null){
                        listener.onSentenceChosen(index);
                    }
                }

            });
            choicesLayout.addView(choiceItemView);
            choiceViews.add(choiceItemView);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. After 1000 ms the choices are cleared and touch is reopened.
     */
    public void resetAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetChoices();
            }
        }, 1000);
    }

    /**
     * Reopens touch and clears the selected state of every choice item.
     */
    public void resetChoices(){
        setInterceptTouch(false);
        for(int i=0; i<choiceViews.size(); i++){
            WeMSMiddleChoiceItemView item = choiceViews.get(i);
            item.setItemSelected(false);
        }
    }

    public void setInterceptTouch(boolean interceptTouch){
        this.interceptTouch = interceptTouch;
    }


    public int getWrong_num() {
        return wrongNum;
    }

    public void setWrong_num(int wrong_num) {
        this.wrongNum = wrong_num;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch;
    }


    public void setQuizSentencesViewListener(QuizSentencesListener listener) {
        this.listener = listener;
    }

    public interface QuizSentencesListener{
        void onSentenceChosen(int index);
    }
}
