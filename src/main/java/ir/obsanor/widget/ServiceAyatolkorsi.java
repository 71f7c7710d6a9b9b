/*
 * Plays a bundled audio asset from a widget tap in a foreground service, where each start request
 * either starts or stops playback. onStartCommand first promotes the service to the foreground. It
 * then reads the WidgetPlayStatus preference flag together with the mediaPlayer field. playAzan
 * sets the flag to 1, and the completion listener resets it, releases the player and stops the
 * service.
 */
package ir.obsanor.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import compat.NotificationChannelFactory;

import info.bramevik.framework.helper.NHelperPreference;

import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.playSound.PlaySoundUtils;

public class ServiceAyatolkorsi extends Service {
    private Context context;
    /**
     * Non-null only from playAzan until completion or a stop request. onStartCommand checks it to
     * decide whether a tap stops playback.
     */
    private MediaPlayer mediaPlayer=null;

    private void playAzan() {
        mediaPlayer = new MediaPlayer();
        try {
            // The stored loudness goes through PlaySoundUtils.setVolume before the file is loaded.
            int loudness=AzanManager.getInstance(context).getLoudness();
            PlaySoundUtils.setVolume(context,loudness);
            AssetFileDescriptor afd=getBaseContext().getAssets().openFd("ayatolkorsi.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            afd.close();
            mediaPlayer.setVolume(100,100);
            // prepareAsync returns before the player is ready, so start waits for the prepared
            // listener. Calling start earlier would throw IllegalStateException.
            mediaPlayer.prepareAsync();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            // Set as soon as preparation is scheduled, before any sound plays, so a second tap
            // during preparation already takes the stop branch.
            NHelperPreference.putInt(context,"WidgetPlayStatus",1);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mPlayer) {
                    NHelperPreference.putInt(context,"WidgetPlayStatus",0);
                    mPlayer.stop();
                    mPlayer.reset();
                    mPlayer.release();
                    // Clearing the field lets the next tap create a new player instead of touching
                    // a released one.
                    mediaPlayer=null;
                    stopSelf();
                }
            });
        } catch (Exception e) {
            // Failures are only logged. If one happens before the flag write, the flag keeps its
            // previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;

        // Move it to foreground (required for Android 8 and above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A sticky restart delivers a null intent, and the foreground promotion is then
            // skipped.
            if (intent != null) {
                // Start the service in the foreground
                String CHANNEL_ID="Obsanor";
                NotificationChannel notificationChannel = NotificationChannelFactory.create(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_NONE);
                notificationChannel.setShowBadge(false);
                notificationChannel.enableLights(false);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setOngoing(true)
                        .setContentTitle("App is running in background")
                        .setPriority(1)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(7, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(7, notification);
                }
            }
        }

        int WidgetPlayStatus= NHelperPreference.getInt(context,"WidgetPlayStatus",0);
        if (WidgetPlayStatus==1){
            // A flag of 1 with no player in this instance, for example in a newly created service
            // instance, falls through to playAzan and starts a fresh playback.
            if (mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer=null;

                NHelperPreference.putInt(context,"WidgetPlayStatus",0);
                stopSelf();
            } else {
                playAzan();
            }
        }else {
            playAzan();
        }
        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand again with a null intent.
        return START_STICKY;
    }
}
