/*
 * Builds a horizontal row of WeMSLearnIndexView markers and tracks them in indexViews so one can
 * be marked current. Rebuilding clears both the layout and the list. A tap on any marker reports
 * that marker's own stored index to the IndexsViewListener.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;

import java.util.ArrayList;
import java.util.List;

public class WeMSLearnIndexsView extends LinearLayout {
    private RelativeLayout rootLayout;
    private LinearLayout itemsLayout;
    /**
     * Same order and size as the children added to itemsLayout; setCurrent relies on position i
     * matching index i.
     */
    private List<WeMSLearnIndexView> indexViews;
    private IndexsViewListener listener;
    private Context context;
    public WeMSLearnIndexsView(Context context) {
        this(context,null);
    }

    public WeMSLearnIndexsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSLearnIndexsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        indexViews = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.wego_learn_indexs_layout,this,true);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        itemsLayout = (LinearLayout) findViewById(R.id.items_linearLayout);
    }

    /**
     * Replaces all markers with num new ones numbered from 0; a num of 0 or less leaves the row
     * empty.
     */
    public void setIndexsItems(int num){
        itemsLayout.removeAllViews();
        indexViews.clear();
        // One params object is shared by every marker, giving each a right margin of 20 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 20;
        for(int i =0; i<num; i++){
            WeMSLearnIndexView learnIndexView = new WeMSLearnIndexView(getContext());
            learnIndexView.setIndex(i);
            learnIndexView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // Reads the index from the tapped view, not from the loop variable, so it
                        // reports the value set by setIndex.
                        listener.onIndexClick(((WeMSLearnIndexView)view).getIndex());
                    }
                }
            });
            indexViews.add(learnIndexView);
            itemsLayout.addView(learnIndexView,layoutParams);
        }
    }

    /**
     * Marks only the marker at index as current and clears the rest; an index outside 0..size-1
     * clears all of them.
     */
    public void setCurrent(int index){
        for(int i=0; i<indexViews.size(); i++){
            indexViews.get(i).setCurrent(index==i);
        }
    }

    public void setIndexsViewListener(IndexsViewListener listener){
        this.listener = listener;
    }

    public interface IndexsViewListener{
        void onIndexClick(int index);
    }

}
