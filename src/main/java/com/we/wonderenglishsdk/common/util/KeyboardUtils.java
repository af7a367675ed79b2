package com.we.wonderenglishsdk.common.util;

import android.app.Activity;
import android.view.View;

import com.we.wonderenglishsdk.common.Global;

/**
 * Shows and hides the soft keyboard for a field of an activity.
 */
public class KeyboardUtils {

    public static void showKeyboard(Activity activity, View view) {
        Global.setKeyboardVisible(activity, view, true);
    }

    public static void hideKeyboard(Activity activity, View view) {
        Global.setKeyboardVisible(activity, view, false);
    }
}
