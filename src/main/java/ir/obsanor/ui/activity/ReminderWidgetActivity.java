/*
 * Shows a full-screen reminder passed in as a string extra and plays a looping alarm for it until
 * the user taps the card or button, presses back, or the activity is destroyed. Creation binds the
 * reminder to the views, cancels its notification and starts asynchronous preparation of a
 * MediaPlayer. The prepared callback then requests audio focus, sets the music stream volume, may
 * vibrate, and starts playback unless a call is active. A phone-state listener and an audio-focus
 * listener both pause and resume the same player and share the pausedByCall flag. Each dismissal
 * path runs stopAllReceiverAndPlay, which unregisters the listeners, releases the player and lets
 * the screen turn off.
 */
package ir.obsanor.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.reminder.data.StructureReminder;
import ir.obsanor.ui.customview.RippleBackground;
import ir.obsanor.utils.Preference;
import ir.obsanor.utils.ScreenUtils;
import ir.obsanor.utils.Utills;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.io.IOException;

/**
 * Acts as its own prepared listener, so playback begins only after prepareAsync has finished in
 * the background.
 */
public class ReminderWidgetActivity extends NAppCompatActivity implements MediaPlayer.OnPreparedListener {

    private Views views;
    private StructureReminder reminder;
    /**
     * Set to null right after release in stopMediaPlayer; the listeners and startPlay check for
     * null, so callbacks that arrive after dismissal do nothing.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Assigned only at the end of a preparePlayAlarm that throws nothing; while it is null,
     * isInCall reports no call and no phone listener is registered.
     */
    public TelephonyManager telephonyManager;
    private final int alarmTimeout = 10000;
    /**
     * Set when bindReminder runs, so onResume keeps the screen on only for a reminder that was
     * actually shown.
     */
    private boolean initialized = false;
    private boolean firstResume = true;
    /**
     * Set only in onPrepared; startPlay uses it to choose between starting the player and
     * preparing it again.
     */
    boolean prepared = false;
    /**
     * Shared by the phone-state and audio-focus handlers: true means playback was paused by an
     * interruption and should resume once it ends.
     */
    public boolean pausedByCall;

