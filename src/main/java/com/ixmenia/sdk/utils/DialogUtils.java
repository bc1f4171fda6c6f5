package com.ixmenia.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtils {

    /** A progress dialog with the message, in the given ProgressDialog style (0: spinner). */
    public static ProgressDialog createProgressDialog(Activity activity, String message, int style, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setProgressStyle(style);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
