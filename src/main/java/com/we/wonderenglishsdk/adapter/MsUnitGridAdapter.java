package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.UnitObject;
import com.we.wonderenglishsdk.widgets.StarBar;

import java.util.List;

public class MsUnitGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<UnitObject> units;

    public MsUnitGridAdapter(Context context, List<UnitObject> units) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.units = units;
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsUnitViewHolder viewHolder;
        if (convertView == null) {
            // A null parent is passed to inflate, so the root's own layout params from the XML are
            // not applied against the grid.
            convertView = inflater.inflate(R.layout.item_ms_unit, null);
            viewHolder = new MsUnitViewHolder();
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
            viewHolder.pictureView = (SimpleDraweeView) convertView.findViewById(R.id.unit_iv);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.unit_name);
            viewHolder.starBar = (StarBar) convertView.findViewById(R.id.unit_star);
            viewHolder.lockView = (RelativeLayout) convertView.findViewById(R.id.lock_view);

            convertView.setTag(viewHolder);

            // A final copy of the holder is needed so the anonymous listener below can reach it.
            final MsUnitViewHolder holder = viewHolder;
            // The height is only known after layout, so the resize waits for the first global
            // layout pass. The listener removes itself first, so it runs once per inflated cell
            // and not on every later layout. Recycled cells keep the overlay height set at their
            // first layout.
            holder.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    holder.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ViewGroup.LayoutParams params = holder.lockView.getLayoutParams();
                    // The overlay is made exactly as tall as the root, so it covers the whole
                    // cell.
                    params.height = holder.rootLayout.getHeight();
                    holder.lockView.setLayoutParams(params);
                }
            });

        } else {
            viewHolder = (MsUnitViewHolder) convertView.getTag();
        }
        UnitObject object = units.get(position);
        // A null picture URL clears the image view so a reused cell is reset.
        if (object.picture_url != null) {
            viewHolder.pictureView.setImageURI(object.picture_url);
        } else {
            viewHolder.pictureView.setImageURI((Uri) null);
        }
        viewHolder.nameView.setText(object.getName());
        // Star mode is set before the star value on every bind.
        viewHolder.starBar.setIntegerMark(true);
        viewHolder.starBar.setStarMark(object.getStars());
        // Only the exact value 1 shows the overlay. Any other value, such as 0 or 2, hides it.
        if (object.getUnitLock() == 1) {
            viewHolder.lockView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lockView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class MsUnitViewHolder {
        private RelativeLayout rootLayout;
        private SimpleDraweeView pictureView;
        private TextView nameView;
        private StarBar starBar;
        private RelativeLayout lockView;
    }
}
