/*
 * A calendar settings screen in which each row opens another screen, flips a stored home-screen
 * flag, or shows a picker whose choice is written to Preference. onCreateView binds the views with
 * the scroll view hidden, registers the back handler and then attaches the row listeners. onResume
 * fills the labels and checkbox icons from stored values and only then makes the scroll view
 * visible. Each toggle writes the flipped flag and redraws its icon from storage, and each picker
 * checks that the fragment is ready before it shows. A language change restarts the app, and Back
 * closes the host activity.
 */
package ir.obsanor.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperTextSize;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.theme.ui.customView.ThemedScrollView;
import ir.obsanor.ui.activity.LiveActivity;
import ir.obsanor.ui.activity.PermissionsActivity;
import ir.obsanor.ui.activity.ThemeActivity;
import ir.obsanor.ui.customview.DialogLanguage;
import ir.obsanor.ui.customview.NDialogSelectCheckBox;
import ir.obsanor.ui.customview.NDialogSelectOptions;
import ir.obsanor.utils.FragmentUtils;
import ir.obsanor.utils.Preference;
import ir.obsanor.utils.device.NHelperGetDeviceInfo;

import java.util.ArrayList;

public class ConfigCalendarFragment extends Fragment {

    private ThemedScrollView scrollView;

    private LinearLayout llConfigTheme;
    private TextView tvConfigThemeCurrent;

    private LinearLayout llConfigLang;
    private TextView tvConfigLangCurrent;

    private LinearLayout llConfigZekrDay;
    private TextView tvConfigZekrDay;

    private LinearLayout llConfigEvent;
    private TextView tvConfigEvent;

    private LinearLayout llConfigOwghat;
    private TextView tvConfigOwghat;

    private LinearLayout llConfigIslamicCalendar;
    private TextView tvConfigProductInfo;

    private LinearLayout llConfigManagePermitions;
    private LinearLayout llConfigPrivicy;

    private LinearLayout llConfigAppShowEventsType;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The view is not attached to the container here; the fragment manager adds it after
        // onCreateView returns.
        View root = inflater.inflate(R.layout.fragment_config_calendar, container, false);
        NLog.print("ConfigCalendarFragment onCreateView");

        bindViews(root);

        // The back handler is registered before the listeners are set, and it is scoped to the
        // view lifecycle, so it goes away when this view is destroyed.
        registerBackCallback();

        setClickListeners();

