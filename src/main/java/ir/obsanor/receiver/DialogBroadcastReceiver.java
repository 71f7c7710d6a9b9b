/*
 * Opens TransparentDialogActivity when a broadcast with the one matching action arrives, and
 * ignores every other action.
 */
package ir.obsanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.obsanor.ui.activity.TransparentDialogActivity;

public class DialogBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ir.obsanor.ACTION_SHOW_DIALOG_BRARANO".equals(intent.getAction())) {
            Intent dialogIntent = new Intent(context, TransparentDialogActivity.class);
            // A receiver's context is not an activity, so Android requires a new task to start one
            // from here.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
        }
    }
}
