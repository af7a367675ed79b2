/*
 * One answer option. It shows a letter and text, picks a background from whether the option is
 * correct, and reports a tap once. The selected state of rootLayout also works as a lock: taps on
 * a selected item are dropped, so each item answers at most once until setItemSelected(false)
 * clears it.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

public class WeMSMiddleChoiceItemView extends RelativeLayout {
    Context context;
    private View rootView;
    private RelativeLayout rootLayout;
    private TextView titleTv;
    private MiddleChoiceItemViewListener listener;
    private int optionIndex;

    public WeMSMiddleChoiceItemView(Context context) {
        this(context, null);
    }

    public WeMSMiddleChoiceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSMiddleChoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_middlechoice_item_view, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        titleTv = (TextView) findViewById(R.id.title_tv);

        // When no listener is set, the tap is dropped before selection, so the item stays open for
        // a later tap.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener == null){
                    return;
                }

                if(rootLayout.isSelected()){
                    return;
                }

                // The item is selected before the callback, so a second tap is dropped by the
                // check above.
                rootLayout.setSelected(true);

                if(listener != null){
                    listener.onItemClick(optionIndex);
                }

            }
        });

    }

    public void setChoiceItem(WeGoLearnEventObject.LearnItem learnItem){
        // For example, index 2 with the text "cat" shows "C.cat".
        optionIndex = learnItem.index;
        // option letter: 0 -> 'A', 1 -> 'B', ...
        String asc_title = String.valueOf((char) (optionIndex + 65));
        titleTv.setText(asc_title + "." + learnItem.text);

        // The background is chosen from the correct flag alone and is set before any tap.
        if (learnItem.correct) {
            rootLayout.setBackgroundResource(R.drawable.msrc_item_bg);
        } else {
            rootLayout.setBackgroundResource(R.drawable.ms_item_error_bg);
        }
    }

    public void setItemSelected(boolean result){
        rootLayout.setSelected(result);
    }

    /**
     * Replaces the background according to the given result and locks the item as selected, so
     * later taps are ignored.
     */
    public void setItemIsTrueOrFalseSelected(boolean isTure){
        if (isTure) {
            rootLayout.setBackgroundResource(R.drawable.msrc_item_bg);
        } else {
            rootLayout.setBackgroundResource(R.drawable.ms_item_error_bg);
        }
        rootLayout.setSelected(true);
    }

    public void setMiddleChoiceItemViewListener(MiddleChoiceItemViewListener listener){
        this.listener = listener;
    }

    public interface MiddleChoiceItemViewListener{
        void onItemClick(int index);
    }
}