        return root;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Summaries are refreshed on every resume rather than once at creation, so values changed
        // in ThemeActivity, PermissionsActivity or by a dialog show up when the user returns.
        refreshSummaries();
    }
    /**
     * Maps a stored event-type key to its display string resource. Any name other than the four
     * handled here returns 0.
     */
    private int getEventTypeTitleRes(String type) {
        switch (type) {
            case "Iran": return R.string.event_type_iran;
            case "Islamic": return R.string.event_type_islamic;
            case "International": return R.string.event_type_international;
            case "Ancient": return R.string.event_type_ancient;
            default: return  0;
        }
    }

    /**
     * Puts the checkbox on the left in right-to-left layouts and on the right otherwise, so it
     * sits at the trailing end of the text. The checked or unchecked state always comes from the
     * stored preference, not from the view.
     */
    private void updateEventIcon() {
        int icon = Preference.isShowEventsHome(requireContext())
                ? R.drawable.ic_check_box_checked_24dp
                : R.drawable.ic_check_box_24dp;

        if (LanguageManager.getInstance(requireContext()).isRtl()) {
            tvConfigEvent.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        } else {
            tvConfigEvent.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        }
    }

    private void updateOwghatIcon() {
        int icon = Preference.isShowOwghatHome(requireContext())
                ? R.drawable.ic_check_box_checked_24dp
                : R.drawable.ic_check_box_24dp;

        if (LanguageManager.getInstance(requireContext()).isRtl()) {
            tvConfigOwghat.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        } else {
            tvConfigOwghat.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        }
    }

    private void updateZekrDayIcon() {
        int icon = Preference.isShowZekrDayHome(requireContext())
                ? R.drawable.ic_check_box_checked_24dp
                : R.drawable.ic_check_box_24dp;

        if (LanguageManager.getInstance(requireContext()).isRtl()) {
            tvConfigZekrDay.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        } else {
            tvConfigZekrDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        }
    }

    private void refreshSummaries() {
        // Uses the same readiness check as the dialogs, so nothing below calls requireContext on a
        // detached fragment.
        if (!FragmentUtils.isFragmentReady(this, getContext())) {
            NLog.logError("ConfigCalendarFragment Fragment not attached to context: initial()");
            return;
        }

        LanguageManager langManager = LanguageManager.getInstance(requireContext());
        // Only the code "fa" shows the Persian label; any other language code, including null,
        // shows English.
        tvConfigLangCurrent.setText(
                requireContext().getString("fa".equals(langManager.getLanguage())
                        ? R.string.Persian
                        : R.string.English
                )
        );

        NHelperGetDeviceInfo deviceInfo = new NHelperGetDeviceInfo(requireContext());
        // The device's product info is inserted as the format argument of the product_information
        // string.
        tvConfigProductInfo.setText(
                requireContext().getString(
                        R.string.product_information,
                        deviceInfo.getProductInfo()
                )
        );

        updateZekrDayIcon();
        updateEventIcon();
        updateOwghatIcon();
        // This undoes the INVISIBLE set in bindViews, so the list appears only once all its
        // summaries are filled in.
        scrollView.setVisibility(View.VISIBLE);
    }


    private void bindViews(View root) {
        // If the fragment is not ready, every view field stays null.
        if (!isAttachedToContext()) return;

        scrollView = root.findViewById(R.id.scrollView);

        llConfigTheme = root.findViewById(R.id.llConfigTheme);
        tvConfigThemeCurrent = root.findViewById(R.id.tvConfigThemeCurrent);

        llConfigLang = root.findViewById(R.id.llConfigLang);
        tvConfigLangCurrent = root.findViewById(R.id.tvConfigLangCurrent);

        llConfigZekrDay = root.findViewById(R.id.llConfigZekrDay);
        tvConfigZekrDay = root.findViewById(R.id.tvConfigZekrDay);

        llConfigEvent = root.findViewById(R.id.llConfigEvent);
        tvConfigEvent = root.findViewById(R.id.tvConfigEvent);

        llConfigOwghat = root.findViewById(R.id.llConfigOwghat);
        tvConfigOwghat = root.findViewById(R.id.tvConfigOwghat);

        llConfigIslamicCalendar = root.findViewById(R.id.llConfigIslamicCalendar);

        llConfigManagePermitions = root.findViewById(R.id.llConfigManagePermitions);
        llConfigPrivicy = root.findViewById(R.id.llConfigPrivacy);

        tvConfigProductInfo = root.findViewById(R.id.tvConfigProductInfo);

        llConfigAppShowEventsType = root.findViewById(R.id.llConfigAppShowEventsType);

        // INVISIBLE rather than GONE keeps the scroll view's layout space while it is hidden.
        scrollView.setVisibility(View.INVISIBLE);
    }

    private boolean isAttachedToContext() {
        if (!FragmentUtils.isFragmentReady(this, getContext())) {
            NLog.logError("ConfigCalendarFragment Fragment not attached to context");
            return false;
        }
        return true;
    }
    private void openThemeSettings(View v) {
        NHelperApp.startActivityMaybeFinish(
                requireActivity(),
                ThemeActivity.class,
                false
        );
    }
    private void onLanguageClicked(View v) {
        showLanguageDialog();
    }
    /**
     * Reads the current flag, stores its negation, then redraws the icon, which re-reads the
     * stored value, so the icon matches what was saved.
     */
    private void toggleZekrDayPreference(View v) {
        Preference.setShowZekrDayHome(
                requireContext(),
                !Preference.isShowZekrDayHome(requireContext())
        );
        updateZekrDayIcon();
    }
    private void toggleEventPreference(View v) {
        Preference.setShowEventsHome(
                requireContext(),
                !Preference.isShowEventsHome(requireContext())
        );
        updateEventIcon();
    }

    private void toggleOwghatPreference(View v) {
        Preference.setShowOwghatHome(
                requireContext(),
                !Preference.isShowOwghatHome(requireContext())
        );
        updateOwghatIcon();
    }
    private void onIslamicCalendarClicked(View v){
        showIslamicCalendarDialog();
    }
    private void onEventTypeClicked(View v) {
        showEventTypeDialog();
    }
    private void openPermissions(View v) {
        NHelperApp.startActivityMaybeFinish(
                requireActivity(),
                PermissionsActivity.class,
                false
        );
    }
    private void openFaq(View v){
        Bundle bundle = new Bundle();
        // The page address is passed to LiveActivity under the "URL" key.
        bundle.putString("URL", "https://faq.example/question/info/37");
        NHelperApp.startActivityWithExtras(
                requireActivity(),
                LiveActivity.class,
                bundle,
                false
        );
    }
    // Dialog index 0..4 maps to an offset of -2..2 days
    private void saveIslamicOffset(int selectedIndex) {
        // For example, picking the fourth item (index 3) stores an offset of 1, and index 0 stores
        // -2.
        Preference.setOwghatArabicEdit(
                requireContext(),
                selectedIndex - 2
        );
    }
    /**
     * Stores the selected types as a string with a comma in front of each name. For example,
     * checked {1,0,1,0} gives ",Iran,International", and nothing checked stores an empty string. A
     * null checked array leaves the stored value unchanged. Both arrays are indexed with the same
     * i, so types must be at least as long as checked.
     */
    private void saveEventTypes(String[] types, int[] checked) {
        if (checked != null) {
            StringBuilder eventTypes = new StringBuilder();

            for (int i = 0; i < checked.length; i++) {
                if (checked[i] == 1) {
                    eventTypes.append(",");
                    eventTypes.append(types[i]);
                }
            }
            Preference.setCalendarTypes(
                    requireContext(), eventTypes.toString());
        }
    }

    /**
     * The fragment takes no arguments; all its state comes from Preference at resume time.
     */
    public static ConfigCalendarFragment newInstance() {
        return new ConfigCalendarFragment();
    }

    private void setClickListeners() {

        // Each row uses a method reference whose signature matches View.OnClickListener, so the
        // unused View parameter is required by the interface.
        llConfigTheme.setOnClickListener(this::openThemeSettings);

        llConfigLang.setOnClickListener(this::onLanguageClicked);

        llConfigZekrDay.setOnClickListener(this::toggleZekrDayPreference);

        llConfigEvent.setOnClickListener(this::toggleEventPreference);

        llConfigOwghat.setOnClickListener(this::toggleOwghatPreference);

        llConfigIslamicCalendar.setOnClickListener(this::onIslamicCalendarClicked);

        llConfigAppShowEventsType.setOnClickListener(this::onEventTypeClicked);

        llConfigManagePermitions.setOnClickListener(this::openPermissions);

        llConfigPrivicy.setOnClickListener(this::openFaq);
    }

    private void registerBackCallback() {
        requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(
                        getViewLifecycleOwner(),
                        new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                // Back finishes the whole activity instead of popping this
                                // fragment, so the settings screen closes in a single press.
                                requireActivity().finish();
                            }
                        }
                );
    }

    private void showIslamicCalendarDialog() {
        if (!FragmentUtils.isFragmentReady(this, getContext())) {
            NLog.logError("ConfigCalendarFragment Fragment not attached to context: showDialogEditIslamicCalendar()");
            return;
        }

        ArrayList<NDialogSelectOptions.StructureItems> items = new ArrayList<>();

        // If the stored offset is outside -2..2, no item matches and the first item (-2) stays
        // selected.
        int selectedIndex = 0;
        int currentValue = Preference.getOwghatArabicEdit(
                requireContext()
        );

        // Builds five options labelled "-2" through "2". The selected index is the stored value
        // plus 2, so a stored -1 marks index 1.
        for (int i = -2; i <= 2; i++) {
            items.add(
                    new NDialogSelectOptions.StructureItems(String.valueOf(i), null)
            );

            if (currentValue == i) {
                selectedIndex = i + 2;
            }
        }

        new NDialogSelectOptions(requireActivity())
                .setMessage(getString(R.string.choose))
                .setItems(items)
                .setSelectedIndex(selectedIndex)
                .setTextColor(R.color.text)
                .setTextSize((int) requireContext().getResources().getDimension(R.dimen.text_size_normal))
                .setShowRadio(true)
                .setBottomSheet(true)
                .setShowIcons(false)
                .setOnItemSelectedListener(this::saveIslamicOffset)
                .show();
    }

    private void showEventTypeDialog() {
        if (!FragmentUtils.isFragmentReady(this, getContext())) {
            NLog.logError("ConfigCalendarFragment Fragment not attached to context: showDialogEventType()");
            return;
        }

        // المان ها با همان آرایه ای که برای پریفرنس استفاده می کردند، هماهنگ شده اند
        String[] types = {"Iran", "Islamic", "International", "Ancient"};
        // The checkbox items and the checked array use the same order as types, so saveEventTypes
        // can pair each flag with its name by index.
        ArrayList<NDialogSelectCheckBox.StructureItems> items = new ArrayList<>(4);

        for (String type : types) {
            items.add(new NDialogSelectCheckBox.StructureItems(getString(getEventTypeTitleRes(type)), null));
        }

        String PreferenceEventTypes = Preference.getCalendarTypes(requireContext());
        int[] checked = new int[4];

        for (int i = 0; i < types.length; i++) {
            // Matching is a substring test on the stored string, so the leading commas written by
            // saveEventTypes do not matter and the order of stored names does not either.
            checked[i] = PreferenceEventTypes.contains(types[i]) ? 1 : 0;
        }

        new NDialogSelectCheckBox(requireActivity())
                .setTitle(getString(R.string.eventtypes))
                .setItems(items)
                .setInitialSelected(checked)
                .setTextSize(NHelperTextSize.getDimensionOr(requireContext(), R.dimen.text_size_normal, 16))
                .setBottomSheet(true)
                .setShowIcons(false)
                .setOnItemSelectedListener(checkedItems -> saveEventTypes(types, checkedItems))
                .show();
    }
    private void showLanguageDialog() {
        if (!FragmentUtils.isFragmentReady(this, getContext())) {
            NLog.logError("ConfigCalendarFragment Fragment not attached to context: selectlanguage()");
            return;
        }

        new DialogLanguage(requireActivity())
                .setUseBottomSheet(true)
                .setOnResultListener(
                        new DialogLanguage.OnResultListener() {
                            @Override
                            public void onLanguageChanged() {
                                // The app is restarted rather than the views being refreshed, so
                                // the new language applies across every screen.
                                NHelperApp.restartApp(
                                        requireActivity());
                            }

                            @Override
                            public void onCancelled() {}
                        }
                )
                .show();
    }
}
