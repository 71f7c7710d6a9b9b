/*
 * Lets the user pick a location in one of two modes, a province and city chosen from lists or a
 * manual city name with latitude and longitude, and saves it through NLocationManager. The four
 * selection fields are shared by both modes, and an empty province means manual mode, so
 * submitLocation, populateCityFields and loadSavedLocation all branch on it. The GPS row asks for
 * coarse permission. onGranted then calls fetchCurrentLocation, which falls back to
 * startLocationUpdates when no last location exists. Each fix passes through handleLocationUpdate
 * into the manual latitude and longitude boxes. onDestroy stops updates still running.
 */
package ir.obsanor.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.card.MaterialCardView;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperPermission;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.NLocationManager;
import ir.obsanor.data.model.CityModel;
import ir.obsanor.ui.customview.NDialogSelectOptions;
import ir.obsanor.utils.EditTextUtils;
import ir.obsanor.utils.Preference;

import java.util.ArrayList;

public class SetLocationActivity3 extends NAppCompatActivity implements NHelperPermission.PermissionListener {
    private Ui ui;

    private NHelperPermission permissionHelper;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    /**
     * Set true only in the success callback of requestLocationUpdates and false only after removal
     * succeeds, so it tracks whether the callback is actually registered.
     */
    private boolean locationUpdatesRunning = false;

    /**
     * An empty selectedProvince marks manual-entry mode, and clearCityFields sets it empty to
     * enter that mode; every other value here is read as the list-selected location.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    private String longitude = "";
    private String latitude = "";
    private boolean locationPermissionGranted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui = new Ui();

        new Founder(this)
                .requestFeatures()
                .setContentView(R.layout.activity_set_location3)
                .fullscreen(Preference.isFullScreen(getContext()))
                .keepScreenOn(Preference.isScreenOn(getContext()))
                .extractUi(ui)
                .build();

        // initView comes after build because it reads the ui holder that was handed to extractUi.
        initView();
    }

    private void initView() {
        actionBarBackIconShow();
        actionBarSetTitle(R.string.select_city);

        loadSavedLocation();
        setClickListeners();
        initLocationServices();
    }

    private void setClickListeners() {
        ui.tvSelectOstan.setOnClickListener(this::onSelectProvinceClick);
        ui.tvSelectCity.setOnClickListener(this::onSelectCityClick);
        ui.btnSubmit.setOnClickListener(this::onSubmitClick);
        ui.tvNewCity.setOnClickListener(this::onNewCityClick);
        ui.btnCancel.setOnClickListener(this::onCancelClick);
        ui.llGps.setOnClickListener(this::onGpsClick);
    }

    /**
     * Restores the stored location if there is one; otherwise the default city is only shown, not
     * persisted.
     */
    private void loadSavedLocation() {
        NLocationManager manager = NLocationManager.getInstance(getContext());
        CityModel city = manager.getLocation();

        if (city != null) {
            storeCityFields(city);
            populateCityFields();
        } else {
            setDefaultCity();
        }

        ui.tvCurrentCity.setText(getString(R.string.msg_your_city_is, selectedCity));
        // The current-city card is visible only for a manual location, since the default and any
        // list choice both set a non-empty province.
        ui.cardCurrentCity.setVisibility(NHelperString.isNullOrEmpty(selectedProvince) ? View.VISIBLE : View.GONE);
    }

    private void storeCityFields(CityModel city) {
        selectedProvince = city.getOstan();
        selectedCity = city.getCity();
        longitude = city.getLongitude();
        latitude = city.getLatitude();
    }

    /**
     * A list-mode location is shown in the two selector labels; a manual one refills the three
     * edit texts with the cursor placed after the text.
     */
    private void populateCityFields() {
        if (!NHelperString.isNullOrEmpty(selectedProvince)) {
            ui.tvSelectOstan.setText(selectedProvince);
            ui.tvSelectCity.setText(selectedCity);
        } else {
            EditTextUtils.setTextWithCursor(ui.etCityLatitude, latitude);
            EditTextUtils.setTextWithCursor(ui.etCityLongitude, longitude);
            EditTextUtils.setTextWithCursor(ui.etCityName, selectedCity);
        }
    }

    /**
     * Fixed fallback that uses the same name for province and city with hardcoded coordinates;
     * cancelNewCity is the only caller that saves it.
     */
    private void setDefaultCity() {
        selectedProvince = "تهران";
        selectedCity = "تهران";
        longitude = "51.34975815";
        latitude = "35.70290756";

        ui.tvSelectOstan.setText(selectedProvince);
        ui.tvSelectCity.setText(selectedCity);
    }

