/*
 * An overlay that lists levels in a grid, with a title above it. The level list is created once
 * and shared with the grid adapter, so `setLevels` refills it in place and then tells the adapter
 * to redraw. Tapping a grid cell puts that level's name in the title and reports the cell's
 * position. Tapping the backdrop hides the overlay.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.adapter.MsLevelGridAdapter;
import com.we.wonderenglishsdk.model.WeGoLevelObject;

import java.util.ArrayList;
import java.util.List;

public class WeMSUnitLevelsView extends RelativeLayout {

    // variables
    Context context;
    /**
     * This same instance is handed to the adapter in the constructor, so it must only be cleared
     * and refilled; assigning a new list would leave the adapter drawing the old one.
     */
    private List<WeGoLevelObject> levels = new ArrayList<>();

    // views
    private View rootView;
    private View backView;
    private TextView titleText;
    private GridView gridView;
    private MsLevelGridAdapter levelAdapter;

    // setter
    private OnLevelSelectedListener levelListener;

    public WeMSUnitLevelsView(Context context) {
        // call base
        this(context, null);
    }

    public WeMSUnitLevelsView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, 0);

        // member variables
        context = ctx;

        // generate view
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_unitlevels_view, this, true);

        // find view
        backView = findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_tv);
        gridView = (GridView) findViewById(R.id.gridview);

        // set default backview
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // set adapter
        levelAdapter = new MsLevelGridAdapter(context, levels);
        gridView.setAdapter(levelAdapter);

        // set item listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes `levels` directly, which lines up with the grid because the
                // adapter reads the same list.
                WeGoLevelObject item = levels.get(position);
                titleText.setText(item.getName());

                // The title is updated before the listener runs, so the listener sees the new name
                // already shown.
                if (levelListener != null) levelListener.onLevelSelected(position);
            }
        });
    }

    public WeMSUnitLevelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * `rootView` is this view itself (inflated with attachToRoot true), so this shows the whole
     * overlay.
     */
    public void show() {
        // xem lve_view
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // an lve_view
        rootView.setVisibility(View.GONE);
    }

    /**
     * Copies the items into the shared list. An empty list empties the grid but leaves the
     * previous title text in place.
     */
    public void setLevels(List<WeGoLevelObject> items) {
        levels.clear();
        levels.addAll(items);
        // When the list is non-empty, the title defaults to the first level, matching a grid with
        // nothing tapped yet.
        if (items.size() > 0) {
            WeGoLevelObject item = items.get(0);
            titleText.setText(item.getName());
        }

        // reload data
        levelAdapter.notifyDataSetChanged();
    }

    public void setViewListener(OnLevelSelectedListener listener) {
        levelListener = listener;
    }

    public interface OnLevelSelectedListener {
        void onLevelSelected(int item);
    }
}
