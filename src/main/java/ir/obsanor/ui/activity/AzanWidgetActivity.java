/*
 * Shows a full-screen azan or pre-azan alert screen over the lock screen, plays the chosen sound
 * file, and shows the Persian, Islamic and civil dates. onCreate binds views, reads the intent
 * extras and prepares a MediaPlayer asynchronously. onPrepared then requests phone-state
 * permission and starts listening for calls, and startPlay finally starts the sound. Calls and
 * audio focus pause and resume the sound through setPlayMode, with the shared audioFocusLost flag.
 * Every way out (completion, back button, empty prayer name, destroy) runs stopAll, which releases
 * the player, the vibration and the wake lock, stops the matching service and cancels its
 * notifications.
 */
package ir.obsanor.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperDateUltimate;
import info.bramevik.framework.helper.NHelperFile;
import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.brarano.persiancalendar.core.models.CivilDate;
import ir.brarano.persiancalendar.core.models.IslamicDate;
import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.brarano.persiancalendar.helpers.DateConverter;
import ir.meltefen.Meltefen;
import ir.meltefen.MeltefenListener;
import ir.meltefen.RecyclerViewBanner;
import ir.obsanor.R;
import ir.obsanor.azan.data.api.preference.AzanAlertManager;
import ir.obsanor.azan.data.api.preference.AzanAlertSoundManager;
import ir.obsanor.azan.data.api.preference.AzanAudioManager;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.azan.data.api.preference.AzanMuezzinManager;
import ir.obsanor.azan.service.AzanAlertService;
import ir.obsanor.azan.service.AzanService;
import ir.obsanor.data.api.preferences.AccountExpireManager;
import ir.obsanor.data.api.preferences.NLocationManager;
import ir.obsanor.data.api.preferences.TokenManager;
import ir.obsanor.data.model.AzanAlertModel;
import ir.obsanor.data.model.AzanMuezzinModel;
import ir.obsanor.data.model.CityModel;
import ir.obsanor.notify.NotifyUtil;
import ir.obsanor.playSound.MediaPlayerReleaser;
import ir.obsanor.playSound.PlaySoundUtils;
import ir.obsanor.theme.ui.customView.ThemedAppCompatImageView;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.utils.ScreenUtils;
import ir.obsanor.utils.SystemVolumeFadeManager;
import ir.obsanor.utils.VibrationManager;
import ir.obsanor.utils.app.NDirectory;
import ir.obsanor.utils.device.NeoId;
import ir.obsanor.utils.handlers.BraranoHandler;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the prepared, error and completion listener of each MediaPlayer built in
 * prepareMediaPlayer, so those three callbacks drive playback start, error cleanup and closing the
 * screen.
 */
