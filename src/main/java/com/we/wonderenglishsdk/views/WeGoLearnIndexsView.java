/*
 * Builds a row of numbered WeGoLearnIndexView items, highlights at most one as current, and
 * reports taps as zero-based indexes through IndexClickListener. Each item's tap handler reads the
 * listener field at tap time, so the listener may be set before or after the items are built.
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

public class WeGoLearnIndexsView extends LinearLayout {

    private Context context;

    private RelativeLayout rootLayout;
    private LinearLayout itemsLayout;

    private List<WeGoLearnIndexView> indexViews;

    private IndexClickListener listener;

    public WeGoLearnIndexsView(Context context) {
        this(context, null);
    }

    public WeGoLearnIndexsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WeGoLearnIndexsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;

        indexViews = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.wego_learn_indexs_layout, this, true);
        rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
        itemsLayout = (LinearLayout)findViewById(R.id.items_linearLayout);



    }

    /**
     * Clears both the layout and the list so that indexViews stays aligned with the shown
     * children. Each item keeps its own index, and all items share one params object with a
     * 20-pixel right margin.
     */
    public void setIndexsItems(int length){
        itemsLayout.removeAllViews();
        indexViews.clear();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = 20;

        for(int i=0; i<length; i++){
            WeGoLearnIndexView view = new WeGoLearnIndexView(this.getContext());
            view.setIndex(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // Reads the index from the tapped item instead of capturing i. The cast
                        // holds because this handler is set only on WeGoLearnIndexView items.
                        listener.onIndexClick(((WeGoLearnIndexView)v).getIndex());
                    }
                }
            });
            indexViews.add(view);
            itemsLayout.addView(view, params);
        }

    }

    /**
     * Marks only the item whose position equals index; an out-of-range value such as -1 leaves
     * every item unmarked.
     */
    public void setCurrent(int index){
        for(int i=0; i<indexViews.size(); i++){
            indexViews.get(i).setCurrent(i==index);
        }
    }


    public interface IndexClickListener{
        void onIndexClick(int index);
    }

    public void setIndexsViewListener(IndexClickListener listener){
        this.listener = listener;
    }
}
