/*
 * One picture choice in a vocabulary quiz. setChoiceItem loads the item's media file into the
 * image with Glide and keeps its index and correct flag. A tap selects the tile once, shows a
 * right or wrong mark based on that flag, and reports the index to the PictureItemListener.
 * setItemSelected(false) clears the mark so the tile can be tapped again.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

public class WeMSVocabularyQuizpictureItemView extends RelativeLayout {
    Context context;
    private View rootView;

    private RelativeLayout rootLayout;
    private ImageView imageView;
    private ImageView answerImage;

    private int choiceIndex;
    WeGoLearnEventObject.LearnItem choiceItem;
    private PictureItemListener listener;

    public WeMSVocabularyQuizpictureItemView(Context context) {
        this(context, null);
    }

    public WeMSVocabularyQuizpictureItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSVocabularyQuizpictureItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.wems_vocabularyquizpicture_item_view, this, true);

        rootLayout = findViewById(R.id.root_layout);
        imageView = findViewById(R.id.imageView);
        answerImage = findViewById(R.id.answer_iv);

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected tile ignores further taps until it is deselected.
                if (rootLayout.isSelected()) return;

                setItemSelected(true);
                if (listener != null){
                    listener.onPictureChosen(choiceIndex);
                }
            }
        });
    }


    /**
     * Must be called before the tile is tapped or selected, because setItemSelected(true) reads
     * choiceItem.
     */
    public void setChoiceItem(WeGoLearnEventObject.LearnItem choiceItem) {
        this.choiceIndex = choiceItem.index;
        this.choiceItem = choiceItem;

        // Using the current drawable as the placeholder keeps the previous picture on screen while
        // the new one loads; dontAnimate skips the fade-in.
        Glide.with(context)
                .load(choiceItem.media_filename)
                .dontAnimate()
                .placeholder(imageView.getDrawable())
                .into(imageView);
    }


    public void setItemSelected(boolean isSelected){
        if (isSelected) {
            answerImage.setVisibility(View.VISIBLE);
            answerImage.setImageResource(choiceItem.correct ? R.drawable.wego_right : R.drawable.wego_wrong);
        }
        else {
            answerImage.setVisibility(View.GONE);
        }

        // The selected flag on rootLayout is also what the click handler checks to ignore repeat
        // taps.
        rootLayout.setSelected(isSelected);
    }

    public void setQuizpictureItemViewListener(PictureItemListener listener) {
        this.listener = listener;
    }

    public interface PictureItemListener{
        void onPictureChosen(int index);
    }
}
