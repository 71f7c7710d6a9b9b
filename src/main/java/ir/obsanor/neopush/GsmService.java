/*
 * Receives Firebase Cloud Messaging data messages and reads a JSON string from the "extra" data
 * key. A notification is shown only while the message is still within its end time.
 * onMessageReceived stores the application context in a field, parseBundle copies date_end and
 * notification_config from the JSON into a Bundle, and processBundle checks date_end against the
 * current time before handing the config to NotificationBuilder.issueNotification.
 * sendDeliveryReport then reads the notification id and runs a task that reports delivery through
 * RemotePush. That task uses the context field set earlier in onMessageReceived.
 */
package ir.obsanor.neopush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.core.TaskRunner;
import ir.obsanor.neopush.Notification.NotificationBuilder;
import ir.obsanor.neopush.api.remote.RemotePush;
import ir.obsanor.ui.listeners.TaskCompletedChangeListener;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class GsmService extends FirebaseMessagingService
{
    public static String logTag = "GCM_Listener";
    /**
     * Shared with NotificationDeliveryTask, which builds RemotePush from it when the report task
     * runs.
     */
    Context context;

    /**
     * Both keys are needed. A bundle without date_end shows nothing even if it has a config, and
     * one with date_end but no config only passes the time check.
     */
    private void processBundle(Bundle bundle) {
        if (bundle.containsKey("date_end")) {
            long dateEnd = bundle.getLong("date_end");
            // The value from getTimeInMillis is divided by 1000, so date_end must be in that same
            // unit. The message stays valid up to and including dateEnd.
            long currentDate = new PersianCalendar().getTimeInMillis()/1000L;
            if (currentDate <= dateEnd) {
                if (bundle.containsKey("notification_config")) {
                    NotificationBuilder.issueNotification(context, bundle.getString("notification_config"));
                    // The delivery report is also sent when issueNotification rejects the config
                    // for missing fields or bad JSON, because it catches those errors itself.
                    sendDeliveryReport(bundle.getString("notification_config"));
                }
            } else
                NLog.logDebug(NeopushConstants.tag, "date_end expire: " + dateEnd + " : " + currentDate);
        }
    }

    /**
     * Returns whatever keys were copied before a failure. Malformed JSON or a wrongly typed field
     * leaves the bundle empty or partial, and processBundle then does nothing for the missing
     * keys.
     */
    private Bundle parseBundle(String data) {

        Bundle bundle = new Bundle();
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.has("date_end")) {
                long dateEnd = obj.getLong("date_end");
                NLog.logDebug(logTag, "date_end: " + dateEnd);
                bundle.putLong("date_end", dateEnd);
            }
            if (obj.has("notification_config")) {
                String notification_config = obj.getString("notification_config");
                NLog.logDebug(logTag, "notification_config: " + notification_config);
                bundle.putString("notification_config", notification_config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Sending Delivery Report
     */
    private void sendDeliveryReport(String notification) {
        try {
            NLog.logDebug(logTag, "Sending delivery report");
            JSONObject obj = new JSONObject(notification);
            // A config without an integer id throws here, and no report is sent.
            int notificationId = obj.getInt("id");
            TaskRunner notificationDeliveryTaskRunner = new TaskRunner();
            NotificationDeliveryTask notificationDeliveryTask = new NotificationDeliveryTask(String.valueOf(notificationId));
            // The task is handed to TaskRunner, and its Boolean result is discarded by
            // ignoreResult.
            notificationDeliveryTaskRunner.execute(notificationDeliveryTask, GsmService::ignoreResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback on finish of delivery report, the result is ignored
     * @param result result of the delivery task
     */
    private static void ignoreResult(Boolean result) {}

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Defaults to empty, so a message without the extra key is skipped by the isEmpty check
        // below.
        String extra = "";
        Map data = message.getData();
        if (data.containsKey("extra"))
            extra = (String) data.get("extra");

        // Assigned before processBundle, so the delivery task created there has a context to give
        // RemotePush.
        context = getApplicationContext();
        if (!extra.isEmpty()) {
            NLog.print("extra " + extra);
            try {
                Bundle bundle = parseBundle((String) data.get("extra"));
                processBundle(bundle);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Callable class for deliver report
     */
    private class NotificationDeliveryTask implements Callable<Boolean> {

        private final String notificationId;

        public NotificationDeliveryTask(String notificationId) {
            this.notificationId = notificationId;
        }

        @Override
        public Boolean call() {
            RemotePush remotePush = new RemotePush(context);
            remotePush.reportPushDelivery(new SendPushDeliveryListener(), notificationId);
            // Returns true once the report has been requested. The outcome only reaches
            // SendPushDeliveryListener, whose callbacks do nothing.
            return true;
        }
    }

    /**
     * Listener for the deliver report result
     */
    private class SendPushDeliveryListener implements TaskCompletedChangeListener {

        @Override
        public void onTaskCompleted() {
        }

        @Override
        public void onFail(String errorMessage) {
        }
    }
}
