/*
 * Lays out up to six picture tiles in three rows of two and relays their taps to one
 * GridItemClickListener. Either setEvents or setEventGroups rebuilds the tiles from scratch,
 * clearing the rows and the itemViews list that setCurrent and setCurrentCupScore index into.
 * currentIndex records the highlighted tile so that a later cup score lands on it, and both
 * rebuild methods reset it to 0.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class WeGoVocabularyLookGridView extends LinearLayout {

    public interface GridItemClickListener {

        void onItemClick(int cupIndex, int position, int subIndex);
    }

    private GridItemClickListener listener;

    private Context context;

    private LinearLayout rootLayout, firstRow, secondRow, thirdRow;

    /**
     * Index into itemViews of the highlighted tile. setCurrent only moves it when in range, so
     * setCurrentCupScore checks it again against the list size.
     */
    private int currentIndex;
    private List<WeGoVocabularyLookGridItemView> itemViews;

    public WeGoVocabularyLookGridView(Context context) {
        this(context, null);
    }

    public WeGoVocabularyLookGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        events = new ArrayList<>();
        itemViews = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.wego_vocabulary_lookgrid_view, this, true);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        firstRow = (LinearLayout) findViewById(R.id.first_row);
        secondRow = (LinearLayout) findViewById(R.id.second_row);
        thirdRow = (LinearLayout) findViewById(R.id.third_row);
    }

    public WeGoVocabularyLookGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private List<WeGoLearnEventObject> events;

    /**
     * Rebuilds the tiles from event objects, copying them into the own events list and giving each
     * tile a click quota equal to its number of click events.
     */
    public void setEvents(List<WeGoLearnEventObject> events, boolean loop) {

        currentIndex = 0;

        this.events.clear();
        this.events.addAll(events);

        // Old tiles are dropped rather than reused, so listeners and click counts start fresh.
        firstRow.removeAllViews();
        secondRow.removeAllViews();
        thirdRow.removeAllViews();

        itemViews.clear();

        LayoutParams firstParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The left tile of each row takes firstParam, whose 108 pixel right margin spaces it from
        // the right tile; secondParam has no margin.
        firstParam.rightMargin = 108;

        LayoutParams secondParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < events.size(); i++) {

            WeGoLearnEventObject object = events.get(i);
            WeGoVocabularyLookGridItemView itemView = null;

            // Index 0 and 1 fill the first row, 2 and 3 the second, 4 and 5 the third. From index
            // 6 on no tile is made, so the null check below skips those entries.
            switch (i) {

                case 0: {

                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    firstRow.addView(itemView, firstParam);
                }
                break;

                case 1: {

                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    firstRow.addView(itemView, secondParam);
                }
                break;

                case 2: {
                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    secondRow.addView(itemView, firstParam);
                }
                break;

                case 3: {
                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    secondRow.addView(itemView, secondParam);
                }
                break;

                case 4: {
                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    thirdRow.addView(itemView, firstParam);
                }
                break;

                case 5: {

                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    thirdRow.addView(itemView, secondParam);
                }
                break;

                default:

                    break;
            }

            if (itemView != null) {
                // The tile's cupIndex, position and clickSize are passed through unchanged;
                // position is the index within this grid, not within the whole event list.
                itemView.setLookGridItemViewListener(new WeGoVocabularyLookGridItemView.ItemClickListener() {
                    @Override
                    public void onItemClick(int cupIndex, int position, int clickSize) {

                        if (listener != null) {

                            listener.onItemClick(cupIndex, position, clickSize);
                        }
                    }
                });
                itemView.loadImage(object.picture , loop);
                // For example an event with three click events lets its tile report three taps
                // before showing the done mark.
                itemView.setClick_size(object.clickEvents.size());
                itemView.setPosition(i);
                itemViews.add(itemView);
            }
        }
    }

    /**
     * Rebuilds the tiles from learn items with the same row placement. It leaves events untouched
     * and sets no click size, so each tile keeps its default quota of one tap.
     */
    public void setEventGroups(List<WeGoLearnEventObject.LearnItem> items , boolean loop) {

        currentIndex = 0;

        firstRow.removeAllViews();
        secondRow.removeAllViews();
        thirdRow.removeAllViews();

        itemViews.clear();

        LayoutParams firstParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        firstParam.rightMargin = 108;

        LayoutParams secondParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < items.size(); i++) {

            WeGoLearnEventObject.LearnItem item = items.get(i);
            WeGoVocabularyLookGridItemView itemView = null;

            switch (i) {

                case 0: {

                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    firstRow.addView(itemView, firstParam);
                }
                break;

                case 1: {

                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    firstRow.addView(itemView, secondParam);
                }
                break;

                case 2: {
                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    secondRow.addView(itemView, firstParam);
                }
                break;

                case 3: {
                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    secondRow.addView(itemView, secondParam);
                }
                break;

                case 4: {
                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    thirdRow.addView(itemView, firstParam);
                }
                break;

                case 5: {

                    itemView = new WeGoVocabularyLookGridItemView(this.getContext());

                    thirdRow.addView(itemView, secondParam);
                }
                break;

                default:

                    break;
            }

            if (itemView != null) {
                itemView.setLookGridItemViewListener(new WeGoVocabularyLookGridItemView.ItemClickListener() {
                    @Override
                    public void onItemClick(int cupIndex, int position, int clickSize) {
                        if (listener != null) {
                            listener.onItemClick(cupIndex, position, clickSize);
                        }
                    }
                });
                itemView.loadImage(item.media_filename, loop);
                itemView.setPosition(i);
                // A correct item shows its highlight overlay right away.
                itemView.setCurrent(item.correct);
                itemViews.add(itemView);
            }
        }
    }

    /**
     * Highlights the tile at current and hides the overlay on all others. A value beyond the last
     * tile, such as 6, hides every overlay and leaves currentIndex unchanged.
     */
    public void setCurrent(int current) {

        if (itemViews.size() > current) {
            currentIndex = current;
        }

        for (int i = 0; i < itemViews.size(); i++) {

            WeGoVocabularyLookGridItemView itemView = itemViews.get(i);

            if (i == current) {
                itemView.setCurrent(true);
                continue;
            }

            itemView.setCurrent(false);
        }
    }

    /**
     * Shows a row of three cups on the highlighted tile with cupScore of them marked; it does
     * nothing when no tile sits at currentIndex.
     */
    public void setCurrentCupScore(int cupScore) {
        if (itemViews.size() <= currentIndex) return;
        itemViews.get(currentIndex).showCups(3 , cupScore);
    }

    public void setVocabularyLookGridViewListener(GridItemClickListener listener) {
        this.listener = listener;
    }
}
