/*
 * One tappable entry in a list of parts: a text label prefixed with its one-based number, over a
 * chosen background image. A tap highlights the entry's own text and reports its zero-based
 * position to a PartViewListener. Clearing the highlight is left to whatever owns the list of
 * entries.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class WeGoPartView extends LinearLayout {

    public RelativeLayout rootLayout;
    private TextView partText;
    private ImageView backImage;

    /**
     * Stays -1 until bind is called, so a tap before binding reports -1.
     */
    public int position = -1;
    private PartViewListener listener;

    public WeGoPartView(Context context) {
        this(context, null);
    }

    public WeGoPartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoPartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.wego_part_layout, this, true);

        rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
        partText = (TextView)findViewById(R.id.part_text);
        backImage = (ImageView)findViewById(R.id.back_iv);


        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights before notifying, so the listener sees this entry already selected.
                setPartSelected(true);
                if(listener != null){
                    listener.onPartClick(position);
                }

            }
        });
    }

    /**
     * backNum is a drawable resource id. bind("Greetings", id, 0) shows "1 Greetings" and sets
     * position to 0.
     */
    public void bind(String partText, int backNum, int index) {
        this.partText.setText((index + 1) + " " + partText);
        backImage.setImageResource(backNum);
        this.position = index;
    }

    /**
     * Only the text color changes: colorf99033 when selected and color823b00 otherwise. No
     * selected flag is stored.
     */
    public void setPartSelected(boolean selected){
        if(selected){
            partText.setTextColor(getContext().getResources().getColor(R.color.colorf99033));
        }else {
            partText.setTextColor(getContext().getResources().getColor(R.color.color823b00));
        }
    }


    public interface PartViewListener{
        void onPartClick(int position);
    }

    public void setPartViewListener(PartViewListener listener){
        this.listener = listener;
    }

}
