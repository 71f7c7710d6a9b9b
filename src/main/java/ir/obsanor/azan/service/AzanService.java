/*
 * onStartCommand drives everything: it goes foreground, reschedules, then takes the off,
 * notify-only or playback path. The playback path sets the started flag and the fields for player,
 * fade and vibration. onCompletion, onError and an outside stop all end in onDestroy, which
 * releases them and clears the audio flag. Each protected method is a hook that a subclass
 * overrides to change settings, sound, ids and texts without touching this flow.
 */
package ir.obsanor.azan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.azan.AzanScheduler;
import ir.obsanor.azan.data.api.preference.AzanAudioManager;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.azan.data.api.preference.AzanMuezzinManager;
import ir.obsanor.data.model.AzanMuezzinModel;
import ir.obsanor.playSound.MediaPlayerReleaser;
import ir.obsanor.playSound.PlaySoundUtils;
import ir.obsanor.ui.activity.AzanWidgetActivity;
import ir.obsanor.utils.ScreenUtils;
import ir.obsanor.utils.SystemVolumeFadeManager;
import ir.obsanor.utils.VibrationManager;
import ir.obsanor.utils.app.NDirectory;

import java.io.File;

/**
 * Started by AzanReceiver when an azan alarm fires. It first sets the next alarms, then, when the
 * azan is on, shows the azan notification (id 3000) and AzanWidgetActivity and plays the chosen
 * muezzin with the set loudness, increase and vibration. With "notify only" it leaves a plain
 * notification (id = name hash + 100, the one NotifyUtil.cancelPrayerNotification removes). The
 * screen, opened with fromNotification, stops this service and takes over the playback.
 */
