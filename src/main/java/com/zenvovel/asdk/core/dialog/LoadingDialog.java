/*
 * Progress dialog that back presses can't dismiss, so whoever shows it must also dismiss it.
 */
package com.zenvovel.asdk.core.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Activity activity) {
        super(activity);
        setMessage("加载中...");
        setCancelable(false);
    }
}
