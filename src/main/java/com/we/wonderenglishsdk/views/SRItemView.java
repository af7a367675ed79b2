/*
 * Shows one sentence row with either a play button or a static icon, plus a translucent mask that
 * covers the row until it becomes active. The mask is stretched to the row's height once layout
 * has run. setState decides whether the mask shows and whether play is enabled. A play click marks
 * the button selected and passes the row position to the listener, which the owning list filters.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.util.Logger;

public class SRItemView extends RelativeLayout {
    public enum SR_ITEM_STATE {
        SR_ITEM_STATE_NORMAL,
        SR_ITEM_STATE_CURRENT,
        SR_ITEM_STATE_CORRECT,
        SR_ITEM_STATE_ERROR
    }

    /**
     * Recorded by setState; the views it drives are updated at the same time.
     */
    private SR_ITEM_STATE state = SR_ITEM_STATE.SR_ITEM_STATE_NORMAL;
    private int position;
    private int playDuration;
    RelativeLayout rootLayout;
    ImageButton playButton;
    TextView textView;
    RelativeLayout alphaView;
    ImageView iconView;
    private PlayListener playListener;

    public SRItemView(Context context) {
        this(context, null);
    }

    public SRItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SRItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        // Attaches the inflated layout directly to this view, so findViewById below looks up its
        // children.
        LayoutInflater.from(context).inflate(R.layout.sr_item_layout, this, true);

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        iconView = (ImageView) findViewById(R.id.sr_item_icon);
        playButton = (ImageButton) findViewById(R.id.sr_item_play_btn);
        textView = (TextView) findViewById(R.id.sr_item_text);
        alphaView = (RelativeLayout) findViewById(R.id.sr_alpha_view);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.setSelected(true);
                if (null != playListener) {
                    playListener.onPlay(position);
                }
            }
        });

        // Runs once after the first layout, then unregisters itself, so the mask matches the row's
        // real measured height.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams layParams = alphaView.getLayoutParams();
                layParams.height = rootLayout.getHeight();
                Logger.log("SRItemView", "height:" + layParams.height);
                alphaView.setLayoutParams(layParams);
            }
        });

        // Play stays disabled until setState moves the row to the current state.
        playButton.setEnabled(false);
        setState(SR_ITEM_STATE.SR_ITEM_STATE_NORMAL);
    }

    /**
     * playPhoneme chooses between the play button and the icon; the two are never shown together.
     */
    public void bind(String strText, boolean playPhoneme, int duration) {
        textView.setText(strText);
        if (playPhoneme) {
            playDuration = duration;
            playButton.setVisibility(VISIBLE);
            iconView.setVisibility(GONE);
        } else {
            playButton.setVisibility(GONE);
            iconView.setVisibility(VISIBLE);
        }
    }

    /**
     * Disables play only when the play button is visible, then covers the row.
     */
    public void showMask() {
        if (playButton.getVisibility() == VISIBLE) {
            playButton.setEnabled(false);
        }
        alphaView.setVisibility(VISIBLE);
    }

    /**
     * NORMAL covers the row and disables play. CURRENT uncovers it and enables play. CORRECT and
     * ERROR uncover it but leave play's enabled flag as the previous state left it. Every state
     * clears the button's selected look.
     */
    public void setState(SR_ITEM_STATE state) {
        this.state = state;

        if (state == SR_ITEM_STATE.SR_ITEM_STATE_NORMAL) {
            playButton.setEnabled(false);
            alphaView.setVisibility(VISIBLE);
            playButton.setSelected(false);
        } else if (state == SR_ITEM_STATE.SR_ITEM_STATE_CURRENT) {
            playButton.setEnabled(true);
            alphaView.setVisibility(GONE);
            playButton.setSelected(false);
        } else if (state == SR_ITEM_STATE.SR_ITEM_STATE_CORRECT) {
            alphaView.setVisibility(GONE);
            playButton.setSelected(false);
        } else if (state == SR_ITEM_STATE.SR_ITEM_STATE_ERROR) {
            alphaView.setVisibility(GONE);
            playButton.setSelected(false);
        }
    }

    /**
     * New HTML text can change the row's height, so the mask is resized again after the next
     * layout pass.
     */
    public void setCurrentText(String strText) {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams layParams = alphaView.getLayoutParams();
                layParams.height = rootLayout.getHeight();
                Logger.log("SRItemView", "height:" + layParams.height);
                alphaView.setLayoutParams(layParams);
            }
        });
        textView.setText(Html.fromHtml(strText));
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSrItemViewListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public interface PlayListener {
        void onPlay(int pos);
    }
}
