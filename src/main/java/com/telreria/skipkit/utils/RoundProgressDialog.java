/*
 * Wraps one ProgressDialog made for an activity and reuses it: showProgressDialog sets the message
 * and shows it, and closeProgressDialog dismisses it.
 */
package com.telreria.skipkit.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A modal progress dialog with a message, shown over the given activity.
 */
public class RoundProgressDialog {
    private final ProgressDialog mDialog;

    public RoundProgressDialog(Activity activity) {
        mDialog = new ProgressDialog(activity);
        mDialog.setIndeterminate(true);
        // The back key and outside taps can't close it, so closeProgressDialog is what dismisses
        // it.
        mDialog.setCancelable(false);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void showProgressDialog(String message) {
        mDialog.setMessage(message);
        mDialog.show();
    }

    public void closeProgressDialog() {
        mDialog.dismiss();
    }
}
