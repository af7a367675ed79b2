/*
 * RecyclerView decoration that adds a fixed gap below each item, optionally leaving the item at
 * adapter position 0 without one.
 */
package com.we.wonderenglishsdk.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DivItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing; //间距值

    private boolean skipFirst;



    public DivItemDecoration(int spacing, boolean skipFirst) {
        this.spacing = spacing;
        this.skipFirst = skipFirst;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // This is an adapter position, not a child's on-screen index, so only the first data item
        // is skipped, however far the list is scrolled. A view being removed can report
        // NO_POSITION (-1), and that view then gets the gap.
        int position = parent.getChildAdapterPosition(view);
        if (skipFirst && position == 0) {
            //首个不设置间距
        } else {
            //控制item之间的距离
            outRect.bottom = spacing;
        }

    }
}
