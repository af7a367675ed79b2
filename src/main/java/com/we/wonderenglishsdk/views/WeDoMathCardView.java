/*
 * Card showing a local image with an overlay blank region that can be shown or removed, and
 * reports where that region sits so callers can line other views up with it.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;

public class WeDoMathCardView extends RelativeLayout {
    SimpleDraweeView cardImage;
    public RelativeLayout blankView;

    public WeDoMathCardView(Context context) {
        this(context, null);
    }

    public WeDoMathCardView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public WeDoMathCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.match_card_view, this, true);
        this.blankView = (RelativeLayout) findViewById(R.id.blank_view);
        this.cardImage = (SimpleDraweeView) findViewById(R.id.card_iv);
    }

    public void setImage(String image) {
        this.cardImage.setImageURI("file:///" + image);
    }

    public void setBlankVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden blank takes no layout space.
        this.blankView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * getX and getY give the blank's position in its parent's coordinates, including any
     * translation.
     */
    public float getBlankX() {
        return this.blankView.getX();
    }

    public float getBlankY() {
        return this.blankView.getY();
    }
}
