/*
 * Opens screens of another app from this one. openToolAt checks two package ids in a fixed order
 * to find an installed copy. When one is found, an explicit Intent to that package's activity for
 * the tool id is started, with extras that depend on the tool. When none is found, a confirm
 * dialog appears, and confirming it opens a market store page. The caller's Activity is held
 * weakly and each entry point returns early if it is gone, finishing or destroyed, while the
 * application context serves the package checks, the market calls and the error toast.
 */
package ir.obsanor.utils.handlers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperMarket;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.ui.customview.NDialogConfirm;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The instance keeps no state beyond the two references and the tool map set up in the
 * constructor.
 */
public class BraranoHandler {
    // Tool type constants for clarity
    public final int TOOL_MAFATIH_CATEGORY = 1;
    /**
     * The tool ids are instance fields. They serve as keys of activityNames and as the toolId
     * values openToolAt accepts, and any id outside 1 to 6 is logged and ignored in openActivity.
     */
    public final int TOOL_SURE_LIST = 2;
    public final int TOOL_ZEKR_SHOMAR = 3;
    public final int TOOL_ZEKR_DAY = 4;
    public final int TOOL_MAFATIH_DETAIL = 5;
    public final int TOOL_SAHIFE_DETAIL = 6;

    // WeakReference to prevent memory leaks
    private final WeakReference<Activity> activityRef;
    /**
     * Null only when the constructor received a null activity; getInstalledPackage, openMarket and
     * openToolAt check for that case.
     */
    private final Context appContext;
    /**
     * Maps a tool id to an activity class suffix, which is appended to the detected package name.
     */
    private final Map<Integer, String> activityNames;

    /**
     * Constructor with null-safety
     */
    public BraranoHandler(Activity activity) {
        // Handle potential null activity safely
        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
            // Store application context to avoid leaks
            this.appContext = activity.getApplicationContext();
        } else {
            this.activityRef = new WeakReference<>(null);
            this.appContext = null;
            NLog.logDebug("BraranoHandler", "Activity passed to BraranoHandler is null");
        }

        // Initialize activity names map - centralized for easier maintenance
        this.activityNames = new HashMap<>();
        activityNames.put(TOOL_MAFATIH_CATEGORY, ".ui.activity.ActivityMafatihCategory");
        activityNames.put(TOOL_SURE_LIST, ".ui.activity.ActivitySureList");
        activityNames.put(TOOL_ZEKR_SHOMAR, ".ui.activity.ActivityZekrShomar");
        // Tool 4 reuses the activity of tool 3, and openActivity tells them apart with the
        // "forZekrDay" extra.
        activityNames.put(TOOL_ZEKR_DAY, ".ui.activity.ActivityZekrShomar");
        activityNames.put(TOOL_MAFATIH_DETAIL, ".ui.activity.ActivityMafatihDetail");
        activityNames.put(TOOL_SAHIFE_DETAIL, ".ui.activity.ActivitySahifeDetail");
    }

    /**
     * Check which package of Brarano is installed
     **/
