/*
 * Nav bar for a timed session. It sets a time label and an answer count label, and draws a
 * progress bar by resizing timeView to a share of backView's width.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class WeMSMTNavView extends RelativeLayout {
    private TextView timeTv;
    private TextView answerCountTv;
    private RelativeLayout backView;
    private View timeView;

    public WeMSMTNavView(Context context) {
        this(context,null);
    }

    public WeMSMTNavView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WeMSMTNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.wems_mt_nav,this,true);
        timeTv = (TextView) findViewById(R.id.time_tv);
        answerCountTv = (TextView) findViewById(R.id.answer_count_tv);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        timeView = findViewById(R.id.time_view);
    }

    public void setTime(String time){
        timeTv.setText(time);
    }

    public void setTimeProgress(int current, int total){
        LayoutParams layoutParams = (LayoutParams) timeView.getLayoutParams();
        // The width is current/total of the back view's width: 30 of 60 on a 400 px back view
        // gives 200 px. backView.getWidth() is 0 before layout, which gives a width of 0.
        layoutParams.width = (int)(current/(float)total * backView.getWidth());
        timeView.setLayoutParams(layoutParams);
    }

    public void setAnswerCount(String count){
        answerCountTv.setText(count);
    }
}
