package com.dorvatro.librate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.raltara.util.IntentUtils;

/**
 * Asks the user to rate the app. The positive button opens the app's store page (the web page
 * when no market app is installed); the negative one only closes the dialog.
 */
public class StoreRateDialog {
    private final Activity activity;
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;

    public StoreRateDialog(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentUtils.openAppMarket(activity, activity.getPackageName(), "");
                    }
                })
                .setNegativeButton(negativeButtonText, null)
                .show();
    }
}
