package ir.obsanor.azan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.azan.service.AzanService;

/**
 * Target of the azan alarms set by AzanScheduler (request codes 3001-3005). It hands the prayer
 * alias and name on to AzanService, which does the work in the foreground.
 */
public class AzanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NLog.print("AzanReceiver " + intent.getStringExtra("PRAYER_ALIAS") + " " + intent.getStringExtra("PRAYER_NAME"));
        Intent service = new Intent(context, AzanService.class);
        service.putExtra("PRAYER_ALIAS", intent.getStringExtra("PRAYER_ALIAS"));
        service.putExtra("PRAYER_NAME", intent.getStringExtra("PRAYER_NAME"));
        ContextCompat.startForegroundService(context, service);
    }
}
