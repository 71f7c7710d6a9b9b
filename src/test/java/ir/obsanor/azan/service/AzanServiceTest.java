/*
 * Plays a fired azan or alert alarm as the system would. The scheduled PendingIntent's saved
 * intent is handed to the receiver by hand, the service the receiver starts is built by
 * Robolectric, and the main looper is idled so posted work runs. setUp places the muezzin sound
 * where the app reads it, registers it with ShadowMediaPlayer and schedules the Noon azan. Tests
 * then read the notification, the started screen, the service's private player and the next alarm.
 */
package ir.obsanor.azan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import info.bramevik.framework.helper.NHelperFile;
import ir.obsanor.azan.AzanAlertScheduler;
import ir.obsanor.azan.AzanScheduler;
import ir.obsanor.azan.AzanTestSupport;
import ir.obsanor.azan.data.api.preference.AzanAlertManager;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.azan.receiver.AzanAlertReceiver;
import ir.obsanor.azan.receiver.AzanReceiver;
import ir.obsanor.ui.activity.AzanWidgetActivity;
import ir.obsanor.utils.app.NDirectory;

import java.io.File;
import java.time.Duration;

/** Fired azan and alert alarms through their receivers and services. */
@RunWith(RobolectricTestRunner.class)
public class AzanServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        AzanTestSupport.resetSingletons();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sound must exist in the directory the app reads. ShadowMediaPlayer needs media info
        // for that exact data source: 300 ms long, with no prepare delay.
        String dir = new NDirectory().getMuezzinDirectory(app);
        new File(dir).mkdirs();
        NHelperFile.copyAsset(app, "moazenzade.mp3", dir + "moazenzade.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "moazenzade.mp3"), new ShadowMediaPlayer.MediaInfo(300, 0));
        AzanManager.getInstance(app).setAzanList(",Noon");
        // Only Noon is chosen, so the next scheduled alarm is the Noon azan.
        new AzanScheduler(app).scheduleAllAzan();
    }

    /** Fires the Noon alarm as the system would and runs the service the receiver asks for. */
    private AzanService fire() {
        // getNextScheduledAlarm removes the alarm it returns, unlike peekNextScheduledAlarm. After
        // fire, the next alarm seen is therefore the one the service set.
        ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        new AzanReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AzanService.class.getName(), service.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs onStartCommand as for a first start.
        AzanService azan = Robolectric.buildService(AzanService.class, service).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return azan;
    }

    @Test
    public void firedAzanShowsNotificationAndScreenPlaysAndSetsTheNextAlarm() {
        long fired = shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs();
        AzanService azan = fire();

        // The azan notification is posted under id 3000, and its title puts the word for azan
        // before the prayer name.
        Notification notification = shadowOf(notificationManager).getNotification(3000);
        assertEquals("اذان اذان ظهر", shadowOf(notification).getContentTitle().toString());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AzanWidgetActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("اذان ظهر", screen.getStringExtra("prayerName"));
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(screen.getBooleanExtra("isAlert", true));
        // The player is read from the service's private field. It only plays if prepare and start
        // went through the shadow.
        MediaPlayer player = ReflectionHelpers.getField(azan, "mediaPlayer");
        assertTrue(player.isPlaying());

        // After firing, Noon is scheduled again under code 3002. It must be in the future and
        // under 25 hours after the fired time, so it is the next day's Noon and no later one.
        ScheduledAlarm next = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(3002, shadowOf(next.operation).getRequestCode());
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(next.getTriggerAtMs() - fired < 25 * 3600 * 1000L);
    }

    @Test
    public void firedAlertPlaysTheAlertSoundWithTheScreenInAlertMode() {
        // The alert sound lives in its own directory and needs its own media info.
        String dir = new NDirectory().getAlertDirectory(app);
        new File(dir).mkdirs();
        NHelperFile.copyAsset(app, "rabanaa.mp3", dir + "rabanaa.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "rabanaa.mp3"), new ShadowMediaPlayer.MediaInfo(300, 0));
        AzanAlertManager.getInstance(app).setAlertList(",Asr");
        new AzanAlertScheduler(app).scheduleAllAlerts();
        // Picks the Asr alert by its request code 4004, apart from the Noon azan that setUp also
        // scheduled.
        ScheduledAlarm alarm = shadowOf(alarmManager).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getRequestCode() == 4004).findFirst().get();

        new AzanAlertReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        AzanAlertService alert = Robolectric.buildService(AzanAlertService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        // Alert notifications are posted under id 4000, and the title names the reminder and its
        // prayer.
        assertEquals("یادآور عصر", shadowOf(shadowOf(notificationManager).getNotification(4000)).getContentTitle().toString());
        // The default is false, so only a true extra passes: the screen opens in alert mode.
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("isAlert", false));
        MediaPlayer player = ReflectionHelpers.getField(alert, "mediaPlayer");
        assertTrue(player.isPlaying());
    }

    @Test
    public void withSoundOffAFiredAzanPlaysNothingOnTheServiceOrTheScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String file = new NDirectory().getMuezzinDirectory(app) + "moazenzade.mp3";
        // The screen opens the file through a Uri, a different data source from the service's
        // path, so it needs its own media info. At 60000 ms it would still be playing after one
        // second had it started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(file))), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AzanManager.getInstance(app).setSoundEnabled(false);
        AzanService azan = fire();

        assertTrue(shadowOf(notificationManager).getNotification(3000) != null);
        AzanWidgetActivity screen = Robolectric.buildActivity(AzanWidgetActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // One second of looper time lets any delayed start in the screen run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With sound off the service creates no player, so the field stays null.
        assertNull(ReflectionHelpers.getField(azan, "mediaPlayer"));
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(screen, "mediaPlayer")).isPlaying());
    }

    @Test
    public void notifyOnlyLeavesANotificationWithoutScreenOrSound() {
        AzanManager.getInstance(app).setNotifyOnly(true);
        AzanService azan = fire();

        // In notify-only mode the notification id is the prayer name's hashCode plus 100 rather
        // than 3000.
        assertTrue(shadowOf(notificationManager).getNotification("اذان ظهر".hashCode() + 100) != null);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Neither a screen nor a player is started in this mode.
        assertNull(ReflectionHelpers.getField(azan, "mediaPlayer"));
    }
}
