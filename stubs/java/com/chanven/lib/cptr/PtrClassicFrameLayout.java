// Stand-in for PtrClassicFrameLayout of the cptr pull-to-refresh library (not served): the
// pull-to-refresh layout whose header also shows when the content was last refreshed, kept per
// object given to setLastUpdateTimeRelateObject.
package com.chanven.lib.cptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adds only a last-update line to the base layout's text header. The library's class installs its
 * own classic header view, with an arrow and a progress indicator.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    private String lastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateKey = object.getClass().getName();
    }

    private SharedPreferences times() {
        return getContext().getSharedPreferences("ptr_classic_last_update", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPullChanged(boolean overThreshold) {
        super.onPullChanged(overThreshold);
        long last = lastUpdateKey == null ? 0 : times().getLong(lastUpdateKey, 0);
        if (last > 0) {
            header.append("\n最后更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(last)));
        }
    }

    @Override
    protected void onRefreshComplete() {
        if (lastUpdateKey != null) {
            times().edit().putLong(lastUpdateKey, System.currentTimeMillis()).apply();
        }
    }
}