public class AzanWidgetActivity extends NAppCompatActivity implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    private static final String TAG = "AzanWidgetActivity";
    /**
     * Forwards focus changes through dispatchAudioFocus to handleAudioFocus, which pauses or
     * resumes the sound.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
            AzanWidgetActivity.this::dispatchAudioFocus;
    /**
     * Registered with LISTEN_CALL_STATE in startPhoneListening and removed with LISTEN_NONE in
     * stopPlayback; each call-state change goes to handleCallState.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            handleCallState(state);
        }
    };
    private Ui ui;
    private MediaPlayer mediaPlayer;
    private SystemVolumeFadeManager volumeFadeManager;
    private TelephonyManager telephonyManager;

    /**
     * Mirrors the play button state for togglePlayback: setupContent sets it to true, and the tab
     * clicks force it to true so their toggle always takes the pause branch.
     */
    private boolean playing = false;
    private boolean active = true;
    /**
     * Set only in onPrepared; startPlay uses it to choose between starting the player and
     * preparing a new one.
     */
    private boolean prepared = false;
    /**
     * Filled from the prayerName extra; when an extras bundle arrives without a name,
     * readIntentExtras closes the screen at once.
     */
    private String prayerName = "";
    /**
     * Chooses alert or azan everywhere: sound directory, loudness and fade settings, vibration
     * setting, the service to stop, the notification id and the AzanAudioManager state.
     */
    private boolean alertMode = false;
    private boolean fromNotification = false;
    /**
     * Shared by the focus and call handlers, so a call that ends resumes only a sound that a call
     * or focus loss paused, and a call never pauses the sound twice.
     */
    private boolean audioFocusLost;
    private VibrationManager vibrationManager;
    /**
     * Created in setupContent before setClickListeners runs, so the tab clicks that call openTool
     * always find it set.
     */
    private BraranoHandler handler;


    /**
     * Stops the alert service and closes the screen when it receives a broadcast.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopAlertService();
            finish();
        }
    };

    /**
     * Called from every stopPlayback, it undoes the wake lock and the keep-screen-on state set by
     * keepScreenOn.
     */
    private void turnScreenOff() {
        NLog.print(TAG + " Turning screen off");
        ScreenUtils.releaseLock();
        ScreenUtils.allowScreenOff(this);
    }

    /**
     * Fills the three date lines from one resource format by replacing the words day, month and
     * year. The Persian line removes "day " with its trailing space, so it shows only the month
     * name and year, while the day number goes to its own view. The Islamic date comes from
     * DateConverter, and the civil date is built from the Persian date's Julian day number, so all
     * three describe the same day.
     */
    private void updateDates() {
        PersianCalendar today = new PersianCalendar();
        PersianDate pDate = new PersianDate(today.getPersianYear(), today.getPersianMonth(), today.getPersianDay());
        ui.tvIslamicDate.setText("");
        ui.tvCivilDate.setText("");
        ui.tvPersianDate.setText(getString(R.string.txt_widget_date_format)
                .replace("day ", "")
                .replace("month", pDate.getMonthName())
                .replace("year", String.valueOf(pDate.getYear()))
        );
        ui.tvMonthName.setText(pDate.getMonthTitle());
        ui.tvDayNumber.setText(String.valueOf(pDate.getDayOfMonth()));

        IslamicDate iDate = DateConverter.toIslamicDate(getContext(), pDate);
        ui.tvIslamicDate.setText(getString(R.string.txt_widget_date_format).replace("day", String.valueOf(iDate.getDayOfMonth()))
                .replace("month", iDate.getMonthName())
                .replace("year", String.valueOf(iDate.getYear())));
        CivilDate cDate = new CivilDate(pDate.toJdn());
        ui.tvCivilDate.setText(getString(R.string.txt_widget_date_format).replace("day", String.valueOf(cDate.getDayOfMonth()))
                .replace("month", cDate.getMonthName())
                .replace("year", String.valueOf(cDate.getYear())));

    }


    /**
     * Matches the lowercased weekday name by its first three letters; a name that matches none of
     * the seven prefixes leaves the current icon unchanged.
     */
    private void setDayIcon() {
        NHelperDateUltimate helperDate = new NHelperDateUltimate();
        String day = helperDate.getDayOfWeekName().toLowerCase();
        if (day.startsWith("sat")) {//شنبه
            ui.imgDayIcon.setImageResource(R.drawable.ic_window_divider_shanbe);
        } else if (day.startsWith("sun")) {//یکشنبه
            ui.imgDayIcon.setImageResource(R.drawable.ic_window_divider_yekshanbe);
        } else if (day.startsWith("mon")) {//دوشنبه
            ui.imgDayIcon.setImageResource(R.drawable.ic_window_divider_doshanbe);
        } else if (day.startsWith("tue")) {//سه شنبه
            ui.imgDayIcon.setImageResource(R.drawable.ic_window_divider_seshanbe);
        } else if (day.startsWith("wed")) {//چهارشنبه
            ui.imgDayIcon.setImageResource(R.drawable.ic_window_divider_chaharshanbe);
        } else if (day.startsWith("thu")) {//پنجشنبه
            ui.imgDayIcon.setImageResource(R.drawable.ic_window_divider_panjshanbe);
        } else if (day.startsWith("fri")) {//جمعه
            ui.imgDayIcon.setImageResource(R.drawable.ic_window_divider_jomeh);
        }
    }

    private void setClickListeners() {
        ui.llVibration.setOnClickListener(this::onVibrationClick);
        ui.llPlay.setOnClickListener(this::onPlayClick);
        ui.imgActionBarBack.setOnClickListener(this::onBackClick);
        ui.cardTabTwo.setOnClickListener(this::onTabTwoClick);
        ui.cardTabOne.setOnClickListener(this::onTabOneClick);
        ui.cardTabThree.setOnClickListener(this::onTabThreeClick);
        ui.llZekrDay.setOnClickListener(this::onZekrDayClick);
        ui.cardRakat.setOnClickListener(this::onRakatClick);
    }

    /**
     * Lets the screen appear above the lock screen, turn the display on and stay on while the
     * sound plays; turnScreenOff undoes this on stop.
     */
    private void keepScreenOn() {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
    }

    /**
     * With no player it does nothing. When the player is prepared it starts the player and the
     * volume fade. Otherwise it builds a new player, and the start happens through the chain
     * onPrepared, startPlayback, startPhoneListening, setPlayMode(false), which calls this method
     * again 300 ms later with prepared now true.
     */
    private void startPlay() {
        NLog.print(TAG + " startPlay");

        AzanAudioManager.getInstance(getContext()).isAzanPlaying();
        AzanAudioManager.getInstance(getContext()).isAlertPlaying();

        if (mediaPlayer == null) {
            return;
        }
        if (prepared) {
            mediaPlayer.start();
            if (volumeFadeManager != null) {
                volumeFadeManager.start();
            }
        } else {
            prepareMediaPlayer();
            // onPrepared will handle the actual start
        }
    }


    /**
     * Any previous manager is released first so repeated calls do not stack vibration patterns.
     * The tint marks the vibration button as active; stopVibration restores greyFourth.
     */
    private void startVibration() {
        NLog.print(TAG + " startVibration() ");
        if (vibrationManager != null) {
            vibrationManager.release();
        }
        vibrationManager = new VibrationManager(getApplicationContext());
        // A device without a vibrator still gets the tint below, and the button remains a way to
        // reset it.
        if (vibrationManager.canVibrate()) {
            vibrationManager.vibrateAdhan();
        }

        int color = ThemeUtils.getThemeColor(getContext(), R.attr.attrGreyThird);
        NHelperView.setBackgroundTint(ui.llVibration, color);
    }

    /**
     * Cancels notification 3000 before stopping AzanAlertService.
     */
    private void stopAlertService() {
        NLog.print(TAG + " stopAlertService()");
        Intent alertService = new Intent(this, AzanAlertService.class);
        NotifyUtil.cancelNotification(getApplicationContext(), 3000);
        stopService(alertService);
    }

    /**
     * Stops playback first so the player, fade, vibration and phone listener are released before
     * the services are stopped. It marks the matching sound as stopped in AzanAudioManager, stops
     * the service for the current mode and cancels that prayer's notification. It can run more
     * than once per screen (back click, completion, empty name and then onDestroy), and each step
     * checks for null or repeats harmlessly.
     */
    private void stopAll() {
        NLog.print(TAG + " Stopping all receivers and playback");

        stopPlayback();

        if (alertMode) {
            AzanAudioManager.getInstance(getContext()).stopAlert();
            stopAlertService();
        } else {
            AzanAudioManager.getInstance(getContext()).stopAzan();
            stopAzanService();
        }


        NotifyUtil.cancelPrayerNotification(getContext(), prayerName);

        ScreenUtils.releaseLock();
    }

    /**
     * Cancels notification 3000 before stopping AzanService.
     */
    private void stopAzanService() {
        NLog.print(TAG + " stopAzanService()");
        Intent adhanService = new Intent(this, AzanService.class);
        NotifyUtil.cancelNotification(getApplicationContext(), 3000);
        stopService(adhanService);
    }

    /**
     * The phone listener is removed before the player is released, so a later call-state change no
     * longer reaches handleCallState. The field takes whatever MediaPlayerReleaser.release
     * returns, and the fade manager is released and set to null, so a second call skips both.
     */
    private void stopPlayback() {
        NLog.logInfo(TAG, TAG + " Stopping MediaPlayer");
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mediaPlayer != null) {
            mediaPlayer = MediaPlayerReleaser.release(mediaPlayer);
        }
        if (volumeFadeManager != null) {
            volumeFadeManager.release();
            volumeFadeManager = null;
        }

        stopVibration();
        // Release the wake lock
        turnScreenOff();

    }

    /**
     * Resets the button tint even when no vibration manager exists, so the look stays correct
     * after stopAll.
     */
    private void stopVibration() {
        NLog.print(TAG + " stopVibration() ");

        NHelperView.setBackgroundTintRes(getContext(), ui.llVibration, R.color.greyFourth);
        if (vibrationManager != null) {
            vibrationManager.release();
        }
    }

    private void togglePlayback() {
        if (mediaPlayer == null) {
            return;
        }

        // MediaPlayer throws IllegalStateException when paused or started in a state that does not
        // allow it. The playing flag flips only when the call succeeds. A paused azan or alert is
        // not marked as playing, so a screen left paused does not silence the next one.
        try {
            AzanAudioManager audio = AzanAudioManager.getInstance(getContext());
            if (playing) {
                mediaPlayer.pause();
                playing = false;
                if (alertMode) audio.stopAlert(); else audio.stopAzan();
            } else {
                mediaPlayer.start();
                playing = true;
                if (alertMode) audio.startAlert(); else audio.startAzan();
            }
            int icon = playing ? R.drawable.ic_window_btn_play : R.drawable.ic_window_btn_pause;
            ui.imgPlay.setImageResource(icon);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error toggling playback: " + e.getMessage());
        }

    }

    /**
     * Uses 4000 for an alert screen and 3000 for an azan screen; onCreate calls it last, after the
     * rest of the setup.
     */
    private void cancelNotification() {
        NLog.print(TAG + " Canceling notification " + (alertMode ? 4000 : 3000));
        NotifyUtil.cancelNotification(getContext(), alertMode ? 4000 : 3000);
    }

    /**
     * Each extra is read only when its key is present, so absent keys keep the field defaults:
     * empty name, azan mode, not from a notification. When opened from a notification, the service
     * for the current mode is stopped because this screen plays the sound with its own player. The
     * empty-name check runs only when a bundle exists, and stopAll can touch the views here only
     * because onCreate binds them first.
     */
    private void readIntentExtras() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("prayerName")) {
                prayerName = data.getString("prayerName", "");
            }
            if (data.containsKey("isAlert")) {
                alertMode = data.getBoolean("isAlert", false);
            }
            if (data.containsKey("fromNotification")) {
                fromNotification = data.getBoolean("fromNotification", false);
                NLog.print("fromNotification " + fromNotification);
                NLog.print("isAlert " + alertMode);
                if (fromNotification) {
                    if (alertMode) {
                        stopAlertService();
                    } else {
                        stopAzanService();
                    }
                }
            }

            if (prayerName.isEmpty()) {
                stopAll();
                finish();
            }
        }
    }

    /**
     * A saved alert with a positive id names a fixed file in the alert directory. Any other id
     * picks a random .mp3 from that directory, using bounds 0 and size minus 1, which are 0 and 2
     * for three files. It returns null when no alert is saved, the directory has no .mp3 files or
     * the chosen file is missing.
     */
    private Uri getAlertUri() {
        AzanAlertModel alertItem = AzanAlertSoundManager.getInstance(getApplicationContext()).getAlertSound();
        if (alertItem == null) {
            return null;
        }
        File file;
        if (alertItem.getId() > 0) {
            file = new File(new NDirectory().getAlertDirectory(this), alertItem.getFileName());
        } else {
            List<String> lstFiles = NHelperFile.listFileNames(new NDirectory().getAlertDirectory(this), null, ".mp3");
            if (lstFiles.isEmpty()) {
                return null;
            }
            int randomInt = NHelperString.randomInt(0, lstFiles.size() - 1);
            file = new File(new NDirectory().getAlertDirectory(this), lstFiles.get(randomInt));
        }
        if (file.exists()) {
            return Uri.fromFile(file);
        }

        return null;
    }

    /**
     * Same rules as getAlertUri, applied to the muezzin directory; with the azan sound off there is
     * nothing to play either.
     */
    private Uri getMuezzinUri() {
        AzanMuezzinModel selectedMuezzin = AzanMuezzinManager.getInstance(getApplicationContext()).getMuezzin();
        // Both the muezzin choice and the azan sound switch must be set; otherwise there is no URI
        // and prepareMediaPlayer stops early.
        if (selectedMuezzin == null || !AzanManager.getInstance(getApplicationContext()).isSoundEnabled()) {
            return null;
        }
        File file;
        if (selectedMuezzin.getId() > 0) {
            file = new File(new NDirectory().getMuezzinDirectory(this), selectedMuezzin.getFileName());
        } else {
            List<String> lstFiles = NHelperFile.listFileNames(new NDirectory().getMuezzinDirectory(this), null, ".mp3");
            if (lstFiles.isEmpty()) {
                return null;
            }
            int randomInt = NHelperString.randomInt(0, lstFiles.size() - 1);
            file = new File(new NDirectory().getMuezzinDirectory(this), lstFiles.get(randomInt));
        }
        if (file.exists()) {
            return Uri.fromFile(file);
        }

        return null;
    }

    /**
     * Does nothing offline. It hides the banner first and asks for ads only when there is no token
     * or the account has expired, so with a valid account the banner stays hidden. The listener
     * shows the banner only for a non-empty result and hides it again on error.
     */
    private void loadBanner() {
        if (!NHelperNetwork.isNetworkAvailable(getActivity())) {
            return;
        }
        ui.bannerView.setVisibility(View.GONE);
        if (NHelperString.isNullOrEmpty(TokenManager.getInstance(getContext()).getToken())
                || AccountExpireManager.getInstance(getContext()).isExpired()) {
            new Meltefen(getContext(), new NeoId(getContext()).getId(false))
                    .setEnabled(NLog.enabled)
                    .setShowDelete(false)
                    .setListener(new MeltefenListener() {
                        @Override
                        public void onSuccess(ArrayList allAdspaceList) {
                            if (allAdspaceList == null || allAdspaceList.isEmpty()) {
                                ui.bannerView.setVisibility(View.GONE);
                            } else {

                                ui.bannerView.setBanners(allAdspaceList);
                                ui.bannerView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            NLog.print("Error TYPE_BANNER_C " + message);
                            ui.bannerView.setVisibility(View.GONE);
                        }
                    }).loadAds(3, 1);
        }
    }

    /**
     * Only logs and defers to the default back handling; the cleanup comes from stopAll in
     * onDestroy.
     */
    @Override
    public void onBackPressed() {
        NLog.print(TAG + " onBackPressed");
        super.onBackPressed();
    }


    /**
     * The end of the sound ends the screen: everything is stopped and the activity finishes.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        NLog.print(TAG + " Playback completed");
        stopAll();
        finish();
    }

    /**
     * Order matters: views are bound before readIntentExtras, which may call stopAll and touch the
     * vibration button. Content setup and player preparation follow, and click listeners come
     * last, once the handler they use exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NLog.print(TAG + " onCreate started");
        bindViews();
        readIntentExtras();
        initialize();
        setClickListeners();

        cancelNotification();
    }

    /**
     * Runs stopAll again so any path that closes the screen without it still releases the player,
     * vibration, wake lock and services.
     */
    @Override
    protected void onDestroy() {
        NLog.print(TAG + " onDestroy");
        stopAll();
        super.onDestroy();
    }

    /**
     * Releases the player but leaves the screen open. Returning true tells MediaPlayer the error
     * was handled, so onCompletion is not called and the screen is not closed by it.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        NLog.logErrorWithTag(TAG, "MediaPlayer error: " + i + ", " + i1);
        stopPlayback();
        // Return true to indicate we've handled the error
        return true;
    }

    // Handle audio focus changes
    private void handleAudioFocus(int focusChange) {
        NLog.print(TAG + " AudioFocus changed to: " + focusChange);

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Pause playback when focus is lost
                setPlayMode(true);
                audioFocusLost = true;
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                // Resume playback when focus is regained
                setPlayMode(false);
                audioFocusLost = false;
                break;
        }
    }

    // Handle phone call state changes
    private void handleCallState(int state) {
        NLog.print(TAG + " Call state changed to: " + state);
        if (mediaPlayer == null) {
            return;
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Pause playback during a call
                if (!audioFocusLost && mediaPlayer.isPlaying()) {
                    setPlayMode(true);
                    audioFocusLost = true;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Resume playback when call ends
                if (audioFocusLost && !mediaPlayer.isPlaying()) {
                    setPlayMode(false);
                    audioFocusLost = false;
                }
                break;
        }
    }

    /**
     * Returns false without a telephony manager, so playback then starts as if no call were
     * active.
     */
    private boolean isInCall(TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return false;
        }

        int callState = telephonyManager.getCallState();
        return callState == TelephonyManager.CALL_STATE_RINGING ||
                callState == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    /**
     * Setting prepared before startPlayback lets the later startPlay call start this player
     * instead of preparing another.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        NLog.print(TAG + " MediaPlayer prepared");
        prepared = true;
        startPlayback();
    }

    /**
     * Request code 10001 matches the request made in startPlayback. If permission is granted,
     * startPhoneListening begins playback. If it is denied, a toast is shown and playback starts
     * without any call handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPhoneListening();
            } else {
                NToster.showShortToast(getActivity(), "Permission denied to read your phone state");
                setPlayMode(false);
            }
        }
    }


    @Override
    protected void onResume() {
        NLog.print(TAG + " onResume");
        super.onResume();
    }

    private void dispatchAudioFocus(int focusChange) {
        handleAudioFocus(focusChange);
    }

    /**
     * Only stops the vibration; the sound keeps playing.
     */
    private void onVibrationClick(View v) {
        stopVibration();
    }

    private void onPlayClick(View v) {
        togglePlayback();
    }

    private void onBackClick(View v) {
        stopAll();
        finish();
    }

    /**
     * Forcing playing to true makes togglePlayback pause the sound and mark it stopped before the
     * tool opens; with no player the toggle returns and the tool still opens.
     */
    private void onTabTwoClick(View v) {
        playing = true;
        togglePlayback();
        handler.openTool(2);
    }

    private void onTabOneClick(View v) {
        playing = true;
        togglePlayback();
        handler.openTool(1);
    }

    private void onTabThreeClick(View v) {
        playing = true;
        togglePlayback();
        handler.openTool(3);
    }

    private void onZekrDayClick(View v) {
        playing = true;
        togglePlayback();
        handler.openTool(4);
    }

    private void onRakatClick(View v) {
        NHelperApp.startActivityMaybeFinish(getActivity(), RakatShomarActivity.class, true);
    }

    /**
     * A pause is immediate, but a resume goes through a Handler on the calling thread's looper and
     * reaches startPlay 300 ms later.
     */
    private void setPlayMode(boolean pause) {
        NLog.print(TAG + " managePlayMode: " + (pause ? "pause" : "play"));
        if (pause) {
            pausePlayback();
        } else {
            new Handler().postDelayed(this::startPlay, 300);
        }
    }

    /**
     * Leaves the playing flag and the AzanAudioManager state unchanged; resuming goes through
     * startPlay, not togglePlayback.
     */
    private void pausePlayback() {
        NLog.print(TAG + " pause()");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * The sound does not start here: with permission granted, startPhoneListening starts it;
     * otherwise onRequestPermissionsResult does after the user answers.
     */
    private void startPlayback() {
        NLog.print(TAG + " Starting playback");
        if (mediaPlayer == null) {
            return;
        }

        // Initialize phone state listener
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted, request it
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    10001);
        } else {
            // Permission already granted, start listening
            startPhoneListening();
        }
    }

    /**
     * Checks the current call state before registering, so a screen opened during a call starts
     * paused with audioFocusLost set, and the idle event after the call resumes it. Without a call
     * it schedules startPlay.
     */
    private void startPhoneListening() {
        if (isInCall(telephonyManager)) {
            setPlayMode(true);
            audioFocusLost = true;
        } else {
            setPlayMode(false);
            audioFocusLost = false;
        }
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Any earlier player is released and replaced, so only one player exists at a time. The player
     * plays through the media stream.
     */
    private void prepareMediaPlayer() {
        NLog.print(TAG + " Preparing alarm for playback");
        try {
            if (mediaPlayer != null) {
                NLog.print(TAG + " Releasing existing MediaPlayer");
                mediaPlayer.release();
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build());
            Uri adhanUri = alertMode ? getAlertUri() : getMuezzinUri();
            if (adhanUri != null) {
                mediaPlayer.setDataSource(getApplicationContext(), adhanUri);
            } else {
                // The new player is left without a data source, so prepared stays false and no
                // callback arrives; the screen stays silent until it closes.
                NLog.print(TAG + " adhanUri is null  ");
                return;
            }

            int loudness = alertMode ? AzanAlertManager.getInstance(getContext()).getLoudness() : AzanManager.getInstance(getContext()).getLoudness();
            boolean increasing = alertMode ? AzanAlertManager.getInstance(getContext()).isIncreasing() : AzanManager.getInstance(getContext()).isIncreasing();
            if (increasing) {
                // With fading on, the volume rises from at most 20 to the loudness times ten:
                // loudness 7 fades from 20 to 70, while loudness 1 starts and ends at 10. Without
                // fading, the loudness is set once as given.
                int originalVolume = Math.max(loudness, 0);
                volumeFadeManager = new SystemVolumeFadeManager(getApplicationContext(),
                        Math.min(loudness, 2) * 10,
                        originalVolume * 10
                );
                volumeFadeManager.setMediaPlayer(mediaPlayer);
            } else {
                PlaySoundUtils.setVolume(getApplicationContext(), loudness);
            }


            // Set listeners
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);

            // Prepare asynchronously
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            NLog.logErrorWithTag(TAG, "Error preparing MediaPlayer: " + e.getMessage());
        }
    }


    /**
     * playing starts true so the first toggle pauses. A positive alert time selects the azan-time
     * label, otherwise the now label. Vibration starts 500 ms after setup, unless the screen has
     * closed by then.
     */
    private void setupContent() {
        NLog.logInfo(TAG, "initial()");
        playing = true;
        handler = new BraranoHandler(getActivity());
        CityModel location = NLocationManager.getInstance(getContext()).getLocation();
        final boolean vibration;
        if (alertMode) {
            boolean beforeTime = AzanAlertManager.getInstance(getApplicationContext()).getAlertTime() > 0;
            String string = getString(beforeTime ? R.string.label_azan_time : R.string.label_now_time);
            vibration = AzanAlertManager.getInstance(getApplicationContext()).isVibration();
            String content = getString(R.string.txt_reminder_titleFormat, string, prayerName);
            ui.tvReminderTitle.setText(content);
            actionBarSetTitle(getString(R.string.txt_AdHAN_widget_cityFormat, location.getCity()));
        } else {
            vibration = AzanManager.getInstance(getApplicationContext()).isVibration();
            String content = getString(R.string.txt_AdHAN_widget_headerFormat, prayerName, location.getCity());
            ui.tvReminderTitle.setText(content);
            actionBarSetTitle(getString(R.string.txt_AdHAN_widget_cityFormat, location.getCity()));
        }
        updateDates();
        setDayIcon();
        // The vibration button appears only when vibration is enabled for the current mode,
        // because the button only stops it.
        ui.llVibration.setVisibility(vibration ? View.VISIBLE : View.GONE);
        if (vibration) {
            Handler vibrationHandler = new Handler();
            vibrationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) return;
                    startVibration();
                }
            }, 500);
        }

        loadBanner();
    }

    /**
     * setupContent runs first, so the tab handler and the content exist before the player is
     * prepared. prepareAsync reports through onPrepared later, so the telephony manager assigned
     * here is in place when startPhoneListening reads it.
     */
    private void initialize() {
        setupContent();
        prepareMediaPlayer();

        // Initialize the telephony manager
        this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Marks the azan or alert as playing in AzanAudioManager after a delay of 300 ms when
        // opened from a notification and 10 ms otherwise, unless the screen has closed by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) return;
                if (alertMode) {
                    AzanAudioManager.getInstance(getContext()).startAlert();
                } else {
                    AzanAudioManager.getInstance(getContext()).startAzan();
                }
            }
        }, fromNotification ? 300 : 10);
    }

    /**
     * The theme is applied before setContentView so inflated views pick it up, and the window
     * flags are set as soon as the layout is in place.
     */
    private void bindViews() {
        applyTheme();
        setContentView(R.layout.activity_adhan_widget);

        keepScreenOn();
        ui = new Ui();
        ui.imgActionBarBack = findViewById(R.id.img_actionBar_back);
        ui.tvReminderTitle = findViewById(R.id.tv_reminder_title);
        ui.llPlay = findViewById(R.id.ll_play);
        ui.imgPlay = findViewById(R.id.img_play);
        ui.llVibration = findViewById(R.id.ll_vibration);
        ui.llZekrDay = findViewById(R.id.ll_zekr_day);
        ui.imgDayIcon = findViewById(R.id.img_day_icon);
        ui.tvPersianDate = findViewById(R.id.tv_persian_date);
        ui.tvCivilDate = findViewById(R.id.tv_civil_date);
        ui.tvDayNumber = findViewById(R.id.tv_day_number);
        ui.tvMonthName = findViewById(R.id.tv_month_name);
        ui.tvIslamicDate = findViewById(R.id.tv_islamic_date);
        ui.cardTabTwo = findViewById(R.id.card_tabTwo);
        ui.cardTabOne = findViewById(R.id.card_tabOne);
        ui.cardRakat = findViewById(R.id.card_rakat);
        ui.cardTabThree = findViewById(R.id.card_tabThree);
        ui.bannerView = findViewById(R.id.bannerView);
    }

    /**
     * Holds the view references found in bindViews, so every method reaches them through the ui
     * field.
     */
    private static class Ui {
        ImageView imgActionBarBack;
        TextView tvReminderTitle;
        LinearLayout llPlay;
        ImageView imgPlay;
        LinearLayout llVibration;
        LinearLayout llZekrDay;
        ThemedAppCompatImageView imgDayIcon;
        ThemedAppCompatTextView tvPersianDate;
        ThemedAppCompatTextView tvCivilDate;
        ThemedAppCompatTextView tvDayNumber;
        ThemedAppCompatTextView tvMonthName;
        ThemedAppCompatTextView tvIslamicDate;
        MaterialCardView cardTabTwo;
        MaterialCardView cardTabOne;
        MaterialCardView cardRakat;
        MaterialCardView cardTabThree;
        RecyclerViewBanner bannerView;
    }
}
