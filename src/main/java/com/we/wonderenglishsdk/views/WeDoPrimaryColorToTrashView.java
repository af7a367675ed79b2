/*
 * Presents up to four image choices above a trash-can image; tapping a choice reports whether it
 * is correct and, when it is, shows that item's picture_origin in the trash can. showOptionList
 * binds items by position to four fixed ImageViews and keeps the bound items in a list whose index
 * matches each view's slot, which onClick reads back. Touch interception is turned on when options
 * are shown and after an answer is reported with a listener set, and turned off by onBegin and
 * onRecordEnd.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeDoPrimaryColorToTrashView extends WeLearnContentView implements View.OnClickListener {
    private ImageView color1View;
    private ImageView color2View;
    private ImageView color3View;
    private ImageView color4View;
    private ImageView trashcanView;
    private ImageView bottomBackground;
    /**
     * Position i here matches color view i+1, because showOptionList adds items in slot order.
     */
    private List<WeGoLearnEventObject.LearnItem> items;
    private Context context;
    private ColorListener viewListener;

    public WeDoPrimaryColorToTrashView(Context context) {
        this(context, null);
    }

    public WeDoPrimaryColorToTrashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDoPrimaryColorToTrashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        this.items = new ArrayList<>();
        LayoutInflater.from(this.context).inflate(R.layout.wedo_color_to_trash, this, true);
        this.bottomBackground = (ImageView) findViewById(R.id.bg_bottom_iv);
        this.trashcanView = (ImageView) findViewById(R.id.trashcan_iv);
        this.color1View = (ImageView) findViewById(R.id.color1_iv);
        this.color2View = (ImageView) findViewById(R.id.color2_iv);
        this.color3View = (ImageView) findViewById(R.id.color3_iv);
        this.color4View = (ImageView) findViewById(R.id.color4_iv);

        this.color1View.setOnClickListener(this);
        this.color2View.setOnClickListener(this);
        this.color3View.setOnClickListener(this);
        this.color4View.setOnClickListener(this);
    }

    @Override
    public void showStrings(List<String> stringList) {
        if (stringList.size() > 0) {
            // The first string becomes the bottom background; the current drawable is the
            // placeholder, so the old image stays while the new one loads, and an empty list
            // leaves it unchanged.
            Glide.with(context)
                    .load(stringList.get(0))
                    .dontAnimate()
                    .placeholder(bottomBackground.getDrawable())
                    .into(bottomBackground);
        }
    }

    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> items, String imageUri) {
        // Each round resets the trash can, intercepts touches and hides all four slots before the
        // new items are bound.
        this.trashcanView.setImageResource(R.drawable.wedo_garbagebin_normal);
        this.setInterceptTouch(true);
        color1View.setVisibility(View.GONE);
        color2View.setVisibility(View.GONE);
        color3View.setVisibility(View.GONE);
        color4View.setVisibility(View.GONE);
        this.items.clear();

        // Items past the fourth get no view and are skipped, so six inputs leave four visible
        // slots and a list of four.
        for (int i = 0; i < items.size(); i ++) {
            WeGoLearnEventObject.LearnItem item = items.get(i);
            ImageView colorView = this.bindColorView(item, i);
            if (colorView != null) {
                this.items.add(item);
                colorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the item's picture into the slot for index 0 to 3 and returns that view; any other
     * index returns null without loading.
     */
    public ImageView bindColorView(WeGoLearnEventObject.LearnItem item, int index) {
        if (index == 0) {
            Glide.with(this.context).load(item.picture)
                    .dontAnimate()
                    .placeholder(color1View.getDrawable())
                    .into(color1View);
            return color1View;
        } else if (index == 1) {
            Glide.with(this.context).load(item.picture)
                    .dontAnimate()
                    .placeholder(color2View.getDrawable())
                    .into(color2View);
            return color2View;
        } else if (index == 2) {
            Glide.with(this.context).load(item.picture)
                    .dontAnimate()
                    .placeholder(color3View.getDrawable())
                    .into(color3View);
            return color3View;
        } else if (index == 3) {
            Glide.with(this.context).load(item.picture)
                    .dontAnimate()
                    .placeholder(color4View.getDrawable())
                    .into(color4View);
            return color4View;
        }
        return null;
    }



    @Override
    public void onRecordEnd() {
        setWrong_num(0);
        this.setInterceptTouch(false);
    }

    @Override
    public void onBegin() {
        this.setInterceptTouch(false);
    }

    /**
     * Without a listener nothing happens, not even the interception.
     */
    public void notifyResult(boolean correct) {
        if (viewListener != null) {
            this.setInterceptTouch(true);
            viewListener.onResult(correct);
        }
    }

    @Override
    public void onClick(View view) {
        // A slot is visible only if an item was bound to it, so the matching list index exists
        // when it is tapped.
        if (view.getId() == R.id.color1_iv) {
            WeGoLearnEventObject.LearnItem item0 = this.items.get(0);
            // A correct tap shows the item's picture_origin in the trash can, with the current
            // image as placeholder; a wrong tap leaves it unchanged.
            if (item0.correct) {
                Glide.with(context)
                        .load(item0.picture_origin)
                        .dontAnimate()
                        .placeholder(trashcanView.getDrawable())
                        .into(trashcanView);
            }
            this.notifyResult(item0.correct);

        } else if (view.getId() == R.id.color2_iv) {
            WeGoLearnEventObject.LearnItem item1 = this.items.get(1);
            if (item1.correct) {
                Glide.with(context)
                        .load(item1.picture_origin)
                        .dontAnimate()
                        .placeholder(trashcanView.getDrawable())
                        .into(trashcanView);
            }
            this.notifyResult(item1.correct);
        } else if (view.getId() == R.id.color3_iv) {
            WeGoLearnEventObject.LearnItem item2 = this.items.get(2);
            if (item2.correct) {
                Glide.with(context)
                        .load(item2.picture_origin)
                        .dontAnimate()
                        .placeholder(trashcanView.getDrawable())
                        .into(trashcanView);
            }
            this.notifyResult(item2.correct);
        } else if (view.getId() == R.id.color4_iv) {
            WeGoLearnEventObject.LearnItem item3 = this.items.get(3);
            if (item3.correct) {
                Glide.with(context)
                        .load(item3.picture_origin)
                        .dontAnimate()
                        .placeholder(trashcanView.getDrawable())
                        .into(trashcanView);
            }
            this.notifyResult(item3.correct);
        }
    }

    public void setViewListener(ColorListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Called once for each tap that reaches notifyResult, with that item's correct flag.
     */
    public interface  ColorListener {
        void onResult(boolean result);
    }
}
