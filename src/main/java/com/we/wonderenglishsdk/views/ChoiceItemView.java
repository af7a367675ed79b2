/*
 * Shows one lettered answer option and reports the first tap on it. setChoiceItem fills the letter
 * and the text from a ChoiceOption, and for multiple-choice types it picks a background by the
 * option's correct flag. A tap then marks the view selected and passes the option index and view
 * position to the ChoiceSelectionListener. setSelected restyles the labels, and setDisabled shows
 * or hides an overlay whose height is matched to the row after the first layout pass.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.model.LearnEventObject;

public class ChoiceItemView extends RelativeLayout {

    private RelativeLayout rootLayout;
    private TextView sequenceText;
    private TextView choiceText;
    private RelativeLayout alphaView;
    /**
     * Index of the option shown here, copied from the ChoiceOption in setChoiceItem, and -1 until
     * then; the parent reads it to clear the option's selected flag.
     */
    public int position = -1;
    /**
     * Set to the same index as position by setChoiceItem, and reported as the third argument to
     * the listener.
     */
    private int viewPosition = -1;

    private ChoiceSelectionListener choiceListener;

    public ChoiceItemView(Context context) {
        this(context, null);
    }

    public ChoiceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChoiceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.choice_item_layout, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        sequenceText = (TextView) findViewById(R.id.sequece_tv);
        choiceText = (TextView) findViewById(R.id.choice_item_text);
        alphaView = (RelativeLayout) findViewById(R.id.alpha_view);

        // inflate with attachToRoot true returns this view itself, so a tap anywhere on the item
        // lands here, and v.setSelected runs the overridden setSelected below.
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An item that is already selected ignores further taps and is not reported again,
                // so only the parent can deselect it, by calling setSelected(false).
                if(!v.isSelected()) {
                    v.setSelected(true);
                    if(choiceListener != null) {
                        choiceListener.onChoiceSelected(position, v.isSelected(), getView_position());
                    }
                }
            }
        });
        // The row height is unknown until layout, so the overlay is sized in the first global
        // layout callback; the listener removes itself first so that later layouts do not resize
        // the overlay again.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams params = alphaView.getLayoutParams();
                params.height = rootLayout.getHeight();
                Logger.log("ChoiceItemView", "height:" + params.height);
                alphaView.setLayoutParams(params);
            }
        });
    }

    /**
     * For the two multiple-choice type names, compared ignoring case, the background shows whether
     * this option is correct; other types keep the layout's own background. The letter is derived
     * from the index: 0 gives 'A' and 2 gives 'C'. A null type throws here.
     */
    public void setChoiceItem(LearnEventObject.ChoiceOption choiceOption) {
        if(choiceOption.type.equalsIgnoreCase("MTmultipleChoice") || choiceOption.type.equalsIgnoreCase(("multipleChoice"))) {
            if(choiceOption.correct) {
                rootLayout.setBackgroundResource(R.drawable.choice_item_bg);
            } else {
                rootLayout.setBackgroundResource(R.drawable.choice_item_error_bg);
            }
        }
        position = choiceOption.index;
        setView_position(position);
        char seq = (char)('A' + position);
        sequenceText.setText(String.valueOf(seq));
        choiceText.setText(choiceOption.item);
    }

    public interface ChoiceSelectionListener {
        void onChoiceSelected(int seq, boolean selected, int view_position);
    }

    public int getView_position() {
        return viewPosition;
    }

    public void setView_position(int view_position) {
        this.viewPosition = view_position;
    }

    /**
     * Copies the selected state onto the inner layout and switches both labels to white while
     * selected; otherwise they go back to the sequence and body text colours.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        Logger.log("ChoiceItemView", "setSelected:" + selected);
        rootLayout.setSelected(isSelected());
        if(isSelected()) {
            sequenceText.setTextColor(getResources().getColor(R.color.colorWhite));
            choiceText.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            sequenceText.setTextColor(getResources().getColor(R.color.colortextsequence));
            choiceText.setTextColor(getResources().getColor(R.color.colortextdownload));
        }
    }

    /**
     * The change is only visual: the overlay is made VISIBLE or GONE, and click handling is left
     * as it is.
     */
    public void setDisabled(boolean disabled) {
        if(disabled) {
            alphaView.setVisibility(VISIBLE);
        } else {
            alphaView.setVisibility(GONE);
        }
    }

    public void setChoiceListener(ChoiceSelectionListener listener) {
        this.choiceListener = listener;
    }
}
