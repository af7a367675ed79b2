/*
 * A single numbered item: a background image plus a text label that shows the one-based form of a
 * stored zero-based index. Making it current flips the image's selected flag and changes the text
 * color.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class WeGoLearnIndexView extends LinearLayout {

    private Context context;
    private int index;
    public ImageView imageView;
    private TextView indexText;

    public WeGoLearnIndexView(Context context) {
        this(context, null);
    }

    public WeGoLearnIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoLearnIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.wego_learn_index_layout, this, true);

        indexText = (TextView)findViewById(R.id.index_tv);
        imageView = (ImageView)findViewById(R.id.image_iv);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Stores the zero-based value and shows it plus one, so setIndex(0) displays "1" while
     * getIndex returns 0.
     */
    public void setIndex(int index){
        this.index = index;
        setText(index + 1);
    }

    public void setText(int i){
        indexText.setText(""+i);

    }

    public void setCurrent(boolean isCurrent){
        imageView.setSelected(isCurrent);
        Resources resources = context.getResources();
        // White text for the current item and colorB47C49 for the others.
        indexText.setTextColor((isCurrent) ? resources.getColor(R.color.colorWhite): resources.getColor(R.color.colorB47C49));
    }

}
