/*
 * Lets the user choose which of five azan entries are enabled, kept as one comma-separated string
 * in selectedAzans. onCreateView loads that string from AzanManager, finds each row and its label
 * by resource names built from the type name, and wires the clicks. Each tap adds or removes
 * ",Name" and recolors that label, while onResume recolors every label from the string and then
 * shows the container that bindViews hid. Save writes the string back through AzanManager and
 * moves to the next page; Back moves to the previous page without saving.
 */
package ir.obsanor.ui.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.activity.InitialConfigActivity;
import ir.obsanor.utils.FragmentUtils;

import java.util.HashMap;
import java.util.Map;

public class InitialConfig4Fragment extends Fragment{


    private final static String logTag = InitialConfig4Fragment.class.getSimpleName();

    //region Vars
    private String selectedAzans;
    //endregion

    //region Layout Views

    private LinearLayout llConfigStep3;

    /**
     * getName supplies the map key in azanViews, part of each view's resource name, and the token
     * stored in selectedAzans.
     */
    private enum AzanType {

        FAJR("Fajr"),
        NOON("Noon"),
        ASR("Asr"),
        MAGHRIB("Maghrib"),
        ISHA("Isha");

        private final String name;
        AzanType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }


    /**
     * Maps an azan name to its clickable row and its label; an entry exists only when both views
     * were found.
     */
    private final Map<String, Pair<LinearLayout, ThemedAppCompatTextView>> azanViews = new HashMap<>();
    private MaterialButton btnSave;
    private MaterialButton btnBack;
    //endregion

    // region find View and InitoalView
    private void bindViews(View view) {

        this.llConfigStep3 = view.findViewById(R.id.llConfigStep3);

        this.btnSave = view.findViewById(R.id.btnNext);
        this.btnBack = view.findViewById(R.id.btnBack);

        // Hidden until refreshAzanViews has colored every label on resume.
        llConfigStep3.setVisibility(View.INVISIBLE);

        bindAzanView(view,AzanType.FAJR);
        bindAzanView(view,AzanType.NOON);
        bindAzanView(view,AzanType.ASR);
        bindAzanView(view,AzanType.MAGHRIB);
        bindAzanView(view,AzanType.ISHA);
    }

    private void bindAzanView(View view,  AzanType azanType) {

        if (!isAttached()) return;

        String name = azanType.getName();
        // FAJR, for example, gives the resource names "llAzanFajr" and "tvAzanFajr".
        String layoutKey = "ll" + "Azan" + name;
        String textKey = "tv" + "Azan" + name;

        // getIdentifier returns 0 when no ID of that name exists; a type is added to the map only
        // if both views are then found.
        int layoutId = getResources().getIdentifier(layoutKey, "id", requireContext().getPackageName());
        int textId   = getResources().getIdentifier(textKey, "id", requireContext().getPackageName());

        LinearLayout ll = view.findViewById(layoutId);
        ThemedAppCompatTextView tv = view.findViewById(textId);

        if (ll != null && tv != null) {
            azanViews.put(name, new Pair<>(ll, tv));
        }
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
    private void onAzanClick( String azanName, View view) {
        toggleAzan(azanName);
    }

    private void onSaveClick(View v) {
        if (!isAttached()) return;
        // Writes the string as it stands after the user's toggles, then asks the host activity to
        // change page.
        AzanManager.getInstance(requireContext()).setAzanList(this.selectedAzans);
        ((InitialConfigActivity) requireActivity()).goToNextPage();
    }

    private void onBackClick(View v) {
        if (!isAttached()) return;
        ((InitialConfigActivity) requireActivity()).goToPreviousPage();
    }
    //endregion

    // Factory method to create a new instance
    public static InitialConfig4Fragment newInstance() {
        return new InitialConfig4Fragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_config_4, container, false);


        // Loaded before the views are bound; toggleAzan and refreshAzanViews call contains on it,
        // so it must not be null.
        this.selectedAzans = AzanManager.getInstance(requireContext()).getAzanList();
        NLog.print("azanSelected " + selectedAzans);

        bindViews(view);
        bindAzanClicks();
        return view;
    }

    private void bindAzanClicks() {
        // Every type needs an entry in azanViews here; a missing row leaves pair null.
        for (AzanType azanType : AzanType.values()) {
            String name = azanType.getName();
            Pair<LinearLayout, ThemedAppCompatTextView> pair = azanViews.get(name);
            // name is captured per row, so each listener toggles its own azan.
            pair.first.setOnClickListener(view -> onAzanClick(name, view));
        }

        btnSave.setOnClickListener(this::onSaveClick);
        btnBack.setOnClickListener(this::onBackClick);
    }

    private void toggleAzan(String azanName) {
        if (!isAttached()) return;

        // Starting from ",Asr", tapping Fajr gives ",Asr,Fajr", and tapping Asr again removes
        // ",Asr" and leaves ",Fajr".
        if (selectedAzans.contains("," + azanName)) {
            selectedAzans = selectedAzans.replace("," + azanName, "");
            NLog.print("azanSelected Delete " + selectedAzans);
        } else {
            selectedAzans += "," + azanName;
            NLog.print("azanSelected Add " + selectedAzans);
        }

        ThemedAppCompatTextView tv = azanViews.get(azanName).second;
        // The state is read back from the string after the change, and the same two colors are
        // applied as in refreshAzanViews.
        boolean isSelected = selectedAzans.contains(azanName);

        tv.setDrawableTintColor(isSelected
                ? ThemeUtils.getThemeColor(requireContext(), 2130968836)
                : ContextCompat.getColor(requireContext(), R.color.color_gray_a4a4a7));

        tv.setTextColor(isSelected
                ? ThemeUtils.getThemeColor(requireContext(), 2130968836)
                : ContextCompat.getColor(requireContext(), R.color.color_black_3d3d3d));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recolors every label from selectedAzans each time the page returns to the front.
        refreshAzanViews();
    }

    private void refreshAzanViews() {

        if (!isAttached()) return;

        for (AzanType azanType : AzanType.values()) {

            String name = azanType.getName();

            ThemedAppCompatTextView tv = azanViews.get(name).second;
            boolean isSelected = selectedAzans.contains(name);

            tv.setDrawableTintColor(isSelected
                    ? ThemeUtils.getThemeColor(requireContext(), 2130968836)
                    : ContextCompat.getColor(requireContext(), R.color.color_gray_a4a4a7));

            tv.setTextColor(isSelected
                    ? ThemeUtils.getThemeColor(requireContext(), 2130968836)
                    : ContextCompat.getColor(requireContext(), R.color.color_black_3d3d3d));
        }


        // Shown only after every label has its color for the current selection.
        llConfigStep3.setVisibility(View.VISIBLE);
    }


}
