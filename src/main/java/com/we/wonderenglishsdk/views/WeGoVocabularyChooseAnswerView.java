/*
 * Two-picture choice: the first two items of a list go to the left and right images. A tap on
 * either side marks it right or wrong from that item's correct flag and reports 0 or 1 to the
 * listener. setChooseItems and showOptionList load the pictures and hide old marks, and onBegin
 * hides the marks two seconds later through onRecordEnd. setInterceptTouch gets true on reset and
 * on each tap, and false only in onRecordEnd.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeGoVocabularyChooseAnswerView extends WeLearnContentView {
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView leftAnswerImage;
    private ImageView rightAnswerImage;
    private RelativeLayout leftView;
    private RelativeLayout rightView;

    public interface ChooseAnswerListener {
        void onChoiceClicked(int index);
    }

    private ChooseAnswerListener clickListener;
    /**
     * -1 until the first tap, then 0 for left or 1 for right; loading new items does not reset it.
     */
    private int selectedIndex = -1;
    /**
     * Every given item is kept, but only the first two are shown or marked.
     */
    private List<WeGoLearnEventObject.LearnItem> chooseItems;

    public WeGoVocabularyChooseAnswerView(Context context) {
        this(context, null);
    }

    public WeGoVocabularyChooseAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoVocabularyChooseAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        chooseItems = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.wego_vocabulary_chooseanswer_view, this, true);
        leftImage = (ImageView) findViewById(R.id.left_iv);
        rightImage = (ImageView) findViewById(R.id.right_iv);
        leftAnswerImage = (ImageView) findViewById(R.id.answer_left);
        rightAnswerImage = (ImageView) findViewById(R.id.answer_right);
        leftView = (RelativeLayout) findViewById(R.id.left_view);
        rightView = (RelativeLayout) findViewById(R.id.right_view);

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before showAnswerMark, which reads it.
                selectedIndex = 0;
                setInterceptTouch(true);
                showAnswerMark();
                if (clickListener != null) {
                    clickListener.onChoiceClicked(0);
                }
            }
        });

        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 1;
                setInterceptTouch(true);
                showAnswerMark();
                if (clickListener != null) {
                    clickListener.onChoiceClicked(1);
                }
            }
        });
    }

    public void setChooseItems(List<WeGoLearnEventObject.LearnItem> items) {
        // Null or fewer than two items leaves the old pictures and marks in place.
        if (items == null || items.size() < 2) {
            return;
        }
        chooseItems.clear();
        chooseItems.addAll(items);

        resetAnswers();

        WeGoLearnEventObject.LearnItem item1 = items.get(0);
        WeGoLearnEventObject.LearnItem item2 = items.get(1);

        // Each image uses its current picture as placeholder, so the old choice stays visible
        // until the new one loads.
        Glide.with(getContext())
                .load(item1.media_filename)
                .dontAnimate()
                .placeholder(leftImage.getDrawable())
                .into(leftImage);
        Glide.with(getContext())
                .load(item2.media_filename)
                .dontAnimate()
                .placeholder(rightImage.getDrawable())
                .into(rightImage);
    }

    /**
     * Does the same as setChooseItems; text plays no part.
     */
    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> items, String text) {
        if (items == null || items.size() < 2) {
            return;
        }
        chooseItems.clear();
        chooseItems.addAll(items);

        resetAnswers();

        WeGoLearnEventObject.LearnItem item1 = items.get(0);
        WeGoLearnEventObject.LearnItem item2 = items.get(1);

        Glide.with(getContext())
                .load(item1.media_filename)
                .dontAnimate()
                .placeholder(leftImage.getDrawable())
                .into(leftImage);
        Glide.with(getContext())
                .load(item2.media_filename)
                .dontAnimate()
                .placeholder(rightImage.getDrawable())
                .into(rightImage);
    }

    @Override
    public void onRecordEnd() {
        //hide
        leftAnswerImage.setVisibility(GONE);
        rightAnswerImage.setVisibility(GONE);
        setInterceptTouch(false);
    }

    @Override
    public void onBegin() {
        // new Handler() binds to the calling thread's looper, so onBegin must run on a thread that
        // has one, such as the main thread.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRecordEnd();
            }
        }, 2000);
    }

    public void resetAnswers() {
        leftAnswerImage.setVisibility(GONE);
        rightAnswerImage.setVisibility(GONE);

        setWrong_num(0);
        setInterceptTouch(true);
    }

    /**
     * With selectedIndex still -1 nothing is shown.
     */
    public void showAnswerMark() {
        //1. left
        if (selectedIndex == 0) {
            // The mark comes from the tapped item's own correct flag, so both sides can show right
            // or both wrong if the items say so.
            WeGoLearnEventObject.LearnItem item = chooseItems.get(0);
            leftAnswerImage.setVisibility(VISIBLE);
            leftAnswerImage.setImageResource(item.correct ? R.drawable.wego_right : R.drawable.wego_wrong);
        } else if (selectedIndex == 1) {
            WeGoLearnEventObject.LearnItem item = chooseItems.get(1);
            rightAnswerImage.setVisibility(VISIBLE);
            rightAnswerImage.setImageResource(item.correct ? R.drawable.wego_right : R.drawable.wego_wrong);
        }
    }

    public void setClickViewListener(ChooseAnswerListener listener) {
        this.clickListener = listener;
    }
}
