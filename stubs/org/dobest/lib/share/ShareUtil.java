// Stand-in for org.dobest.lib's ShareUtil: shares text through the system chooser.
package org.dobest.lib.share;

import android.content.Context;
import android.content.Intent;

public final class ShareUtil {
    private ShareUtil() {
    }

    /** Sends an ACTION_SEND text chooser; a null chooserTitle leaves the system's own title. */
    public static void shareText(Context context, String chooserTitle, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
