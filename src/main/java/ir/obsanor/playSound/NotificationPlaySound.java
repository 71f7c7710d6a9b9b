/*
 * An IntentService nested in a plain holder class; each intent it is started with is handled on
 * the service's worker thread, where only its action is logged.
 */
package ir.obsanor.playSound;

import android.app.IntentService;
import android.content.Intent;

import info.bramevik.framework.helper.NLog;

public class NotificationPlaySound {

    public static class NotificationActionService extends IntentService {

        public NotificationActionService() {
            // The simple class name becomes the name of the worker thread.
            super(NotificationActionService.class.getSimpleName());
        }

        /**
         * Only logs the action; the intent is not otherwise handled.
         */
        @Override
        protected void onHandleIntent(Intent intent) {
            NLog.print(intent.getAction());
        }
    }
}
