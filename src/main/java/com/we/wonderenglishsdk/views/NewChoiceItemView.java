/*
 * Renders one answer option as a lettered row that reports its first tap to an owner through
 * OnChoiceListener. setChoiceItem fills the text, the correctness background and the index.
 * setView_position sets the letter shown, and the overridden setSelected swaps the text colours.
 * setDisabled shows or hides an overlay whose height is matched to the row after the first layout.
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

public class NewChoiceItemView extends RelativeLayout {
    /**
     * Option index copied from the bound option and passed back on tap; it stays -1 until
     * setChoiceItem runs.
     */
    public int index = -1;
    private TextView choiceText;
    private TextView sequenceText;
    private RelativeLayout alphaView;
    private OnChoiceListener choiceListener;
    /**
     * Slot whose letter is displayed; it can differ from index once an owner swaps rows.
     */
    private int viewPosition = -1;
    private RelativeLayout rootLayout;

    public NewChoiceItemView(Context context) {
        this(context, null);
    }

    public NewChoiceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewChoiceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.new_choice_item_layout, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        choiceText = (TextView) findViewById(R.id.choice_item_text);
        sequenceText = (TextView) findViewById(R.id.sequece_tv);
        alphaView = (RelativeLayout) findViewById(R.id.alpha_view);
        // inflate with attachToRoot true returns this view, so the handler sits on the item itself
        // and view.setSelected reaches the override below. Only an unselected item reports, so
        // repeated taps are ignored until setSelected(false) is called.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!view.isSelected()) {
                    view.setSelected(true);
                    if (choiceListener != null) {
                        choiceListener.onChoiceSelected(index, view.isSelected(), getView_position());
                    }
                }
            }
        });

        // stretch the overlay to the full height of the item once it is laid out
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the stretch run only once; later height
                // changes are not followed.
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams params = alphaView.getLayoutParams();
                params.height = rootLayout.getHeight();
                Logger.log("ChoiceItemView", "height:" + params.height);
                alphaView.setLayoutParams(params);
            }
        });

    }

    public void setChoiceItem(LearnEventObject.ChoiceOption option) {
        // Only the two multiple-choice types get a correct or error background; for other types
        // the layout's own background stays.
        if (option.type.equalsIgnoreCase("MTmultipleChoice") || option.type.equalsIgnoreCase("multipleChoice")) {
            if (option.correct) {
                rootLayout.setBackgroundResource(R.drawable.choice_item_bg);
            } else {
                rootLayout.setBackgroundResource(R.drawable.choice_item_error_bg);
            }
        }

        this.index = option.index;
        // The option index also seeds the initial letter, so option 0 shows A.
        this.setView_position(option.index);
        choiceText.setText(option.item);
    }

    public int getView_position() {
        return viewPosition;
    }

    public void setView_position(int position) {
        this.viewPosition = position;
        // Adds the position to the code of 'A' (65): position 0 gives A, and 3 gives D.
        String sequeceString = String.valueOf((char) (viewPosition + 65));
        sequenceText.setText(sequeceString);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        Logger.log("ChoiceItemView", "setSelected:" + selected);
        // Passing the state on to rootLayout lets its background react to selection, alongside the
        // text colours set here.
        rootLayout.setSelected(isSelected());
        if (isSelected()) {
            sequenceText.setTextColor(getResources().getColor(R.color.colorWhite));
            choiceText.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            sequenceText.setTextColor(getResources().getColor(R.color.colortextsequence));
            choiceText.setTextColor(getResources().getColor(R.color.colortextdownload));
        }
    }

    public void setDisabled(boolean isDisable) {
        if (isDisable) {
            alphaView.setVisibility(VISIBLE);
        } else {
            alphaView.setVisibility(GONE);
        }
    }

    public interface OnChoiceListener {
        void onChoiceSelected(int index, boolean selected, int position);
    }

    public void setChoiceListener(OnChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }
}
