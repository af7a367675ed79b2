/*
 * Inflates a layout holding one text view and shows the English string passed to setEnglishString
 * in it.
 */
package com.we.wonderenglishsdk.views.LearnViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class WeGoLearnShowEnglishView extends WeLearnShowEnglishView {
    //VIEW
    private TextView englishText;

    public WeGoLearnShowEnglishView(Context context) {
        this(context, null);
    }

    public WeGoLearnShowEnglishView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoLearnShowEnglishView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.wego_learn_showeng_view, this, true);

        englishText = findViewById(R.id.en_tv);
    }

    /**
     * Replaces the text on each call; visibility is not touched here.
     */
    @Override
    public void setEnglishString(String englishString) {
        englishText.setText(englishString);
    }
}
