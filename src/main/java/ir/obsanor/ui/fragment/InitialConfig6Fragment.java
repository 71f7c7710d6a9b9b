/*
 * Shows a setup screen with the device model and Android version, and whether the app is exempt
 * from battery optimization. The continue button stays disabled until that exemption exists or the
 * user turns on the azan toggle through a warning dialog. setupContent runs on creation and again
 * on every resume, so a change made in system battery settings redraws the red or green status and
 * its listeners when the user returns. updateBatteryState decides whether the toggle is visible
 * and whether continue is enabled. Continue stores a preference flag and opens the main activity,
 * while skip hands control to the host activity's next step.
 */
package ir.obsanor.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperBatteryOptimization;
import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.activity.InitialConfigActivity;
import ir.obsanor.ui.activity.MainActivity;
import ir.obsanor.ui.customview.ImageLoaderCustomView;
import ir.obsanor.ui.customview.NDialogError;
import ir.obsanor.utils.FragmentUtils;
import ir.obsanor.utils.HelperImageLoader;
import ir.obsanor.utils.device.NHelperGetDeviceInfo;

public class InitialConfig6Fragment extends Fragment {

    private static final String TAG = "InitialConfig6Fragment";

    private MaterialButton continueButton, skipButton;
    private ThemedAppCompatTextView deviceInfoText, overlayPermissionText, batteryOptimizationText, azanToggle;
    private LinearLayout llConfigBatteryDesc;
    private ImageLoaderCustomView batteryGifView;
    private NHelperBatteryOptimization batteryOptimizationHelper;
    /**
     * Held only in this field, so a new fragment instance starts with azan switched off.
     */
    private boolean azanEnabled = false;

