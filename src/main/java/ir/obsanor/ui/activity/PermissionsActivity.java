/*
 * Shows one row each for the overlay, notification, phone-state, fine-location and
 * battery-optimization permissions, and marks each row with a granted or denied icon. Tapping a
 * row does one of three things: it asks for a runtime permission through NHelperPermission, opens
 * the matching system settings screen, or, for a runtime permission already granted, offers to
 * open the app settings. Results come back through the helper's onGranted and onDenied callbacks,
 * through onRequestPermissionsResult and, for the overlay screen, through onActivityResult, and
 * each is routed to its row by request code. onResume redraws all rows, which picks up changes
 * made in settings screens that return no result here.
 */
package ir.obsanor.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperBatteryOptimization;
import info.bramevik.framework.helper.NHelperPermission;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.ui.customview.NDialogError;
import ir.obsanor.utils.Preference;

public class PermissionsActivity extends NAppCompatActivity implements NHelperPermission.PermissionListener {
    /**
     * Request codes tie each result back to its row. The first three go through the permission
     * helper, and REQUEST_OVERLAY goes through startActivityForResult.
     */
    private static final int REQUEST_PHONE_STATE = 10001;
    private static final int REQUEST_LOCATION = 10002;
    private static final int REQUEST_NOTIFICATION = 10003;
    private static final int REQUEST_OVERLAY = 10004;

    private Ui ui;
    private NHelperPermission permissionHelper;
    private NHelperBatteryOptimization batteryOptimizationHelper;

    private boolean isPermissionGranted(String permission) {
        // POST_NOTIFICATIONS counts as granted below API 33, and the other permissions below API
        // 23, the levels from which Android asks for them at run time.
        if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        }

        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void initActionBar() {
        ui.txtActionBarTitle.setText(getString(R.string.settings) + " " + getString(R.string.permissions));

        ui.imgActionBarBack.setOnClickListener(this::onBackClick);

        // Both helpers are created before refreshPermissionStates, which reads the battery helper,
        // so this order must stay.
        permissionHelper = new NHelperPermission(getActivity(), this);
        batteryOptimizationHelper = new NHelperBatteryOptimization(getActivity());

        bindClickListeners();
        refreshPermissionStates();
    }

