/*
 * Shows one word as a tappable item that reports its position to a WordItemListener. setCurrent
 * marks it as current by showing an overlay view at full opacity, or dims it to half opacity
 * otherwise. The overlay's width is matched to the root layout once, after the first layout pass.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.util.Logger;

public class WeGoPhonicsWordItemView extends LinearLayout {
    private int position;
    private WeGoPhonicsWordItemView.WordItemListener wordItemListener;

    private TextView contentTextView;
    public RelativeLayout rootLayout;
    public View alphaView;

    public WeGoPhonicsWordItemView(Context context) {
        this(context, null);
    }

    public WeGoPhonicsWordItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        // Inflating with attachToRoot true returns this view, so the click listener below covers
        // the whole item.
        View view = LayoutInflater.from(context).inflate(R.layout.wego_phonics_word_item_view, this, true);
        contentTextView = (TextView) findViewById(R.id.content_tv);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        alphaView = findViewById(R.id.alpha_view);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the overlay width is copied only after
                // the first layout, not on every pass.
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = alphaView.getLayoutParams();
                layoutParams.width = rootLayout.getWidth();
                Logger.log("WeGoPhonicsWordItemView", "width:" + layoutParams.width);
                alphaView.setLayoutParams(layoutParams);
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordItemListener != null) {
                    // Reports the position last given to setWord, or 0 if setWord was never
                    // called.
                    wordItemListener.onWordClick(position);
                }
            }
        });
    }

    public WeGoPhonicsWordItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setWord(String word, int position) {
        this.position = position;
        contentTextView.setText("" + word);
    }

    public void setCurrent(boolean isCurrent) {
        if (isCurrent) {
            // The current item shows the overlay at full opacity; every other item hides it and is
            // shown at half opacity.
            alphaView.setVisibility(VISIBLE);
            rootLayout.setAlpha(1);
        } else {
            alphaView.setVisibility(GONE);
            rootLayout.setAlpha(0.5f);
        }
    }

    public void setWordItemViewListener(WordItemListener listener) {
        wordItemListener = listener;
    }

    public interface WordItemListener {
        void onWordClick(int position);
    }
}
