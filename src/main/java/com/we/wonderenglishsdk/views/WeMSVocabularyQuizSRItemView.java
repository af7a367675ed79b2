/*
 * A single text choice tile whose background shows whether the choice is correct (`msrc_item_bg`)
 * or wrong (`ms_item_error_bg`). It is bound from a `LearnItem` and can later be marked selected.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

public class WeMSVocabularyQuizSRItemView extends RelativeLayout {

    // variables
    Context context;
    /**
     * Copy of the position that the parent view wrote into `item.index` before binding.
     */
    private int choiceIndex;

    // views
    private View rootView;
    private RelativeLayout rootLayout;
    private TextView titleText;

    public WeMSVocabularyQuizSRItemView(Context context) {
        // call base
        this(context, null);
    }

    public WeMSVocabularyQuizSRItemView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, 0);

        // member variables
        context = ctx;

        // generate view
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_vocabularyquizsr_item_view, this, true);

        // find view
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        titleText = (TextView) findViewById(R.id.title_tv);
    }

    public WeMSVocabularyQuizSRItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setChoiceItem(WeGoLearnEventObject.LearnItem item) {

        choiceIndex = item.index;
        titleText.setText(item.text);

        // The correct or wrong background is set at bind time from the item's `correct` flag.
        if(item.correct){
            rootLayout.setBackgroundResource(R.drawable.msrc_item_bg);
        }else{
            rootLayout.setBackgroundResource(R.drawable.ms_item_error_bg);
        }
    }


    public void setItemSelected(boolean selected) {
        // set this to selected
        rootLayout.setSelected(selected);
    }

    /**
     * The argument picks the background, and the tile is marked selected in both cases.
     */
    public void setItemIsTrueOrFalseSelected(boolean select) {
        if(select){
            rootLayout.setBackgroundResource(R.drawable.msrc_item_bg);
        }else{
            rootLayout.setBackgroundResource(R.drawable.ms_item_error_bg);
        }
        rootLayout.setSelected(true);
    }
}
