package com.we.wonderenglishsdk.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Spacing in pixels around each item, per side, from the keys TOP_DECORATION, BOTTOM_DECORATION,
 * LEFT_DECORATION and RIGHT_DECORATION; a missing key gives no space on that side.
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private HashMap<String, Integer> spaces;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spaces) {
        this.spaces = spaces;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space("LEFT_DECORATION"), space("TOP_DECORATION"), space("RIGHT_DECORATION"), space("BOTTOM_DECORATION"));
    }

    private int space(String key) {
        Integer value = spaces.get(key);
        return value == null ? 0 : value;
    }
}
