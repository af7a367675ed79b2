/*
 * Shows a prompt image above a row of choice item views that is rebuilt on each call to
 * showChoices. Each option is stamped with its position in index and given its own item view,
 * built on the application context. onBegin schedules onRecordEnd to run one second later.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeDoReviewMultipleChoicesSpeakView extends WeLearnContentView {
    private LinearLayout choicesLayout;
    private ImageView choiceImage;
    /**
     * Item views from the latest showChoices call, in option order.
     */
    private List<WeMSVocabularyQuizSRItemView> choiceViews;
    Context appContext;

    private int wrongNum;
    private boolean answered;
    private View rootView;

    public WeDoReviewMultipleChoicesSpeakView(Context context) {
        this(context,null);
    }

    public WeDoReviewMultipleChoicesSpeakView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDoReviewMultipleChoicesSpeakView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,0);
        answered = false;

        choiceViews = new ArrayList<>();
        appContext = context.getApplicationContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.wedo_reviewmutiplechoicesspeak_view, this, true);

        choicesLayout = (LinearLayout) findViewById(R.id.choices_layout);
        choiceImage = (ImageView) findViewById(R.id.choice_iv);

    }
    
    @Override
    public void showChoices(List<WeGoLearnEventObject.LearnItem> learnItems, String choice_image) {

        //show choice image
        Glide.with(appContext).load(choice_image).
                dontAnimate().
                placeholder(choiceImage.getDrawable()).
                into(choiceImage);

        // Old item views are dropped from both the list and the layout, so repeated calls do not
        // stack choices.
        choiceViews.clear();
        choicesLayout.removeAllViews();

        for(int i=0;i< learnItems.size();i++){
            WeGoLearnEventObject.LearnItem item = learnItems.get(i);
            // The position is written onto the caller's item object, overwriting any earlier
            // index.
            item.index = i;
            // Item views are built on the application context rather than the context passed to
            // the constructor.
            WeMSVocabularyQuizSRItemView itemView = new WeMSVocabularyQuizSRItemView(appContext);
            itemView.setChoiceItem(item);
            choicesLayout.addView(itemView);
            choiceViews.add(itemView);
        }
    }

    @Override
    public void onRecordEnd(){

    }

    @Override
    public void onBegin(){

        // The Handler binds to the looper of the thread that calls onBegin, so onRecordEnd runs on
        // that thread after 1000 ms. This class's onRecordEnd is empty, so the delayed call has no
        // effect here unless a subclass overrides it.
        Handler handler=new Handler();
        Runnable runnable=new Runnable(){
            @Override
            public void run() {
                onRecordEnd();
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public int getWrong_num() {
        // The count lives in this class's own wrongNum, and setWrong_num writes the same field.
        return wrongNum;
    }

    @Override
    public void setWrong_num(int wrong_num) {
        this.wrongNum = wrong_num;
    }


}
