/*
 * Shows event pictures in a grid and reports which cell the user taps. The adapter is built once
 * over the pictures list, and setData refills that same list in place, so notifyDataSetChanged is
 * enough to redraw. Taps are passed on as grid positions to the PictureListener, which match
 * indexes in the list last given to setData.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.adapter.ReviewPictureAdapter;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class WeMSReviewPicturesView extends RelativeLayout {
    Context context;
    private View rootView;
    private GridView gridView;
    private ReviewPictureAdapter adapter;

    private PictureListener listener;
    private boolean interceptTouch = false;
    /**
     * The adapter holds this exact list instance, so it must be changed in place and never
     * reassigned.
     */
    List<WeGoLearnEventObject> pictures = new ArrayList<>();


    public WeMSReviewPicturesView(Context context) {
        this(context, null);
    }

    public WeMSReviewPicturesView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WeMSReviewPicturesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context.getApplicationContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_reviewpictures_view,
                this, true);

        gridView = (GridView)findViewById(R.id.gridview);
        adapter = new ReviewPictureAdapter(this.context, pictures);
        gridView.setAdapter(adapter);
        // Positions are forwarded only when a listener is set; taps before setMenuListener are
        // dropped.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null)
                    listener.onPictureSelected(position);
            }
        });
    }

    /**
     * A null or empty list is ignored, so the grid keeps showing the previous pictures instead of
     * being cleared.
     */
    public void setData(List<WeGoLearnEventObject>data) {
        if (data != null && data.size() > 0) {
            this.pictures.clear();
            this.pictures.addAll(data);
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    /**
     * Returning true makes this layout take all touches from the grid, which stops cell taps while
     * it is set.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.interceptTouch;
    }

    public void setMenuListener(PictureListener l)
    {
        this.listener = l;
    }

    public interface PictureListener {
        void onPictureSelected(int index);
    }
}
