/*
 * Presents an overlay with a title, a back button and numbered WeMSPartView rows built from
 * PartObject names. loadParts shows the overlay and marks the row at partIndex as selected. A
 * tapped row becomes the only selected row, and its index goes to PartsListener.onPartSelected. A
 * background tap hides the overlay and calls onHide, but the back button only calls onBack and
 * leaves the overlay visible.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.PartObject;

import java.util.ArrayList;
import java.util.List;

public class WeMSPartsView extends RelativeLayout{

    private PartsListener listener;
    /**
     * Rows are kept in creation order, so a position equals the index given to setPart and
     * reported on click.
     */
    private List<WeMSPartView> partViews = new ArrayList<>();

    private View rootView;
    private TextView titleText;
    private ImageButton backButton;
    private LinearLayout partsLayout;

    Context context;

    public WeMSPartsView(Context context) {
        this(context, null);
    }

    public WeMSPartsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSPartsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context.getApplicationContext();
        // Inflating with attach set to true returns this view, so rootView is the layout and hide
        // hides everything.
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_parts_view, this, true);

        partsLayout = (LinearLayout)findViewById(R.id.parts_layout);
        titleText = (TextView)findViewById(R.id.title_tv);
        backButton = (ImageButton)findViewById(R.id.nav_back);
        // Only taps that no child consumes reach this listener and close the overlay.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // The back button does not hide the overlay; the listener decides what follows.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    public void show() {
        rootView.setVisibility(VISIBLE);
    }

    /**
     * onHide fires on every call, including background taps.
     */
    public void hide() {
        rootView.setVisibility(GONE);
        if (listener != null) {
            listener.onHide();
        }
    }

    /**
     * A partIndex outside 0 to size minus 1, such as -1, leaves every row unselected.
     */
    public void loadParts(List<PartObject> parts, int partIndex) {
        this.show();

        // Clearing the list and the layout together keeps list positions aligned with row indexes.
        partViews.clear();
        partsLayout.removeAllViews();

        for (int i = 0; i < parts.size(); i++) {
            PartObject partObject = parts.get(i);
            WeMSPartView partView = new WeMSPartView(context);
            partView.setPart(partObject.getName(), i);
            partView.setPartViewListener(new WeMSPartView.PartClickListener() {
                @Override
                public void onPartClick(int index) {
                    // The selection is updated before the listener is told, so it sees the tapped
                    // row marked.
                    selectPart(index);
                    if (listener != null) {
                        listener.onPartSelected(index);
                    }
                }
            });
            if (i == partIndex) {
                partView.setPartSelected(true);
            }else {
                partView.setPartSelected(false);
            }

            partsLayout.addView(partView);
            partViews.add(partView);
        }
    }


    /**
     * Only the row at partIndex stays selected, and all the others are cleared.
     */
    private void selectPart(int partIndex) {
        for (int i = 0; i < partViews.size(); i++) {
            WeMSPartView partView = partViews.get(i);
            if (partIndex == i) {
                partView.setPartSelected(true);
            }else {
                partView.setPartSelected(false);
            }
        }
    }

    public void setPartsViewListener(PartsListener listener) {
        this.listener = listener;
    }

    public interface PartsListener {
        void onHide();
        void onBack();
        void onPartSelected(int index);
    }

}
