/*
 * Creates a LoadingDialog with a fallback message and the requested cancelability, and returns it
 * as a plain ProgressDialog.
 */
package com.cyveria.speedplay.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

public class CustomAlertDialogFactory {

    public static ProgressDialog createProgressDialog(Context context, String msg, boolean cancelable) {
        // Null or empty text is replaced by a fixed default message.
        if (TextUtils.isEmpty(msg)){
            msg = "正在加载...";
        }
        ProgressDialog dialog = new LoadingDialog(context, msg);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
