/*
 * RelativeLayout that takes an English string through setEnglishString; that method's body is
 * empty here, so this class itself displays nothing.
 */
package com.we.wonderenglishsdk.views.LearnViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WeLearnShowEnglishView extends RelativeLayout {

    public WeLearnShowEnglishView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
    }

    public void setEnglishString(String text) {

    }
}
