/*
 * Receives the delete intent that NotificationBuilder attaches, which fires when the user clears a
 * notification, and reports the dismissal for its id through RemotePush on a background task.
 * onReceive stores the context in a field before starting the task, and NotificationDismissTask
 * then uses it to create RemotePush.
 */
package ir.obsanor.neopush.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.core.TaskRunner;
import ir.obsanor.neopush.api.remote.RemotePush;
import ir.obsanor.ui.listeners.TaskCompletedChangeListener;

import java.util.concurrent.Callable;

/**
 * Notification dismiss handler
 */
public class NotificationDismissReceiver extends BroadcastReceiver
{
    private Context context;
    @Override
    public void onReceive(Context context, Intent rootIntent) {
        this.context = context;
        NLog.logError("NotificationDismissReceiver() start ");
        int notificationId = rootIntent.getIntExtra("id", -1);
        NLog.logError("Notification Dismissed "+notificationId);
        // Only -1, the default when the id extra is missing, is skipped; 0 and other values are
        // still reported.
        if(notificationId == -1)
            return;

        NLog.logError("Notification Dismissed "+notificationId);
        // Call push dismiss api if notificationId is not -1
        TaskRunner notificationDismissTaskRunner = new TaskRunner();
        NotificationDismissTask notificationDismissTask = new NotificationDismissTask(String.valueOf(notificationId));
        // The task's Boolean result is discarded by ignoreResult.
        notificationDismissTaskRunner.execute(notificationDismissTask, NotificationDismissReceiver::ignoreResult);

    }

    /**
     * Callable class for Push dismiss
     */
    private class NotificationDismissTask implements Callable<Boolean> {

        private final String notificationId;

        public NotificationDismissTask(String notificationId) {
            this.notificationId = notificationId;
        }

        @Override
        public Boolean call() {
            // Uses the context field set in onReceive, which is assigned before this task is
            // created.
            RemotePush remotePush = new RemotePush(context);
            remotePush.reportPushDismiss(new SendPushDismissListener(), notificationId);
            // Returns true once the dismiss report is requested; the listener's callbacks do
            // nothing with the outcome.
            return true;
        }
    }

    /**
     * Listener for the push dismiss result
     */
    private class SendPushDismissListener implements TaskCompletedChangeListener {

        @Override
        public void onTaskCompleted() {
        }

        @Override
        public void onFail(String errorMessage) {
        }
    }

    /**
     * Finish of remote push dismiss, the result is ignored
     * @param result boolean status of response
     */
    private static void ignoreResult(Boolean result) {}
}
