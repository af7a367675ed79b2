/*
 * Overlay that lists levels in a grid and shows the chosen level's name as its title. setLevels
 * refills the list the adapter was built with and titles the view with the first level. A grid tap
 * retitles it and reports the tapped position to the listener, and tapping the backdrop hides the
 * view.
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
import com.we.wonderenglishsdk.adapter.LevelGridAdapter;
import com.we.wonderenglishsdk.model.WeGoLevelObject;

import java.util.ArrayList;
import java.util.List;

public class WeGoUnitLevelsView extends RelativeLayout {
    Context context;
    private View rootView;
    private View backView;
    private TextView titleText;
    private GridView levelGrid;

    /**
     * This is the instance handed to LevelGridAdapter, so setLevels refills it in place rather
     * than replacing it.
     */
    private List<WeGoLevelObject> levels;
    private LevelGridAdapter levelAdapter;

    public interface LevelsViewListener {
        void onLevelSelected(int index);
    }

    private LevelsViewListener levelListener;

    public WeGoUnitLevelsView(Context context) {
        this(context, null);
    }

    public WeGoUnitLevelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoUnitLevelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        levels = new ArrayList<>();
        rootView = LayoutInflater.from(context).inflate(R.layout.wego_unitlevels_view, this, true);
        backView = findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_tv);
        levelGrid = (GridView) findViewById(R.id.gridview);

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        levelAdapter = new LevelGridAdapter(context, levels);
        levelGrid.setAdapter(levelAdapter);
        levelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position serves both for the title lookup in levels and as the reported
                // index.
                WeGoLevelObject levelObj = levels.get(position);
                titleText.setText(levelObj.getName());
                if (levelListener != null) {
                    levelListener.onLevelSelected(position);
                }
            }
        });
    }

    public void show() {
        rootView.setVisibility(VISIBLE);
    }

    public void hide() {
        // Only visibility changes; the levels and the title stay for the next show().
        rootView.setVisibility(GONE);
    }

    public void setLevels(List<WeGoLevelObject> objects) {
        levels.clear();
        levels.addAll(objects);
        // An empty list keeps the previous title.
        if (levels.size() > 0) {
            WeGoLevelObject levelObj = levels.get(0);
            titleText.setText(levelObj.getName());
        }
        // Required because the list changed under the adapter.
        levelAdapter.notifyDataSetChanged();
    }

    public void setViewListener(LevelsViewListener listener) {
        this.levelListener = listener;
    }
}
