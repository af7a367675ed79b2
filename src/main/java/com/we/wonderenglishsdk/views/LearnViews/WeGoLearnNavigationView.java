/*
 * Navigation bar for a learning screen. It holds a back button, an index strip, a title text, and
 * a shared slot where the English button, a text label, a next control, a submit button and a cups
 * strip take turns. The prev, next, right-text and finish setters hide the other slot controls
 * when they show one. getMaxLeft measures how far the shown control reaches from the right edge.
 * Every tap is forwarded to the inherited navigationInterface when that is set.
 */
package com.we.wonderenglishsdk.views.LearnViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.WeGoLearnCupsView;
import com.we.wonderenglishsdk.views.WeGoLearnIndexsView;

public class WeGoLearnNavigationView extends WeLearnNavigationView {
    //VIEW
    private ImageButton backButton;
    public ImageButton enButton;
    private WeGoLearnIndexsView indexsView;
    private WeGoLearnCupsView cupsView;
    private RelativeLayout nextLayout;
    private TextView rightText;
    private Button submitButton;
    private TextView timeText;

    public WeGoLearnNavigationView(Context context) {
        this(context, null);
    }

    public WeGoLearnNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoLearnNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.wego_learn_nav, this, true);

        backButton = findViewById(R.id.nav_back);
        enButton = findViewById(R.id.nav_en);
        indexsView = findViewById(R.id.indexsView);
        cupsView = findViewById(R.id.cupsView);
        // The next control is a RelativeLayout container, so a tap anywhere on it triggers
        // onNextClick.
        nextLayout = findViewById(R.id.next_btn);
        rightText = findViewById(R.id.right_tv);
        submitButton = findViewById(R.id.submit_btn);
        timeText = findViewById(R.id.time_tv);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationInterface != null){
                    navigationInterface.onBackClick();
                }
            }
        });
        enButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationInterface != null){
                    navigationInterface.onEnglishClick();
                }
            }
        });
        nextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationInterface != null){
                    navigationInterface.onNextClick();
                }
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationInterface != null){
                    navigationInterface.onSubmitClick();
                }
            }
        });

        // Index taps come back from the strip and go to onIndexSelected unchanged.
        indexsView.setIndexsViewListener(new WeGoLearnIndexsView.IndexClickListener() {
            @Override
            public void onIndexClick(int index) {
                if (navigationInterface != null){
                    navigationInterface.onIndexSelected(index);
                }
            }
        });
    }

    /**
     * Hides the text, next, cups and submit controls whatever the flag is. Only the English button
     * follows the flag, so setPrevVisible(false) leaves the slot empty.
     */
    @Override
    public void setPrevVisible(boolean visible) {
        enButton.setVisibility(visible ? VISIBLE : GONE);
        rightText.setVisibility(GONE);
        nextLayout.setVisibility(GONE);
        cupsView.setVisibility(GONE);
        submitButton.setVisibility(GONE);
    }

    /**
     * Passing false hides only the next control and leaves the others as they are. Passing true
     * also hides the English button, text, cups and submit.
     */
    @Override
    public void setNextVisible(boolean visible) {
        nextLayout.setVisibility(visible ? VISIBLE : GONE);
        if (visible){
            enButton.setVisibility(GONE);
            rightText.setVisibility(GONE);
            cupsView.setVisibility(GONE);
            submitButton.setVisibility(GONE);
        }
    }

    /**
     * Sets the label and makes it the only visible control in the slot.
     */
    @Override
    public void setRightText(String rightText) {
        this.rightText.setText(rightText);

        this.rightText.setVisibility(VISIBLE);
        enButton.setVisibility(GONE);
        cupsView.setVisibility(GONE);
        nextLayout.setVisibility(GONE);
        submitButton.setVisibility(GONE);
    }

    /**
     * Same pattern as setNextVisible, applied to the submit button.
     */
    @Override
    public void setFinishVisible(boolean visible) {
        submitButton.setVisibility(visible ? VISIBLE : GONE);
        if (visible){
            nextLayout.setVisibility(GONE);
            enButton.setVisibility(GONE);
            rightText.setVisibility(GONE);
            cupsView.setVisibility(GONE);
        }
    }

    /**
     * The starting value of 100 is also the result when no visible control is more than 100 from
     * the edge. Example: with a root width of 1080, an English button at left 1000 gives 80, so
     * 100 is kept; a submit button at left 900 gives 180 and, being checked last, is returned.
     * getLeft is measured within each view's own parent.
     */
    @Override
    public float getMaxLeft() {
        // The last visible view whose distance from the right edge exceeds 100 wins
        float potentialValue = 100;

        if (enButton.getVisibility() == VISIBLE) {
            if ((getRootView().getWidth() - enButton.getLeft()) > 100){
                potentialValue = (getRootView().getWidth() - enButton.getLeft());
            }
        }

        if (rightText.getVisibility() == VISIBLE) {
            if ((getRootView().getWidth() - rightText.getLeft()) > 100){
                potentialValue = (getRootView().getWidth() - rightText.getLeft());
            }
        }

        if (nextLayout.getVisibility() == VISIBLE) {
            if ((getRootView().getWidth() - nextLayout.getLeft()) > 100){
                potentialValue = (getRootView().getWidth() - nextLayout.getLeft());
            }
        }

        if (submitButton.getVisibility() == VISIBLE) {
            if ((getRootView().getWidth() - submitButton.getLeft()) > 100){
                potentialValue = (getRootView().getWidth() - submitButton.getLeft());
            }
        }
        return potentialValue;
    }

    @Override
    public void setTitleText(String title) {
        timeText.setText(title);
    }

    /**
     * Shows the strip, rebuilds it with size items, and moves the current marker back to the first
     * item.
     */
    @Override
    public void setIndexSize(int size) {
        indexsView.setVisibility(VISIBLE);
        indexsView.setIndexsItems(size);
        setIndexCurrent(0);
    }

    @Override
    public void setIndexCurrent(int index) {
        indexsView.setCurrent(index);
    }

    /**
     * Shows the cups strip with size items and resets it to the first. Unlike the slot setters
     * above, this leaves the other slot controls as they are.
     */
    public void setCupsSize(int size){
        cupsView.setVisibility(VISIBLE);
        cupsView.setCupsItems(size);
        setCupCurrent(0);
    }

    public void setCupCurrent(int index){
        cupsView.setCurrent(index);
    }
}
