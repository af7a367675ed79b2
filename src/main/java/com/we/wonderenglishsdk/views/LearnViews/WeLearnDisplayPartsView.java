/*
 * Container that shows story slices or cards. A caller registers ViewActionCallbacks through
 * setDisplayPartsInterface, then passes the card list to setPartsItems and single cards with their
 * positions to showPart; both methods have empty bodies here.
 */
package com.we.wonderenglishsdk.views.LearnViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.we.wonderenglishsdk.activity.learn.LearnCallbacks;
import com.we.wonderenglishsdk.model.PartObject;

import java.util.List;

/**
 * <p>
 * 故事切片或者卡片的展示。
 */
public class WeLearnDisplayPartsView extends LinearLayout {
    /**
     * Package-private and null until setDisplayPartsInterface is called; nothing in this class
     * reads it.
     */
    LearnCallbacks.ViewActionCallbacks displayPartsInterface;

    public WeLearnDisplayPartsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
    }

    public void setDisplayPartsInterface(LearnCallbacks.ViewActionCallbacks eventInterface) {
        this.displayPartsInterface = eventInterface;
    }

    /**
     * 展示卡片内容及对应的位置
     *
     * @param item     展示内容
     * @param position 展示卡片所在的位置
     */
    public void showPart(PartObject item, int position) {

    }

    /**
     * 设置转换卡片列表
     */
    public void setPartsItems(List<PartObject> items) {

    }

}
