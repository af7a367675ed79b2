/*
 * Adapter base for DragGridView: the grid calls startDrag, then swapItems while the finger moves,
 * then finishDrag. The defaults do nothing.
 */
package com.we.wonderenglishsdk.widgets;

import android.widget.BaseAdapter;

public abstract class DragAdapter extends BaseAdapter {
    public void startDrag(int dragPos) {}

    public void finishDrag() {}

    public void swapItems(int pos1, int pos2) {}
}
