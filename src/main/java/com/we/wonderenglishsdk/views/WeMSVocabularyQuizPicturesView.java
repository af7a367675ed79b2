/*
 * Builds a row of picture choice views, one per `LearnItem`, and forwards a pick to the listener.
 * Touches are blocked as soon as choices are built, and again after each pick. `resetItems`,
 * called directly or after a 1 s delay, clears every selection and reopens touch. The view also
 * holds a wrong-answer count for callers, which each new question resets to 0.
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

public class WeMSVocabularyQuizPicturesView extends RelativeLayout {

    // variables
    Context context;
    /**
     * Only changed through `setWrong_num`; `setItems` puts it back to 0 for each new set of
     * choices.
     */
    private int wrongCount;

    // views
    private View rootView;
    private LinearLayout choicesLayout;

    // data
    private boolean interceptTouch = false;
    private List<WeMSVocabularyQuizpictureItemView> itemViews = new ArrayList<>();

    // setter
    private OnChoicePickedListener pickListener;

    public WeMSVocabularyQuizPicturesView(Context context) {
        // call base
        this(context, null);
    }

    public WeMSVocabularyQuizPicturesView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, 0);

        // member variables
        context = ctx.getApplicationContext();

        // generate view
        rootView = LayoutInflater.from(ctx).inflate(R.layout.wems_vocabularyquizpictures_view, this, true);

        // find view
        choicesLayout = (LinearLayout) findViewById(R.id.choices_layout);
    }

    public WeMSVocabularyQuizPicturesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setItems(List<WeGoLearnEventObject.LearnItem> items) {
        // interceptor
        setInterceptTouch(true);

         // reset wrong_num=0
        setWrong_num(0);

        // adjust view
        itemViews.clear();
        // The old choice views are dropped both from the layout and from the list that
        // `resetItems` walks, keeping the two in step.
        choicesLayout.removeAllViews();

        for (int i=0; i<items.size(); i++) {
            WeGoLearnEventObject.LearnItem item = items.get(i);
            // Writes the position into the caller's item objects, overwriting any earlier index.
            item.index = i;

            // add item
            WeMSVocabularyQuizpictureItemView choiceItem = new WeMSVocabularyQuizpictureItemView(context);
            choiceItem.setChoiceItem(item);
            choiceItem.setQuizpictureItemViewListener(new WeMSVocabularyQuizpictureItemView.PictureItemListener() {
                @Override
                public void onPictureChosen(int index) {
                    // block further touches
                    setInterceptTouch(true);
                    if (pickListener != null) pickListener.onPicked(index);
                }
            });
            choicesLayout.addView(choiceItem);

            // add to array
            itemViews.add(choiceItem);
        }
    }

    public void resetAfterDelay() {
        // reset items after one second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetItems();
            }
        }, 1000);
    }

    /**
     * Reopens touch and clears the selected state on every choice view in the current list.
     */
    public void resetItems() {
        // remove interceptor
        setInterceptTouch(false);
        for (int i=0; i<itemViews.size(); i++) {
            WeMSVocabularyQuizpictureItemView itemView = itemViews.get(i);
            itemView.setItemSelected(false);
        }
    }

    public void setInterceptTouch(boolean intercept) {
        interceptTouch = intercept;
    }

    public int getWrong_num(){
        return wrongCount;
    }

    public void setWrong_num(int wrong_num){
        this.wrongCount = wrong_num;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true claims the gesture from the choice views, which is how picks are blocked.
        return interceptTouch;
    }

    public void setQuizPicturesViewListener(OnChoicePickedListener listener) {
        pickListener = listener;
    }

    public interface OnChoicePickedListener {
        void onPicked(int item);
    }
}
