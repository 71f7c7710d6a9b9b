/*
 * Shows the app's menu as a vertical list and turns a tap on an entry into an action. onCreateView
 * inflates the layout and calls setupMenu, which loads the entries from MenuModel.getMenuItems,
 * binds them to the adapter and installs a click listener. That listener maps the tapped position
 * back to an entry id and passes it to handleMenuAction. handleMenuAction switches on that id to
 * open a screen, share the app, run an app status check, show a rating sheet or show an info
 * dialog, after first checking through isAttached that the fragment still has its activity.
 */
package ir.obsanor.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.data.model.MenuModel;
import ir.obsanor.ui.activity.ConfigActivity;
import ir.obsanor.ui.activity.LiveActivity;
import ir.obsanor.ui.activity.ThemeActivity;
import ir.obsanor.ui.adapters.RecyclerViewAdapterMenu;
import ir.obsanor.ui.adapters.SpeedyLinearLayoutManager;
import ir.obsanor.ui.customview.DialogRating;
import ir.obsanor.ui.customview.NDialogError;
import ir.obsanor.utils.FragmentUtils;
import ir.obsanor.utils.MarketObject;
import ir.obsanor.utils.app.AppStatusManager;

import java.util.ArrayList;

public class TabMenuFragment extends Fragment {
    private static final String TAG = TabMenuFragment.class.getSimpleName();

    private View rootView;

    /**
     * Raw list of MenuModel entries. setupMenu replaces it, and the click listener reads the field
     * at tap time, so a tap looks at the list assigned last.
     */
    private ArrayList menuModels = new ArrayList();

    private RecyclerView recyclerView;
    private RecyclerViewAdapterMenu menuAdapter = null;

    @Override
    public void onResume() {
        super.onResume();
        NLog.print(TAG + " onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.print(TAG + " onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NLog.print(TAG + " onDestroy()");
    }

    @Override
    public View onCreateView(final LayoutInflater lfInflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = lfInflater.inflate(R.layout.fragment_menu_tab, container, false);
        setupMenu();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, since it looks up the RecyclerView inside it.
     */
    private void  setupMenu() {
        recyclerView = rootView.findViewById(R.id.rvMenu);
        RecyclerViewAdapterMenu.OnItemClickListener onItemClickListener = new RecyclerViewAdapterMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores a position past the end of the list, where get would throw.
                if(position < menuModels.size()) {
                    MenuModel menuModel = (MenuModel) menuModels.get(position);
                    handleMenuAction(menuModel.getId());
                }
            }
        };
        // The listener above was created before this assignment but reads the field when tapped,
        // so it sees this list.
        menuModels = MenuModel.getMenuItems(requireContext());
        menuAdapter = new RecyclerViewAdapterMenu(requireContext(), menuModels, onItemClickListener);
        final SpeedyLinearLayoutManager rvLayoutManager = new SpeedyLinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(rvLayoutManager);
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * Ids with no case below, meaning anything outside 1 to 8, do nothing. The bundle is only
     * filled and used by cases 5 and 6.
     */
    private void handleMenuAction(int menuId) {
        if(!isAttached()) {
            return;
        }
        Bundle extras = new Bundle();
        switch (menuId) {
            case 1:
                NHelperApp.startActivityMaybeFinish(requireActivity(), ConfigActivity.class, false);
                break;
            case 2:
                NHelperApp.startActivityMaybeFinish(requireActivity(), ThemeActivity.class, false);
                break;
            case 3:
                NHelperApp.shareApp(requireContext(), MarketObject.getMarketName(requireContext()));
                break;
            case 4:
                // The listener is attached before checkAppStatus is called so that the results of
                // the check reach it.
                AppStatusManager appStatusManager = new AppStatusManager(requireActivity(), true);
                appStatusManager.setOnAppStatusCheckedListener(new AppStatusManager.OnAppStatusCheckedListener() {
                    @Override
                    public void onUpdateLater() {
                    }

                    private void onConnectionError() {
                        new NDialogError(requireActivity())
                                .setTitle(R.string.manager_internet_connection)
                                .setMessage(R.string.manager_connection_error)
                                .setAnimationRes(2131820551)
                                .setCancelable(false)
                                .show();
                    }

                    @Override
                    public void onAppUpToDate() {

                    }

                    @Override
                    public void onOpenMarket(String er) {
                        NLog.print("onUpdateRequested " + er);
                    }

                    // Declining the update closes the hosting activity.
                    @Override
                    public void onUpdateCanceled() {
                        NHelperApp.finish(requireActivity());
                    }

                    // The dialog cannot be dismissed by the back key or an outside tap, and it
                    // shows the message the check reported.
                    @Override
                    public void onCheckError(String errorMsg) {
                        new NDialogError(requireActivity())
                                .setTitle(R.string.manager_internet_connection)
                                .setMessage(errorMsg)
                                .setCancelable(false)
                                .setListener(result -> handleDialogResult(result))
                                .show();
                    }

                    private static void handleDialogResult(Boolean result) {

                    }
                });

                appStatusManager.checkAppStatus();
                break;
            case 5:
                extras.putString("URL", "https://faq.appsite.example/question/info/37");
                NHelperApp.startActivityWithExtras(requireActivity(), LiveActivity.class, extras, false);
                break;

            case 6:
                extras.putString("URL", "https://faq.appsite.example/");
                NHelperApp.startActivityWithExtras(requireActivity(), LiveActivity.class, extras, false);
                break;

            case 7:
                if(isAttached()) {
                    DialogRating ratePM = new DialogRating(requireActivity());
                    ratePM.setRateOnlyOnce(false)
                            .setUseBottomSheet(true)
                            .show();
                }
                break;

            case 8:
                Dialog dialogPickerTime = new Dialog(requireContext());
                // requestFeature has to come before setContentView, because Android rejects window
                // features once content has been added.
                dialogPickerTime.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background means only the layout's own background is drawn.
                dialogPickerTime.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialogPickerTime.setContentView(R.layout.dialog_menu_info);
                dialogPickerTime.setCancelable(true);

                DisplayMetrics metrics = requireContext().getResources().getDisplayMetrics();
                // The dialog spans 95% of the screen width, truncated to whole pixels: a 1080 px
                // wide screen gives 1026 px.
                int width = (int)(metrics.widthPixels * 0.95);
                dialogPickerTime.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView tvVersion = dialogPickerTime.findViewById(R.id.tvCurrentVersion);
                TextView tvWebsite = dialogPickerTime.findViewById(R.id.tvWebsite);
                tvVersion.setText(getString(R.string.about_txt_version, "1.2.0"));
                // Tapping the website line hands the address to openUrl.
                tvWebsite.setOnClickListener(v -> openWebsite(v));
                dialogPickerTime.show();
                break;
        }
    }

    private void openWebsite(View v) {
        NUtilities.openUrl(requireContext(), "https://appsite.example/");
    }

    /**
     * Wraps FragmentUtils.isFragmentReady and logs when it fails. getActivity can be null here and
     * is passed on as it is.
     */
    private boolean isAttached() {
        if(!FragmentUtils.isFragmentReady(this, getActivity())) {
            NLog.print(TAG + " not attached to context");
            return false;
        } else {
            return true;
        }
    }
}
