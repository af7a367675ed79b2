/*
 * Builds a vertical list of sentence rows from learn events, or from choice options, and tracks
 * which row is current through currentIndex. Each rebuild clears the container and the row list
 * together, so list positions match child order. Play clicks from rows reach the SelectListener
 * only when the clicked row is the current one. The state, text and highlight calls all act on the
 * current row and do nothing when currentIndex is out of range.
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

public class SRItemsView extends LinearLayout {
    public SRItemsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        itemViews = new ArrayList<SRItemView>();
        // The layout is attached to this view, and rows go into its inner container rather than
        // into this view.
        LayoutInflater.from(context).inflate(R.layout.sr_items_layout, this, true);

        container = (LinearLayout) findViewById(R.id.sr_items_linearLayout);
    }

    public SRItemsView(Context context) {
        this(context, null);
    }

    public SRItemsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context context;
    private LinearLayout container;
    private List<SRItemView> itemViews;
    private List<LearnEventObject> items;
    private SelectListener listener;
    /**
     * -1 means no current row. setItems and setSRItems leave it unchanged, so callers set it with
     * setCurrent_index after a rebuild.
     */
    int currentIndex = -1;

    public void setItems(List<LearnEventObject> objList, boolean playPhoneme) {
        items = objList;
        container.removeAllViews();
        itemViews.clear();

        // One LayoutParams instance is shared by every row added in the loop.
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layParams.bottomMargin = 10;

        for (int i = 0; i < objList.size(); i++) {
            LearnEventObject obj = objList.get(i);
            SRItemView itemView = new SRItemView(getContext());
            itemView.setPosition(i);
            // Passes the event's playback length as the duration. Example: startTime 1200 and
            // stopTime 3400 give 2200.
            itemView.bind(obj.text, playPhoneme, obj.stopTime - obj.startTime);
            itemView.setSrItemViewListener(new SRItemView.PlayListener() {
                @Override
                public void onPlay(int pos) {
                    if (null != listener) {
                        // Ignores clicks from rows other than the current one.
                        if (pos == currentIndex) {
                            listener.onItemSelected(currentIndex);
                        }
                    }
                }
            });
            itemViews.add(itemView);
            container.addView(itemView, layParams);
        }
    }

    /**
     * Option rows are bound without play and get no play listener, so they only display text.
     */
    public void setSRItems(List<LearnEventObject.ChoiceOption> optionList) {
        container.removeAllViews();
        itemViews.clear();

        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layParams.bottomMargin = 10;

        for (int i = 0; i < optionList.size(); i++) {
            LearnEventObject.ChoiceOption option = optionList.get(i);
            SRItemView itemView = new SRItemView(getContext());
            itemView.setPosition(i);
            itemView.bind(option.item, false, 0);
            itemViews.add(itemView);
            container.addView(itemView, layParams);
        }
    }

    /**
     * Builds a one-row list and makes that row current straight away.
     */
    public void setSingleItem(LearnEventObject obj, boolean playPhoneme) {
        container.removeAllViews();
        itemViews.clear();
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layParams.bottomMargin = 10;

        SRItemView itemView = new SRItemView(getContext());
        itemView.setPosition(0);
        itemView.bind(obj.text, playPhoneme, obj.stopTime - obj.startTime);
        itemView.setSrItemViewListener(new SRItemView.PlayListener() {
            @Override
            public void onPlay(int pos) {
                if (null != listener) {
                    if (pos == currentIndex) {
                        listener.onItemSelected(currentIndex);
                    }
                }
            }
        });
        itemViews.add(itemView);
        container.addView(itemView, layParams);
        setCurrent_index(0);
    }

    public void setCurrentState(SRItemView.SR_ITEM_STATE state) {
        // A currentIndex of -1 (no current row) or at or past the end of itemViews leaves every row
        // unchanged.
        if (currentIndex >= 0 && itemViews.size() > currentIndex) {
            SRItemView itemView = itemViews.get(currentIndex);
            itemView.setState(state);
        }
    }

    public void setCurrentText(String resultTxt){
        if (currentIndex >= 0 && itemViews.size() > currentIndex) {
            SRItemView itemView = itemViews.get(currentIndex);
            itemView.setCurrentText(resultTxt);
        }
    }

    public void highlightCurrent() {
        if (currentIndex >= 0 && itemViews.size() > currentIndex) {
            SRItemView itemView = itemViews.get(currentIndex);
            itemView.setState(SRItemView.SR_ITEM_STATE.SR_ITEM_STATE_CURRENT);
        }
    }

    /**
     * Stores pos before any range check, so currentIndex can point past the rows; the methods
     * above guard against that.
     */
    public void setCurrent_index(int pos) {
        this.currentIndex = pos;
        if (itemViews.size() > pos) {
            SRItemView itemView = itemViews.get(pos);
            itemView.setState(SRItemView.SR_ITEM_STATE.SR_ITEM_STATE_CURRENT);
            if (currentIndex != -1){
                itemViews.get(currentIndex).showMask();
            }
        }
    }

    public void setSrItemsViewListener(SelectListener listener) {
        this.listener = listener;
    }

    public interface SelectListener {
        void onItemSelected(int pos);
    }
}
