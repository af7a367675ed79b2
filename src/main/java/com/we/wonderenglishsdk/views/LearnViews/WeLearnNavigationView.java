/*
 * Header bar for the learning event list. It stores the ProgressCallbacks given to
 * setNavigationInterface and offers setters for previous, next and finish visibility, the title
 * and right-hand text, and an index indicator (total through setIndexSize, current through
 * setIndexCurrent). All of these have empty bodies in this class.
 */
package com.we.wonderenglishsdk.views.LearnViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.activity.learn.LearnCallbacks;

/**
 * <p/>
 * 学习事件列表头
 */
public class WeLearnNavigationView extends RelativeLayout {

    LearnCallbacks.ProgressCallbacks navigationInterface;

    public WeLearnNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
    }

    public void setNavigationInterface(LearnCallbacks.ProgressCallbacks navigationInterface) {
        this.navigationInterface = navigationInterface;
    }

    public void setNextVisible(boolean visible) {
    }

    public void setPrevVisible(boolean visible) {
    }

    /*跟流程有关的上一手、下一手、结束闯关元素*/

    public void setFinishVisible(boolean visible) {
    }

    public void setTitleText(String text) {
    }

    /*是否支持答题进度条展示*/

    public void setRightText(String s) {
    }

    public void setIndexSize(int s) {
    }

    public void setIndexCurrent(int s) {
    }

    /**
     * A fixed 100 in this class, not derived from any layout measurement.
     */
    public float getMaxLeft() {
        return 100;
    }

}