    private void onSelectProvinceClick(View v) {
        showProvinceDialog();
    }

    private void onSelectCityClick(View v) {
        showCityDialog();
    }

    private void onSubmitClick(View v) {
        submitLocation();
    }

    private void onNewCityClick(View v) {
        showNewCityButton();
    }

    private void onCancelClick(View v) {
        cancelNewCity();
    }

    private void onGpsClick(View v) {
        requestLocationPermission();
    }

    /**
     * Offers the cities of the currently selected province. A null or empty list shows the
     * network-error toast and opens no dialog, and choosing an item applies and saves it at once
     * through onCitySelected.
     */
    private void showCityDialog() {
        CityModel cityModel = new CityModel();
        ArrayList<CityModel> cityList = cityModel.loadCities(getContext(), selectedProvince);

        if (cityList == null || cityList.isEmpty()) {
            NToster.showShortToast(getContext(), R.string.msg_network_error);
            return;
        }

        ArrayList<NDialogSelectOptions.StructureItems> items = new ArrayList<>();
        int selectedIndex = 0;

        // selectedIndex stays 0 when no city name matches, and with duplicate names the last match
        // wins.
        for (int i = 0; i < cityList.size(); i++) {
            CityModel city = cityList.get(i);
            items.add(new NDialogSelectOptions.StructureItems(city.getCity(), null));
            if (selectedCity.equals(city.getCity())) {
                selectedIndex = i;
            }
        }

        new NDialogSelectOptions(getActivity())
                .setMessage(getString(R.string.select_city))
                .setItems(items)
                .setSelectedIndex(selectedIndex)
                .setTextColor(R.color.colorText)
                .setTextSize((int) getContext().getResources().getDimension(R.dimen.text_size_button1))
                .setShowRadio(true)
                .setShowIcons(false)
                .setDismissOnSelect(true)
                .setOnItemSelectedListener(index -> onCitySelected(cityList, index))
                .show();
    }

    /**
     * Same pattern as showCityDialog, but a chosen province is not saved until a city is picked or
     * submit is pressed.
     */
    private void showProvinceDialog() {
        CityModel cityModel = new CityModel();
        ArrayList<String> provinceList = cityModel.loadOstans(getContext());

        if (provinceList == null || provinceList.isEmpty()) {
            NToster.showShortToast(getContext(), R.string.msg_network_error);
            return;
        }

        ArrayList<NDialogSelectOptions.StructureItems> items = new ArrayList<>();
        int selectedIndex = 0;

        for (int i = 0; i < provinceList.size(); i++) {
            String province = provinceList.get(i);
            items.add(new NDialogSelectOptions.StructureItems(province, null));
            if (selectedProvince.equals(province)) {
                selectedIndex = i;
            }
        }

        new NDialogSelectOptions(getActivity())
                .setMessage(getString(R.string.select_province))
                .setItems(items)
                .setSelectedIndex(selectedIndex)
                .setTextSize((int) getContext().getResources().getDimension(R.dimen.text_size_button1))
                .setDismissOnSelect(true)
                .setTextColor(R.color.colorText)
                .setShowRadio(true)
                .setShowIcons(false)
                .setOnItemSelectedListener(index -> onProvinceSelected(provinceList, index))
                .show();
    }

    private void onCitySelected(ArrayList<CityModel> cityList, int index) {
        applyCity(cityList.get(index));
        submitLocation();
    }

    private void onProvinceSelected(ArrayList<String> provinceList, int index) {
        selectedProvince = provinceList.get(index);
        ui.tvSelectOstan.setText(selectedProvince);
        // Switches to the first city of the new province so the coordinates follow the province;
        // if that list is empty, the old city and coordinates stay paired with the new province
        // name.
        selectCityByName(selectedProvince);
    }

    /**
     * List mode validates and saves the fields. Manual mode reads the edit texts instead, trims
     * them, and checks them only for emptiness in the order name, longitude, latitude, so the
     * first empty one decides the toast. It saves with an empty province, which loadSavedLocation
     * later reads back as manual mode.
     */
    private void submitLocation() {
        if (!NHelperString.isNullOrEmpty(selectedProvince)) {
            if (NHelperString.isNullOrEmpty(latitude) ||
                    NHelperString.isNullOrEmpty(longitude) ||
                    NHelperString.isNullOrEmpty(selectedCity)) {
                NToster.showShortToast(getContext(), R.string.error_empty_location);
                return;
            }

            saveLocation(selectedProvince, selectedCity, longitude, latitude);
        } else {
            String cityName = ui.etCityName.getText().toString().trim();
            String lat = ui.etCityLatitude.getText().toString().trim();
            String lon = ui.etCityLongitude.getText().toString().trim();

            if (NHelperString.isNullOrEmpty(cityName)) {
                NToster.showShortToast(getContext(), R.string.empty_city);
                return;
            }
            if (NHelperString.isNullOrEmpty(lon)) {
                NToster.showShortToast(getContext(), R.string.invalid_longitude);
                return;
            }
            if (NHelperString.isNullOrEmpty(lat)) {
                NToster.showShortToast(getContext(), R.string.invalid_latitude);
                return;
            }

            saveLocation("", cityName, lon, lat);
        }
    }

