/*
 * Displays a numbered, selectable part row: setPart shows a 1-based sequence number with a title.
 * A tap on the root layout sends the stored 0-based index to PartClickListener, and the owner sets
 * the selected flag.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class WeMSPartView extends RelativeLayout {

    private PartClickListener listener;

    private RelativeLayout rootLayout;
    private TextView titleText;
    private TextView sequenceText;
    private int index;

    Context context;

    public WeMSPartView(Context context) {
        this(context, null);
    }

    public WeMSPartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSPartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wems_part_view, this, true);
        rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
        titleText = (TextView)findViewById(R.id.part_tv);
        sequenceText = (TextView)findViewById(R.id.sequece_tv);

        // The index is read at tap time; with no listener the tap is ignored.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPartClick(index);
                }
            }
        });
    }

    public void setPart(String partTitle, int index) {
        this.index = index;
        // Evaluation runs left to right, so index 0 becomes 1 and then "1"; the shown number is
        // always one more than the reported index.
        sequenceText.setText(index + 1 + "");
        titleText.setText(partTitle);
    }

    public void setPartSelected(boolean selected) {
        // A tap does not select the row itself, so the container has to call this.
        rootLayout.setSelected(selected);
    }

    public void setPartViewListener(PartClickListener listener) {
        this.listener = listener;
    }

    public interface PartClickListener {
        void onPartClick(int index);
    }

}
