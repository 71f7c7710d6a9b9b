package ir.obsanor.azan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.azan.service.AzanAlertService;

/**
 * Target of the pre-azan alert alarms set by AzanAlertScheduler (request codes 4001-4008). It
 * hands the prayer name on to AzanAlertService.
 */
public class AzanAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NLog.print("AzanAlertReceiver " + intent.getStringExtra("PRAYER_NAME"));
        Intent service = new Intent(context, AzanAlertService.class);
        service.putExtra("PRAYER_NAME", intent.getStringExtra("PRAYER_NAME"));
        ContextCompat.startForegroundService(context, service);
    }
}
