/*
 * One numbered marker in a row. It keeps a zero-based index, shows it as a one-based number, and
 * marks itself current by selecting its image and switching the number's color.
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

public class WeMSLearnIndexView extends LinearLayout {
    private int index;
    public ImageView imageView;
    private TextView indexTv;
    private Context context;
    public WeMSLearnIndexView(Context context) {
        this(context,null);
    }

    public WeMSLearnIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSLearnIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.wems_learn_index_layout,this,true);
        indexTv = (TextView) findViewById(R.id.index_tv);
        imageView = (ImageView) findViewById(R.id.image_iv);
    }

    public int getIndex() {
        return index;
    }

    /**
     * The display is one-based: index 0 shows "1", and index 4 shows "5".
     */
    public void setIndex(int index) {
        this.index = index;
        setText(index + 1);
    }

    /**
     * Shows the number as given, with no offset, and leaves the stored index unchanged.
     */
    public void setText(int index){
        indexTv.setText(index+"");
    }

    public void setCurrent(boolean state){
        imageView.setSelected(state);
        Resources resources = context.getResources();
        // Current markers use white text; the others use the colorfebd4a resource.
        indexTv.setTextColor(state?resources.getColor(R.color.colorWhite):resources.getColor(R.color.colorfebd4a));
    }
}
