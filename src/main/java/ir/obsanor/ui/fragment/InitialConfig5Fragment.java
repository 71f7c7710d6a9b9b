/*
 * Shows the permission step of initial setup, with rows for reading phone state and posting
 * notifications, each marked granted or denied. On every resume it shows the phone row from API 23
 * and the notification row from API 33, clears the row clicks, reads the current grant and gives a
 * request click only to rows still denied, then shows the container. Results come back to
 * onRequestPermissionsResult, which picks the row by request code, updates its icons and shows a
 * toast on denial. Next and Back ask the host InitialConfigActivity to change page.
 */
package ir.obsanor.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.activity.InitialConfigActivity;
import ir.obsanor.utils.FragmentUtils;

public class InitialConfig5Fragment extends Fragment {

    private final static String logTag = InitialConfig5Fragment.class.getSimpleName();

    // region Layout Views
    private LinearLayout llConfigStep4;
    /**
     * Next and Back are not tied to any permission state, so the user can move on with permissions
     * denied.
     */
    private MaterialButton btnNext;
    private MaterialButton btnBack;
    private LinearLayout llPermissionPhoneState;
    private LinearLayout llPermissionPostNotification;
    private LinearLayout llPermissionLocation;
    private ImageView imgPermissionPhoneState;
    private ImageView imgPermissionPhoneStateMore;
    private ImageView imgPermissionPostNotification;
    private ImageView imgPermissionPostNotificationMore;
    private ImageView imgPermissionLocation;
    private ImageView imgPermissionLocationMore;
    // endregion

