/*
 * Shows one picture tile of the vocabulary grid with a done mark, a highlight overlay and a cups
 * row, and counts taps on it. The inflated root's click handler reports each tap to the
 * ItemClickListener until clickCount reaches clickSize. It then shows the done mark, and when loop
 * is set it starts counting again from zero. Callers set the listener, position and click size
 * before taps matter, since taps are ignored while no listener is set.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;

public class WeGoVocabularyLookGridItemView extends LinearLayout {


    private ImageView image;

    private ImageView doneIcon;

    private String imageUrl = "";

    private View alphaView;

    private WeGoLearnCupsView cupsView;

    /**
     * Taps reported so far. It is passed to the listener as the cup index before it is
     * incremented, so with clickSize 3 the taps report 0, 1 and 2.
     */
    private int clickCount;

    private int clickSize = 1;

    private int position;

    public interface ItemClickListener {

        void onItemClick(int cupIndex , int position , int clickSize);
    }

    private ItemClickListener listener;

    private boolean loop;

    public WeGoVocabularyLookGridItemView(Context context) {
        this(context , null);
    }

    public WeGoVocabularyLookGridItemView(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public WeGoVocabularyLookGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        View rootView = LayoutInflater.from(context).inflate(R.layout.wego_vocabulary_lookgrid_item_view, this, true);
        image = (ImageView) findViewById(R.id.image_iv);
        doneIcon = (ImageView) findViewById(R.id.done_iv);
        cupsView = (WeGoLearnCupsView) findViewById(R.id.cupsView);
        alphaView = findViewById(R.id.alpha_view);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {

                    // Once the quota is used the tap is dropped; with clickSize 0 this returns on
                    // every tap, so nothing is ever reported.
                    if (clickCount >= clickSize) return;

                    listener.onItemClick(clickCount, position, clickSize);

                    clickCount++;

                    if (clickCount >= clickSize && clickSize > 0) {
                        setDone(true);

                        if (loop) {
                            clickCount = 0;
                        }
                    }
                }
            }
        });
    }


    public void loadImage(String url, boolean loop) {
        this.loop = loop;
        // Skips reloading when the URL matches the shown one ignoring case; the current drawable
        // serves as placeholder so the tile is not blanked while the new image loads.
        if (!imageUrl.equalsIgnoreCase(url)) {
            imageUrl = url;

            Glide.with(getContext())
                    .load(url)
                    .dontAnimate()
                    .placeholder(image.getDrawable())
                    .into(image);
        }
    }

    public void setClick_size(int size) {
        this.clickSize = size;
    }

    public void showCups(int total, int score) {
        cupsView.setCupsItems(total);
        cupsView.setCurrent(score);
        cupsView.setVisibility(VISIBLE);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDone(boolean done) {
        doneIcon.setVisibility(done ? VISIBLE : GONE);
    }

    public void setCurrent(boolean current) {
        alphaView.setVisibility(current ? VISIBLE : GONE);
    }

    public void setLookGridItemViewListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
