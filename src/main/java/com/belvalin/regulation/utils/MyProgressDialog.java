package com.belvalin.regulation.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog shared by the whole app.
 */
public class MyProgressDialog {

    private static ProgressDialog progressDialog;

    /**
     * Replaces a dialog that is still showing, so only one is ever up.
     */
    public static void show(Context context, String message) {
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismiss() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window was already gone with its activity.
                    e.printStackTrace();
                }
            }
            progressDialog = null;
        }
    }

    public static boolean isShow() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