    private void refreshPermissionStates() {
        // The overlay row is refreshed here too, and again when the overlay
        // settings screen returns in onActivityResult.
        setPermissionState(isOverlayGranted(), ui.tvOverlay);
        setPermissionState(isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS), ui.tvNotify);
        setPermissionState(isPermissionGranted(Manifest.permission.READ_PHONE_STATE), ui.tvPhone);
        setPermissionState(isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION), ui.tvLocation);
        setPermissionState(batteryOptimizationHelper.isBatteryOptimizationIgnored(), ui.tvBattery);
    }

    private boolean isOverlayGranted() {
        // Below API 23 this is false without calling canDrawOverlays, which that API level
        // introduced.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getContext());
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onPhoneStateClick(View view) {
        // A granted permission is not requested again; the dialog offers the app settings instead.
        if (isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            showSettingsDialog();
        } else {
            permissionHelper.requestPermission(Manifest.permission.READ_PHONE_STATE, REQUEST_PHONE_STATE, Build.VERSION_CODES.M);
        }
    }

    private void onLocationClick(View view) {
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            showSettingsDialog();
        } else {
            permissionHelper.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION, Build.VERSION_CODES.M);
        }
    }

    private void onNotificationClick(View view) {
        if (isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS)) {
            showSettingsDialog();
        } else {
            permissionHelper.requestPermission(Manifest.permission.POST_NOTIFICATIONS, REQUEST_NOTIFICATION, Build.VERSION_CODES.TIRAMISU);
        }
    }

    private void onOverlayClick(View view) {
        requestOverlayPermission();
    }

    private void onBatteryClick(View view) {
        batteryOptimizationHelper.openBatteryOptimizationSettings();
    }

    private void onSettingsDialogResult(Boolean isConfirm) {
        if (isConfirm) {
            // Request code 101 is not checked in onActivityResult; the rows are redrawn by
            // onResume when the user comes back.
            NHelperApp.openAppSettings(getActivity(), 101);
        }
    }

    private void requestOverlayPermission() {
        // Below API 23, tapping the overlay row does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
            startActivityForResult(intent, REQUEST_OVERLAY);
        }
    }

    private void bindClickListeners() {
        ui.tvPhone.setOnClickListener(this::onPhoneStateClick);
        ui.tvLocation.setOnClickListener(this::onLocationClick);
        ui.tvNotify.setOnClickListener(this::onNotificationClick);
        ui.tvOverlay.setOnClickListener(this::onOverlayClick);
        ui.tvBattery.setOnClickListener(this::onBatteryClick);
    }

    private void showSettingsDialog() {
        new NDialogError(getActivity())
                .setMessage(R.string.go_settings)
                .setTitle(R.string.general)
                .setConfirmText(R.string.settings)
                .setListener(this::onSettingsDialogResult)
                .show();
    }

    private void setPermissionState(boolean isGrant, ThemedAppCompatTextView tvView) {
        // Only the row's drawable changes: a check mark when granted, a red cancel icon otherwise.
        tvView.setCustomDrawable(getContext(), isGrant ? R.drawable.ic_check_circle : R.drawable.ic_cancel_red_24_16, 2);
    }

    @Override
    public void onDenied(int requestCode) {
        // The overlay and battery rows never go through the permission helper, so only the three
        // runtime codes are handled here and in onGranted.
        switch (requestCode) {
            case REQUEST_PHONE_STATE:
                setPermissionState(false, ui.tvPhone);
                break;
            case REQUEST_LOCATION:
                setPermissionState(false, ui.tvLocation);
                break;
            case REQUEST_NOTIFICATION:
                setPermissionState(false, ui.tvNotify);
                break;
        }
    }

    @Override
    public void onGranted(int requestCode) {
        switch (requestCode) {
            case REQUEST_PHONE_STATE:
                setPermissionState(true, ui.tvPhone);
                break;
            case REQUEST_LOCATION:
                setPermissionState(true, ui.tvLocation);
                break;
            case REQUEST_NOTIFICATION:
                setPermissionState(true, ui.tvNotify);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay settings screen is handled, and its state is read again from the system
        // rather than from resultCode.
        if (requestCode == REQUEST_OVERLAY) {
            setPermissionState(isOverlayGranted(), ui.tvOverlay);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setContentView(R.layout.fragment_permission);

        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));

        ui = new Ui();

        // The views must be found before initActionBar, which sets listeners on them and refreshes
        // their icons.
        ui.txtActionBarTitle = findViewById(R.id.txtActionBarTitle);
        ui.imgActionBarBack = findViewById(R.id.imgActionBarBack);
        ui.tvLocation = findViewById(R.id.tvLocation);
        ui.tvNotify = findViewById(R.id.tvNotify);
        ui.tvOverlay = findViewById(R.id.tvOverlay);
        ui.llPrimitionAppearOnTop = findViewById(R.id.llPrimitionAppearOnTop);
        ui.tvBattery = findViewById(R.id.tvBattery);
        ui.tvPhone = findViewById(R.id.tvPhone);

        initActionBar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper gets the result first and may call onGranted or onDenied; the row is then
        // also set directly from the first result.
        permissionHelper.handlePermissionResult(requestCode, grantResults);

        // An empty grantResults array, as when the request is cancelled, counts as denied.
        boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        NLog.print("onRequestPermissionsResult requestCode " + requestCode + " isGranted " + isGranted);

        switch (requestCode) {
            case REQUEST_PHONE_STATE:
                setPermissionState(isGranted, ui.tvPhone);
                break;
            case REQUEST_LOCATION:
                setPermissionState(isGranted, ui.tvLocation);
                break;
            case REQUEST_NOTIFICATION:
                setPermissionState(isGranted, ui.tvNotify);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row on each resume, including after the battery and app settings screens,
        // whose results onActivityResult does not handle.
        refreshPermissionStates();
    }

    /**
     * Holds the view references looked up in onCreate.
     */
    private class Ui {
        ThemedAppCompatTextView tvLocation;
        ThemedAppCompatTextView tvNotify;
        ThemedAppCompatTextView tvOverlay;
        ThemedAppCompatTextView tvBattery;
        ThemedAppCompatTextView tvPhone;
        ImageView imgActionBarBack;
        TextView txtActionBarTitle;
        LinearLayout llPrimitionAppearOnTop;
    }
}
