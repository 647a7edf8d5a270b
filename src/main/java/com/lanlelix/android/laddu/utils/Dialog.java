package com.lanlelix.android.laddu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralnezo.laddupilot.R;

public class Dialog {

    /**
     * Builds, without showing it, the alert that tells the user there is no internet connection.
     */
    public static AlertDialog noInternet(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.no_internet);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
