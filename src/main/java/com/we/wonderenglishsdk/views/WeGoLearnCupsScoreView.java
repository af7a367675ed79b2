/*
 * Shows a fixed row of three cup images from its layout and marks how many are earned by setting
 * the leading ones selected.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.we.wonderenglishsdk.R;

public class WeGoLearnCupsScoreView extends LinearLayout {

    private Context context;

    private ImageView cup1View;
    private ImageView cup2View;
    private ImageView cup3View;


    public WeGoLearnCupsScoreView(Context context) {
        this(context, null);
    }

    public WeGoLearnCupsScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WeGoLearnCupsScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.wego_learn_cupscore_view, this, true);

        cup1View = (ImageView)findViewById(R.id.cup1_iv);
        cup2View = (ImageView)findViewById(R.id.cup2_iv);
        cup3View = (ImageView)findViewById(R.id.cup3_iv);
    }

    /**
     * Clears all three cups before setting any, so a lower count removes cups. setCurrent(2)
     * selects cups 1 and 2, zero or a negative value selects none, and any value above 3 selects
     * all three.
     */
    public void setCurrent(int num){
        cup1View.setSelected(false);
        cup2View.setSelected(false);
        cup3View.setSelected(false);

        if(num >= 1){
            cup1View.setSelected(true);
        }
        if(num >= 2){
            cup2View.setSelected(true);
        }
        if(num >= 3){
            cup3View.setSelected(true);
        }

    }

}
