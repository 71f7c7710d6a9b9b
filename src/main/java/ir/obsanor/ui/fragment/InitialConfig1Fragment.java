/*
 * First setup step: the user picks Persian or English, and the choice is written to
 * LanguageManager immediately. The two buttons are then recolored to mark whichever language is
 * now stored. Next hands control to the hosting InitialConfigActivity, which moves on to the
 * following page.
 */
package ir.obsanor.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.activity.InitialConfigActivity;
import ir.obsanor.utils.FragmentUtils;

public class InitialConfig1Fragment extends Fragment {

    private static final String TAG = "InitialConfig1Fragment";

    private LinearLayout llConfigStep1;

    private ThemedAppCompatTextView persianButton;
    private ThemedAppCompatTextView englishButton;
    private MaterialButton nextButton;

    private String selectedLanguage;

    private boolean isAttached() {
        if (!FragmentUtils.isFragmentReady(this, getActivity())) {
            NLog.logError(TAG + " Fragment not attached to context");
            return false;
        }
        return true;
    }

    /**
     * Reads the stored language again into selectedLanguage. Each button gets the selected text
     * color and tint only when its code matches, so a stored value other than "fa" or "en" leaves
     * both buttons in the normal colors.
     */
    private void updateLanguageUi() {
        selectedLanguage = LanguageManager.getInstance(requireContext()).getLanguage();

        int normalBgColor = ContextCompat.getColor(requireContext(), 2131100746);
        int selectedBgColor = ThemeUtils.getThemeColor(requireContext(), 2130968836);
        int normalTextColor = ContextCompat.getColor(requireContext(), R.color.holoBluelight);
        int selectedTextColor = ThemeUtils.getThemeColor(requireContext(), 2130968850);

        // Persian button
        persianButton.setTextColor("fa".equals(selectedLanguage) ? selectedTextColor : normalTextColor);
        NHelperView.setBackgroundTint(persianButton, "fa".equals(selectedLanguage) ? selectedBgColor : normalBgColor);

        // English button
        englishButton.setTextColor("en".equals(selectedLanguage) ? selectedTextColor : normalTextColor);
        NHelperView.setBackgroundTint(englishButton, "en".equals(selectedLanguage) ? selectedBgColor : normalBgColor);
    }

    /**
     * Skips the write and the repaint when this language is already selected, judged by the value
     * cached in the last updateLanguageUi.
     */
    private void onPersianClick(View v) {
        if (!"fa".equals(selectedLanguage)) {
            LanguageManager.getInstance(requireContext()).setLanguage("fa");
            updateLanguageUi();
        }
    }

    private void onEnglishClick(View v) {
        if (!"en".equals(selectedLanguage)) {
            LanguageManager.getInstance(requireContext()).setLanguage("en");
            updateLanguageUi();
        }
    }

    private void onNextClick(View v) {
        // The cast below requires the host to be InitialConfigActivity; any other host makes it
        // throw ClassCastException.
        if (!isAttached()) return;

        ((InitialConfigActivity) requireActivity()).goToNextPage();
    }

    private void setListeners() {
        persianButton.setOnClickListener(this::onPersianClick);

        englishButton.setOnClickListener(this::onEnglishClick);

        nextButton.setOnClickListener(this::onNextClick);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_config_1, container, false);

        // Bind UI
        llConfigStep1 = view.findViewById(R.id.ll_config_step_1);

        persianButton = view.findViewById(R.id.tv_config_step_1_language_per);
        englishButton = view.findViewById(R.id.tv_config_step_1_language_eng);
        nextButton = view.findViewById(R.id.tv_config_step_1_button_next);

        // Must come after the three buttons are bound, since it colors them. It also fills
        // selectedLanguage before any click can read it.
        updateLanguageUi();

        setListeners();

        return view;
    }
}
