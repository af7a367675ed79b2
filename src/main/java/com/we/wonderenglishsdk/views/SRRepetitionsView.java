/*
 * Keeps a vertical list of repetition rows, of which at most one is current. setItems and
 * setSingleItem rebuild the rows and reset currentIndex to -1. setCurrent_index moves the active
 * row by masking the old row and unmasking the new one. setText and setResultText write only into
 * the current row.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.LearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class SRRepetitionsView extends LinearLayout {
    private LinearLayout rootLayout;
    private Context context;
    private LinearLayout itemsContainer;
    private List<SRRepetitionView> itemViews;

    public SRRepetitionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        itemViews = new ArrayList<SRRepetitionView>();
        LayoutInflater.from(context).inflate(R.layout.sr_repetitions_layout, this, true);

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        itemsContainer = (LinearLayout) findViewById(R.id.repetition_items_linearLayout);
    }

    public SRRepetitionsView(Context context) {
        this(context, null);
    }

    public SRRepetitionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    int currentIndex = -1;

    public void setItems(List<LearnEventObject> items, String mode) {
        // Matches "mt" in any letter case; other modes leave the background as it was.
        if (mode.equalsIgnoreCase("mt")) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorMTBg));
        }

        itemsContainer.removeAllViews();
        itemViews.clear();
        currentIndex = -1;

        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layParams.bottomMargin = 12;

        // Creates one blank row per event; the events' contents are not read here, and row text
        // comes later through setText or setResultText.
        for (int i = 0; i < items.size(); i++) {
            LearnEventObject obj = items.get(i);
            SRRepetitionView itemView = new SRRepetitionView(getContext());
            itemViews.add(itemView);

            itemsContainer.addView(itemView, layParams);
        }
    }

    /**
     * Uses a larger bottom margin (20) than setItems (12), and makes the single row current at
     * once.
     */
    public void setSingleItem(LearnEventObject obj, String mode) {
        itemsContainer.removeAllViews();
        itemViews.clear();
        currentIndex = -1;

        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layParams.bottomMargin = 20;

        SRRepetitionView itemView = new SRRepetitionView(getContext());
        itemViews.add(itemView);

        itemsContainer.addView(itemView, layParams);
        setCurrent_index(0);
    }

    /**
     * pos must be a valid row index, because the final get is not guarded. Example: moving from
     * row 0 to row 1 masks row 0 and unmasks row 1.
     */
    public void setCurrent_index(int pos) {
        if (currentIndex != -1 && itemViews.size() > pos) {
            itemViews.get(currentIndex).setCurrent(false);
        }

        this.currentIndex = pos;
        itemViews.get(pos).setCurrent(true);
    }

    public void setText(String text){
        // A currentIndex of -1 (no current row) or at or past the end leaves every row unchanged.
        if (currentIndex >= 0 && itemViews.size() > currentIndex) {
            itemViews.get(currentIndex).setRepetitionText(text);
        }
    }

    /**
     * Sets the current row's text from HTML, using the same range guard as setText.
     */
    public void setResultText(String text){
        if (currentIndex >= 0 && itemViews.size() > currentIndex) {
            itemViews.get(currentIndex).setRepetitionResultText(text);
        }
    }
}
