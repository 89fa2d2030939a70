/*
 * Makes a modal "Please wait..." ProgressDialog that neither back nor an outside tap can dismiss;
 * callers show and dismiss it themselves.
 */
package com.rendaza.milangames.Utility;

import android.app.ProgressDialog;
import android.content.Context;

public class Utility {

    public static ProgressDialog progressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
