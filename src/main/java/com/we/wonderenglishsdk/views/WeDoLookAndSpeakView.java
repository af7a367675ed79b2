/*
 * Shows one picture with one or more tappable item rows below it, and keeps one row as the
 * selected row whose background follows media playback. showPair and showChoices each replace the
 * picture and rebuild the rows. setMediaState and onPlayFinished then restyle whichever row was
 * stored last, so one of the show methods must run before them.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeDoLookAndSpeakView extends WeLearnContentView {
    private ImageView showImage;
    private LinearLayout itemLayout;
    private List<WeGoLearnEventObject.LearnItem> items;
    private Context context;
    private LookAndSpeakListener viewListener;
    private WeDoClickItemView selectedItem;

    public WeDoLookAndSpeakView(Context context) {
        this(context, null);
    }

    public WeDoLookAndSpeakView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDoLookAndSpeakView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        this.items = new ArrayList<>();
        LayoutInflater.from(this.context).inflate(R.layout.wedo_look_speak_view, this, true);
        this.itemLayout = (LinearLayout) findViewById(R.id.item_layout);
        this.showImage = (SimpleDraweeView) findViewById(R.id.show_iv);
    }

    @Override
    public void showPair(String imagePath, String mediaPath) {
        this.showImage.setImageURI(Uri.parse("file:///" + imagePath));
        this.itemLayout.removeAllViews();
        WeDoClickItemView itemView = new WeDoClickItemView(this.context);
        // The single row is bound to the media path with no item, and it becomes the selected row.
        itemView.bind(mediaPath, 0, null);
        selectedItem = itemView;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.itemLayout.addView(itemView, params);
    }

    @Override
    public void showChoices(List<WeGoLearnEventObject.LearnItem> choices, String show_photo) {
        this.showImage.setImageURI(Uri.parse("file:///" + show_photo));
        this.itemLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i =0; i < choices.size(); i ++) {
            WeGoLearnEventObject.LearnItem choice = choices.get(i);
            WeDoClickItemView itemView = new WeDoClickItemView(this.context);
            itemView.bind(choice.text, 0, choice);
            // The correct choice becomes the selected row; if several are correct the last one
            // wins, and if none is, the row from the previous call is kept.
            if (choice.correct) {
                selectedItem = itemView;
            }
            this.itemLayout.addView(itemView, params);
        }
    }

    @Override
    public void setMediaState(boolean playing, boolean correct, String mediaPath) {
        // Puts the selected row in its active style, coloured by whether the answer was correct.
        selectedItem.updateBackground(true, correct);
    }

    @Override
    public void onPlayFinished() {
        // Returns the selected row to its inactive style when playback ends.
        selectedItem.updateBackground(false, false);
    }

    public void setViewListener(LookAndSpeakListener listener) {
        this.viewListener = listener;
    }

    public interface LookAndSpeakListener {

    }
}
