/*
 * Scrollable list of parts built from a list of PartObject that keeps at most one entry
 * highlighted and reports the chosen zero-based position through PartsViewListener. Each entry
 * highlights itself when tapped, and this view then clears the others, so selection is split
 * across the two classes. A touch listener on the scroll view also reports touches that end
 * outside the items' area.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.PartObject;

import java.util.ArrayList;
import java.util.List;

public class WeGoPartsView extends LinearLayout {

    private RelativeLayout rootLayout;
    private ScrollView contentScroll;
    private LinearLayout itemsLayout;

    private Context context;

    private PartsViewListener listener;

    private List<WeGoPartView> partViews;


    public WeGoPartsView(Context context) {
        this(context, null);
    }

    public WeGoPartsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WeGoPartsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;

        partViews = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.wego_parts_layout, this, true);

        rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
        itemsLayout = (LinearLayout)findViewById(R.id.parts_items_linearLayout);
        contentScroll = (ScrollView)findViewById(R.id.content_scroll);

        contentScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                // The comparisons are strict, so a touch exactly on the edge of the items' area
                // counts as outside.
                if(x > itemsLayout.getX() && x<itemsLayout.getX() + itemsLayout.getWidth() && y>itemsLayout.getY() && y<itemsLayout.getY()+itemsLayout.getHeight()){

                }else{
                    // touch outside the part items
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Only the lifting of the finger reports, so one touch outside gives one
                    // onOutsideTouch and not one per move event.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        if(listener != null){
                            listener.onOutsideTouch();
                        }
                    }
                }

                // Returning false lets the ScrollView still handle the event, so scrolling works
                // whether or not the touch was inside.
                return false;
            }
        });
    }

    /**
     * Clears and rebuilds all entries. Each gets the same middle plank background and its list
     * position, so the entry at partViews index i has position i, which deselectOthers relies on.
     */
    public void setPartsItems(List<PartObject> partList){
        itemsLayout.removeAllViews();
        partViews.clear();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        for(int i=0; i<partList.size(); i++){
            PartObject part = partList.get(i);
            WeGoPartView partView = new WeGoPartView(this.getContext());
            partView.bind(part.getName(), R.drawable.wego_part_plank_middle, i);
            partView.setPartViewListener(new WeGoPartView.PartViewListener() {
                @Override
                public void onPartClick(int position) {
                    // The entry has already highlighted itself, and this clears every other entry
                    // before the owner is told.
                    deselectOthers(position);

                    if(listener != null){
                        listener.onPartSelected(position);
                    }
                }
            });
            partViews.add(partView);
            itemsLayout.addView(partView, params);
        }



    }

    /**
     * Leaves the entry at position untouched; a position outside the list clears every entry.
     */
    private void deselectOthers(int position) {
        for(int i=0; i<partViews.size(); i++){
            if(i != position){
                partViews.get(i).setPartSelected(false);
            }
        }
    }

    public interface PartsViewListener{
        void onOutsideTouch();
        void onPartSelected(int position);
    }

    public void setViewListener(PartsViewListener listener){
        this.listener = listener;
    }

}
