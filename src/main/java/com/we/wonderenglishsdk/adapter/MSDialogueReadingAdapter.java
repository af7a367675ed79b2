/*
 * Shows a dialogue as alternating chat rows, with even positions in the left layout and odd
 * positions in the right. Each row is built from clickable spans, one per word, in that word's
 * colour. Every span carries its row and word index, so a tap passes from the span through
 * dispatchWordClick to the OnWordClickListener. revealedCount, normally changed through
 * setRevealedCount, decides which rows show their alphaView overlay, and changing it that way
 * rebinds every row.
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
import com.we.wonderenglishsdk.views.WeMSDialogueReadingSRView;

import java.util.List;

public class MSDialogueReadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<WeMSDialogueReadingSRView.DialogueLine> items;
    /**
     * Rows whose position is below this value show alphaView, and rows at or above it hide it.
     * Writing the field directly skips the rebind that setRevealedCount performs.
     */
    public int revealedCount;

    private OnWordClickListener listener;

    /**
     * Click span covering one word; it draws in the word's own colour and reports its row and word
     * index when tapped.
     */
    class WordClickSpan extends ClickableSpan {
        private int color;
        private int wordIndex;
        private int rowIndex;
        public WordClickSpan(int color, int rowIndex, int wordIndex) {
            this.color = color;
            this.wordIndex = wordIndex;
            this.rowIndex = rowIndex;
        }

        /**
         * Sets only the colour and skips the base behaviour, so words get no underline or default
         * link colour.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }

        @Override
        public void onClick(View widget) {
            dispatchWordClick(rowIndex, wordIndex);
        }
    }

    /**
     * Forwards a word tap; the tap is ignored when no listener is set.
     */
    public void dispatchWordClick(int rowIndex, int wordIndex){
        if(listener != null) {
            listener.onWordClick(rowIndex, wordIndex);
        }
    }

    public MSDialogueReadingAdapter(Context context, List<WeMSDialogueReadingSRView.DialogueLine> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The side depends on parity alone: row 0 is left, row 1 right, row 2 left again, so the
     * layout assumes speakers alternate.
     */
    @Override
    public int getItemViewType(int position) {
        if (position % 2 == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wems_dialogreadingsr_leftitem_view, parent, false);
            holder = new LeftViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wems_dialogreadingsr_rightitem_view, parent, false);
            holder = new RightViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            LeftViewHolder leftViewHolder = (LeftViewHolder) holder;
            // For example, with revealedCount 2, rows 0 and 1 show the overlay and rows 2 onward
            // hide it.
            if(revealedCount <= position){
                leftViewHolder.alphaView.setVisibility(View.GONE);
            }else {
                leftViewHolder.alphaView.setVisibility(View.VISIBLE);
            }
            WeMSDialogueReadingSRView.DialogueLine item = items.get(position);
            // avatarPath is used as a local file path and prefixed to form a file URI.
            leftViewHolder.avatar.setImageURI(Uri.parse("file://" + item.avatarPath));
            // Cleared first because the holder may be recycled and the words are appended below.
            leftViewHolder.text.setText("");
            int wordCount = item.words.size();
            // Words are appended with no separator, so any spacing has to be part of each word's
            // own text.
            for (int index = 0; index < wordCount; index ++){
                WeMSDialogueReadingSRView.DialogueWord dialogueWord = item.words.get(index);
                SpannableString spannableString = new SpannableString(dialogueWord.text);
                ClickableSpan clickableSpan = new WordClickSpan(dialogueWord.color, position, index);
                // The span covers the whole word, so a tap anywhere on it reports this row and
                // word index.
                spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                leftViewHolder.text.append(spannableString);
            }
        } else {
            RightViewHolder rightViewHolder = (RightViewHolder) holder;
            if(revealedCount <= position){
                rightViewHolder.alphaView.setVisibility(View.GONE);
            }else {
                rightViewHolder.alphaView.setVisibility(View.VISIBLE);
            }
            WeMSDialogueReadingSRView.DialogueLine item = items.get(position);
            rightViewHolder.avatar.setImageURI(Uri.parse("file://" + item.avatarPath));
            rightViewHolder.text.setText("");
            int wordCount = item.words.size();
            for (int index = 0; index < wordCount; index ++){
                WeMSDialogueReadingSRView.DialogueWord dialogueWord = item.words.get(index);
                SpannableString spannableString = new SpannableString(dialogueWord.text);
                ClickableSpan clickableSpan = new WordClickSpan(dialogueWord.color, position, index);
                spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rightViewHolder.text.append(spannableString);
            }
        }
    }

    /**
     * Stores the new count and rebinds every row so each overlay matches it.
     */
    public void setRevealedCount(int revealedCount) {
        this.revealedCount = revealedCount;
        notifyDataSetChanged();
    }

    public void setListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    public static class RightViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView text;
        RelativeLayout alphaView;

        public RightViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.avatar_iv);
            text = (TextView) v.findViewById(R.id.sr_tv);
            alphaView = (RelativeLayout) v.findViewById(R.id.alpha_view);
            // Without this movement method, taps inside the text would not reach
            // ClickableSpan.onClick.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static class LeftViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView text;
        RelativeLayout alphaView;

        public LeftViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.avatar_iv);
            text = (TextView) v.findViewById(R.id.sr_tv);
            alphaView = (RelativeLayout) v.findViewById(R.id.alpha_view);
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * lineIndex is the adapter position of the row, and wordIndex is the word's index in that
     * line's word list.
     */
    public interface OnWordClickListener {
        void onWordClick(int lineIndex, int wordIndex);
    }
}
