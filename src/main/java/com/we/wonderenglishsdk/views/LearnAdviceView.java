/*
 * Inflates a layout holding one TextView into itself and shows the advice passed to setAdvice in
 * it.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class LearnAdviceView extends RelativeLayout {
    private TextView adviceTextView;
    public LearnAdviceView(Context context) {
        this(context, null);
    }

    public LearnAdviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LearnAdviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.learn_advice_view, this, true);
        adviceTextView = (TextView) findViewById(R.id.advice_tv);
    }

    /**
     * Each call replaces the text; LearnOverallRatingView fills it from a part's study tips.
     */
    public void setAdvice(String advice) {
        adviceTextView.setText(advice);
    }
}