    /**
     * Persists the location, then refreshes the current-city label and confirms with a toast;
     * callers must have validated the values.
     */
    private void saveLocation(String province, String city, String lon, String lat) {
        NLocationManager manager = NLocationManager.getInstance(getContext());
        manager.saveLocation(province, city, lon, lat);
        ui.tvCurrentCity.setText(getString(R.string.msg_your_city_is, city));
        NToster.showShortToast(getContext(), R.string.msg_location_applied);
    }

    private void selectCityByName(String provinceName) {
        CityModel cityModel = new CityModel();
        ArrayList<CityModel> cityList = cityModel.loadCities(getContext(), provinceName);

        if (cityList == null || cityList.isEmpty()) {
            return;
        }

        applyCity(cityList.get(0));
    }

    private void applyCity(CityModel city) {
        ui.tvSelectCity.setText(city.getCity());
        selectedProvince = city.getOstan();
        selectedCity = city.getCity();
        longitude = city.getLongitude();
        latitude = city.getLatitude();
    }

    /**
     * Enters manual mode: hides the list form and the new-city link, shows the current-city card,
     * and clears every field so the next submit reads the edit texts.
     */
    private void showNewCityButton() {
        ui.cardCityForm.setVisibility(View.GONE);
        ui.llNewCity.setVisibility(View.GONE);
        ui.cardCurrentCity.setVisibility(View.VISIBLE);

        clearCityFields();
    }

    /**
     * Leaves manual mode by restoring the list form, then resets to the default city and saves it
     * immediately, overwriting any manual location stored before.
     */
    private void cancelNewCity() {
        ui.cardCityForm.setVisibility(View.VISIBLE);
        ui.llNewCity.setVisibility(View.VISIBLE);
        ui.cardCurrentCity.setVisibility(View.GONE);

        clearCityFields();
        setDefaultCity();

        saveLocation(selectedProvince, selectedCity, longitude, latitude);
    }

    /**
     * Emptying selectedProvince here is what flips submitLocation into manual mode; the GPS
     * checkbox is unchecked as well.
     */
    private void clearCityFields() {
        selectedProvince = "";
        selectedCity = "";
        longitude = "";
        latitude = "";

        EditTextUtils.setTextWithCursor(ui.etCityLatitude, "");
        EditTextUtils.setTextWithCursor(ui.etCityLongitude, "");
        EditTextUtils.setTextWithCursor(ui.etCityName, "");
        ui.ckbGps.setChecked(false);
    }

    /**
     * Runs once from onCreate; fetchCurrentLocation, startLocationUpdates and stopLocationUpdates
     * all rely on the client, request and callback built here being non-null.
     */
    private void initLocationServices() {
        NLog.print("COARSE_DEMO initializeLocationServices ");
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        createLocationRequest();
        createLocationCallback();
    }

    /**
     * Only the coarse permission is checked, matching the single permission requested below.
     */
    private boolean checkCoarswePermission() {
        NLog.print("COARSE_DEMO checkLocationPermission()");
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only request code 24 is acted on in onGranted and onDenied. The helper is created here, or in
     * onRequestPermissionsResult when a result arrives before it exists.
     */
    private void requestLocationPermission() {
        permissionHelper = new NHelperPermission(getActivity(), this);
        permissionHelper.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 24, 23);
    }

