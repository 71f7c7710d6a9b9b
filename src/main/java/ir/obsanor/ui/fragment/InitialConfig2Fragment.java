/*
 * Second setup step: it shows the saved city from NLocationManager and will not advance until one
 * exists. Tapping the city row opens SetLocationActivity; when the user comes back, onResume reads
 * the store again and refreshes both the label and selectedCity. Next either advances through the
 * host InitialConfigActivity or, with no city saved, shows a toast and opens SetLocationActivity
 * instead.
 */
package ir.obsanor.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.NLocationManager;
import ir.obsanor.data.model.CityModel;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.ui.activity.InitialConfigActivity;
import ir.obsanor.ui.activity.SetLocationActivity;
import ir.obsanor.utils.FragmentUtils;

public class InitialConfig2Fragment extends Fragment {

    private static final String TAG = "InitialConfig2Fragment";

    private LinearLayout llConfigStep1;

    private LinearLayout llCurrentCity;
    private ThemedAppCompatTextView cityText;
    private MaterialButton nextButton;

    private CityModel selectedCity;

    private boolean isAttached() {
        if (!FragmentUtils.isFragmentReady(this, getActivity())) {
            NLog.logError(TAG + " Fragment not attached to context");
            return false;
        }
        return true;
    }

    private void updateCityText() {
        if (!isAttached()) return;
        // selectedCity is set only here, so onNextClick sees the location as of the last refresh.
        // getLocation falls back to the default city, so an empty store is asked first.
        NLocationManager locationManager = NLocationManager.getInstance(requireContext());
        selectedCity = locationManager.isLocationEmpty() ? null : locationManager.getLocation();
        // With no saved location the label is set to an empty string.
        cityText.setText(selectedCity != null ? selectedCity.getCity() : "");
    }

    private void onCityClick(View v) {
        // Open SetLocationActivity
        NHelperApp.startActivityMaybeFinish(requireActivity(), SetLocationActivity.class, false);
    }

    private void onNextClick(View v) {
        if (!isAttached()) return;

        // With no city, the toast and the location screen take the place of advancing, so this
        // step can't be passed without a saved city.
        if (selectedCity == null) {
            NToster.showShortToast(requireContext(), R.string.initial_config_0_2_no_location_msg);
            NHelperApp.startActivityMaybeFinish(requireActivity(), SetLocationActivity.class, false);
        } else {
            ((InitialConfigActivity) requireActivity()).goToNextPage();
        }
    }

    public static InitialConfig2Fragment newInstance() {
        return new InitialConfig2Fragment();
    }


    private void setListeners() {
        llCurrentCity.setOnClickListener(this::onCityClick);
        nextButton.setOnClickListener(this::onNextClick);
    }

    /**
     * The refresh is done here rather than in onCreateView, so a city chosen in
     * SetLocationActivity appears as soon as this screen is visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCityText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views and sets listeners; the city text is filled in later by onResume.
        View view = inflater.inflate(R.layout.fragment_initial_config_2, container, false);

        // Bind UI
        llConfigStep1 = view.findViewById(R.id.ll_config_step_1);
        llCurrentCity = view.findViewById(R.id.ll_config_step_2_current_city);
        cityText = view.findViewById(R.id.tv_config_city_text);
        nextButton = view.findViewById(R.id.tv_config_step_1_button_next);

        // Set listeners
        setListeners();

        return view;
    }
}