    public static InitialConfig6Fragment newInstance() {
        return new InitialConfig6Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_config_6, container, false);
        bindViews(view);
        // Must be created before setupContent, which queries it on Android M and above.
        batteryOptimizationHelper = new NHelperBatteryOptimization(getActivity());
        setupContent();
        setListeners();
        return view;
    }

    private void bindViews(View view) {
        continueButton = view.findViewById(R.id.support_btn);
        skipButton = view.findViewById(R.id.batteryButton);
        deviceInfoText = view.findViewById(R.id.tvDesc);
        overlayPermissionText = view.findViewById(R.id.tvConfigPart1);
        batteryOptimizationText = view.findViewById(R.id.tvConfigBattery);
        llConfigBatteryDesc = view.findViewById(R.id.llConfigBatteryDesc);
        batteryGifView = view.findViewById(R.id.imgGif_battery);
        azanToggle = view.findViewById(R.id.azanToggle);
    }

    private void setupContent() {
        NHelperGetDeviceInfo deviceInfo = new NHelperGetDeviceInfo(getContext());
        // Joins the name and model with "- ", so a name N and a model M become "N- M".
        String deviceModel = deviceInfo.getInfo(getString(R.string.txt_name)) + "- " + deviceInfo.getInfo(getString(R.string.txt_model));
        String androidVersion = deviceInfo.getInfo(getString(R.string.txt_android_version));

        deviceInfoText.setText(getString(R.string.config_desc, deviceModel, androidVersion));

        boolean isAndroidM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // Clears the old listeners before the branches below set them again, so a tap listener
        // from an earlier pass cannot survive once the exemption is granted.
        clearListeners();

        // Battery optimization does not exist before Android M, so the status is shown as granted,
        // the description is hidden and the method returns early.
        if (!isAndroidM) {
            applyStatusStyle(true, batteryOptimizationText);
            llConfigBatteryDesc.setVisibility(View.GONE);
            return;
        }

        boolean isIgnored = batteryOptimizationHelper.isBatteryOptimizationIgnored();
        applyStatusStyle(isIgnored, batteryOptimizationText);
        llConfigBatteryDesc.setVisibility(isIgnored ? View.GONE : View.VISIBLE);
        if (!isIgnored) {
            batteryOptimizationText.setOnClickListener(this::onBatteryOptimizationClick);
            HelperImageLoader.getInstance().displayImage(requireContext(), "https://cdn.app.example/images/optimize_battry.gif", batteryGifView);
        } else batteryOptimizationText.setOnClickListener(null);
        updateBatteryState();
    }

    private void clearListeners() {
        overlayPermissionText.setOnClickListener(null);
        batteryOptimizationText.setOnClickListener(null);
    }

    private void setListeners() {
        azanToggle.setOnClickListener(this::onAzanToggleClick);
        continueButton.setOnClickListener(this::onContinueClick);
        skipButton.setOnClickListener(this::onSkipClick);
    }

    // ===== Helpers =====
    private boolean isAttached() {
        if (FragmentUtils.isFragmentReady(this, getActivity())) {
            return true;
        } else {
            NLog.logError(TAG + " not attached to context");
            return false;
        }
    }

    private boolean hasOverlayPermission() {
        // The version check short-circuits, so canDrawOverlays, which needs API 23, is never
        // called on older devices, and false is returned there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(requireContext());
    }

    private void applyStatusStyle(boolean granted, ThemedAppCompatTextView tv) {
        // A granted status gets green with no icon; any other status gets red with a close icon.
        int bgColor = granted ? R.color.green : R.color.red_E14E4E;
        Drawable drawable = granted ? null : ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_3);

        NHelperView.setBackgroundTintRes(requireContext(), tv, bgColor);
        tv.setCustomDrawable(drawable, 2);
    }

    // ===== Click Handlers =====
    private void onBatteryOptimizationClick(View view) {
        batteryOptimizationHelper.openBatteryOptimizationSettings();
    }

    private void onAzanToggleClick(View view) {
        if (!isAttached()) return;

        if (!azanEnabled) {
            // The stored list is comma separated and counts as having a city if any entry is
            // non-empty; "a,," splits to ["a"] and counts, while ",," splits to an empty array and
            // "" to [""], and neither counts.
            String[] cityList = AzanManager.getInstance(requireContext()).getAzanList().split(",");
            boolean hasCity = false;
            for (String item : cityList) {
                if (!NHelperString.isNullOrEmpty(item)) {
                    hasCity = true;
                    break;
                }
            }
            // The message warns about azan, or asks for a city when none is stored; the toggle
            // only turns on through the dialog's positive result.
            new NDialogError(getActivity())
                    .setTitle(R.string.txt_warning)
                    .setMessage(hasCity ? R.string.txt_azan_on_desc : R.string.txt_azan_city_msg)
                    .setListener(this::onAzanDialogResult)
                    .show();
        } else {
            // Switching off needs no dialog; updateBatteryState then disables continue again
            // unless the app is exempt.
            azanEnabled = false;
            azanToggle.setCustomDrawable(requireContext(), R.drawable.ic_off, 0);
            updateBatteryState();
        }
    }

    private void onAzanDialogResult(Boolean result) {
        // A negative result leaves the toggle off and continue unchanged.
        if (result) {
            azanEnabled = true;
            azanToggle.setCustomDrawable(requireContext(), R.drawable.ic_on, 0);
            continueButton.setEnabled(true);
            // Uses the same enabled tint that updateBatteryState applies.
            NHelperView.setBackgroundTintRes(requireContext(), continueButton, ThemeUtils.getThemeResourceId(requireContext(), R.attr.colorOnContainer));
        }
    }

    private void onContinueClick(View view) {
        if (!isAttached()) return;
        // The flag is written before the main activity starts.
        NHelperPreference.putBoolean(getContext(), "InitialConfig", true);
        NHelperApp.startActivityMaybeFinish(requireActivity(), MainActivity.class, true);
    }

    private void onSkipClick(View view) {
        // The cast requires the host to be InitialConfigActivity; any other host throws
        // ClassCastException.
        if (!isAttached()) return;
        ((InitialConfigActivity) requireActivity()).goToNextStep();
    }


    private void updateBatteryState() {
        boolean isIgnored = batteryOptimizationHelper.isBatteryOptimizationIgnored();
        // The azan toggle is shown only while the app is not exempt from battery optimization, and
        // continue is enabled when it is or when azan has been switched on.
        azanToggle.setVisibility(isIgnored ? View.GONE : View.VISIBLE);
        // Exempt means continue is enabled whatever the toggle is; not exempt with azan off
        // disables it and tints it with the divider colour.
        boolean canContinue = isIgnored || azanEnabled;
        continueButton.setEnabled(canContinue);
        NHelperView.setBackgroundTintRes(requireContext(), continueButton, canContinue ? ThemeUtils.getThemeResourceId(requireContext(), R.attr.colorOnContainer) : R.color.divider);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the exemption after the user comes back from the settings screen opened by the
        // battery status tap.
        setupContent();
    }

    // ===== Activity Result Handling =====
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NLog.print("requestCode " + requestCode);
        // Result of the overlay permission request
        if (requestCode == 10001)
            applyStatusStyle(hasOverlayPermission(), overlayPermissionText);
        // Runs for every request code, so continue and the toggle always match the current
        // exemption.
        updateBatteryState();
    }
}
