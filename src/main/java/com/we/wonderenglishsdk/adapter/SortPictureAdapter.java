package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.widgets.DragAdapter;

import java.util.List;

public class SortPictureAdapter extends DragAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<WeGoLearnEventObject.LearnItem> items;

    /**
     * -1 means no drag is active. Any other value is the index whose cell is hidden.
     */
    private int selectedPosition = -1;

    public SortPictureAdapter(Context context, List<WeGoLearnEventObject.LearnItem> items) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public WeGoLearnEventObject.LearnItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dosort, null);
            viewHolder = new SortViewHolder();
            viewHolder.rootView = (RelativeLayout) convertView.findViewById(R.id.root_view);
            viewHolder.pictureView = (SimpleDraweeView) convertView.findViewById(R.id.sort_iv);
            viewHolder.sequenceView = (TextView) convertView.findViewById(R.id.sequence_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SortViewHolder) convertView.getTag();
        }
        WeGoLearnEventObject.LearnItem item = items.get(position);
        viewHolder.pictureView.setImageURI("file:///" + Uri.parse(item.picture));
        // The number comes from the position and not the item, so every cell renumbers 1..n after
        // each swap.
        viewHolder.sequenceView.setText((position + 1) + "");
        // Both branches set visibility, so a recycled cell that was hidden becomes visible again.
        if (position != selectedPosition) {
            viewHolder.rootView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rootView.setVisibility(View.GONE);
        }
        // Each bind overwrites the cell's view id with its current position.
        convertView.setId(position);
        return convertView;
    }

    @Override
    public void startDrag(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }

    @Override
    public void finishDrag() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void swapItems(int fromIndex, int toIndex) {
        // The item is inserted as a copy before the old entry is removed, and the indices are
        // offset so it ends at toIndex. For example, moving 1 to 3 in [A,B,C,D,E] inserts B at
        // index 4 to give [A,B,C,D,B,E], then removes index 1 to give [A,C,D,B,E]. Moving 3 to 1
        // inserts D at index 1, then removes index 4, giving [A,D,B,C,E]. Equal indices leave the
        // list unchanged.
        if (fromIndex < toIndex) {
            items.add(toIndex + 1, getItemAt(fromIndex));
            items.remove(fromIndex);
        }
        else if (fromIndex > toIndex) {
            items.add(toIndex, getItemAt(fromIndex));
            items.remove(fromIndex + 1);
        }
        // The hidden slot follows the dragged item to its new index, so the gap moves with the
        // finger.
        selectedPosition = toIndex;
        notifyDataSetChanged();
    }

    private class SortViewHolder {
        private RelativeLayout rootView;
        private SimpleDraweeView pictureView;
        private TextView sequenceView;
    }
}
