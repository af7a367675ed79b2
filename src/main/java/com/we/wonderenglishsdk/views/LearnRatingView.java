/*
 * Shows the learning statistics of one part: the constructor inflates the rating layout into this
 * view and caches its star bar and six text fields, and setPartDetail later copies the values of a
 * PartDetailObject into them.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.PartDetailObject;
import com.we.wonderenglishsdk.widgets.StarBar;

public class LearnRatingView extends RelativeLayout {
    private StarBar starBar;
    private TextView completionText;
    private TextView accuracyText;
    private TextView lastScoreText;
    private TextView frequencyText;
    private TextView timeText;
    private TextView overallText;

    public LearnRatingView(Context context) {
        this(context, null);
    }

    public LearnRatingView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LearnRatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.learn_rating_view,this,true);
        starBar = (StarBar)findViewById(R.id.starbar);
        completionText = (TextView)findViewById(R.id.completion_tv);
        accuracyText = (TextView)findViewById(R.id.accuracy_tv);
        lastScoreText = (TextView)findViewById(R.id.last_score_tv);
        frequencyText = (TextView)findViewById(R.id.frequency_tv);
        timeText = (TextView)findViewById(R.id.time_tv);
        overallText = (TextView)findViewById(R.id.overall_tv);
        // Integer mark mode is set once here, before any score arrives through setPartDetail.
        starBar.setIntegerMark(true);

    }

    /**
     * Expects a non-null object. Completion and accuracy get a percent sign, while last score and
     * learning count get a unit suffix. Time and evaluation are shown exactly as returned. Each
     * call overwrites every field, so it can be repeated for another part.
     */
    public void setPartDetail(PartDetailObject object){
        starBar.setStarMark(object.getScores());
        completionText.setText(object.getCompletion_rate()+"%");
        accuracyText.setText(object.getAccuracy()+"%");
        lastScoreText.setText(object.getLast_score()+"分");
        frequencyText.setText(object.getLearning_times()+"次");
        timeText.setText(object.getTime());
        overallText.setText(object.getLearning_evaluation());
    }
}
