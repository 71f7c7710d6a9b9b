/*
 * Checks the device's date and time against a date and time fetched from a server during initial
 * setup, and marks each as correct or incorrect. On every resume it creates the loading dialog
 * once and, if a network is available, asks AppApiRemote for the server values. The callback
 * parses a "yyyy-MM-dd" date and an "HH:mm" time and compares each with the device clock cut to
 * the same precision. A wrong row gets a fail icon, a hint and a click into the system date
 * settings, and an error dialog lists the server values; when both match, the status text is
 * hidden. Without a network only the message view is shown, and Next and Back ask the host
 * InitialConfigActivity to change page.
 */
package ir.obsanor.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.data.api.remote.AppApiRemote;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.activity.InitialConfigActivity;
import ir.obsanor.ui.customview.NDialogError;
import ir.obsanor.ui.customview.NDialogLoading;
import ir.obsanor.ui.listeners.CheckTimeListener;
import ir.obsanor.utils.FragmentUtils;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InitialConfig3Fragment extends Fragment{

    private final static String logTag = InitialConfig3Fragment.class.getSimpleName();

    //region Vars
    private NDialogLoading loadingDialog;
    //endregion

    //region Layout Views
    private ThemedAppCompatTextView tvConfigStatus;
    
    /**
     * Date row: the container, its status icon, hint, value text and arrow; the hint and arrow
     * show only while the date is wrong.
     */
    private LinearLayout llCurrentDate;
    private ImageView imgConfigCurrentDate;
    private ThemedAppCompatTextView tvCurrentDateHint;
    private ThemedAppCompatTextView tvCurrentDateValue;
    private ImageView imgConfigCurrentDateMore;
    
    /**
     * Time row, laid out like the date row; its value shows the device's hours and minutes, not
     * the server's.
     */
    private LinearLayout llCurrentTime;
    private ImageView imgConfigCurrentTime;
    private ThemedAppCompatTextView tvCurrentTimeHint;
    private ThemedAppCompatTextView tvCurrentTimeValue;
    private ImageView imgConfigCurrentTimeMore;
    private MaterialButton btnNext;
    private MaterialButton btnBack;
    /**
     * Shown in place of both rows when no network is available.
     */
    private ThemedAppCompatTextView tvConfigMessage;
    //endregion

    // region Layout Permission Status
    private void setStepVisibility(boolean hasConnectionStatus) {

        // True shows the date and time rows and hides the message; false does the reverse.
        tvConfigMessage.setVisibility(hasConnectionStatus ? View.GONE : View.VISIBLE);
        llCurrentDate.setVisibility(hasConnectionStatus ? View.VISIBLE : View.GONE);
        llCurrentTime.setVisibility(hasConnectionStatus ? View.VISIBLE : View.GONE);
    }

    //endregion

    // region find View and InitoalView
    private void bindViews( View view) {

        // Every view field is assigned here, so this must run before bindListeners and before any
        // state update touches the views.
        this.tvConfigStatus = view.findViewById(R.id.tvConfigStatus);

        this.llCurrentDate = view.findViewById(R.id.llCurrentDate);
        this.imgConfigCurrentDate = view.findViewById(R.id.imgConfigCurrentDate);
        this.tvCurrentDateValue = view.findViewById(R.id.tvCurrentDateValue);
        this.tvCurrentDateHint = view.findViewById(R.id.tvCurrentDateHint);
        this.imgConfigCurrentDateMore = view.findViewById(R.id.imgConfigCurrentDateMore);

        this.llCurrentTime = view.findViewById(R.id.llCurrentTime);
        this.imgConfigCurrentTime = view.findViewById(R.id.imgConfigCurrentTime);
        this.tvCurrentTimeValue = view.findViewById(R.id.tvCurrentTimeValue);
        this.tvCurrentTimeHint = view.findViewById(R.id.tvCurrentTimeHint);
        this.imgConfigCurrentTimeMore = view.findViewById(R.id.imgConfigCurrentTimeMore);

        this.btnNext = view.findViewById(R.id.btnNext);
        this.btnBack = view.findViewById(R.id.btnBack);

        this.tvConfigMessage = view.findViewById(R.id.tvConfigMessage);

    }

    //endregion

    //region check Attached Fragment
    private boolean isAttached() {

        // Every click handler and callback in this class checks this first, so nothing needs the
        // context or activity after the fragment has left its host.
        if (!FragmentUtils.isFragmentReady(this, getActivity())) {
            NLog.logError(logTag + " not attached to context");
            return false;
        }

        return true;
    }

    //endregion

    //region listeners layout
    private void onCheckClick(View view) {
        // Reruns the server check; loadingDialog must already exist, which refreshState ensures on
        // each onResume.
        checkTimeFromServer();
    }

    private void onNextClick(View view) {
        // The host activity must be an InitialConfigActivity, or this cast throws.
        if (!isAttached()) return;
        ((InitialConfigActivity) requireActivity()).goToNextPage();
    }

    private void onBackClick(View view) {
        if (!isAttached()) return;
        ((InitialConfigActivity) requireActivity()).goToPreviousPage();
    }

    private void onDateSettingsClick(View view) {
        if (!isAttached()) return;
        // Opens the system date and time settings screen; it is attached only while the date is
        // wrong.
        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    private void onTimeSettingsClick(View view) {
        if (!isAttached()) return;
        // Opens the same system settings screen as the date row; it is attached only while the
        // time is wrong.
        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }


    //endregion

    // Factory method to create a new instance
    public static InitialConfig3Fragment newInstance() {
        return new InitialConfig3Fragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_initial_config_3, container, false);
        bindViews(view);
        bindListeners();
        return view;
    }

    private void bindListeners() {

        tvConfigStatus.setOnClickListener(this::onCheckClick);
        btnNext.setOnClickListener(this::onNextClick);
        btnBack.setOnClickListener(this::onBackClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the system settings checks the clock again.
        refreshState();
    }

    private void refreshState() {
        ensureLoadingDialog();
        checkTimeFromServer();
    }

    private void ensureLoadingDialog() {
        // Created once and reused by later checks; it is not cancelable, so the user cannot close
        // it while a request is running.
        if (loadingDialog == null) {
            loadingDialog = new NDialogLoading(requireActivity()).setCancelable(false);
        }
    }

    private void checkTimeFromServer() {

        if (!isAttached()) return;

        // Shown before the network test, so the branch with no network has to dismiss it at once.
        loadingDialog.show();

        if (NHelperNetwork.isNetworkAvailable(requireContext())){
            // Shows the date and time rows before the result arrives; their icons and values are
            // filled in by applyServerTime.
            setStepVisibility(true);

            // Both callbacks dismiss the dialog. When the fragment is detached, onFail skips
            // everything except the dismiss.
            CheckTimeListener callback = new CheckTimeListener() {

                @Override
                public void onTimesChecked(String[] configs) {
                    applyServerTime(configs);
                    loadingDialog.dismiss();
                }

                @Override
                public void onFail(String errorMessage) {
                    if (isAttached()) {
                        NToster.showShortToast(requireContext(), errorMessage);
                        NLog.print("checkApp onFail: " + errorMessage);
                    }
                    loadingDialog.dismiss();
                }
            };
            // A new AppApiRemote is built for every check, and the result comes back through the
            // callback above.
            AppApiRemote api = new AppApiRemote(requireContext());
            api.fetchServerTime(callback);
        }else {
            setStepVisibility(false);
            loadingDialog.dismiss();
        }
    }

    /**
     * Expects at least two entries: index 0 is the server date as "yyyy-MM-dd" and index 1 the
     * server time as "HH:mm".
     */
    private void applyServerTime(String[] serverCurrentTime) {

        if (!isAttached()) return;

        try {
            // --- Date check ---
            Date serverDateParsed = parseDateOrTime(serverCurrentTime[0], false);
            // When the server date cannot be parsed nothing below runs, and both rows keep
            // whatever they showed before.
            if (serverDateParsed == null) return;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Formatting today's date and parsing it back drops the time of day, so both Dates
            // fall at midnight of their day and the before/after tests below are false only when
            // the calendar days match.
            Date localDateParsed = dateFormat.parse(dateFormat.format(new Date()));
            boolean isDateCorrect = localDateParsed != null &&
                    !localDateParsed.before(serverDateParsed) &&
                    !localDateParsed.after(serverDateParsed);
            showDateState(isDateCorrect, serverDateParsed);
            bindDateClick(isDateCorrect);

            // --- Time check ---
            Date serverTimeParsed = parseDateOrTime(serverCurrentTime[1], true);
            if (serverTimeParsed == null) return;

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // The same round trip for "HH:mm": both Dates land on the epoch day with seconds
            // dropped, so they are equal only when hour and minute match; device 09:06 against
            // server 09:05 fails.
            Date localTimeParsed = timeFormat.parse(timeFormat.format(new Date()));
            boolean isTimeCorrect = localTimeParsed != null && localTimeParsed.equals(serverTimeParsed);
            // The time row gets the device time, so it displays the device's clock, not the
            // server's.
            showTimeState(isTimeCorrect, localTimeParsed);
            bindTimeClick(isTimeCorrect);

            // --- Errors ---
            String[] dateParts = serverCurrentTime[0].split("-");
            String serverDateString = String.format(Locale.getDefault(), "%s-%s-%s",
                    dateParts[2], dateParts[1], dateParts[0]);
            // %02d pads with zeros, so 9 hours 5 minutes prints as 09:05.
            String serverTimeString = String.format(Locale.getDefault(), "%02d:%02d",
                    serverTimeParsed.getHours(), serverTimeParsed.getMinutes());
            // Only the wrong values are passed on; an empty string tells showErrorDialog that part
            // is correct.
            if (!isDateCorrect || !isTimeCorrect) {
                if (isDateCorrect) showErrorDialog("", serverTimeString);
                else if (isTimeCorrect) showErrorDialog(serverDateString, "");
                else showErrorDialog(serverDateString, serverTimeString);
            }else {
                // Hiding the status text also hides its tap-to-recheck target once both values
                // match.
                tvConfigStatus.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            // A failure to parse the device's own formatted date or time is only logged; the rows
            // keep their current state.
            String msg = "Date check error: " + e.getMessage();
            NLog.logError(msg);
        }
    }

    /**
     * Rebinding on every check removes the settings click from the row once its date has become
     * correct.
     */
    private void bindDateClick(boolean isDateCorrect) {
        if (!isDateCorrect) {
            llCurrentDate.setOnClickListener(this::onDateSettingsClick);
        } else {
            llCurrentDate.setOnClickListener(null); // remove click
        }
    }

    private void bindTimeClick(boolean isTimeCorrect) {
        if (!isTimeCorrect) {
            llCurrentTime.setOnClickListener(this::onTimeSettingsClick);
        } else {
            llCurrentTime.setOnClickListener(null); // remove click
        }
    }

    /**
     * Picks one of three strings by which arguments are non-empty; the composed text becomes the
     * dialog title and a fixed string resource becomes its body.
     */
    private void showErrorDialog(String date, String time) {

        if (!isAttached()) return;

        String message;

        if(!NHelperString.isNullOrEmpty(date) && !NHelperString.isNullOrEmpty(time)) {
            message = requireContext().getString(R.string.dialog_msg_error_dialog_time_date, date,time);
        } else if(!NHelperString.isNullOrEmpty(date)) {
            message = requireContext().getString(R.string.dialog_msg_error_dialog_time_date_date, date);
        } else {
            message = requireContext().getString(R.string.dialog_msg_error_dialog_time_date_time, time);
        }

        new NDialogError(requireActivity())
                .setMessage(R.string.dialog_msg_confirm_networkNotAvailable)
                .setTitle(message)
                .setCancelable(true)
                .setListener(this::onErrorDialogConfirm)
                .show();
    }

    /**
     * Only a yes answer opens the system date settings; any other answer only leaves the dialog.
     */
    private void onErrorDialogConfirm(Boolean isYesAnswer) {
        if (isYesAnswer) {
            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
        }
    }

    /**
     * Returns null instead of throwing on bad input, which tells applyServerTime to stop; an
     * "HH:mm" result falls on the epoch day.
     */
    private Date parseDateOrTime(String value, boolean isTime) {
        try {
            String pattern = isTime ? "HH:mm" : "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            return sdf.parse(value);
        } catch (ParseException e) {
            NLog.logError("Parse error: " + e.getMessage());
            return null;
        }
    }

    private void showDateState(boolean isCorrect, Date serverDate) {
        int resImgId = isCorrect ? R.drawable.icon_line_status_success : R.drawable.icon_line_status_fail;
        // A correct value uses the theme's colorPrimary, resolved to a resource ID; a wrong one
        // uses a fixed red.
        int resColorId = isCorrect ? ThemeUtils.getThemeResourceId(requireContext(), R.attr.colorPrimary) : R.color.color_red_e62e2e;

        NHelperView.setImageRes(requireContext(),imgConfigCurrentDate, resImgId);
        NHelperView.setImageTintRes(requireContext(),imgConfigCurrentDate, resColorId);

        tvCurrentDateHint.setVisibility(isCorrect ? View.GONE : View.VISIBLE);
        imgConfigCurrentDateMore.setVisibility(isCorrect ? View.GONE : View.VISIBLE);

        // The value text shows the server date as a Persian long date, built from its
        // milliseconds.
        PersianCalendar calendar = new PersianCalendar(serverDate.getTime());
        String date = calendar.getPersianLongDate();
        tvCurrentDateValue.setText(date);
    }

    private void showTimeState(boolean isCorrect,Date deviceTime) {
        int resImgId = isCorrect ? R.drawable.icon_line_status_success : R.drawable.icon_line_status_fail;
        int resColorId = isCorrect ? ThemeUtils.getThemeResourceId(requireContext(), R.attr.colorPrimary) : R.color.color_red_e62e2e;
        NHelperView.setImageRes(requireContext(),imgConfigCurrentTime, resImgId);
        NHelperView.setImageTintRes(requireContext(),imgConfigCurrentTime, resColorId);

        tvCurrentTimeHint.setVisibility(isCorrect ? View.GONE : View.VISIBLE);
        imgConfigCurrentTimeMore.setVisibility(isCorrect ? View.GONE : View.VISIBLE);

        // When deviceTime is null the value text keeps its old content; hours and minutes are
        // zero-padded, as in applyServerTime.
        if (deviceTime != null) {
            String time = String.format(Locale.getDefault(), "%02d:%02d", deviceTime.getHours(), deviceTime.getMinutes());
            tvCurrentTimeValue.setText(time);
        }
    }

}
