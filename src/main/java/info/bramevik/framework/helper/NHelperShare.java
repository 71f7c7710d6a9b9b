package info.bramevik.framework.helper;

import android.content.Context;
import android.content.Intent;

/**
 * Shares plain text through the system chooser (ACTION_SEND).
 */
public abstract class NHelperShare {

    /** subject goes to EXTRA_SUBJECT and is the chooser's title; text is the shared body. */
    public static void shareText(Context context, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
