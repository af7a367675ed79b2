/*
 * Shows a scrollable list of part rows built from PartObject entries. It reports which row is
 * tapped, and any tap that lands outside the rows, to the inherited displayPartsInterface.
 * setPartsItems and showPart each rebuild partsLayout from scratch. partViews is kept in the same
 * order as the layout's children, so selection can be cleared by position. A touch listener on the
 * scroll view tells touches on the rows apart from touches elsewhere without stopping the scroll
 * view's own handling.
 */
package com.we.wonderenglishsdk.views.LearnViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.views.WeGoPartView;

import java.util.ArrayList;
import java.util.List;

public class WeGoLearnDisplayPartsView extends WeLearnDisplayPartsView {
    private Context context;

    //UI
    private RelativeLayout rootLayout;
    private ScrollView contentScroll;
    private LinearLayout partsLayout;

    /**
     * Part rows in the order they were added. After setPartsItems, position i holds the row bound
     * with index i, and deselectOthers relies on that.
     */
    private List<WeGoPartView> partViews;

    public WeGoLearnDisplayPartsView(Context context) {
        this(context, null);
    }

    public WeGoLearnDisplayPartsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoLearnDisplayPartsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context;

        partViews = new ArrayList<>();

       LayoutInflater.from(context).inflate(R.layout.wego_parts_layout, this, true);

       rootLayout = findViewById(R.id.root_layout);
       partsLayout = findViewById(R.id.parts_items_linearLayout);
       contentScroll = findViewById(R.id.content_scroll);


       // Touch coordinates are relative to the scroll view and are compared with partsLayout's
       // position and size. For example, with partsLayout at x 20 and width 300, a touch at x 10
       // counts as outside and one at x 100 as inside.
       contentScroll.setOnTouchListener(new OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               float x = event.getX();
               float y = event.getY();
               if ((x > partsLayout.getX() && x < (partsLayout.getX() + partsLayout.getWidth()))
               && (y > partsLayout.getY() && y < (partsLayout.getY() + partsLayout.getHeight()))) {

                   return false;
               }else {
                   // Keeps ancestors from taking over the gesture, and reports an outside tap only
                   // once the finger lifts. Returning false in both branches leaves the ScrollView
                   // free to handle the event and scroll.
                   v.getParent().requestDisallowInterceptTouchEvent(true);
                   if (event.getAction() == MotionEvent.ACTION_UP) {
                       if (displayPartsInterface != null) {
                           displayPartsInterface.onOutsidePartsTouched();
                       }
                   }
                   return false;
               }
           }
       });
    }

    @Override
    public void setPartsItems(List<PartObject> parts) {
        // Clearing both the layout and partViews keeps them aligned; an empty list leaves no rows
        // at all.
        partsLayout.removeAllViews();
        partViews.clear();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i=0;i<parts.size(); i++){
            PartObject part = parts.get(i);

            WeGoPartView partView = new WeGoPartView(getContext());
            partView.bind(part.getName(), R.drawable.wego_part_plank_middle, i);
            partView.setPartViewListener(new WeGoPartView.PartViewListener() {
                @Override
                public void onPartClick(int index) {
                    // Clears every other row before notifying, so only the tapped row can stay
                    // selected.
                    deselectOthers(index);
                    if (displayPartsInterface != null){
                        displayPartsInterface.onPartSelected(index);
                    }

                }
            });

            partViews.add(partView);
            partsLayout.addView(partView, layoutParams);
        }
    }

    /**
     * Replaces all rows with one preselected row. Its click only forwards the index because there
     * are no other rows to clear. The bound index can differ from its position 0 in partViews.
     */
    @Override
    public void showPart(PartObject part, int index) {
        partsLayout.removeAllViews();
        partViews.clear();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WeGoPartView partView = new WeGoPartView(getContext());
        partView.bind(part.getName(), R.drawable.wego_part_plank_middle, index);
        partView.setPartViewListener(new WeGoPartView.PartViewListener() {
            @Override
            public void onPartClick(int index) {
                if (displayPartsInterface != null){
                    displayPartsInterface.onPartSelected(index);
                }
            }
        });
        partView.setPartSelected(true);

        partViews.add(partView);
        partsLayout.addView(partView, layoutParams);
    }

    /**
     * Assumes list position equals the bound index, which holds for rows built by setPartsItems.
     */
    private void deselectOthers(int selectedIndex){
        for (int i=0; i< partViews.size(); i++){
            if (i != selectedIndex){
                WeGoPartView otherPartView = partViews.get(i);
                otherPartView.setPartSelected(false);
            }
        }
    }
}
