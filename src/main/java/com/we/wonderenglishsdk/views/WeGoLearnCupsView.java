/*
 * Builds a row of cup images of any length at run time and marks a leading run of them as
 * selected. It reuses the indexs layout and finds its root and item container by the same ids.
 * setCupsItems must run before setCurrent so that cupViews holds the images setCurrent indexes.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;

import java.util.ArrayList;
import java.util.List;

public class WeGoLearnCupsView extends LinearLayout {

    private Context context;

    private RelativeLayout rootLayout;
    private LinearLayout itemsLayout;

    private List<ImageView> cupViews;

    public WeGoLearnCupsView(Context context) {
        this(context, null);
    }

    public WeGoLearnCupsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WeGoLearnCupsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;

        cupViews = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.wego_learn_indexs_layout, this, true);
        rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
        itemsLayout = (LinearLayout)findViewById(R.id.items_linearLayout);

    }

    /**
     * Rebuilds from scratch, so repeated calls never pile up cups, and a length of zero or below
     * leaves the row empty. All cups share one params object with a 10-pixel right margin.
     */
    public void setCupsItems(int length){
        itemsLayout.removeAllViews();
        cupViews.clear();
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = 10;

        for(int i=0; i<length; i++){
            ImageView view = new ImageView(this.getContext());
            view.setImageResource(R.drawable.learn_cup_selector);
            cupViews.add(view);
            itemsLayout.addView(view, params);

        }

    }

    /**
     * Selects cups 0 to index-1 and leaves any already selected cups as they are; index 0 selects
     * none. An index above the cup count makes cupViews.get throw IndexOutOfBoundsException.
     */
    public void setCurrent(int index){
        for(int i=0; i<index; i++){
            cupViews.get(i).setSelected(true);
        }
    }


}
