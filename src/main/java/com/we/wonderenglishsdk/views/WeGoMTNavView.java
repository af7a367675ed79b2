/*
 * Header bar that shows a time string and an answer count string, each passed as given to its text
 * view. The back view and time view are looked up and kept, but they get no listener or behavior
 * here.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class WeGoMTNavView extends RelativeLayout {

    private TextView timeText;
    private TextView answerCountText;
    private RelativeLayout backView;
    private View timeView;

    public WeGoMTNavView(Context context) {
        this(context, null);
    }

    public WeGoMTNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WeGoMTNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.wego_mt_nav, this, true);

        timeText = (TextView)findViewById(R.id.time_tv);
        answerCountText = (TextView)findViewById(R.id.answer_count_tv);
        backView = (RelativeLayout)findViewById(R.id.back_view);
        timeView = findViewById(R.id.time_view);


    }

    /**
     * No formatting is applied; the caller supplies the finished text.
     */
    public void setTime(String time){
        timeText.setText(time);
    }

    public void setAnswerCount(String rightCount){
        answerCountText.setText(rightCount);
    }
}