    /**
     * Silently returns without permission. It first asks for the last known location, and only
     * when that is null starts continuous updates. Listeners passed with the activity are removed
     * when it stops, so a result arriving after that is dropped.
     */
    private void fetchCurrentLocation() {
        NLog.print("COARSE_DEMO getCurrentLocation()");
        if (!checkCoarswePermission()) {
            return;
        }

        ui.etCityName.setHint("در حال دریافت موقعیت...");

        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            handleLocationUpdate(location);
                        } else {
                            startLocationUpdates();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getContext(), "خطا در دریافت موقعیت: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The running flag is set only after the request succeeds. stopLocationUpdates relies on this
     * flag, so a failed request is never removed.
     */
    private void startLocationUpdates() {
        NLog.print("COARSE_DEMO startLocationUpdates()");
        if (!checkCoarswePermission()) {
            return;
        }

        // Delivering on the main looper lets handleLocationUpdate write to the views directly.
        // These listeners are not tied to the activity, unlike those in fetchCurrentLocation.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, getMainLooper())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        locationUpdatesRunning = true;
                        Toast.makeText(getContext(), "شروع دریافت آپدیت موقعیت", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getContext(), "خطا در دریافت موقعیت: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Skips removal when nothing was registered; the flag is cleared only once removal succeeds.
     */
    private void stopLocationUpdates() {
        NLog.print("COARSE_DEMO stopLocationUpdates()");
        if (!locationUpdatesRunning)
            return;

        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        locationUpdatesRunning = false;
                        Toast.makeText(getContext(), "آپدیت موقعیت متوقف شد", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void createLocationCallback() {
        NLog.print("COARSE_DEMO createLocationCallback ");
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                NLog.print("COARSE_DEMO locationCallback ");

                if (locationResult == null) {
                    NLog.print("COARSE_DEMO locationResult is null ");
                    return;
                }

                // getLastLocation gives the newest fix in the batch; older fixes in the same
                // result are ignored.
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    handleLocationUpdate(location);
                }
            }
        };
    }

    /**
     * Asks for balanced-power fixes about every 5000 ms, accepts them no faster than every 3000 ms
     * and only after moving 100 m, and does not hold the first fix back waiting for better
     * accuracy.
     */
    private void createLocationRequest() {
        NLog.print("COARSE_DEMO initializeLocationServices ");
        locationRequest = new LocationRequest.Builder(
                Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                5000
        )
                .setMinUpdateDistanceMeters(100)
                .setMinUpdateIntervalMillis(3000)
                .setWaitForAccurateLocation(false)
                .build();
    }

    /**
     * A latitude of exactly 0.0 is treated as no fix. The new value is compared with the latitude
     * field, the selected location, not with the text box, and this method never updates that
     * field. Any fix that differs from it therefore rewrites both boxes, while longitude alone is
     * written only when the latitude string differs.
     */
    private void handleLocationUpdate(Location location) {
        NLog.print("COARSE_DEMO handleLocationUpdate()");
        if (location == null || location.getLatitude() == 0.0) {
            NLog.print("COARSE_DEMO location is null");
        } else {
            String updatedLocation = String.valueOf(truncateDecimal(location.getLatitude(), 8));
            if (!latitude.equals(updatedLocation)) {
                ui.etCityLatitude.setText(updatedLocation);
                ui.etCityLongitude.setText(String.valueOf(truncateDecimal(location.getLongitude(), 8)));
            }
        }
    }

    /**
     * Cuts the value to the given number of decimals with floor; for example 35.702907568 with
     * precision 8 gives 3570290756.8 after scaling, then 3570290756, then 35.70290756.
     */
    private double truncateDecimal(double value, int precision) {
        double scale = (float) Math.pow(10, precision);
        return Math.floor(value * scale) / scale;
    }

    /**
     * A denial only shows a toast asking the user to enable location; no retry is made.
     */
    @Override
    public void onDenied(int requestCode) {
        if (requestCode == 24) {
            locationPermissionGranted = false;
            NToster.showShortToast(getContext(), R.string.msg_location_enable);
        }
    }

    @Override
    public void onGranted(int requestCode) {
        if (requestCode == 24) {
            locationPermissionGranted = true;
            fetchCurrentLocation();
        }
    }

    /**
     * Removes the update callback so the fused client stops delivering fixes after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationUpdatesRunning) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper == null) {
            permissionHelper = new NHelperPermission(getActivity(), this);
        }
        // Results are passed on to the helper, which then calls onGranted or onDenied on this
        // activity.
        permissionHelper.handlePermissionResult(requestCode, grantResults);
    }

    /**
     * View holder whose fields are read throughout the activity once onCreate has handed it to
     * extractUi.
     */
    private class Ui {
        MaterialCardView cardCurrentCity, cardCityForm;
        TextView tvCurrentCity, tvSelectOstan, tvSelectCity, tvNewCity;
        EditText etCityName, etCityLongitude, etCityLatitude;
        Button btnSubmit, btnCancel;
        LinearLayout llGps;
        LinearLayout llNewCity;
        CheckBox ckbGps;
    }
}
