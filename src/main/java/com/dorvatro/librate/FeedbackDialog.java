/*
 * Builds an alert dialog whose only content is a text field, and pressing OK hands the typed text
 * to sendMail, which fills a mailto intent and starts it from the stored activity. appName is read
 * both when show() builds the title and when sendMail builds the subject, so setAppName must run
 * before show() to affect both.
 */
package com.dorvatro.librate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

/**
 * Lets the user type feedback and sends it by mail, with the app name in the subject. Nothing is
 * sent when no mail app is installed.
 */
public class FeedbackDialog {
    private static final String FEEDBACK_EMAIL = "feedback@mail.example";

    private final Activity activity;
    /**
     * Defaults to empty, so without setAppName the title is blank and the subject reads "
     * Feedback" with a leading space.
     */
    private String appName = "";

    public FeedbackDialog(Activity activity) {
        this.activity = activity;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void show() {
        final EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read only when OK is pressed, so this is what the user has
                        // typed by then.
                        sendMail(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void sendMail(String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
