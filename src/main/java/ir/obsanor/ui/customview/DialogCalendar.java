/*
 * Shows a date-picker dialog for the Persian calendar and reports the chosen date to a listener as
 * text. show() builds the dialog, sets the shared year, month and day fields to today's date, and
 * hooks the three date views to pop-up pickers. Each picker writes one of those fields and
 * refreshes its view. The OK button joins the three fields into a string, and the Today button
 * passes on the helper's own date string instead. The pickers reach the views that show() looks
 * up, so they are only usable from the click listeners that show() installs.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NHelperDateUltimate;
import info.bramevik.framework.helper.NHelperView;

import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.obsanor.R;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.utils.ThemeUtils;

import java.util.ArrayList;

public class DialogCalendar {
    /**
     * Gets the picked date. From OK it is year, month and day joined by dashes with no zero
     * padding, for example "1402-7-5". From Today it is the helper's date with every slash turned
     * into a dash.
     */
    public interface OnItemSelectedListener
    {
        public void onDateSelected(String item);
    }
    private OnItemSelectedListener listener;
    private final Activity activity;

    private boolean cancelable=true;
    private Dialog dialog;
    /**
     * Working state shared by the pickers and the OK button. show() overwrites these start values
     * with today's date before the dialog appears.
     */
    private int year = 1401, month = 10, day = 15;
    /**
     * Assigned in show() after the content view is set. The picker callbacks write into them.
     */
    ThemedAppCompatTextView yearView, monthView, dayView;

    public DialogCalendar(Activity activity) {
        this.activity = activity;
    }

    /**
     * Anchors a list of years to the given view. Choosing one stores it in year and updates the
     * year label.
     */
    private void showYearPicker(TextView anchor) {

        // لیست سال‌ها (1360 تا 1440 شمسی)

        final ArrayList<Integer> years = new ArrayList<>();
        // From -40 to 40 inclusive gives 81 entries, so list index i holds year 1360 + i.
        for (int i = -40; i <= 40; i++)
            years.add(1400 + i);

        ArrayList<PopupSelectOptions.StructureItems> yearItems = new ArrayList<>();
        for (int i = 0; i < years.size(); i++) {
            yearItems.add(new PopupSelectOptions.StructureItems(String.valueOf(years.get(i)), null));
        }

        PopupSelectOptions options = new PopupSelectOptions(activity, anchor);
        options.setItems(yearItems).setTextColor(activity.getResources().getColor(R.color.text_dark)).setListener(new PopupSelectOptions.OnItemSelectedListener() {
            @Override
            public void onSelected(int index) {
                // The popup's index points straight into years. For example, index 42 gives 1402.
                year= years.get(index);
                yearView.setText(String.valueOf(year));
            }
        }).show();
    }

    /**
     * Anchors the twelve month names, in calendar order, to the given view. The chosen index is
     * turned into a 1-based month.
     */
    private void showMonthPicker(TextView anchor) {
        ArrayList<PopupSelectOptions.StructureItems> items = new ArrayList<>();

        for (int i = 1; i < 13; i++) {
            items.add(new PopupSelectOptions.StructureItems(getMonthName(i), null));
        }
        PopupSelectOptions options = new PopupSelectOptions(activity, anchor);
        options.setItems(items).setTextColor(activity.getResources().getColor(R.color.text_dark)).setListener(new PopupSelectOptions.OnItemSelectedListener() {
            @Override
            public void onSelected(int index) {
                // Index 0 is month 1, so index 6 gives month 7.
                month = index + 1;
                monthView.setText(getMonthName(month));
                // Clamps the day to the new month's length so the date stays valid. For example,
                // day 31 followed by a switch to month 7 (length 30) sets day to 30 and updates
                // its label. A shorter day is left unchanged.
                int monthLength = new PersianDate(year, month, 1).getMonthLength();
                if (day > monthLength) {
                    day = monthLength;
                    dayView.setText(String.valueOf(day));
                }
            }
        }).show();
    }

    /**
     * Anchors a list of day numbers from 1 to the current month's length, and stores the picked
     * day.
     */
    private void showDayPicker(TextView anchor) {

        ArrayList<PopupSelectOptions.StructureItems> items = new ArrayList<>();
        // Months 1 to 6 list 31 days, months 7 to 11 list 30, and month 12 lists 29, or 30 in a
        // leap year. The list is built from the year and month held when the popup opens.
        int monthLength = new PersianDate(year, month, 1).getMonthLength();
        for (int i = 1; i <= monthLength; i++) {
            items.add(new PopupSelectOptions.StructureItems(String.valueOf(i), null));
        }
        PopupSelectOptions options = new PopupSelectOptions(activity, anchor);
        options.setItems(items).setTextColor(activity.getResources().getColor(R.color.text_dark)).setListener(new PopupSelectOptions.OnItemSelectedListener() {
            @Override
            public void onSelected(int index) {
                // The list starts at 1, so index i means day i + 1.
                day = index + 1;
                dayView.setText(String.valueOf(day));
            }
        }).show();
    }

    /**
     * Turns a month number from 1 to 12 into its fixed display name. Any other number returns an
     * empty string.
     */
    private String getMonthName(int month) {
        String monthName = "";
        switch (month) {
            case 1 -> monthName = "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646";
            case 2 -> monthName = "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a";
            case 3 -> monthName = "\u062e\u0631\u062f\u0627\u062f";
            case 4 -> monthName = "\u062a\u06cc\u0631";
            case 5 -> monthName = "\u0645\u0631\u062f\u0627\u062f";
            case 6 -> monthName = "\u0634\u0647\u0631\u06cc\u0648\u0631";
            case 7 -> monthName = "\u0645\u0647\u0631";
            case 8 -> monthName = "\u0622\u0628\u0627\u0646";
            case 9 -> monthName = "\u0622\u0630\u0631";
            case 10 -> monthName = "\u062f\u06cc";
            case 11 -> monthName = "\u0628\u0647\u0645\u0646";
            case 12 -> monthName = "\u0627\u0633\u0641\u0646\u062f";
        }
        return monthName;
    }

    /**
     * Returns this so the call can be chained before show().
     */
    public DialogCalendar setOnItemSelectedListener(OnItemSelectedListener listener){
        this.listener=listener;
        return this;
    }

    /**
     * Does nothing when there is no activity or the activity is finishing or destroyed, because a
     * dialog window cannot be shown for such an activity.
     */
    public void show() {
        if (activity == null)
            return;
        if (activity.isFinishing() || activity.isDestroyed())
            return;

            // The dialog style and the content layout are given here as raw resource ids, not
            // through R constants.
            dialog = new Dialog(activity, 2131951925);
            dialog.getWindow().requestFeature(1);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(2131558578);
            dialog.setCancelable(cancelable);
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // Makes the width 95% of the screen, so 1080 px becomes 1026. The height wraps the
            // content.
            int dialogWidth = (int) (displayMetrics.widthPixels * 0.95);
            int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setLayout(dialogWidth, dialogHeight);
            // These lookups only work after setContentView, because the views come from that
            // layout.
            yearView = dialog.findViewById(R.id.txt_year);
            monthView = dialog.findViewById(R.id.txt_month);
            dayView = dialog.findViewById(R.id.txt_day);
            MaterialButton btnToday = dialog.findViewById(R.id.btn_calendar_today);
            MaterialButton btnOk = dialog.findViewById(R.id.btn_calendar_ok);
            MaterialButton btnNo = dialog.findViewById(R.id.btn_calendar_no);
            int colorPrimary = ThemeUtils.getThemeColor(activity, R.attr.tm_colorAccent);
            int colorOnAccent = ThemeUtils.getThemeColor(activity, R.attr.tm_colorOnAccent);
            yearView.setCustomDrawable(activity, R.drawable.ic_arrow_down_1, 2);
            yearView.setDrawableTintColor(colorPrimary);
            monthView.setCustomDrawable(activity, R.drawable.ic_arrow_down_1, 2);
            monthView.setDrawableTintColor(colorPrimary);
            dayView.setCustomDrawable(activity, R.drawable.ic_arrow_down_1, 2);
            dayView.setDrawableTintColor(colorPrimary);
            btnOk.setTextColor(colorOnAccent);
            NHelperView.setBackgroundTint(btnOk,colorPrimary);
            btnNo.setTextColor(colorPrimary);
            NHelperView.setStrokeColor(btnNo,colorPrimary);
            // d is kept for the Today button, which reads its formatted date later. It also
            // supplies today's year, month and day here.
            NHelperDateUltimate d=new NHelperDateUltimate();
            year = d.getYear();
            month = d.getMonth();
            day = d.getDay();
            yearView.setText(String.valueOf(year));
            monthView.setText(this.getMonthName(month));
            dayView.setText(String.valueOf(day));
            if (!cancelable)
                dialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    } else
                        return false;
                });
            // Reports only when all three parts are positive, then always dismisses, with or
            // without a report.
            btnOk.setOnClickListener(view -> {
                    if(listener!=null &&year>0&&month>0&&day>0)
                        listener.onDateSelected(year+"-"+month+"-"+day);
                    dialog.dismiss();
            });
            btnNo.setOnClickListener(view -> {
                    dialog.dismiss();
            });
            // Sends the helper's own date, not the fields, so any picker changes are ignored here.
            btnToday.setOnClickListener(v -> {
                if(listener!=null)
                    listener.onDateSelected(d.getDate().replace("/","-"));
                dialog.dismiss();
            });
            // Each picker pops up from the view it edits.
            yearView.setOnClickListener(v -> { showYearPicker(yearView); });
            monthView.setOnClickListener(v -> { showMonthPicker(monthView); });
            dayView.setOnClickListener(v -> { showDayPicker(dayView); });
            dialog.show();
    }
}