public class AzanService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "AzanService";

    /**
     * Set only by play; onDestroy releases it, or hands that job to the fade manager when one
     * exists.
     */
    private MediaPlayer mediaPlayer;
    private SystemVolumeFadeManager volumeFadeManager;
    private VibrationManager vibrationManager;
    /** True once this service has marked the sound as playing in AzanAudioManager. */
    private boolean started = false;

    /**
     * Picks the notification channel, the title and the screen's isAlert extra.
     */
    protected boolean isAlert() {
        return false;
    }

    /**
     * Used both as the foreground notification id and as the PendingIntent request code, so the
     * azan and alert intents do not overwrite each other.
     */
    protected int getNotificationId() {
        return 3000;
    }

    /** Sets the next azans; the one that just fired moves to tomorrow. */
    protected void scheduleNext() {
        new AzanScheduler(this).scheduleAllAzan();
    }

    protected boolean isEnabled() {
        return AzanManager.getInstance(this).isAzanEnabled();
    }

    protected boolean isNotifyOnly() {
        return AzanManager.getInstance(this).isNotifyOnly();
    }

    protected boolean isSoundEnabled() {
        return AzanManager.getInstance(this).isSoundEnabled();
    }

    protected int getLoudness() {
        return AzanManager.getInstance(this).getLoudness();
    }

    protected boolean isIncreasing() {
        return AzanManager.getInstance(this).isIncreasing();
    }

    protected boolean isVibration() {
        return AzanManager.getInstance(this).isVibration();
    }

    /**
     * False sends the start down the notify-only path without sound.
     */
    protected boolean canPlay() {
        return AzanAudioManager.getInstance(this).canPlayAzan();
    }

    /**
     * Paired with markStopped in onDestroy through the started flag.
     */
    protected void markStarted() {
        AzanAudioManager.getInstance(this).startAzan();
    }

    protected void markStopped() {
        AzanAudioManager.getInstance(this).stopAzan();
    }

    protected File getSoundFile() {
        AzanMuezzinModel muezzin = AzanMuezzinManager.getInstance(this).getMuezzin();
        if (muezzin == null || muezzin.getFileName() == null) return null;
        return new File(new NDirectory().getMuezzinDirectory(this), muezzin.getFileName());
    }

    protected String getTitle(String prayerName) {
        return getString(R.string.azan_notify_title, prayerName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null name, which the check below ends early.
        String prayerName = intent == null ? null : intent.getStringExtra("PRAYER_NAME");
        NLog.print(TAG + " onStartCommand " + prayerName + " alert " + isAlert());

        // The foreground promise made by startForegroundService is kept before anything else.
        Intent screen = getScreenIntent(prayerName == null ? "" : prayerName);
        // Goes foreground before any early return, using an empty name when none came, with the
        // full-screen notification.
        startInForeground(buildNotification(prayerName == null ? "" : prayerName, screen, true));

        // Runs before the enabled check so the alarms stay set even when this start ends early.
        scheduleNext();

        if (prayerName == null || prayerName.isEmpty() || !isEnabled()) {
            // stopSelf leads to onDestroy; started is still false there, so the audio flag is left
            // untouched.
            stopSelf();
            return START_NOT_STICKY;
        }

        if (isNotifyOnly() || !canPlay()) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id depends only on the name, so a later notification for the same prayer
            // replaces the earlier one. The foreground notification is removed in onDestroy, but
            // this one stays.
            manager.notify(prayerName.hashCode() + 100, buildNotification(prayerName, screen, false));
            stopSelf();
            return START_NOT_STICKY;
        }

        markStarted();
        // Set before playback is tried, so onDestroy clears the audio flag even when the file is
        // missing or the player fails.
        started = true;
        ScreenUtils.acquireLock(this);
        if (isSoundEnabled()) {
            play(getSoundFile());
        }
        if (isVibration()) {
            vibrationManager = new VibrationManager(getApplicationContext());
            vibrationManager.vibrateAdhan();
        }
        startActivity(screen);
        return START_NOT_STICKY;
    }

    private Intent getScreenIntent(String prayerName) {
        Intent screen = new Intent(this, AzanWidgetActivity.class);
        screen.putExtra("prayerName", prayerName);
        screen.putExtra("isAlert", isAlert());
        screen.putExtra("fromNotification", true);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses a
        // screen already open.
        screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return screen;
    }

    private Notification buildNotification(String prayerName, Intent screen, boolean fullScreen) {
        String channelId = isAlert() ? "azan_alert" : "azan";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again only updates its name and importance, so this is
            // repeated on each build.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(isAlert() ? R.string.azan_alert_channel : R.string.azan_channel),
                    NotificationManager.IMPORTANCE_HIGH);
            // The sound comes from the player, not from the channel.
            channel.setSound(null, null);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with this request code, so
        // the screen gets the latest prayer name.
        PendingIntent content = PendingIntent.getActivity(this, getNotificationId(), screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_azan_notify)
                .setContentTitle(getTitle(prayerName))
                .setContentText(getString(R.string.azan_notify_text))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(content)
                .setAutoCancel(true);
        // Only the foreground notification is full-screen and ongoing; the notify-only one can be
        // swiped away and cancels itself when tapped.
        if (fullScreen) {
            builder.setFullScreenIntent(content, true).setOngoing(true);
        }
        return builder.build();
    }

    private void startInForeground(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, the type passed here must match the foregroundServiceType declared for
            // the service in the manifest.
            startForeground(getNotificationId(), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(getNotificationId(), notification);
        }
    }

    /**
     * A missing file plays nothing; the notification and the screen still come.
     */
    private void play(File file) {
        if (file == null || !file.exists()) {
            NLog.print(TAG + " no sound file " + file);
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // Given loudness 7, the fade below runs from min(7,2)*10 = 20 up to 70; given 1, it
            // stays at 10.
            int loudness = getLoudness();
            if (isIncreasing()) {
                // Same fade as the azan screen: from at most 20% up to the set loudness.
                volumeFadeManager = new SystemVolumeFadeManager(getApplicationContext(),
                        Math.min(loudness, 2) * 10, Math.max(loudness, 0) * 10);
                volumeFadeManager.setMediaPlayer(mediaPlayer);
                mediaPlayer.setOnPreparedListener(player -> volumeFadeManager.start());
            } else {
                PlaySoundUtils.setVolume(getApplicationContext(), loudness);
                // Starts only once the async prepare has finished; calling start earlier would
                // fail.
                mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            }
            // Prepares off the calling thread so onStartCommand returns at once; the start comes
            // through the prepared listener.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            NLog.print(TAG + " play failed " + e);
            // The field takes the releaser's result, so onDestroy finds no half-set player to
            // release again.
            mediaPlayer = MediaPlayerReleaser.release(mediaPlayer);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Ends the service when the sound ends; the cleanup is left to onDestroy.
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        stopSelf();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onDestroy() {
        NLog.print(TAG + " onDestroy");
        if (volumeFadeManager != null) {
            // Releases the player it was given as well.
            volumeFadeManager.release();
            volumeFadeManager = null;
            // Cleared because the fade manager already released the player, so the releaser below
            // must not release it a second time.
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayerReleaser.release(mediaPlayer);
        if (vibrationManager != null) {
            vibrationManager.release();
            vibrationManager = null;
        }
        if (started) {
            markStopped();
        }
        // Removes the foreground notification (3000 or 4000) but not a notify-only one posted
        // under the name's id.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
