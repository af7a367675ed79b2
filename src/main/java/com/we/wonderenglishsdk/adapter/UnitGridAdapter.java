package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.UnitObject;
import com.we.wonderenglishsdk.widgets.StarBar;

import java.util.List;

public class UnitGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<UnitObject> units;

    public UnitGridAdapter(Context context, List<UnitObject> units) {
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
        // The position serves as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UnitGridViewHolder viewHolder;
        // A holder is created and tagged only for freshly inflated cells. Recycled cells reuse the
        // holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_go_unit, null);
            viewHolder = new UnitGridViewHolder();
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.unit_name);
            viewHolder.starBar = (StarBar) convertView.findViewById(R.id.unit_star);
            viewHolder.backView = (LinearLayout)convertView.findViewById(R.id.unit_back_view);
            viewHolder.pictureView = (SimpleDraweeView) convertView.findViewById(R.id.unit_iv);
            viewHolder.lockView = (ImageView) convertView.findViewById(R.id.lock_iv);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (UnitGridViewHolder)convertView.getTag();
        }
        UnitObject object = units.get(position);
        viewHolder.nameView.setText(object.getName());
        // Star mode is applied before the star count on every bind.
        viewHolder.starBar.setIntegerMark(true);
        viewHolder.starBar.setStarMark(object.getStars());
        // The icon is shown only when the lock value is exactly 1. Any other value hides it, which
        // also clears a lock left by a recycled cell.
        if(object.getUnitLock() == 1){
            viewHolder.lockView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.lockView.setVisibility(View.GONE);
        }
        // A null picture URL clears the image view so a reused cell is reset.
        if(object.picture_url != null) {
            viewHolder.pictureView.setImageURI(object.picture_url);
        }else{
            viewHolder.pictureView.setImageURI((Uri) null);
        }
        return convertView;
    }

    private class UnitGridViewHolder {
        private RelativeLayout rootLayout;
        private TextView nameView;
        private StarBar starBar;
        private SimpleDraweeView pictureView;
        private LinearLayout backView;
        private ImageView lockView;
    }
}
