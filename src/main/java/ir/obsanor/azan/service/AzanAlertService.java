/*
 * Supplies the alert version of each hook that AzanService calls from onStartCommand,
 * buildNotification, play and onDestroy, so the parent's whole flow runs unchanged with the alert
 * settings from AzanAlertManager, the alert flag in AzanAudioManager and the chosen alert sound
 * file. Only these hooks are overridden; the lifecycle methods stay the parent's.
 */
package ir.obsanor.azan.service;

import ir.obsanor.R;
import ir.obsanor.azan.AzanAlertScheduler;
import ir.obsanor.azan.data.api.preference.AzanAlertManager;
import ir.obsanor.azan.data.api.preference.AzanAlertSoundManager;
import ir.obsanor.azan.data.api.preference.AzanAudioManager;
import ir.obsanor.data.model.AzanAlertModel;
import ir.obsanor.utils.app.NDirectory;

import java.io.File;

/**
 * Started by AzanAlertReceiver when a pre-azan alert fires. Works as AzanService does, with the
 * alert settings, the chosen alert sound, notification id 4000 and AzanWidgetActivity in alert
 * mode. An alert never cuts into a playing azan: it then only leaves its notification.
 */
public class AzanAlertService extends AzanService {

    @Override
    protected boolean isAlert() {
        return true;
    }

    @Override
    protected int getNotificationId() {
        return 4000;
    }

    @Override
    protected void scheduleNext() {
        // Runs on every start before the enabled check, so the alert alarms are set again even
        // when alerts are off or the prayer name is missing.
        new AzanAlertScheduler(this).scheduleAllAlerts();
    }

    @Override
    protected boolean isEnabled() {
        return AzanAlertManager.getInstance(this).isAlertEnabled();
    }

    @Override
    protected boolean isNotifyOnly() {
        return AzanAlertManager.getInstance(this).isNotifyEnabled();
    }

    @Override
    protected boolean isSoundEnabled() {
        // Alerts have no separate sound switch: the sound plays whenever the service reaches
        // playback and the file exists.
        return true;
    }

    @Override
    protected int getLoudness() {
        return AzanAlertManager.getInstance(this).getLoudness();
    }

    @Override
    protected boolean isIncreasing() {
        return AzanAlertManager.getInstance(this).isIncreasing();
    }

    @Override
    protected boolean isVibration() {
        return AzanAlertManager.getInstance(this).isVibration();
    }

    @Override
    protected boolean canPlay() {
        return AzanAudioManager.getInstance(this).canPlayAlert();
    }

    @Override
    protected void markStarted() {
        // Called only on the playback path; the parent's started flag makes onDestroy call
        // markStopped only after this ran, which clears the alert flag.
        AzanAudioManager.getInstance(this).startAlert();
    }

    @Override
    protected void markStopped() {
        AzanAudioManager.getInstance(this).stopAlert();
    }

    @Override
    protected File getSoundFile() {
        AzanAlertModel alert = AzanAlertSoundManager.getInstance(this).getAlertSound();
        // A null result here makes play log the missing file and skip the sound.
        if (alert == null || alert.getFileName() == null) return null;
        return new File(new NDirectory().getAlertDirectory(this), alert.getFileName());
    }

    @Override
    protected String getTitle(String prayerName) {
        return getString(R.string.azan_alert_notify_title, prayerName);
    }
}
