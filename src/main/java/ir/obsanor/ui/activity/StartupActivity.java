/*
 * Launch screen that runs app-wide startup work and then routes the user. onCreate sets theme,
 * layout and window flags, then initializeApp logs an analytics open event, sets up FCM topics,
 * stores the version code, schedules reminders and refreshes both widgets. With a network
 * connection, AppStatusManager's callbacks decide whether to continue; otherwise the app continues
 * at once. openNextScreen waits briefly, then opens InitialConfigActivity until the
 * "InitialConfig" preference is true and MainActivity after that. Back must be pressed twice
 * within two seconds to exit.
 */
package ir.obsanor.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.core.ApplicationLoader;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.reminder.util.ReminderScheduler;
import ir.obsanor.utils.Preference;
import ir.obsanor.utils.app.AppStatusManager;
import ir.obsanor.utils.device.NHelperGetDeviceInfo;
import ir.obsanor.utils.fcm.FcmTopicManager;
import ir.obsanor.utils.fcm.InstallTimeTopicManager;
import ir.obsanor.widget.WidgetApp;
import ir.obsanor.widget.WidgetOwghat;

public class StartupActivity extends NAppCompatActivity {
    /**
     * Static, so the last back-press time survives a new instance of this activity within the same
     * process.
     */
    private static long lastBackPressTime = 0;
    /**
     * Delay in milliseconds before openNextScreen launches the next activity.
     */
    int splashDelayMs = 200;

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-down animation for the closing screen with no enter animation.
        overridePendingTransition(0, R.anim.slide_down_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTheme();
        setContentView(R.layout.activity_startup);
        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));

        initializeApp();
    }

    private void initializeApp() {
        NLog.print("getSubscribed " + FcmTopicManager.getSubscribedTopicsString(getContext()));

        // Firebase Analytics
        FirebaseAnalytics.getInstance(this).logEvent("app_open", new Bundle());

        InstallTimeTopicManager.init(getContext());
        FcmTopicManager.fetchRegistrationToken(getContext());
        FcmTopicManager.subscribeDefaultTopics(getContext(), LanguageManager.getInstance(getContext()).getLanguage());

        // The TEST topic is subscribed only when logging is enabled.
        if (NLog.enabled)
            FcmTopicManager.subscribeToTopic(getContext(), FcmTopicManager.Topic.TEST);

        // A failure reading the version code is only printed, and startup continues without
        // storing it.
        try {
            NHelperPreference.putInt(getContext(), "UpdateVersion", new NHelperGetDeviceInfo(getContext()).getVersionCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        new ReminderScheduler(getContext()).scheduleAll();
        updateWidgets();

        // بررسی اتصال و نمایش Splash

        if (NHelperNetwork.isNetworkAvailable(getContext())) {
            // Up-to-date, check-error and update-later all continue to the next screen. The market
            // path finishes only this activity, and cancelling the update ends through
            // NHelperApp.finish; neither of those two opens the next screen.
            AppStatusManager manager = new AppStatusManager(getActivity(), false);
            manager.setOnAppStatusCheckedListener(new AppStatusManager.OnAppStatusCheckedListener() {
                @Override
                public void onAppUpToDate() {
                    openNextScreen();
                }

                @Override
                public void onCheckError(String error) {
                    openNextScreen();
                }

                @Override
                public void onOpenMarket(String updateUrl) {
                    NLog.print("onUpdateRequested " + updateUrl);
                    finish();
                }

                @Override
                public void onUpdateCanceled() {
                    NHelperApp.finish(getActivity());
                }

                @Override
                public void onUpdateLater() {
                    openNextScreen();
                }
            });
            manager.checkAppStatus();
        } else {
            openNextScreen();
        }

    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to each widget provider with all of its current ids, so placed
     * widgets redraw; the broadcast is sent even when no ids exist.
     */
    private void updateWidgets() {
        Intent intentwidgetOwghat = new Intent(getContext(), WidgetOwghat.class);
        intentwidgetOwghat.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] idsOwgat = AppWidgetManager.getInstance(getContext()).getAppWidgetIds(new ComponentName(getContext(), WidgetOwghat.class));
        intentwidgetOwghat.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsOwgat);
        getContext().sendBroadcast(intentwidgetOwghat);

        Intent intentwidgetApp = new Intent(getContext(), WidgetApp.class);
        intentwidgetApp.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] idsApp = AppWidgetManager.getInstance(getContext()).getAppWidgetIds(new ComponentName(getContext(), WidgetApp.class));
        intentwidgetApp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsApp);
        getContext().sendBroadcast(intentwidgetApp);
    }


    private void openNextScreen() {
        ApplicationLoader.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The flag defaults to false, so a fresh install always goes to initial
                // configuration first; startActivityMaybeFinish is called with true for both
                // targets.
                if (!NHelperPreference.getBoolean(getContext(), "InitialConfig", false)) {
                    NHelperApp.startActivityMaybeFinish(StartupActivity.this, InitialConfigActivity.class, true);
                } else {
                    NHelperApp.startActivityMaybeFinish(StartupActivity.this, MainActivity.class, true);
                }
            }
        }, splashDelayMs);
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at 10000 ms shows the toast and stores the time, a press at 11500
        // ms exits since 12000 exceeds it, and one at 12500 ms would show the toast again.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            NHelperApp.finish(this);
        } else {
            NToster.showErrorToast(this, R.string.double_press_exit);
            lastBackPressTime = System.currentTimeMillis();
        }
    }


}
