/*
 * Shows an optional picture above a vertical list of tappable option items and forwards a tap to a
 * listener set with setGrammerTestViewListener. showOptionList and setGrammerTestItems both
 * rebuild the list and reset the wrong-answer counter. They give every item the same width, taken
 * from the widest option text, and unlock touches. When a listener is set, a tap on an item locks
 * all touches through onInterceptTouchEvent before the listener runs. onRecordEnd or a rebuild
 * unlocks them, and onRecordEnd also clears each item's selected state.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.util.DensityUtils;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeGoGrammerTestView extends WeLearnContentView {
    private Context context;
    private ImageView pictureView;
    private LinearLayout itemLayout;
    /**
     * Items in display order, kept so onRecordEnd can reset their selection. Cleared together with
     * the layout on each rebuild.
     */
    private List<WeGoGrammerClickItemView> itemViews;
    /**
     * Counter read and written through getWrong_num and setWrong_num. Reset to 0 whenever the list
     * is rebuilt.
     */
    private int wrongNum;
    private ItemClickListener viewListener;
    /**
     * When true, onInterceptTouchEvent takes every touch, so the items receive none.
     */
    private boolean interceptTouch = false;
    /**
     * Shared item width in dp for the current list: the widest text plus widthPadding, at least
     * 80.
     */
    private int maxItemWidth = 0;
    /**
     * Used as a raw pixel margin, not converted from dp.
     */
    private int itemBottomMargin = 20;
    private int widthPadding = 50;
    private Paint textPaint;
    private String pictureUrl = "";

    public WeGoGrammerTestView(Context context) {
        this(context, null);
    }

    public WeGoGrammerTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoGrammerTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        itemViews = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.wego_grammer_test_view, this, true);
        pictureView = findViewById(R.id.content_iv);
        itemLayout = findViewById(R.id.item_layout);
        textPaint = new Paint();
        textPaint.setTextSize(15);
    }

    /**
     * Expects a non-null URL. An empty string hides the picture; any other value shows it and
     * loads it through Glide only if it differs, ignoring case, from the last URL.
     */
    @Override
    public void showText(String pictureUrl) {
        if (pictureUrl.equalsIgnoreCase("")) {
            pictureView.setVisibility(GONE);
        } else {
            pictureView.setVisibility(VISIBLE);
            if (!this.pictureUrl.equalsIgnoreCase(pictureUrl)) {
                this.pictureUrl = pictureUrl;
                Glide.with(getContext())
                        .load(pictureUrl)
                        .dontAnimate()
                        .placeholder(pictureView.getDrawable())
                        .into(pictureView);
            }
        }
    }

    /**
     * Unlocks touches and clears the selected state of every item, so the list is ready for
     * another tap.
     */
    @Override
    public void onRecordEnd() {
        setInterceptTouch(false);
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setSelected(false);
        }
    }

    /**
     * Rounds each character width up before summing. Null or empty text gives 0.
     */
    public static int measureTextWidth(Paint paint, String text) {
        int iret = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);
            for (int j = 0; j < len; j++) {
                iret += (int) Math.ceil(widths[j]);
            }
        }
        return iret;
    }

    /**
     * Rebuilds the list from items in list order, each item's index being its position. Example: a
     * widest text of 120 gives 120 + 50 = 170 dp; a widest of 20 gives 70, raised to 80.
     */
    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> items, String refinedAnswer) {
        setWrong_num(0);
        itemLayout.removeAllViews();
        itemViews.clear();
        maxItemWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            WeGoLearnEventObject.LearnItem item = items.get(i);
            int width = measureTextWidth(textPaint, item.item);
            if (width > maxItemWidth) {
                maxItemWidth = width;
            }
        }
        maxItemWidth += widthPadding;
        if (maxItemWidth < 80) {
            maxItemWidth = 80;
        }
        // One params instance is shared by every item, so all items get the same width and bottom
        // margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, maxItemWidth), LayoutParams.WRAP_CONTENT);
        params.bottomMargin = itemBottomMargin;
        for (int i = 0; i < items.size(); i++) {
            WeGoLearnEventObject.LearnItem item = items.get(i);
            WeGoGrammerClickItemView itemView = new WeGoGrammerClickItemView(context);
            itemView.bind(item, i);
            // Without a listener a tap is dropped and touches stay unlocked. With one, touches are
            // locked before forwarding, so a second tap cannot reach the items while the first is
            // handled.
            itemView.setItemViewListener(new WeGoGrammerClickItemView.ItemViewListener() {
                @Override
                public void onItemClick(WeGoLearnEventObject.LearnItem item, int index) {
                    if (viewListener != null) {
                        setInterceptTouch(true);
                        viewListener.onItemClick(item, index);
                    }
                }
            });
            itemLayout.addView(itemView, params);
            itemViews.add(itemView);
        }
        // Unlocks only after every item is added, clearing any lock left by a tap on the previous
        // list.
        setInterceptTouch(false);
    }

    /**
     * Same rebuild as showOptionList, for callers without an answer string.
     */
    public void setGrammerTestItems(List<WeGoLearnEventObject.LearnItem> items) {
        setWrong_num(0);
        itemLayout.removeAllViews();
        itemViews.clear();
        maxItemWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            WeGoLearnEventObject.LearnItem item = items.get(i);
            int width = measureTextWidth(textPaint, item.item);
            if (width > maxItemWidth) {
                maxItemWidth = width;
            }
        }
        maxItemWidth += widthPadding;
        if (maxItemWidth < 80) {
            maxItemWidth = 80;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, maxItemWidth), LayoutParams.WRAP_CONTENT);
        params.bottomMargin = itemBottomMargin;
        for (int i = 0; i < items.size(); i++) {
            WeGoLearnEventObject.LearnItem item = items.get(i);
            WeGoGrammerClickItemView itemView = new WeGoGrammerClickItemView(context);
            itemView.bind(item, i);
            itemView.setItemViewListener(new WeGoGrammerClickItemView.ItemViewListener() {
                @Override
                public void onItemClick(WeGoLearnEventObject.LearnItem item, int index) {
                    if (viewListener != null) {
                        setInterceptTouch(true);
                        viewListener.onItemClick(item, index);
                    }
                }
            });
            itemLayout.addView(itemView, params);
            itemViews.add(itemView);
        }
        setInterceptTouch(false);
    }

    public void setGrammerTestViewListener(ItemClickListener listener) {
        this.viewListener = listener;
    }

    @Override
    public int getWrong_num() {
        return wrongNum;
    }

    @Override
    public void setWrong_num(int count) {
        wrongNum = count;
    }

    @Override
    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    /**
     * Returning true sends the whole gesture to this view instead of the item children. This is
     * how a pending tap blocks further taps.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptTouch;
    }

    /**
     * Receives the tapped item and its position in the list passed to the last rebuild.
     */
    public interface ItemClickListener {
        void onItemClick(WeGoLearnEventObject.LearnItem item, int index);
    }
}
