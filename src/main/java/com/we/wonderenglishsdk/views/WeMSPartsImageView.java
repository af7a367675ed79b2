/*
 * Presents a full overlay that lists part names as WeMSPartImageView tiles beside an image.
 * loadParts shows the overlay, starts the image load and rebuilds the tiles. Tapping a tile makes
 * it the only selected one and passes its name to PartsImageListener. Tapping the nav bar or the
 * overlay background hides the overlay and calls onHide.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;

import java.util.ArrayList;
import java.util.List;

public class WeMSPartsImageView extends RelativeLayout{

    private PartsImageListener listener;
    /**
     * Tiles are kept in creation order, so a position equals the index passed to setPart, which
     * selectPart relies on.
     */
    private List<WeMSPartImageView> partViews = new ArrayList<>();

    /**
     * Inflating with attach set to true returns this view, so rootView is the layout itself and
     * hiding it hides the whole overlay.
     */
    private View rootView;
    private RelativeLayout navView;
    private ImageView partImage;
    private LinearLayout partsLayout;

    Context context;

    public WeMSPartsImageView(Context context) {
        this(context, null);
    }

    public WeMSPartsImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSPartsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        // Glide and the tiles get the application context, so image requests are not tied to an
        // activity's lifecycle.
        this.context = context.getApplicationContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_parts_image_view, this, true);

        navView = (RelativeLayout)findViewById(R.id.nav_view);
        partImage = (ImageView)findViewById(R.id.part_iv);
        partsLayout = (LinearLayout)findViewById(R.id.parts_layout);

        navView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Taps that no child consumes reach this listener and close the overlay.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void show() {
        rootView.setVisibility(VISIBLE);
    }

    /**
     * onHide fires on every call, whether from code or from either tap target.
     */
    public void hide() {
        rootView.setVisibility(GONE);
        if (listener != null) {
            listener.onHide();
        }
    }

    public void loadParts(List<String> parts, String imageUrl) {
        this.show();
        // Uses the current drawable as the placeholder, so the previous picture stays until the
        // new one is ready.
        Glide.with(context).load(imageUrl).dontAnimate().placeholder(partImage.getDrawable()).into(partImage);
        // Clearing the list together with the layout restarts positions at 0; after a load no tile
        // is selected.
        partViews.clear();
        partsLayout.removeAllViews();

        for (int i = 0; i < parts.size(); i++) {
            String partText = parts.get(i);
            WeMSPartImageView part = new WeMSPartImageView(context);
            part.setPart(partText, i);
            part.setPartImageViewListener(new WeMSPartImageView.PartImageListener() {
                @Override
                public void onPartClick(int index, String partName) {
                    // Selection is updated before the listener runs, so it sees the tapped tile
                    // already marked.
                    selectPart(index);
                    if (listener != null) {
                        listener.onPartSelected(partName);
                    }
                }
            });

            partsLayout.addView(part);
            partViews.add(part);
        }
    }


    /**
     * Exactly one tile, the one at index, ends up selected. An index outside the list deselects
     * all of them.
     */
    private void selectPart(int index) {
        for (int i = 0; i < partViews.size(); i++) {
            WeMSPartImageView part = partViews.get(i);
            if (index == i) {
                part.setPartSelected(true);
            }else {
                part.setPartSelected(false);
            }
        }
    }

    public void setPartsImageViewListener(PartsImageListener listener) {
        this.listener = listener;
    }

    public interface PartsImageListener {
        void onPartSelected(String partName);
        void onHide();
    }
}
