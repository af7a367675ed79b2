/*
 * Shows one lettered answer choice for a read-and-click exercise and reports a tap on it. bind
 * stores the choice text, its position and its learn item, and labels the choice with a letter.
 * The click listener then marks the choice selected and passes the text, the item's correct flag
 * and the position to the registered listener. A selected choice ignores further taps until
 * setItemSelected(false) clears it.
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

public class WeMSReadAndClickItemView extends RelativeLayout {

    Context context;

    private View itemView;
    private RelativeLayout rootLayout;
    private TextView titleView;
    private String answer;
    private int index;
    private WeGoLearnEventObject.LearnItem item;

    public WeMSReadAndClickItemView(Context context) {
        this(context, null);
    }

    public WeMSReadAndClickItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSReadAndClickItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        this.context = context;

        // With attachToRoot true, inflate returns this view itself, so the click listener below
        // covers the whole choice.
        itemView = LayoutInflater.from(context).inflate(R.layout.wems_readclick_item_view, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        titleView = (TextView) findViewById(R.id.title_tv);

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rootLayout.isSelected()) return;

                setItemSelected(true);
                if (listener != null) {
                    // bind must have set item before the first tap, since its correct flag is read
                    // here.
                    listener.onItemSelected(rootLayout, answer, item.correct, index);
                }
            }
        });
    }

    public void bind(String item, int index, WeGoLearnEventObject.LearnItem learnItem) {
        this.item = learnItem;
        this.answer = item;
        this.index = index;
        // Index 0 gives 'A' (character 65), so index 2 with text "cat" shows "C.cat".
        String abc = String.valueOf((char)(index + 65));
        titleView.setText(abc + "." + item);
    }

    public void setItemSelected(boolean selected) {
        rootLayout.setSelected(selected);
    }

    public interface ReadAndClickItemListener {
        void onItemSelected(View view, String item, boolean correct, int index);
    }

    private ReadAndClickItemListener listener;
    public void setReadAndClickItemViewListener(ReadAndClickItemListener listener) {
        this.listener = listener;
    }
}
