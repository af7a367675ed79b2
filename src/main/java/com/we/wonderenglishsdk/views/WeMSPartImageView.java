/*
 * Displays a selectable tile with a part name. A tap on its root layout reports the index and name
 * given to setPart to its PartImageListener, and the owning container sets the selected flag.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class WeMSPartImageView extends RelativeLayout {

    private PartImageListener listener;

    private RelativeLayout rootLayout;
    private TextView partText;

    private int index;
    private String partName;

    Context context;

    public WeMSPartImageView(Context context) {
        this(context, null);
    }

    public WeMSPartImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSPartImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wems_part_image_view, this, true);
        rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
        partText = (TextView)findViewById(R.id.part_tv);

        // Index and name are read at tap time, so a later setPart changes what gets reported; with
        // no listener the tap does nothing.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPartClick(index, partName);
                }
            }
        });

    }

    /**
     * Nothing here checks index; it is passed back unchanged on click.
     */
    public void setPart(String partName, int index) {
        this.index = index;
        this.partName = partName;
        partText.setText(partName);
    }

    public void setPartSelected(boolean selected) {
        // Only the root layout's selected state changes, and a tap never sets it, so the container
        // must call this.
        rootLayout.setSelected(selected);
    }

    public void setPartImageViewListener(PartImageListener listener) {
        this.listener = listener;
    }

    public interface PartImageListener {
        void onPartClick(int index, String partName);
    }
}
