/*
 * Shows vocabulary pictures, one image per WeGoLearnEventObject, and reports taps by position to
 * an OnVocabularyItemClickListener. Images load through Glide, which uses the holder's current
 * drawable as the placeholder.
 */
package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.List;

public class MSVocabularyListeningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<WeGoLearnEventObject> items;
    /**
     * Checked when a tap happens, so setting it after binding still works.
     */
    private OnVocabularyItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalViewHolder(parent, viewType);
    }

    public MSVocabularyListeningAdapter(Context context, List<WeGoLearnEventObject> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public NormalViewHolder createNormalViewHolder(ViewGroup parent, int viewType){
        return new NormalViewHolder(inflater.inflate(R.layout.wems_vocabularylistening_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NormalViewHolder viewHolder = (NormalViewHolder) holder;
        WeGoLearnEventObject item = items.get(position);
        // Using the recycled picture as the placeholder keeps the cell from going blank while the
        // new picture loads; dontAnimate turns off the fade.
        Glide.with(context)
                .load(item.picture)
                .dontAnimate()
                .placeholder(viewHolder.image.getDrawable())
                .into(viewHolder.image);

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Reports the position captured when this cell was bound.
                    listener.onItemClick(position);
                }
            }
        });
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        ImageView image;

        public NormalViewHolder(View v) {
            super(v);
            root = (RelativeLayout) v.findViewById(R.id.root_layout);
            image = (ImageView) v.findViewById(R.id.item_iv);
        }
    }

    public void setListener(OnVocabularyItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnVocabularyItemClickListener {
        void onItemClick(int position);
    }
}
