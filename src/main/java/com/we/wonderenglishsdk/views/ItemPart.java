/*
 * Shows one PartObject as a list item: a title joining parent_name and name, an image in a
 * SimpleDraweeView, a description, accuracy and completion as whole percentages, and two bars
 * whose widths scale those rates against a background bar. setPartObject fills the views and then
 * waits for layout to size the bars. A click anywhere on the item passes the PartObject held at
 * that moment to the registered OnPartClickListener.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.PartObject;

public class ItemPart extends RelativeLayout {
    private SimpleDraweeView imageView;
    private TextView titleView, descriptionView, accurateTextView, completeTextView;
    private View accurateRateView, completeRateView, accurateRateBgView;
    private PartObject partObject;
    private OnPartClickListener listener;
    public ItemPart(Context context) {
        this(context, null);
    }

    /**
     * partObject must not be null. Rates are fractions, and the int cast truncates rather than
     * rounds: accuracy 0.756 gives (int)75.6 = 75, shown as "75%".
     */
    public void setPartObject(PartObject partObject) {
        this.partObject = partObject;
        titleView.setText(this.partObject.parent_name + " " + this.partObject.name);
        // Without a URL the image is set to null, so a picture from an earlier object does not
        // stay on screen.
        if (this.partObject.getPicture_url() != null)
            imageView.setImageURI(Uri.parse(this.partObject.getPicture_url()));
        else
            imageView.setImageURI((Uri) null);
        descriptionView.setText(this.partObject.description);
        accurateTextView.setText((int)(this.partObject.accuracy * 100.0) + "%");
        completeTextView.setText((int)(this.partObject.completion_rate * 100.0) + "%");
        // Measured sizes exist only after layout, so the bars are sized in a one-shot global
        // layout listener. Both bars are scaled against the accuracy background's width and
        // height: with a 400 px background and accuracy 0.5, the accuracy bar becomes 200 px wide
        // and as tall as the background.
        accurateRateBgView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first, so the relayout that setLayoutParams asks for does not
                        // call it again.
                        accurateRateBgView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int height = accurateRateBgView.getMeasuredHeight();
                        int width = accurateRateBgView.getMeasuredWidth();
                        accurateRateView.setLayoutParams(new RelativeLayout.LayoutParams((int)(
                                (double)width * partObject.accuracy), height));
                        completeRateView.setLayoutParams(new RelativeLayout.LayoutParams((int)(
                                (double)width * partObject.completion_rate), height));
                    }
                }
        );

    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops click reports.
     */
    public void setmListener(OnPartClickListener mListener ) {
        this.listener = mListener;
    }

    public ItemPart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemPart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        // With attachToRoot true, inflate returns this view itself, so the click listener below
        // covers the whole item.
        View view = LayoutInflater.from(context).inflate(R.layout.item_part_list, this, true);
        titleView = (TextView)findViewById(R.id.item_part_title);
        imageView = (SimpleDraweeView) findViewById(R.id.item_iv);
        descriptionView = (TextView)findViewById(R.id.item_part_description);
        accurateTextView = (TextView)findViewById(R.id.item_part_accurate_text);
        completeTextView = (TextView)findViewById(R.id.item_part_compelete_text);
        accurateRateView = findViewById(R.id.item_part_accurate_rate);
        completeRateView = findViewById(R.id.item_part_compelete_rate);
        accurateRateBgView = findViewById(R.id.item_part_accurate_rate_bg);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // partObject is read at click time, so a click before setPartObject reports
                    // null.
                    listener.onPartClick(partObject);
                }
            }
        });
    }

    public interface OnPartClickListener {
        void onPartClick(PartObject partObject);
    }
}
