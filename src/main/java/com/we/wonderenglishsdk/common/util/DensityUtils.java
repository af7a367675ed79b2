package com.we.wonderenglishsdk.common.util;

import android.content.Context;

/**
 * Converts between dp and pixels with the display's density, and reads the screen size.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int px2dp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The widest a row may be, in dp, for a screen screenWidthPx pixels wide.
     */
    public static int getMaxWidth(Context context, int screenWidthPx) {
        return px2dp(context, screenWidthPx);
    }
}
