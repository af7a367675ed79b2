/*
 * Abstract span that draws its text in one fixed color with no underline or shadow, leaving
 * onClick to subclasses. The single onClick(View) covers both ClickableSpan and
 * View.OnClickListener. The color is resolved once, in the constructor, from the application
 * resources.
 */
package com.we.wonderenglishsdk.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;

/**
 * 实现ClickableSpan显示不同颜色文字的类
 */
public abstract class ColorClickableSpan extends ClickableSpan implements View.OnClickListener {

    private int colorRes = R.color.color_8290AF; // 默认颜色
    private int color;

    public ColorClickableSpan() {
        super();
        // Needs WeApplication.getInstance() to be set before any span is created.
        color = WeApplication.getInstance().getApplicationContext().getResources().getColor(colorRes);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(this.color);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
