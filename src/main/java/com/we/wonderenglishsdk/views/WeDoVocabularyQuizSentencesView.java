/*
 * Shows a two-choice quiz: showOptionList fills a left and a right slot from the first two
 * options, showing each option's picture through Glide when it has one and its text otherwise.
 * Tapping a slot shows a right or wrong mark from that option's correct flag and reports the
 * slot's index to the listener. The questions list links the two parts: slot 0 uses the first item
 * and slot 1 the second. onBegin hides the marks and stops intercepting touches after one second,
 * and onRecordEnd resets the wrong count and also stops intercepting.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeDoVocabularyQuizSentencesView extends WeLearnContentView {
    public interface QuizListener {
        void onAnswerSelected(int index);
    }

    private View rootView;

    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private TextView leftText;
    private TextView rightText;
    private ImageView leftDisplayImage;
    private ImageView rightDisplayImage;
    private ImageView leftResultImage;
    private ImageView rightResultImage;
    private QuizListener listener;
    /**
     * Holds at most two items, in slot order, so item index equals the index passed to
     * onAnswerSelected.
     */
    private List<WeGoLearnEventObject.LearnItem> questions;

    Context context;
    public WeDoVocabularyQuizSentencesView(Context context) {
        this(context, null);
    }
    public WeDoVocabularyQuizSentencesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private boolean locked = false;
    public WeDoVocabularyQuizSentencesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        // Glide loads use the application context, so they follow the application's lifecycle and
        // not an activity's.
        this.context = context.getApplicationContext();

        questions = new ArrayList<>();

        rootView = LayoutInflater.from(context).inflate(R.layout.wedo_vocabularyquizsentences_view, this, true);

        leftLayout = (RelativeLayout) findViewById(R.id.left_view);
        rightLayout = (RelativeLayout) findViewById(R.id.right_view);
        leftText = (TextView) findViewById(R.id.left_tv);
        rightText = (TextView) findViewById(R.id.right_tv);
        leftResultImage = (ImageView) findViewById(R.id.left_iv);
        rightResultImage = (ImageView) findViewById(R.id.right_iv);
        leftDisplayImage = (ImageView) findViewById(R.id.left_display_iv);
        rightDisplayImage = (ImageView) findViewById(R.id.right_display_iv);

        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // Without a listener, or before any option is shown, a tap shows no mark and
                    // reports nothing.
                    if (questions.size() < 1)
                        return;

                    boolean yes = questions.get(0).correct;
                    leftResultImage.setVisibility(View.VISIBLE);
                    leftResultImage.setImageResource(yes ? R.drawable.wego_right : R.drawable.wego_wrong);
                    listener.onAnswerSelected(0);
                }
            }
        });
        rightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // With only one option the right slot needs a second item, so a tap there does
                    // nothing.
                    if (questions.size() < 2)
                        return;
                    boolean yes = questions.get(1).correct;
                    rightResultImage.setVisibility(View.VISIBLE);
                    rightResultImage.setImageResource(yes ? R.drawable.wego_right : R.drawable.wego_wrong);
                    listener.onAnswerSelected(1);
                }
            }
        });

    }

    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> options, String audioFile) {
        // Touches stay intercepted and the wrong count starts at zero until onBegin or onRecordEnd
        // releases them.
        setInterceptTouch(true);
        setWrong_num(0);

        // Old items and marks are cleared first, so a mark from the previous question never shows
        // on the new one.
        questions.clear();
        leftResultImage.setVisibility(GONE);
        rightResultImage.setVisibility(GONE);

        if (options.size() > 0) {
            questions.add(options.get(0));

            // An empty picture string chooses the text display for this slot; any non-empty one is
            // passed to Glide as the image source.
            if (options.get(0).picture.length() > 0) {
                leftText.setVisibility(GONE);
                leftDisplayImage.setVisibility(VISIBLE);
                Glide.with(context)
                        .load(options.get(0).picture)
                        .dontAnimate()
                        .placeholder(leftDisplayImage.getDrawable())
                        .into(leftDisplayImage);
            }
            else {
                leftText.setVisibility(VISIBLE);
                leftDisplayImage.setVisibility(GONE);
                leftText.setText(options.get(0).text);
            }
        }
        if (options.size() > 1) {
            questions.add(options.get(1));
            if (options.get(1).picture.length() > 0) {
                rightText.setVisibility(GONE);
                rightDisplayImage.setVisibility(VISIBLE);
                Glide.with(context)
                        .load(options.get(1).picture)
                        .dontAnimate()
                        .placeholder(rightDisplayImage.getDrawable())
                        .into(rightDisplayImage);
            }
            else {
                rightText.setVisibility(VISIBLE);
                rightDisplayImage.setVisibility(GONE);
                rightText.setText(options.get(1).text);
            }
        }
    }

    @Override
    public void onBegin(){
        // After one second the marks from the last answer are hidden and touches reach the slots
        // again; the Handler posts to the Looper of the thread that calls onBegin.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                leftResultImage.setVisibility(GONE);
                rightResultImage.setVisibility(GONE);
                setInterceptTouch(false);
            }
        }, 1000);
    }
    @Override
    public void onRecordEnd(){
        setWrong_num(0);
        setInterceptTouch(false);
    }

    public void setViewListener(QuizListener listener){
        this.listener = listener;
    }
}
