/*
 * Asks the remote API for the app's status and reports the outcome through
 * OnAppStatusCheckedListener. checkAppStatus optionally shows a loading dialog, fails at once
 * without network, and posts a successful result to ApplicationLoader's handler. handleStatus
 * stores the update version, and for status above 1 it shows an update dialog whose buttons depend
 * on the code. The user's choice is mapped to a callback, and each outcome hides the loading
 * dialog first. The listener should be set before checkAppStatus, since a null listener silently
 * drops results.
 */
package ir.obsanor.utils.app;

import android.app.Activity;
import android.content.Context;

import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.core.ApplicationLoader;
import ir.obsanor.data.api.remote.AppApiRemote;
import ir.obsanor.data.model.StatusAppModel;
import ir.obsanor.ui.customview.NDialogLoading;
import ir.obsanor.ui.customview.NDialogUpdateApp;
import ir.obsanor.ui.listeners.StatusAppListener;
import ir.obsanor.utils.MarketObject;

public class AppStatusManager {

    private Activity activity;
    private Context context;
    private NDialogLoading loadingDialog;
    private boolean showLoading = false;
    private OnAppStatusCheckedListener listener;

    /**
     * AppStatusManager
     *
     * @param activity    activity for show dialog
     * @param showLoading whether a loading dialog is shown while checking
     */
    public AppStatusManager(Activity activity, boolean showLoading) {
        // showLoading must be assigned before initLoadingDialog runs, because that method reads
        // it.
        this.activity = activity;
        this.showLoading = showLoading;
        // The application context serves preferences, the network check and opening URLs. The
        // activity is kept for dialogs and string lookups.
        this.context = activity.getApplicationContext();
        initLoadingDialog();
    }


    private void onUpToDate() {
        hideLoading();
        if (listener != null) {
            listener.onAppUpToDate();
        }
    }

    private void handleStatus(StatusAppModel statusAppModel) {
        // The update version is saved before status is inspected, so it is stored even when the
        // app is up to date.
        NHelperPreference.putInt(context, "UpdateVersion", statusAppModel.getUpdateVersion());

        // Status 1 or below means up to date. Codes 2, 3 and 4 select the dialog layout in
        // showUpdateDialog.
        if (statusAppModel.getStatus()> 1) {
            try {
                showUpdateDialog(statusAppModel.getStatus(), statusAppModel.getMessage(), statusAppModel.getLink());
            } catch (Exception err) {
                err.printStackTrace();
                onError(activity.getString(R.string.general_error));
            }
        } else {
            onUpToDate();
        }
    }

    private void onError(String error) {
        hideLoading();
        if (listener != null) {
            listener.onCheckError(error);
        }
    }

    private void onCancel() {
        hideLoading();
        if (listener != null) {
            listener.onUpdateCanceled();
        }
    }

    private void onLater() {
        hideLoading();
        if (listener != null) {
            listener.onUpdateLater();
        }
    }

    private void onOpenMarket(String link) {
        hideLoading();
        if (listener != null) {
            listener.onOpenMarket(link);
        }
        // The listener is notified before the URL is opened, with the same link that is then
        // opened.
        NUtilities.openUrl(context, link);
    }


    private void hideLoading() {
        if (showLoading && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * state true is the positive button. For code 4 that button reads "ignore" and cancels; for
     * other codes it opens the market link, so a link "L" becomes "L?p=<package>&market=<market
     * name>". A negative answer means "later" only for code 2 and cancel otherwise.
     */
    private void onUpdateDialogResult(int code, String link, Boolean state) {
        if (state) {
            if (code != 4) {
                onOpenMarket(link + "?p=" + context.getPackageName()
                        + "&market="
                        + MarketObject.getMarketName(context));

            } else {
                onCancel();
            }
        } else {
            if (code == 2) {
                onLater();
            } else {
                onCancel();
            }
        }
    }

    private void initLoadingDialog() {
        if (showLoading && loadingDialog == null) {
            loadingDialog = new NDialogLoading(activity).setCancelable(false);
        }
    }

    private void showUpdateDialog(int code, String message, String link) {
        if (activity == null) {
            NLog.print("Activity is null, cannot show dialog");
            onError("Activity is null, cannot show dialog");
            return;
        }

        // Code 3 shows update and ignore, code 4 shows only the default ignore, and any other code
        // shows update and not-now. A negativeTitle of 0 means no negative button is set.
        int positiveTitle = R.string.ignore;
        int negativeTitle;
        if (code == 3) {
            negativeTitle = R.string.ignore;
            positiveTitle = R.string.update;
        } else {
            if (code == 4) {
                negativeTitle = 0;
            } else {
                negativeTitle = R.string.not_now;
                positiveTitle = R.string.update;
            }
        }

        NDialogUpdateApp updateDialog = new NDialogUpdateApp(activity);
        updateDialog.setMessage(message);
        updateDialog.setListener(state -> {
            onUpdateDialogResult(code, link, state);
        });
        updateDialog.setPositiveText(positiveTitle);
        if (negativeTitle > 0) {
            updateDialog.setNegativeText(negativeTitle);
        }
        updateDialog.show();
    }

    /**
     * onStatusLoaded posts handleStatus to ApplicationLoader's handler before any dialog work.
     * onFail calls onError directly on whatever thread AppApiRemote uses.
     */
    public void checkAppStatus() {
        if (showLoading && loadingDialog != null) {
            loadingDialog.show();
        }

        if (NHelperNetwork.isConnected(context)) {
            // This local listener shadows the field of the same name; onError and the other
            // callbacks still use the field.
            StatusAppListener listener = new StatusAppListener() {
                @Override
                public void onFail(String error) {
                    NLog.print("checkApp onFail: " + error);
                    onError(error);
                }

                @Override
                public void onStatusLoaded(StatusAppModel statusAppModel) {
                    ApplicationLoader.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            handleStatus(statusAppModel);
                        }
                    });
                }
            };
            AppApiRemote appApiRemote = new AppApiRemote(context);
            appApiRemote.checkAppStatus(listener);
        } else {
            onError(activity.getString(R.string.no_connection_internet));
        }
    }

    public void setOnAppStatusCheckedListener(OnAppStatusCheckedListener listener) {
        this.listener = listener;
    }


    /**
     * Callbacks for the outcomes of a check. onOpenMarket receives the full market URL, including
     * the package and market query.
     */
    public interface OnAppStatusCheckedListener {
        void onAppUpToDate();

        void onUpdateLater();

        void onOpenMarket(String url);

        void onUpdateCanceled();

        void onCheckError(String error);
    }

}
