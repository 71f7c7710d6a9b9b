/*
 * Lets the user pick the stored location in one of two ways and saves it through NLocationManager:
 * choose a province and city from lists, or type a city name with longitude and latitude, which
 * can be filled from GPS. The province, cityName, longitude and latitude fields hold the current
 * choice, and an empty province means the manual mode. GPS use runs in order: permission request,
 * start and bind GPSTrackerService, then start tracking with a listener that writes coordinates
 * into the text fields. Saving either way updates the "last location" label.
 */
package ir.obsanor.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.card.MaterialCardView;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperPermission;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.NLocationManager;
import ir.obsanor.data.model.CityModel;
import ir.obsanor.service.GPSTrackerService;
import ir.obsanor.service.NGbinder;
import ir.obsanor.ui.customview.NDialogSelectOptions;
import ir.obsanor.ui.listeners.GPSListener;
import ir.obsanor.utils.EditTextUtils;
import ir.obsanor.utils.Preference;

import java.util.ArrayList;

/**
 * Receives location-permission outcomes through onGranted and onDenied, which NHelperPermission
 * calls from onRequestPermissionsResult.
 */
public class SetLocationActivity extends NAppCompatActivity implements NHelperPermission.PermissionListener {
    /**
     * Stays null until onServiceConnected runs, so GPS actions taken before the bind completes are
     * refused.
     */
    private GPSTrackerService gpsService = null;
    private GPSListener gpsListener = null;
    private NHelperPermission permissionHelper;
    /**
     * An empty province switches submitLocation and updateCityFields to the manual fields; a
     * non-empty one means the list selection is in use.
     */
    private String province = "";
    private String cityName = "";
    private String longitude = "";
    private String latitude = "";
    private Ui ui;
    /**
     * Set only by the permission callbacks; while false, the GPS button asks for permission
     * instead of tracking.
     */
    private boolean locationPermissionGranted = false;