private String getInstalledPackage() {
        // Returns the first of two package ids found installed, checked in fixed order. It returns
        // null when neither is installed, when the context is null, or when the check throws.
        if (appContext == null) {
            NLog.logDebug("BraranoHandler", "Cannot check installed packages: Context is null");
            return null;
        }

        try {
            boolean check_neg_negInstall = NHelperApp.isPackageInstalled(appContext, "com.negahetazehco.brarano");
            if (check_neg_negInstall)
                return "com.negahetazehco.brarano";

            boolean check_negInstall = NHelperApp.isPackageInstalled(appContext, "com.negahetazheco.brarano");
            if (check_negInstall)
                return "com.negahetazheco.brarano";

        } catch (Exception ex) {
            NLog.logDebug("BraranoHandler", "Error checking installed packages " +ex);
        }

        return null;
    }

    /**
     * Navigate to appropriate app market
     */
    private void openMarket() {
        if (appContext == null) {
            NLog.logDebug("BraranoHandler", "Cannot go to market: Context is null");
            return;
        }

        try {
            // Checks two market apps in order and opens the store page in the first one found. If
            // neither is installed, openStorePage is called with an empty store name. Exceptions
            // are logged and not rethrown.
            if (NHelperApp.isPackageInstalled(appContext, "com.farsitel.bazaar")) {
                NHelperMarket.openStorePage(appContext, "Cafebazaar", "com.negahetazehco.brarano");
            } else if (NHelperApp.isPackageInstalled(appContext, "ir.mservices.market")) {
                NHelperMarket.openStorePage(appContext, "Myket", "com.negahetazehco.brarano");
            } else {
                NHelperMarket.openStorePage(appContext, "", "com.negahetazheco.brarano");
            }
        } catch (Exception ex) {
            NLog.logDebug("BraranoHandler", "Error navigating to market " +ex);
        }
    }

    /**
     * Handle dialog confirmation
     */
    private void onInstallConfirmed(Boolean aBoolean) {

        // Unboxes the dialog result, and only true leads to the market.
        if (aBoolean) openMarket();
    }

    /**
     * Open specific activity for a tool
     */
    private void openActivity(int toolId, String packageName, int itemOrPage, int position) {
        Activity activity = activityRef.get();
        // Checked again here, not only in openToolAt, because the activity is held only weakly.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            NLog.logDebug("BraranoHandler", "Cannot open activity: Activity is null or destroyed");
            return;
        }

        String activityName = activityNames.get(toolId);
        if (activityName == null) {
            NLog.logDebug("BraranoHandler", "Activity name not found for toolId: " + toolId);
            return;
        }

        try {
            // Example: tool 2 with the first package id gives that id followed by
            // ".ui.activity.ActivitySureList", which names an explicit component in the other app.
            String className = packageName + activityName;

            Intent webIntent = new Intent();
            webIntent.setComponent(new ComponentName(packageName, className));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Add necessary extras based on tool type
            if (toolId == TOOL_ZEKR_DAY) {
                webIntent.putExtra("forZekrDay", true);
            } else if (toolId == TOOL_SURE_LIST) {
                // The page extra is always sent for the list tool, so openTool passes page 0.
                webIntent.putExtra("page", itemOrPage);
            } else if (toolId == TOOL_MAFATIH_DETAIL || toolId == TOOL_SAHIFE_DETAIL) {
                // Detail tools leave out item id and position when these are 0 or below, so
                // openTool(5) sends neither.
                if (itemOrPage > 0) webIntent.putExtra("itemid", itemOrPage);
                if (position > 0) webIntent.putExtra("position", position);
            }

            // A failure to start, such as no matching component in the installed package, is
            // caught and shown to the user as a short toast.
            activity.startActivity(webIntent);
        } catch (Exception ex) {
            NLog.logDebug("BraranoHandler", "Error opening activity " +ex );
            // Show error to user
            Toast.makeText(appContext, "خطا در اجرای برنامه حبل الایمان", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show dialog to install app
     */
    private void showInstallDialog() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            NLog.logDebug("BraranoHandler", "Cannot show dialog: Activity is null or destroyed");
            return;
        }

        try {
            // The dialog's result goes to onInstallConfirmed. If building or showing the dialog
            // throws, the market opens directly without asking.
            NDialogConfirm dialogConfirm = new NDialogConfirm(activity);
            dialogConfirm
                    .setMessage(R.string.showCafeBazaarLibrary)
                    .setConfirmText(R.string.install)
                    .setListener(this::onInstallConfirmed)
                    .show();
        } catch (Exception e) {
            // Handle any dialog exceptions
            NLog.logDebug("BraranoHandler", "Error showing install dialog " +e);
            // Fallback - directly open market
            openMarket();
        }
    }

    /**
     * Open a tool with default parameters
     */
    public void openTool(int toolId) {
        // Zero for both arguments means no item id or position for the detail tools, while the
        // list tool still receives page 0.
        openToolAt(toolId, 0, 0);
    }

    /**
     * Opens the tool in Brarano if it is installed, otherwise offers to install it
     */
    public void openToolAt(int toolId, int itemOrPage, int position) {
        // The guards run first, so neither branch starts for an Activity that is gone.
        // getInstalledPackage is queried on every call, so an install or removal between calls is
        // picked up.
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            NLog.logDebug("BraranoHandler", "Cannot handle tool: Activity is null or destroyed");
            return;
        }

        if (appContext == null) {
            NLog.logDebug("BraranoHandler", "Cannot handle tool: Context is null");
            return;
        }

        String installedPackage = getInstalledPackage();
        if (installedPackage != null) {
            openActivity(toolId, installedPackage, itemOrPage, position);
        } else {
            showInstallDialog();
        }
    }
}