    // region Handle permission results
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read because every request here asks for a single permission;
        // an empty result counts as denied.
        boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        // The codes match those passed in requestPhoneStatePermission and
        // requestNotificationPermission; any other code is ignored.
        switch (requestCode) {
            case 10001:
                onPermissionResult(isGranted, imgPermissionPhoneState, imgPermissionPhoneStateMore);
                break;
            case 10003:
                onPermissionResult(isGranted, imgPermissionPostNotification, imgPermissionPostNotificationMore);
                break;
        }
    }
    // endregion

    // region Handle permission update and request
    private void refreshPermissionState() {

        // Phone state is a runtime permission from Android 6.0 (API 23) and notification posting
        // from Android 13 (API 33); each row is shown only where its request applies.
        boolean hasPhoneState = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M; // permission required from Marshmallow
        boolean hasPostNotification = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU;

        llPermissionPhoneState.setVisibility(hasPhoneState ? View.VISIBLE : View.GONE);
        llPermissionPostNotification.setVisibility(hasPostNotification ? View.VISIBLE : View.GONE);

        // Cleared first so that a row granted since the last visit loses its request click.
        clearRowClickListeners();

        // Attach click listeners if supported
        if (hasPostNotification) {
            bindPermissionRow(Manifest.permission.POST_NOTIFICATIONS,
                    llPermissionPostNotification, imgPermissionPostNotification, imgPermissionPostNotificationMore,
                    this::requestNotificationPermission);
        }
        if (hasPhoneState) {
            bindPermissionRow(Manifest.permission.READ_PHONE_STATE,
                    llPermissionPhoneState, imgPermissionPhoneState, imgPermissionPhoneStateMore,
                    this::requestPhoneStatePermission);
        }

        // Shown only after the rows have their icons and clicks for the current grant state.
        llConfigStep4.setVisibility(View.VISIBLE);
    }
    // endregion

    // region Handle Requests permission
    private void requestPhoneStatePermission() {
        requestPermission(Manifest.permission.READ_PHONE_STATE, 10001);
    }

    private void requestNotificationPermission() {
        requestPermission(Manifest.permission.POST_NOTIFICATIONS, 10003);
    }

    /**
     * Updates only the icons; the row's click listener stays as it was until the next
     * refreshPermissionState.
     */
    private void onPermissionResult(boolean granted, ImageView iconPermission, ImageView imageMore) {
        updatePermissionIcons(granted,iconPermission,imageMore);

        if (!granted) {
            // The toast is the only response to a denial; the row stays denied.
            NToster.showShortToast(getActivity(), "Permission denied");
        }
    }
    // endregion

    // region find View and InitoalView
    private void bindViews(View view) {

        this.llConfigStep4 = view.findViewById(R.id.llConfigStep4);

        this.btnNext = view.findViewById(R.id.btnNext);
        this.btnBack = view.findViewById(R.id.btnBack);

        // Phone state
        this.llPermissionPhoneState = view.findViewById(R.id.llPermissionPhoneState);
        this.llPermissionPostNotification = view.findViewById(R.id.llPermissionPostNotification);

        // Location permission
        this.llPermissionLocation = view.findViewById(R.id.llPermissionLocation);

        // Phone state icons
        this.imgPermissionPhoneState = view.findViewById(R.id.imgPermissionPhoneState);
        this.imgPermissionPhoneStateMore = view.findViewById(R.id.imgPermissionPhoneStateMore);

        this.imgPermissionPostNotification = view.findViewById(R.id.imgPermissionPostNotification);
        this.imgPermissionPostNotificationMore = view.findViewById(R.id.imgPermissionPostNotificationMore);

        // Location permission icons
        this.imgPermissionLocation = view.findViewById(R.id.imgPermissionLocation);
        this.imgPermissionLocationMore = view.findViewById(R.id.imgPermissionLocationMore);

        // Kept hidden until refreshPermissionState runs in onResume.
        llConfigStep4.setVisibility(View.INVISIBLE);
    }
    //endregion

    //region check Attached Fragment
    private boolean isAttached() {

        if (!FragmentUtils.isFragmentReady(this, getActivity())) {
            NLog.logError(logTag + " not attached to context");
            return false;
        }

        return true;
    }

    //endregion

    //region listeners layout
    private void onNextClick(View v) {
        if (!isAttached()) return;
        ((InitialConfigActivity) requireActivity()).goToNextPage();
    }

    private void onBackClick(View v) {
        if (!isAttached()) return;
        ((InitialConfigActivity) requireActivity()).goToPreviousPage();
    }
    //endregion

    // Factory method to create a new instance
    public static InitialConfig5Fragment newInstance() {
        return new InitialConfig5Fragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_config_5, container, false);

        bindViews(view);
        bindButtons();
        return view;
    }

    private void bindButtons() {
        // These handlers only change pages and never check permissions.
        btnNext.setOnClickListener(this::onNextClick);
        btnBack.setOnClickListener(this::onBackClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so grants changed elsewhere, such as in the system settings, show
        // up when the user returns.
        refreshPermissionState();
    }

    // region Handle permissions request 2
    private void requestPermission(String permission, int requestCode) {
        // Nothing is requested when the permission is already granted, so no result callback
        // follows. Asked through the fragment, so the result comes back to its
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }
    //endregion

    // region Handle click permissions and update state
    private void clearRowClickListeners() {
        // Resets the two permission rows; bindPermissionRow adds a click again only to a row still
        // denied.
        llPermissionPostNotification.setOnClickListener(null);
        llPermissionPhoneState.setOnClickListener(null);
    }

    /**
     * The clicked view is ignored; the row runs its request callback.
     */
    private static void runCallback(Runnable callback, View v) {
        callback.run();
    }

    private void bindPermissionRow(String permission, View row,
                                   ImageView iconPermission, ImageView imageMore,
                                   Runnable callback) {

        // Reads the live grant state, so the icons match the system even when no request has been
        // made on this page.
        boolean isGranted = ContextCompat.checkSelfPermission(requireContext(), permission)
                            == PackageManager.PERMISSION_GRANTED;

        updatePermissionIcons(isGranted, iconPermission, imageMore);

        if (!isGranted) {
            // A row that is already granted gets no click, so tapping it does nothing.
            row.setOnClickListener(v -> runCallback(callback, v));
        }
    }

    /**
     * Granted shows the success icon tinted with the theme's colorPrimary and hides the arrow;
     * denied shows the fail icon in red with the arrow visible.
     */
    private void updatePermissionIcons(boolean isGranted, ImageView iconPermission, ImageView imageMore) {
        int iconResId  = isGranted ? R.drawable.icon_line_status_success : R.drawable.icon_line_status_fail;
        int colorResId = isGranted ? ThemeUtils.getThemeResourceId(requireContext(), R.attr.colorPrimary) : R.color.color_red_e62e2e;

        NHelperView.setImageRes(requireContext(),iconPermission, iconResId);
        NHelperView.setImageTintRes(requireContext(),iconPermission, colorResId);

        imageMore.setVisibility(isGranted ? View.GONE : View.VISIBLE);
    }

}
