package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.List;

public class ReviewPictureAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<WeGoLearnEventObject> events;

    public ReviewPictureAdapter(Context context, List<WeGoLearnEventObject> events) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReviewPictureViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so layout params declared on the root in XML are not
            // applied.
            convertView = inflater.inflate(R.layout.wems_reviewpicture_view, null);
            viewHolder = new ReviewPictureViewHolder();
            viewHolder.pictureView = (ImageView) convertView.findViewById(R.id.picture_iv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReviewPictureViewHolder) convertView.getTag();
        }

        WeGoLearnEventObject object = events.get(position);

        // The view's current drawable is passed as the placeholder, so a recycled cell keeps its
        // old image on screen until the new one arrives instead of going blank. dontAnimate drops
        // the fade-in. Calling into on a reused view replaces any earlier Glide request for that
        // view.
        Glide.with(context).load(object.media_filename).dontAnimate().placeholder(viewHolder.pictureView.getDrawable()).into(viewHolder.pictureView);
        return convertView;
    }

    private class ReviewPictureViewHolder {
        private ImageView pictureView;
    }
}