    /**
     * Records that bindService was called, so onDestroy unbinds only then; unbinding a connection
     * that was never bound throws IllegalArgumentException.
     */
    private boolean bindRequested = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            NLog.print("onServiceConnected");
            // Assumes GPSTrackerService returns an NGbinder from onBind; any other binder type
            // would throw ClassCastException here.
            NGbinder pinder = (NGbinder) binder;
            gpsService = pinder.service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NLog.print("onServiceDisconnected");
        }
    };

    @Override
    public void onDenied(int requestCode) {
        // 24 is the request code passed in requestLocationPermission, so results for other
        // requests are ignored.
        if (requestCode == 24) {
            locationPermissionGranted = false;
            NToster.showShortToast(getContext(), R.string.msg_permission_location);
        }
    }

    @Override
    public void onGranted(int requestCode) {
        if (requestCode == 24) {
            // The service is started only after permission is granted, so tracking never begins
            // without it.
            locationPermissionGranted = true;
            startLocationService();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because setupActionBar goes on to load the saved location and
        // set listeners, and both use the ui views it finds.
        initViews();
        setupActionBar();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops tracking before the unbind so the service leaves the foreground even if the
        // activity is its only client.
        stopGpsTracking();
        if (bindRequested) {
            bindRequested = false;
            unbindService(serviceConnection);
        }
    }

    private void setupActionBar() {
        actionBarBackIconShow();
        actionBarSetTitle(R.string.msg_location_info);
        loadSavedLocation();
        setupListeners();
    }

    private void initViews() {
        applyTheme();
        setContentView(R.layout.activity_set_location);

        setFullscreen(Preference.isFullScreen(getContext()));

        setKeepScreenOn(Preference.isScreenOn(getContext()));

        // Ui groups every view reference, and all later methods read views only through this
        // holder.
        ui = new Ui();
        ui.tvCurrentCity = findViewById(R.id.tv_current_city);
        ui.tvNewCity = findViewById(R.id.tv_new_city);
        ui.tvSelectCity = findViewById(R.id.tv_select_city);
        ui.tvSelectOstan = findViewById(R.id.tv_select_ostan);

        ui.cardManual = findViewById(R.id.cardbound);
        ui.llNewCity = findViewById(R.id.ll_new_city);

        ui.cardGps = findViewById(R.id.cardbound2);
        ui.llGps = findViewById(R.id.ll_gps);
        ui.ckbGps = findViewById(R.id.ckb_gps);

        ui.etCityName = findViewById(R.id.et_city_name);
        ui.etCityLongitude = findViewById(R.id.et_city_longitude);
        ui.etCityLatitude = findViewById(R.id.et_city_latitude);

        ui.btnSubmit = findViewById(R.id.btn_submit);
        ui.btnCancel = findViewById(R.id.btn_cancel);
    }

    private void setupListeners() {
        ui.tvSelectOstan.setOnClickListener(this::onProvinceClick);
        ui.tvSelectCity.setOnClickListener(this::onCityClick);
        ui.btnSubmit.setOnClickListener(this::onSubmitClick);
        ui.tvNewCity.setOnClickListener(this::onNewCityClick);
        ui.btnCancel.setOnClickListener(this::onCancelClick);
        ui.llGps.setOnClickListener(this::onGpsClick);
    }

    private void loadSavedLocation() {
        // Without a saved location the default city is shown but not saved; it is saved only when
        // the user submits or cancels.
        CityModel location = NLocationManager.getInstance(getContext()).getLocation();
        if (location != null) {
            setCityFields(location);
            updateCityFields();
        } else {
            setDefaultCity();

        }

        ui.tvCurrentCity.setText(getString(R.string.msg_last_location, cityName));
        // The GPS card is shown only for a manually entered location, marked by an empty province;
        // for example, a saved list choice keeps it hidden.
        ui.cardGps.setVisibility(NHelperString.isNullOrEmpty(province) ? View.VISIBLE : View.GONE);

    }

    // ==================== Event Handlers ====================

    private void onProvinceClick(View v) {
        showProvinceDialog();
    }

    private void onCityClick(View v) {
        showCityDialog();
    }

    private void onSubmitClick(View v) {
        submitLocation();
    }

    private void onNewCityClick(View v) {
        showManualEntry();
    }

    private void onCancelClick(View v) {
        saveDefaultCity();
    }

    private void onGpsClick(View v) {
        startGpsLocation();
    }


    /**
     * کارت انتخاب استان و شهر را پنهان و کارت ثبت شهر جدید را نمایش می‌دهد و فیلدها را پاک می‌کند.
     */
    private void showManualEntry() {
        // clearFields empties province, which sends the next submitLocation to the manual EditText
        // path.
        ui.cardManual.setVisibility(View.GONE);
        ui.llNewCity.setVisibility(View.GONE);
        ui.cardGps.setVisibility(View.VISIBLE);
        clearFields();
    }

    /**
     * بازگرداندن شهر و استان پیش‌فرض (تهران).
     * کارت انتخاب استان و شهر را نمایش داده و مقادیر پیش‌فرض را ذخیره می‌کند.
     */
    private void saveDefaultCity() {
        ui.cardManual.setVisibility(View.VISIBLE);
        ui.llNewCity.setVisibility(View.VISIBLE);
        ui.cardGps.setVisibility(View.GONE);
        clearFields();
        setDefaultCity();
        // Saves at once, so cancelling writes the default location to storage and does not merely
        // reset the screen.
        saveLocation(province, cityName, longitude, latitude);
    }

    private void requestLocationPermission() {
        permissionHelper = new NHelperPermission(getActivity(), this);
        // Request code 24 must match the checks in onGranted and onDenied.
        permissionHelper.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 24, 23);
    }

    // ==================== Helper Methods ====================

    /**
     * پاک کردن تمامی فیلدهای ورودی (استان، شهر، مختصات) و ریست کردن چک‌باکس GPS.
     */
    private void clearFields() {
        // Emptying province is what marks manual mode for submitLocation and updateCityFields.
        province = "";
        cityName = "";
        longitude = "";
        latitude = "";
        EditTextUtils.setTextWithCursor(ui.etCityLatitude, "");
        EditTextUtils.setTextWithCursor(ui.etCityLongitude, "");
        EditTextUtils.setTextWithCursor(ui.etCityName, "");
        ui.ckbGps.setChecked(false);
    }

    /**
     * تنظیم فیلدهای داخلی از روی شیء CityModel ورودی.
     *
     * @param location مدل شهر حاوی اطلاعات استان، شهر و مختصات.
     */
    private void setCityFields(CityModel location) {
        province = location.getOstan();
        cityName = location.getCity();
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    /**
     * نمایش اطلاعات لوکیشن ذخیره شده در UI.
     * اگر استان مشخص باشد، استان و شهر را نمایش داده، در غیر این صورت فیلدهای دستی را پر می‌کند.
     */
    private void updateCityFields() {
        // Mirrors the submitLocation split: list labels for a list choice, EditTexts for a manual
        // entry, which is saved with an empty province.
        if (!NHelperString.isNullOrEmpty(province)) {
            ui.tvSelectOstan.setText(province);
            ui.tvSelectCity.setText(cityName);
        } else {
            EditTextUtils.setTextWithCursor(ui.etCityLatitude, latitude);
            EditTextUtils.setTextWithCursor(ui.etCityLongitude, longitude);
            EditTextUtils.setTextWithCursor(ui.etCityName, cityName);
        }
    }

    private void startGpsLocation() {
        // A network connection is required before any permission request or tracking starts.
        if (!NHelperNetwork.isConnected(getContext())) {
            NToster.showShortToast(getContext(), R.string.msg_internet);
        } else {
            if (!locationPermissionGranted) {
                requestLocationPermission();

            } else {
                // Shows the toast and ticks the checkbox before it checks the service, so if the
                // bind has not completed the checkbox is cleared again below.
                NToster.showErrorToast(getContext(), R.string.msg_getLocation);
                ui.ckbGps.setChecked(true);
                ui.etCityLatitude.setText("");
                ui.etCityLongitude.setText("");
                // gpsService can still be null right after permission is granted, because binding
                // is asynchronous.
                if (gpsService == null) {
                    ui.ckbGps.setChecked(false);
                    NLog.print("gpsService is null");
                } else {
                    toggleGpsTracking();
                }
            }
        }
    }

    private void setDefaultCity() {
        // ست کردن مقادیر پیش‌فرض
        province = "تهران";
        cityName = "تهران";
        longitude = "51.34975815";
        latitude = "35.70290756";
        ui.tvSelectOstan.setText(province);
        ui.tvSelectCity.setText(cityName);
    }

    private void showCityDialog() {
        CityModel cityModel = new CityModel();

        // Loads cities for the current province; an empty or null list stops here with an error
        // toast.
        ArrayList<CityModel> cities = cityModel.loadCities(getContext(), province);
        if (cities == null || cities.isEmpty()) {
            NToster.showShortToast(getContext(), R.string.msg_error_exception);
            return;
        }

        ArrayList<NDialogSelectOptions.StructureItems> items = new ArrayList<>();
        // Defaults to the first entry when cityName matches none; with a duplicate name, the last
        // matching index wins.
        int selectedIndex = 0;
        for (int i = 0; i < cities.size(); i++) {
            CityModel city = cities.get(i);
            items.add(new NDialogSelectOptions.StructureItems(city.getCity(), null));
            if (cityName.equals(city.getCity())) selectedIndex = i;
        }

        new NDialogSelectOptions(getActivity())
                .setMessage(getString(R.string.msg_location_info))
                .setItems(items)
                .setSelectedIndex(selectedIndex)
                .setTextColor(R.color.md_theme_onSurface)
                .setTextSize((int) getContext().getResources().getDimension(R.dimen.textSubtitle))
                .setShowRadio(true)
                .setShowIcons(false)
                .setDismissOnSelect(true)
                .setOnItemSelectedListener(index -> {
                    // index refers to the captured cities list, whose order matches items as they
                    // were built above.
                    CityModel city1 = cities.get(index);
                    applyCity(city1);
                    // Picking a city saves immediately, with no separate submit press.
                    submitLocation();
                })
                .show();
    }

    private void showProvinceDialog() {
        CityModel cityModel = new CityModel();

        ArrayList<String> ostans = cityModel.loadOstans(getContext());
        if (ostans == null || ostans.isEmpty()) {
            NToster.showShortToast(getContext(), R.string.msg_error_exception);
            return;
        }

        ArrayList<NDialogSelectOptions.StructureItems> items = new ArrayList<>();
        int selectedIndex = 0;
        for (int i = 0; i < ostans.size(); i++) {
            String ostan = ostans.get(i);
            items.add(new NDialogSelectOptions.StructureItems(ostan, null));
            // Keeps the current province highlighted when the dialog opens; otherwise index 0 is
            // highlighted.
            if (province.equals(ostan)) selectedIndex = i;
        }

        new NDialogSelectOptions(getActivity())
                .setMessage(getString(R.string.msg_ostans))
                .setItems(items)
                .setSelectedIndex(selectedIndex)
                .setTextSize((int) getContext().getResources().getDimension(R.dimen.textSubtitle))
                .setDismissOnSelect(true)
                .setTextColor(R.color.md_theme_onSurface)
                .setShowRadio(true)
                .setShowIcons(false)
                .setOnItemSelectedListener(index -> {
                    String selectedOstan = ostans.get(index);
                    province = selectedOstan;
                    ui.tvSelectOstan.setText(province);

                    // Fills the city and coordinates from the first city of the new province, but
                    // saves nothing until a city is picked or submit is pressed.
                    selectCityByName(province);
                })
                .show();
    }

    private void selectCityByName(String ostan) {
        CityModel cityModel = new CityModel();
        ArrayList<CityModel> cities = cityModel.loadCities(getContext(), ostan);

        // If the province has no cities, the earlier city, longitude and latitude stay in the
        // fields.
        if (cities != null && !cities.isEmpty()) {
            applyCity(cities.get(0));
        }
    }

    private void applyCity(CityModel city) {
        ui.tvSelectCity.setText(city.getCity());
        // province is taken from the city record, not from the dialog, so it follows whatever
        // loadCities returns.
        province = city.getOstan();
        cityName = city.getCity();
        longitude = city.getLongitude();
        latitude = city.getLatitude();
    }

    private void startLocationService() {
        Intent serviceIntent = new Intent(getActivity(), GPSTrackerService.class);
        // From Android O on, a background start has to use startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NLog.print("startForegroundService");
            getContext().startForegroundService(serviceIntent);
        } else {
            NLog.print("startService");
            getContext().startService(serviceIntent);
        }
        // Binding after the start lets onServiceConnected deliver the instance; BIND_AUTO_CREATE
        // creates the service if it is not already running.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        bindRequested = true;
    }

    private void toggleGpsTracking() {
        if (gpsService == null) {
            NLog.print("gpsService is null");
            return;
        }

        // Creates the listener only once, so later calls reuse the same instance.
        initGpsListener();

        // gpsListener is always set after initGpsListener, so in effect this tests only isStopped:
        // a stopped service starts tracking, and a running one is stopped below.
        if (gpsService.isStopped() && gpsListener != null) {
            gpsService.startTracking(gpsListener);
            return;
        }

        // Marks the service stopped before it leaves the foreground, so the next toggle starts
        // tracking again.
        gpsService.setStopped(true);
        gpsService.stopForeground(true);
    }

    private void stopGpsTracking() {
        // Safe to call before the bind completes, and from onDestroy.
        if (gpsService != null) {
            gpsService.setStopped(true);
            gpsService.stopForeground(true);
        }
    }

    /**
     * Truncates toward negative infinity by scaling, flooring and dividing: 35.123456789 with 8
     * places gives floor(3512345678.9) / 1e8 = 35.12345678, and -1.5 with 0 places gives -2.
     */
    private double truncateDecimals(double value, int decimalPlaces) {
        float multiplier = (float) Math.pow(10, decimalPlaces);
        return Math.floor(value * multiplier) / multiplier;
    }

    /**
     * Takes its values as parameters, so the manual path can save the EditText text instead of the
     * fields.
     */
    private void saveLocation(String province, String city, String longitude, String latitude) {
        // The label and the toast are updated only after the save call returns normally.
        NLocationManager.getInstance(getContext()).saveLocation(province, city, longitude, latitude);
        ui.tvCurrentCity.setText(getString(R.string.msg_last_location, city));
        NToster.showShortToast(getContext(), R.string.msg_save_location);
    }

    /**
     * اعتبارسنجی داده‌های ورودی و ذخیره لوکیشن جدید در صورت صحت داده‌ها.
     * در صورت خطا پیام مناسب نمایش می‌دهد.
     */
    private void submitLocation() {

        // A non-empty province means a list selection, whose coordinates come from the city
        // record, so all three values must already be set.
        if (!NHelperString.isNullOrEmpty(province)) {
            if (NHelperString.isNullOrEmpty(latitude) ||
                    NHelperString.isNullOrEmpty(longitude) ||
                    NHelperString.isNullOrEmpty(cityName)) {
                NToster.showShortToast(getContext(), R.string.msg_error_input_location_auto);
                return;
            }
            saveLocation(province, cityName, longitude, latitude);
        } else {
            // Manual mode reads the text boxes, which the GPS listener may have filled, and not
            // the fields.
            String cityNameInput = ui.etCityName.getText().toString().trim();
            String latInput = ui.etCityLatitude.getText().toString().trim();
            String lngInput = ui.etCityLongitude.getText().toString().trim();

            // Checks run in the order name, longitude, latitude, and only the first missing value
            // is reported.
            if (NHelperString.isNullOrEmpty(cityNameInput)) {
                NToster.showShortToast(getContext(), R.string.msg_error_input_city_name);
                return;
            }
            if (NHelperString.isNullOrEmpty(lngInput)) {
                NToster.showShortToast(getContext(), R.string.msg_error_input_city_longitude);
                return;
            }
            if (NHelperString.isNullOrEmpty(latInput)) {
                NToster.showShortToast(getContext(), R.string.msg_error_input_city_latitude);
                return;
            }

            // Saves with an empty province so the next load treats this as a manual entry.
            saveLocation("", cityNameInput, lngInput, latInput);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper can be null here, for example after the activity is recreated while the
        // permission dialog is open, so one is rebuilt to route the result to onGranted and
        // onDenied.
        if (permissionHelper == null) {
            permissionHelper = new NHelperPermission(getActivity(), this);
        }
        permissionHelper.handlePermissionResult(requestCode, grantResults);

    }

    /**
     * Builds the tracking callbacks on first use; toggleGpsTracking calls it before every start.
     */
    public void initGpsListener() {
        if (gpsListener == null) {
            gpsListener = new GPSListener() {

                @Override
                public void onGpsError(String msg) {
                    NLog.print("onFail " + msg);
                    NToster.showShortToast(getContext(), R.string.msg_error_exception);
                }

                @Override
                public void onGpsStarted() {
                    // A start report from the service opens the system location-settings prompt.
                    showGpsSettingsDialog();
                }

                @Override
                public void onGpsStopped() {
                    // A stop report from the service triggers a new permission request.
                    requestLocationPermission();
                }

                @Override
                public void onLocationChanged(Location location) {
                    NLog.print("onLocationChanged");
                    onLocationReceived(location);
                }

            };
        }
    }

    private void onLocationReceived(Location location) {
        // A null location or a latitude of exactly 0 is treated as no fix and is ignored.
        boolean hasChanged = location != null && location.getLatitude() != 0;
        if (hasChanged) {
            // The coordinates are written only into the manual EditTexts and not into the fields,
            // so they are saved only through the manual path of submitLocation.
            String loc = String.valueOf(truncateDecimals(location.getLatitude(), 8));
            if (!longitude.equals(loc)) {
                ui.etCityLatitude.setText(loc);
                ui.etCityLongitude.setText(String.valueOf(truncateDecimals(location.getLongitude(), 8)));
                // Tracking stops after the first usable fix.
                stopGpsTracking();
            }
        }
    }

    /**
     * Offers to open the system location settings; Cancel only closes the dialog.
     */
    public void showGpsSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.msg_error_gps_title);
        alertDialogBuilder.setMessage(R.string.msg_error_gps_message);
        alertDialogBuilder.setPositiveButton(R.string.action_start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Holds the view references found in initViews and used by all event handlers.
     */
    private class Ui {
        TextView tvCurrentCity;
        TextView tvNewCity;
        TextView tvSelectCity;
        TextView tvSelectOstan;
        MaterialCardView cardManual;
        LinearLayout llNewCity;
        MaterialCardView cardGps;
        LinearLayout llGps;
        CheckBox ckbGps;
        EditText etCityName;
        EditText etCityLongitude;
        EditText etCityLatitude;
        Button btnCancel;
        Button btnSubmit;
    }

}
