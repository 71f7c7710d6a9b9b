package ir.obsanor.playSound;

import android.app.IntentService;
import android.content.Intent;

import info.bramevik.framework.helper.NLog;

public class NotificationPlaySound$NotificationActionService extends IntentService {

    public NotificationPlaySound$NotificationActionService() {
        super(NotificationPlaySound$NotificationActionService.class.getSimpleName());
    }

    /**
     * Only logs the action; the intent is not otherwise handled.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        NLog.print(intent.getAction());
    }
}
