/*
 * Shows one item word as a plain text label for the read-and-speak views. Unlike the
 * read-and-click choice it has no click handling, and bind only stores and displays the text.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class WeMSReadAndSpeakItemView extends RelativeLayout {

    Context context;

    private View rootView;
    private RelativeLayout rootLayout;
    private TextView titleView;
    private String text;

    public WeMSReadAndSpeakItemView(Context context) {
        this(context, null);
    }

    public WeMSReadAndSpeakItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSReadAndSpeakItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.wems_readspeak_item_view, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        titleView = (TextView) findViewById(R.id.title_tv);
    }

    public void bind(String text, int index) {
        this.text = text;
        titleView.setText(text);
    }

    /**
     * Toggles the selected state of the inflated root layout. The view never changes this state
     * itself; only a caller does.
     */
    public void setItemSelected(boolean selected) {
        rootLayout.setSelected(selected);
    }
}
