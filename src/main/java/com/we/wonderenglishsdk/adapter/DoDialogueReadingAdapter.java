/*
 * Shows a dialogue as a list of chat rows. Rows alternate between left and right layouts by
 * position, and each row shows one speaker's avatar with all their sentences joined into one text.
 * Each sentence is wrapped in a colored clickable span that records its row and its index among
 * that speaker's sentences. A tap travels from the span through dispatchWordClick to the listener
 * set with setOnWordClickListener. setRevealPosition stores a row index that every binding reads
 * and rebinds all rows, which toggles an overlay view on the rows before that index.
 */
package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.WeDoDialogueReadingSRView;

import java.util.List;

public class DoDialogueReadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<WeDoDialogueReadingSRView.Speaker> items;
    private DoDialogueReadingAdapter.OnWordClickListener clickListener;

    /**
     * Rows whose index is below this value show the overlay view, and rows at or after it hide it;
     * with 2, rows 0 and 1 show it. The field is public, so writing it directly skips the rebind
     * that setRevealPosition performs.
     */
    public int revealPosition;

    public DoDialogueReadingAdapter(Context context, List<WeDoDialogueReadingSRView.Speaker> srObjectList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = srObjectList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions get type 0 and the left layout, odd positions type 1 and the right
        // layout, so speakers alternate sides; position 3 gives type 1.
        if (position % 2 == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wems_dialogreadingsr_leftitem_view, parent, false);
            holder = new LeftViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wems_dialogreadingsr_rightitem_view, parent, false);
            holder = new RightViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            LeftViewHolder viewHolder = (LeftViewHolder) holder;
            if(revealPosition <= position){
                viewHolder.alphaView.setVisibility(View.GONE);
            }else{
                viewHolder.alphaView.setVisibility(View.VISIBLE);
            }

            WeDoDialogueReadingSRView.Speaker speaker = items.get(position);
            // The avatar field is taken as a local file path and turned into a file URI.
            viewHolder.avatarView.setImageURI(Uri.parse("file://"+speaker.avatar));
            // Holders are recycled, so the text is cleared before appending; otherwise sentences
            // from an earlier binding would stay in front of the new ones.
            viewHolder.textView.setText("");

            for(int i=0 ;i<speaker.sentences.size(); ++i){
                WeDoDialogueReadingSRView.Sentence sentence = speaker.sentences.get(i);
                SpannableString sp = new SpannableString(sentence.text);
                // One span covers the whole sentence, so a tap anywhere in it reports this row and
                // the sentence index i, not a character position.
                sp.setSpan(new WordSpan(sentence.color,position,i), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.textView.append(sp);
            }
        } else {
            // Same binding as the left branch, applied to the right layout's views.
            RightViewHolder viewHolder = (RightViewHolder) holder;

            if(revealPosition <= position){
                viewHolder.alphaView.setVisibility(View.GONE);
            }else{
                viewHolder.alphaView.setVisibility(View.VISIBLE);
            }

            WeDoDialogueReadingSRView.Speaker speaker = items.get(position);
            viewHolder.avatarView.setImageURI(Uri.parse("file://"+speaker.avatar));
            viewHolder.textView.setText("");

            for(int i=0 ;i<speaker.sentences.size(); ++i){
                WeDoDialogueReadingSRView.Sentence sentence = speaker.sentences.get(i);
                SpannableString sp = new SpannableString(sentence.text);
                sp.setSpan(new WordSpan(sentence.color,position,i), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.textView.append(sp);
            }
        }
    }



    /**
     * Every row is rebound because any number of rows can cross the threshold at once.
     */
    public void setRevealPosition(int revealPosition) {
        this.revealPosition = revealPosition;
        this.notifyDataSetChanged();
    }


    public void setOnWordClickListener(OnWordClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Does nothing when no listener has been set, so taps made before setOnWordClickListener are
     * dropped.
     */
    public void dispatchWordClick(int position,int wordIndex){
        if(clickListener != null){
            clickListener.onWordClick(position,wordIndex);
        }
    }

    /**
     * Colors its text with the sentence color and forwards taps with the row and sentence indexes
     * captured when the row was bound.
     */
    class WordSpan extends ClickableSpan {

        private int color;
        private int rowIndex;
        private int wordIndex;

        public WordSpan(int color,int rowIndex,int wordIndex){
            super();
            this.color = color;
            this.wordIndex = wordIndex;
            this.rowIndex = rowIndex;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }


        @Override
        public void onClick(View widget) {
            dispatchWordClick(rowIndex,wordIndex);
        }

    }

    public interface OnWordClickListener {
        public void onWordClick(int position,int wordIndex);
    }
    public static class LeftViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView textView;
        RelativeLayout alphaView;

        public LeftViewHolder(View v) {
            super(v);

            avatarView = (ImageView) v.findViewById(R.id.avatar_iv);
            textView = (TextView) v.findViewById(R.id.sr_tv);
            alphaView = (RelativeLayout) v.findViewById(R.id.alpha_view);

            // Without a LinkMovementMethod the TextView does not pass touches to its
            // ClickableSpans, so no word click would be dispatched; the right holder needs the
            // same call.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    public static class RightViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView textView;
        RelativeLayout alphaView;

        public RightViewHolder(View v) {
            super(v);

            avatarView = (ImageView) v.findViewById(R.id.avatar_iv);
            textView = (TextView) v.findViewById(R.id.sr_tv);
            alphaView = (RelativeLayout) v.findViewById(R.id.alpha_view);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

}
