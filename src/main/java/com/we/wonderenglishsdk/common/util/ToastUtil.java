/*
 * Shows a toast through one static Toast, cancelling the previous one, so rapid messages replace
 * each other instead of queueing. showShort and showLong only fix the duration.
 */
package com.we.wonderenglishsdk.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void show(Context context, CharSequence message, int duration) {
        // Any exception, for example from calling on a thread without a Looper, is swallowed, and
        // no toast appears.
        try {
            if (toast != null) {
                toast.cancel();
            }
            // The application context is used so the retained Toast does not hold an Activity.
            toast = Toast.makeText(context.getApplicationContext(), message, duration);
            toast.show();
        } catch (Exception ex) {

        }
    }
}