    private class AudioFocusChange implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public final void onAudioFocusChange(int focusChange) {
            // Forwards to the activity so that focus changes and call changes drive the same pause
            // and resume logic.
            handleAudioFocusChange(focusChange);
        }
    }

    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusChange();

    public PhoneStateListener phoneStateListener = new PhoneState(this);

    /**
     * Android vibration pattern: a leading delay of 0 ms, then alternating on and off durations in
     * milliseconds, giving seven pulses and about 5.6 seconds in all.
     */
    public final long[] vibratePattern = new long[]{0, 400, 100, 800, 200, 1500, 500, 2000, 100};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NLog.logDebug("ActivityReminderWidget ", "ActivityReminderWidget start !!!");
        // Views must be looked up before initData, which writes the reminder into them and
        // attaches the click listeners.
        initViews();
        initData();
    }

    private void initViews() {
        applyTheme();
        setContentView(2131558446);
        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));

        views = new Views();
        views.llReminderContent = findViewById(R.id.llReminderContent);
        views.flReminderContent = findViewById(R.id.flReminderContent);
        views.tvReminderTitle = findViewById(R.id.tvReminderTitle);
        views.tvReminderDesc = findViewById(R.id.tvReminderDesc);
        views.tvReminderDate = findViewById(R.id.tvReminderDate);
        views.tvReminderTime = findViewById(R.id.tvReminderTime);
        views.llGo = findViewById(R.id.llGo);
        views.rippleBackground = findViewById(R.id.ripple);
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("reminder")) {
                // The reminder arrives as a serialized string and is rebuilt by the
                // StructureReminder constructor.
                String reminder = extras.getString("reminder");
                this.reminder = new StructureReminder(reminder);
            }
        }

        // Without a reminder there is nothing to show, so a toast appears and the activity
        // finishes before any sound is prepared.
        if (this.reminder == null) {
            ensureReminder();
            return;
        }
        bindReminder();
        cancelNotificationAlarm(this.reminder.getId());
        preparePlayAlarm();

        // Tapping the button or the card both dismiss the alarm in the same way.
        views.llGo.setOnClickListener(this::onGoClicked);

        views.flReminderContent.setOnClickListener(this::onContentClicked);
    }

    private void cancelNotificationAlarm(int notificationId) {
        // The notification id is the reminder id plus 6000; for example, reminder 12 cancels
        // notification 6012.
        notificationId += 6000;
        NLog.logDebug("ActivityReminderWidget ", "cancelNotificationAlarm " + notificationId);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    private void ensureReminder() {
        if (this.reminder == null) {
            NToster.showShortToast(getContext(), 2131886417);
            finish();
        }
    }

    private void bindReminder() {
        NLog.logDebug("ActivityReminderWidget ", "initial() !!!");
        ensureReminder();
        initialized = true;
        views.rippleBackground.startRippleAnimation();

        views.tvReminderTitle.setText(this.reminder.getTitle());
        views.tvReminderDesc.setText(this.reminder.getDesc());

        // The date and time labels come from the reminder's start time, shown on the Persian
        // calendar.
        PersianCalendar persianCalendar = new PersianCalendar(this.reminder.getStartTime());
        views.tvReminderDate.setText(persianCalendar.getPersianLongDate());
        views.tvReminderTime.setText(persianCalendar.getTimeText());

        Utills.setTextSizePx(views.tvReminderTime, getContext().getResources().getDimension(2131166055));
        Utills.setTextSizePx(views.tvReminderDate, getContext().getResources().getDimension(2131166067));
        Utills.setTextSizePx(views.tvReminderTitle, getContext().getResources().getDimension(2131166067));

        // Colors 0 to 3 each choose a card background and a matching button tint; any other value
        // leaves the layout's defaults.
        switch (this.reminder.getColor()) {
            case 0: {
                views.flReminderContent.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), 2131231424, null));
                NHelperView.setBackgroundTintRes(getContext(), views.llGo, 2131100845);
            }
            break;
            case 1: {
                views.flReminderContent.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), 2131231426, null));
                NHelperView.setBackgroundTintRes(getContext(), views.llGo, 2131100734);
            }
            break;
            case 2: {
                views.flReminderContent.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), 2131231427, null));
                NHelperView.setBackgroundTintRes(getContext(), views.llGo, 2131100859);
            }
            break;
            case 3: {
                views.flReminderContent.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), 2131231428, null));
                NHelperView.setBackgroundTintRes(getContext(), views.llGo, 2131100891);
            }
            break;
        }
    }

    /**
     * Both a ringing phone and an off-hook call count as busy; a null manager counts as not in a
     * call.
     */
    private boolean isInCall(TelephonyManager telephonyManager) {
        if (telephonyManager != null) {
            NLog.logDebug("ActivityReminderWidget ", "isCallingState()  " + telephonyManager.getCallState());
            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                return true;
            } else if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                return true;
            }
        }
        return false;
    }

    private void onGoClicked(View v) {
        stopAllReceiverAndPlay();
        finish();
    }

    private void onContentClicked(View v) {
        stopAllReceiverAndPlay();
        finish();
    }

    /**
     * Pauses the alarm while the phone rings and resumes it when the line returns to idle, but
     * only if this listener or the focus handler did the pausing.
     */
    private class PhoneState extends PhoneStateListener {

        public final ReminderWidgetActivity owner;

        public PhoneState(ReminderWidgetActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onCallStateChanged(int phoneState, String incomingNumber) {
            NLog.logDebug("ActivityReminderWidget ", "onCallStateChanged() " + phoneState);
            // 0 is idle, 1 is ringing and 2 is off-hook. This listener sets pausedByCall when it
            // pauses for a ringing call and clears it when the line goes idle.
            switch (phoneState) {
                case 0:
                    if (owner.pausedByCall) {
                        owner.pausedByCall = false;
                        if (owner.mediaPlayer != null) {
                            if (!owner.mediaPlayer.isPlaying()) {
                                // startPlay either restarts the prepared player or prepares it
                                // again, which leads back to playAlarm through onPrepared.
                                managePlayMode(false);
                            }
                        }
                    }
                    break;
                case 2:
                    break;
                case 1:
                    // Only a player that is actually sounding gets paused and flagged, so an alarm
                    // that was already paused is not resumed later by mistake.
                    if (!owner.pausedByCall) {
                        if (owner.mediaPlayer != null) {
                            if (owner.mediaPlayer.isPlaying()) {
                                managePlayMode(true);
                                owner.pausedByCall = true;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * true pauses and false resumes; the callers set pausedByCall themselves.
     */
    private void managePlayMode(Boolean isCalling) {
        NLog.logDebug("ActivityReminderWidget ", "manageChangePlayMode() " + isCalling);
        if (isCalling) {
            pausePlayback();
        } else {
            startPlay();
        }
    }

    private void pausePlayback() {
        NLog.logDebug("ActivityReminderWidget ", "pause() !!!");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void stopMediaPlayer() {
        NLog.logDebug("ActivityReminderWidget ", "StopMediaPlayer() !!!");
        // Listeners are removed before the player is released, so no phone or focus callback acts
        // on a player that is being torn down.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        screenOff();
    }

    private void preparePlayAlarm() {
        NLog.logDebug("ActivityReminderWidget ", "preparePlayAlarm start !!!");
        try {
            // A second prepare, for example from startPlay, must free the earlier player before a
            // new one replaces it.
            if (mediaPlayer != null) {
                NLog.logDebug("ActivityReminderWidget ", "mediaPlayer release !!!");
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            // A user-chosen ringtone URI is used when one is stored; an empty value, or one that
            // fails to load, falls back to the bundled alarm.mp3.
            String ringTonePath = NHelperPreference.getString(getContext(), "ringTonePath", "");
            if (!NHelperString.isNullOrEmpty(ringTonePath)) {
                try {
                    Uri uri = Uri.parse(ringTonePath);
                    mediaPlayer.setDataSource(getApplicationContext(), uri);
                } catch (IOException ex) {
                    // Fall back to the bundled alarm sound when the chosen ringtone can't be loaded
                    ErrorHandlerRemote.logException(ex);
                    @SuppressLint("Recycle")
                    AssetFileDescriptor afd = getContext().getAssets().openFd("alarm.mp3");
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                }
            } else {
                @SuppressLint("Recycle")
                AssetFileDescriptor afd = getContext().getAssets().openFd("alarm.mp3");
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }

            mediaPlayer.setVolume(100, 100);
            mediaPlayer.setOnPreparedListener(this);
            // Preparation runs asynchronously; onPrepared is called when the player is ready and
            // starts playback from there.
            mediaPlayer.prepareAsync();
            // Looping keeps the alarm sounding until the user dismisses it.
            mediaPlayer.setLooping(true);
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void playAlarm() {
        NLog.logDebug("ActivityReminderWidget ", "Play() !!!");
        // Skips the whole setup while the player is already sounding, so a repeated call does not
        // request focus or vibrate again.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }

            // A stored level of n above 1 becomes (n - 1) * 10 percent of the stream maximum; the
            // default 6 gives 50, so with a maximum of 15 the stream is set to 15 * 50 / 100 = 7
            // by integer division. Levels of 1 or less give 0.
            int volume = NHelperPreference.getInt(getContext(), "VolumeReminder", 6);
            if (volume > 1) {
                volume--;
                volume *= 10;
            } else {
                volume = 0;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume / 100), 0);
            mediaPlayer.setVolume(100, 100);
            // After the mapping above the value is either 0 or at least 10, so vibration happens
            // only when the stored level is 1 or less and the stream is silent.
            if (volume < 3) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(vibratePattern, -1);
            }

            // Without READ_PHONE_STATE the call state cannot be read, so playback waits;
            // onRequestPermissionsResult runs playAlarm again once the permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10001);
            } else {
                // An alarm that fires during a call starts paused and flagged, so the idle state
                // of the phone listener later resumes it.
                if (isInCall(telephonyManager)) {
                    managePlayMode(true);
                    pausedByCall = true;
                    clearKeepScreenOn();
                } else {
                    managePlayMode(false);
                    pausedByCall = false;
                }
                // Registered only after the permission check, so call changes are tracked for the
                // rest of the alarm.
                if (telephonyManager != null) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    }

    private void startPlay() {
        NLog.logDebug("ActivityReminderWidget ", "startPlay() !!!");
        if (mediaPlayer != null) {
            // After stopMediaPlayer the player is null and nothing happens.
            if (prepared) {
                mediaPlayer.start();
            } else {
                preparePlayAlarm();
            }
        }
    }

    private void screenOff() {
        NLog.logDebug("ActivityReminderWidget ", "screenOff() !!!");
        // Reverses what onResume set up: the ScreenUtils lock and the keep-screen-on flag on the
        // content view.
        ScreenUtils.releaseLock();
        ScreenUtils.allowScreenOff(this);
        views.llReminderContent.setKeepScreenOn(false);
    }

    private void clearKeepScreenOn() {
        NLog.logDebug("ActivityReminderWidget ", "clearKeepScreenOn() !!!");
        ScreenUtils.releaseLock();
        // Lets the screen turn off while the alarm is paused by an interruption.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void handleAudioFocusChange(int focusChange) {
        NLog.logDebug("ActivityReminderWidget ", "AudioManager Inside on audio focus change " + focusChange);
        switch (focusChange) {
            // A transient loss, such as another app briefly taking audio, pauses the alarm and
            // flags it so that regaining focus resumes it.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                managePlayMode(true);
                pausedByCall = true;
                clearKeepScreenOn();
                break;
            // Regaining focus always resumes, whatever caused the pause.
            case AudioManager.AUDIOFOCUS_GAIN: {
                managePlayMode(false);
                pausedByCall = false;
                break;
            }
        }
    }

    private void stopAllReceiverAndPlay() {
        NLog.logDebug("ActivityReminderWidget ", "stopAllReceiverAndPlay() !!!");

        // Also reached from onDestroy after a tap has already stopped everything; by then the
        // player is null, so only the listener removal, focus release and screen calls run again.
        stopMediaPlayer();
        ScreenUtils.releaseLock();
    }

    @Override
    protected void onDestroy() {
        NLog.logDebug("ActivityReminderWidget ", "onDestroy() !!!");
        stopAllReceiverAndPlay();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        NLog.logDebug("ActivityReminderWidget ", "onResume() !!!");
        super.onResume();
        // The screen is held on only on the first resume after a reminder was bound; firstResume
        // is cleared either way, so returning to the activity later does not hold it on again.
        if (initialized) {
            if (firstResume) {
                ScreenUtils.keepScreenOn(this);
                views.llReminderContent.setKeepScreenOn(true);
            }
        }
        firstResume = false;
    }

    @Override
    public void onBackPressed() {
        // Finishing leads to onDestroy, which stops the sound and releases the listeners.
        super.onBackPressed();
        NLog.logDebug("ActivityReminderWidget ", "onBackPressed() !!!");
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        NLog.logDebug("ActivityReminderWidget ", "onPrepared() !!!");
        // Marks the player ready before playAlarm, so startPlay starts it instead of preparing it
        // again.
        prepared = true;
        playAlarm();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Matches the request code used in playAlarm.
            case 10001:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs the full playAlarm body again, including audio focus, volume and
                    // vibration, because the player was not started while the permission was
                    // pending.
                    playAlarm();

                } else {

                    NToster.showShortToast(getActivity(), "Permission denied to read your phone state");
                }
                break;
        }
    }

    /**
     * Holds the view references looked up in initViews.
     */
    private static class Views {
        LinearLayout llReminderContent;
        FrameLayout flReminderContent;
        private TextView tvReminderTitle;
        private TextView tvReminderDesc;
        private TextView tvReminderDate;
        private TextView tvReminderTime;
        private LinearLayout llGo;
        private RippleBackground rippleBackground;
    }

}
