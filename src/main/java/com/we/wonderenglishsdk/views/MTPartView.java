/*
 * Displays one part as its name next to an icon picked from the part's type; setPartInfo fills
 * both widgets that the constructor binds.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class MTPartView extends LinearLayout {
    private TextView partName;
    private ImageView partImage;

    public MTPartView(Context context) {
        this(context, null);
    }

    public MTPartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTPartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.mt_part_layout, this, true);

        partName = (TextView) findViewById(R.id.part_name);
        partImage = (ImageView) findViewById(R.id.part_image);
    }

    /**
     * The type test ignores case, so "SR" and "sr" both pick the microphone icon. Any value other
     * than sr or click leaves the image as it was, and a null type throws a NullPointerException.
     */
    public void setPartInfo(String partname,String type){
        partName.setText(partname);
        if(type.equalsIgnoreCase("sr")){
            partImage.setImageResource(R.drawable.curriculum_icon_mic_s);
        }else if(type.equalsIgnoreCase("click")){
            partImage.setImageResource(R.drawable.curriculum_icon_click_s);
        }
    }
}
