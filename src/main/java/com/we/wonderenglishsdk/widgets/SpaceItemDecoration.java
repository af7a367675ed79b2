/*
 * Item decoration that adds the same spacing on all four sides of every RecyclerView item, so
 * neighbors end up twice that far apart: spacing 8 gives a 16-pixel gap between items and 8 at the
 * outer edges.
 */
package com.we.wonderenglishsdk.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    int spacing;


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }
}
