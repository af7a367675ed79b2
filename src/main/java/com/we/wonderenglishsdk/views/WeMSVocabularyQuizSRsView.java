/*
 * Shows a picture loaded with Glide above a column of text choice tiles, one per `LearnItem`.
 * While building the tiles it records which position holds the correct choice.
 * `setItemBackGroud(true)` then restyles that tile as correct and marks it selected. The view also
 * holds a wrong-answer count for callers.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class WeMSVocabularyQuizSRsView extends RelativeLayout {

    // variables
    Context context;
    /**
     * Set to the position of the correct choice. If several choices are correct, the last one
     * wins; if none is, the value from an earlier call (initially 0) stays.
     */
    private int trueIndex;
    private int wrongCount;

    // views
    private View rootView;
    private LinearLayout choicesLayout;
    private ImageView choiceImage;

    // data
    private List<WeMSVocabularyQuizSRItemView> itemViews = new ArrayList<>();

    public WeMSVocabularyQuizSRsView(Context context) {
        // call base
        this(context, null);
    }

    public WeMSVocabularyQuizSRsView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, 0);

        // member variables
        context = ctx.getApplicationContext();

        // generate view
        rootView = LayoutInflater.from(ctx).inflate(R.layout.wems_vocabularyquizsrs_view, this, true);

        // find view
        choicesLayout = (LinearLayout) findViewById(R.id.choices_layout);
        choiceImage = (ImageView) findViewById(R.id.choice_iv);
    }

    public WeMSVocabularyQuizSRsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void showChoices(List<WeGoLearnEventObject.LearnItem> choices, String imageUlr) {

        // The current drawable is used as the placeholder, so the old image stays until the new
        // one has loaded.
        Glide.with(context)
                .load(imageUlr)
                .dontAnimate()
                .placeholder(choiceImage.getDrawable())
                .into(choiceImage);

        itemViews.clear();
        choicesLayout.removeAllViews();

        for (int i = 0; i < choices.size(); i++) {
            WeGoLearnEventObject.LearnItem item = choices.get(i);
            // Writes each position into the caller's item, and the tile copies it when it is
            // bound.
            item.index = i;

            // add item
            WeMSVocabularyQuizSRItemView choiceItem = new WeMSVocabularyQuizSRItemView(context);
            choiceItem.setChoiceItem(item);

            choicesLayout.addView(choiceItem);

            itemViews.add(choiceItem);

            if(item.correct){
                trueIndex = i;
            }
        }
    }

    /**
     * Only `true` does anything: it marks the tile at `trueIndex` as correct and selected. `false`
     * changes nothing.
     */
    public void setItemBackGroud(boolean select) {
        if(select){
            //click on true item
            itemViews.get(trueIndex).setItemIsTrueOrFalseSelected(select);
        }
    }

    public int getWrong_num(){
        return wrongCount;
    }

    public void setWrong_num(int wrong_num){
        this.wrongCount = wrong_num;
    }

}
