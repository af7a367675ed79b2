package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLevelObject;

import java.util.List;

public class MsLevelGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<WeGoLevelObject> levels;

    public MsLevelGridAdapter(Context context, List<WeGoLevelObject> levels) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.levels = levels;
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public Object getItem(int position) {
        return levels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsLevelViewHolder viewHolder;
        // A new cell is inflated and its holder attached only when nothing is available for reuse.
        // Every other call takes the existing holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ms_level, null);
            viewHolder = new MsLevelViewHolder();
            viewHolder.lockView = (ImageView) convertView.findViewById(R.id.lock_iv);
            viewHolder.sequenceView = (TextView) convertView.findViewById(R.id.sequece_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MsLevelViewHolder) convertView.getTag();
        }

        WeGoLevelObject level = levels.get(position);
        // A null status would throw here. Both views are updated on each bind so that a recycled
        // cell never keeps the text or lock from its previous level.
        if (level.status.equalsIgnoreCase("1")) {
            viewHolder.sequenceView.setText(level.getName());
            viewHolder.sequenceView.setVisibility(View.VISIBLE);
            viewHolder.lockView.setVisibility(View.GONE);
        } else {
            viewHolder.sequenceView.setVisibility(View.GONE);
            viewHolder.lockView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class MsLevelViewHolder {
        private TextView sequenceView;
        private ImageView lockView;
    }
}
