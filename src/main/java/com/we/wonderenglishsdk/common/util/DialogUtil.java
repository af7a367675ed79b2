/*
 * Shows AlertDialogs built from the caller's title, message and button labels, and reports the
 * pressed button through DialogCallback. showConfirmDialog has a positive button that reports 1.
 * showAskDialog adds a negative button that reports 2. Both log their start and end through
 * Logger. Any exception while building or showing a dialog is printed and swallowed, so on failure
 * nothing is shown and nothing is called back.
 */
package com.we.wonderenglishsdk.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
    private static final String logTag = "DialogUtil";

    /**
     * context must be able to host a dialog. callback may be null. When cancelable is true,
     * dismissing with back or an outside touch produces no callback, because no cancel listener is
     * set.
     */
    public static void showConfirmDialog(Context context, String title, String message, String okButtonTitle, final DialogCallback callback, boolean cancelable) {
        try {
            Logger.log(true, logTag, "【DialogUtil.showConfirmDialog()】【 Start】");
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setPositiveButton(okButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onResult(1);
                    }
                }
            });

            // The negative button gets an empty label and no listener, so it can never produce a
            // callback result.
            dialog.setNegativeButton("", null);
            dialog.create().show();
            Logger.log(true, logTag, "【DialogUtil.showConfirmDialog()】【 End】");
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void showAskDialog(Context context, String title, String message, String okButtonTitle, String cancelButtonTitle,
                                     final DialogCallback callback, boolean cancelable) {
        try {
            Logger.log(true, logTag, "【DialogUtil.showAskDialog()】【 Start】");
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setPositiveButton(okButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onResult(1);
                    }
                }
            });

            // Only this listener reports 2. A cancelable dialog that is dismissed any other way
            // reports nothing.
            dialog.setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onResult(2);
                    }
                }
            });
            dialog.create().show();
            Logger.log(true, logTag, "【DialogUtil.showAskDialog()】【 End】");
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Only button presses reach this callback, and they run on the thread that dispatches the
     * dialog's clicks.
     */
    public interface DialogCallback {
        /**
         * @param resultCode 1: yes; 2: no
         */
        public void onResult(int resultCode);
    }
}
