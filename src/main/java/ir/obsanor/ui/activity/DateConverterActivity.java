/*
 * Lets the user pick a date in one of three calendars and shows the same day in the other two,
 * with its weekday, a leap-year badge and its distance from the starting date. Index 0 is Persian,
 * 1 is Islamic and any other value is Gregorian. All state passes through currentJdn. A picker or
 * the four-digit year field writes year, month or day, and updateJdn turns them into a JDN.
 * refreshDisplay then converts that JDN back into the selected calendar and rewrites year, month,
 * day and every view. bindViews must run before initData because both initData and refreshDisplay
 * read the ui fields.
 */
package ir.obsanor.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperTextSize;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.brarano.persiancalendar.core.models.CivilDate;
import ir.brarano.persiancalendar.core.models.IslamicDate;
import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.brarano.persiancalendar.core.models.TwelveMonthsYear;
import ir.obsanor.R;
import ir.obsanor.theme.ui.customView.ThemedAppCompatEditText;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.ui.customview.NDialogSelectOptions;
import ir.obsanor.utils.CalendarUtils;
import ir.obsanor.utils.EditTextUtils;
import ir.obsanor.utils.Preference;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;

public class DateConverterActivity extends NAppCompatActivity {

    /**
     * Indexed directly by calendarType, so its order must match the 0 Persian, 1 Islamic, other
     * Gregorian branches used throughout.
     */
    private String[] calendarTypeNames;
    /**
     * The three month-name arrays are indexed by month - 1, so each needs twelve entries for a
     * 1-based month from 1 to 12.
     */
    private String[] persianMonthNames;
    private String[] islamicMonthNames;
    private String[] civilMonthNames;
    private PersianCalendar today;
    private Ui ui;
    /**
     * Only 0 and 1 have their own branches; every other value takes the Gregorian default path in
     * each switch.
     */
    private int calendarType = 0;
    private int year = 0;
    private int month = 0;
    private int day = 1;
    private String weekdayName = "";
    /**
     * Julian Day Number of the shown date; it is the single value all three calendar views are
     * derived from.
     */
    private long currentJdn = 0;
    /**
     * Fixed once in initData at today's Persian date and never changed, so every difference is
     * measured from the day the screen opened.
     */
    private long baseJdn = 0;
    // Set while the year field is filled from code so the text watcher ignores it
    boolean ignoreTextChange = false;


    private void setupActionBar() {
        actionBarSetTitle(2131886312);
        actionBarBackIconShow();
    }

    /**
     * Updates the JDN based on the currently selected year, month, and day,
     * according to the active calendar type.
     * The JDN is the fundamental reference point for date conversions.
     */
    private void updateJdn() {
        // Builds the date from the current fields in the selected calendar only; refreshDisplay
        // must follow so the other two calendars and the fields themselves are rebuilt from the
        // new JDN.
        switch (calendarType) {
            case 0: //persian
                PersianDate persianDate = new PersianDate(year, month, day);
                currentJdn = persianDate.toJdn();
                break;
            case 1: //islamic
                IslamicDate islamicDate = new IslamicDate(year, month, day);
                // The stored offset is negated here and applied with its own sign in
                // refreshDisplay, so the two conversions pair up. With offset 1, an entered
                // Islamic day is shifted back one before the JDN is taken, and shifted forward one
                // again when shown.
                int owghatOffset = getOwghatArabicOffset();
                if(owghatOffset != 0)
                    islamicDate.applyOffset(-owghatOffset, false);
                currentJdn = islamicDate.toJdn();
                break;
            default: //gregorian
                CivilDate civilDate = new CivilDate(year, month, day);
                currentJdn = civilDate.toJdn();
                break;
        }
    }

    /**
     * Updates the font styling of the date views
     * depending on the currently selected calendar type.
     */
    private void updateViewVisibility() {
        // Only fonts change here, not visibility. The Persian and Islamic branches turn Roboto off
        // on the main texts, and the Gregorian branch turns it on.
        switch (calendarType) {
            case 0:
            case 1:
                ui.convertedDate2Text.setRobotoOrDefault(getContext(), true);
                ui.dayEditText.setMonospaceEnabled(getContext(), false);
                ui.monthText.setRobotoOrDefault(getContext(), false);
                ui.dayText.setRobotoOrDefault(getContext(), false);
                ui.dateText.setRobotoOrDefault(getContext(), false);
                ui.differenceText.setRobotoOrDefault(getContext(), false);
                break;
            case 2:
                ui.convertedDate2Text.setRobotoOrDefault(getContext(), false);
                ui.dayEditText.setMonospaceEnabled(getContext(), true);
                ui.monthText.setRobotoOrDefault(getContext(), true);
                ui.dayText.setRobotoOrDefault(getContext(), true);
                ui.dateText.setRobotoOrDefault(getContext(), true);
                ui.differenceText.setRobotoOrDefault(getContext(), true);
                break;
        }
    }

    /**
     * Refreshes the displayed date information by converting the current JDN (Julian Day Number)
     * to the selected calendar type. It updates the day, month, and year values for display purposes.
     * The method also formats and shows the converted date in two additional calendar types,
     * calculates the time difference from the initial date, and updates related UI elements.
     * If an exception occurs, it displays an error toast.
     */
    private void refreshDisplay() {
        // Any exception in the conversion or UI updates falls to the outer catch, which shows a
        // short error toast instead of crashing the screen.
        try {
            NLog.print("currentJdn " + currentJdn);
            NLog.print("selectedDate " + year + "-" + month + "-" + day);
            int owghatOffset = getOwghatArabicOffset();

            String[] monthArr;
            String[] dateText1Arr;
            String[] dateText2Arr;
            CivilDate civilDate;
            IslamicDate islamicDate;
            PersianDate persianDate;
            String dateText1;
            String dateText2;
            boolean isLeapYear;
            // Each branch recomputes day, month and year from currentJdn, so an out-of-range input
            // is replaced by whatever date that JDN really is in the selected calendar.
            switch (calendarType) {
                case 0:
                    monthArr = persianMonthNames;
                    dateText1Arr = islamicMonthNames;
                    dateText2Arr = civilMonthNames;
                    persianDate = new PersianDate(currentJdn);
                    weekdayName = persianDate.getDayOfWeekName();
                    day = persianDate.getDayOfMonth();
                    month = persianDate.getMonth();
                    year = persianDate.getYear();
                    islamicDate = new IslamicDate(currentJdn);
                    if(owghatOffset != 0)
                        islamicDate.applyOffset(owghatOffset, false);
                    civilDate = new CivilDate(currentJdn);
                    dateText1 = islamicDate.toString().replace("-", "/");
                    dateText2 = civilDate.getYear() + "/" + civilDate.getMonth() + "/" + civilDate.getDayOfMonth();
                    // Persian leap status comes from the library, while the other two branches
                    // measure the year's length in days.
                    isLeapYear = persianDate.isLeap();
                    break;
                case 1:
                    monthArr = islamicMonthNames;
                    dateText1Arr = persianMonthNames;
                    dateText2Arr = civilMonthNames;
                    islamicDate = new IslamicDate(currentJdn);
                    if(owghatOffset != 0)
                        islamicDate.applyOffset(owghatOffset, false);
                    weekdayName = islamicDate.getDayOfWeekName();
                    day = islamicDate.getDayOfMonth();
                    month = islamicDate.getMonth();
                    year = islamicDate.getYear();
                    civilDate = new CivilDate(currentJdn);
                    persianDate = new PersianDate(currentJdn);
                    dateText1 = persianDate.toString().replace("-", "/");
                    dateText2 = civilDate.getYear() + "/" + civilDate.getMonth() + "/" + civilDate.getDayOfMonth();
                    // An Islamic year counts as leap when it spans 355 days instead of 354,
                    // measured as the JDN gap between 1 Muharram of this year and of the next.
                    isLeapYear = new IslamicDate(year + 1, 1, 1).toJdn() - new IslamicDate(year, 1, 1).toJdn() == 355;
                    break;
                default:
                    monthArr = civilMonthNames;
                    dateText1Arr = persianMonthNames;
                    dateText2Arr = islamicMonthNames;
                    civilDate = new CivilDate(currentJdn);
                    weekdayName = civilDate.getDayOfWeekName();
                    day = civilDate.getDayOfMonth();
                    month = civilDate.getMonth();
                    year = civilDate.getYear();
                    islamicDate = new IslamicDate(currentJdn);
                    if(owghatOffset != 0)
                        islamicDate.applyOffset(owghatOffset, false);
                    persianDate = new PersianDate(currentJdn);
                    dateText1 = persianDate.toString().replace("-", "/");
                    dateText2 = islamicDate.toString().replace("-", "/");
                    // A Gregorian year counts as leap when 1 January to the next 1 January is 366
                    // days; for 2024 the gap is 366, so the badge shows.
                    isLeapYear = new CivilDate(year + 1, 1, 1).toJdn() - new CivilDate(year, 1, 1).toJdn() == 366;
                    break;
            }



            NLog.print("currentJdn2 " + currentJdn);
            NLog.print("selectedDate2 " + year + "-" + month + "-" + day);

            ui.calendarTypeText.setText(calendarTypeNames[calendarType]);
            // Without the flag, writing a four-digit year here would fire the text watcher, which
            // calls updateJdn and refreshDisplay again and re-enters this method.
            ignoreTextChange = true;
            EditTextUtils.setTextWithCursor(ui.dayEditText, String.valueOf(year));
            ignoreTextChange = false;
            // Month names are taken from the array of the selected calendar, with month - 1 as the
            // index.
            ui.monthText.setText(monthArr[month - 1]);
            ui.dayText.setText(String.valueOf(day));

            // A failure while formatting the two converted dates is only logged, so the header,
            // badge and difference below are still updated.
            try {
                setDateText(dateText1, dateText1Arr, ui.tvConvertedDate1);
                setDateText(dateText2, dateText2Arr, ui.convertedDate2Text);

            } catch (Exception e) {
                e.printStackTrace();
            }

            updateViewVisibility();

            // The base date is rebuilt in the same calendar as the shown date, so the difference
            // is taken between two dates of one kind.
            long timeDifference;
            switch (calendarType) {
                case 0:
                    timeDifference = TwelveMonthsYear.difference(new PersianDate(baseJdn), persianDate);
                    ui.convertedDate2Text.setRobotoOrDefault(getContext(), true);
                    break;
                case 1:
                    timeDifference = TwelveMonthsYear.difference(new IslamicDate(baseJdn), islamicDate);
                    ui.convertedDate2Text.setRobotoOrDefault(getContext(), true);
                    break;
                default:
                    timeDifference = TwelveMonthsYear.difference(new CivilDate(baseJdn), civilDate);
                    break;
            }

            String fullDateText = weekdayName + " " + day + " " + monthArr[month - 1] + " " + year;
            ui.leapYearBadge.setVisibility(isLeapYear ? View.VISIBLE : View.GONE);
            ui.dateText.setText(fullDateText);

            // Zero, the starting date itself, shows dashes; otherwise the sign picks one of two
            // formatted strings and the absolute value fills them.
            if (timeDifference == 0) {
                ui.differenceText.setText("---");
            } else {
                String suffix = getString(timeDifference > 0 ? 2131886309 : 2131886310, Math.abs(timeDifference));
                ui.differenceText.setText(suffix);
            }

        } catch (Exception e) {
            e.printStackTrace();
            NToster.showShortToast(getContext(), 2131886405);
        }
    }
    /**
     * Expects year/month/day text. For "1445/9/10" it shows "10", the ninth name of monthArr, then
     * "1445". Anything that does not split into three valid parts shows dashes.
     */
    private void setDateText(String dateStr, String[] monthArr, TextView textView) {
        String[] parts = dateStr.split("/");
        if (parts.length == 3 && isValidDate(parts)) {
            textView.setText(parts[2] + " " + monthArr[Integer.parseInt(parts[1]) - 1] + " " + parts[0]);
        } else {
            textView.setText("-------------");
        }
    }

    /**
     * Displays a dialog allowing the user to select a day of the month.
     * The number of displayed days adjusts based on the current calendar type
     * and month to avoid invalid selections (e.g., 31st of February).
     *
     */
    private void showDayDialog() {
        // The list has the days of the shown month in the selected calendar, so leap years get
        // Esfand 30, Dhu al-Hijjah 30 and February 29.
        ArrayList<NDialogSelectOptions.StructureItems> dayList = new ArrayList<>();

        // The list length comes from the real month length, so a 29- or 30-day month offers only
        // that many choices.
        int monthLength = getMonthLength();
        for (int i = 1; i <= monthLength; i++) {
            dayList.add(new NDialogSelectOptions.StructureItems(String.valueOf(i), null));

        }

        // Rows are 0-based, so the current day is preselected at index day - 1.
        new NDialogSelectOptions(getActivity())
                .setMessage(getString(2131887123))
                .setItems(dayList)
                .setSelectedIndex(day - 1)
                .setTextColor(2131101008)
                .setTextSize(NHelperTextSize.getDimensionOr(getContext(), 2131166076, 16))
                .setShowRadio(true).setBottomSheet(true).setDismissOnSelect(true)
                .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int selectedIndex) {
                        // The row index is turned back into a 1-based day before the JDN is
                        // rebuilt.
                        day = selectedIndex + 1;
                        updateJdn();
                        refreshDisplay();
                    }
                })
                .show();
    }

    /**
     * Days from the first of the shown month to the first of the next, in the selected calendar.
     */
    private int getMonthLength() {
        // For month 12 of year 1402 the next month is 1 of 1403 (12 % 12 + 1 = 1). For month 5 it
        // is month 6 of the same year. The return value is the JDN gap between the two firsts.
        int nextYear = month == 12 ? year + 1 : year;
        int nextMonth = month % 12 + 1;
        switch (calendarType) {
            case 0:
                return (int) (new PersianDate(nextYear, nextMonth, 1).toJdn() - new PersianDate(year, month, 1).toJdn());
            case 1:
                return (int) (new IslamicDate(nextYear, nextMonth, 1).toJdn() - new IslamicDate(year, month, 1).toJdn());
            default:
                return (int) (new CivilDate(nextYear, nextMonth, 1).toJdn() - new CivilDate(year, month, 1).toJdn());
        }
    }

    /**
     * Displays a dialog allowing the user to select a month based on the currently selected
     * calendar type. The available months are populated dynamically using the corresponding
     * month names. The currently selected month is indicated in the dialog.
     * Upon selection, the month value is updated, the JDN is recalculated, and the display is refreshed.
     *
     */
    private void showMonthDialog() {
        ArrayList<NDialogSelectOptions.StructureItems> monthItems = new ArrayList<>();
        // Month names follow the selected calendar, so row i maps to month i + 1.
        String[] monthList = calendarType == 0 ? persianMonthNames :
                (calendarType == 1 ? islamicMonthNames : civilMonthNames);

        for (String m : monthList) {
            monthItems.add(new NDialogSelectOptions.StructureItems(m, null));
        }

        new NDialogSelectOptions(getActivity())
                .setMessage(getString(2131887126))
                .setItems(monthItems)
                .setSelectedIndex(month - 1)
                .setTextColor(2131101008)
                .setTextSize(NHelperTextSize.getDimensionOr(getContext(), 2131166076, 16))
                .setShowRadio(true).setBottomSheet(true).setDismissOnSelect(true)
                .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int selectedIndex) {
                        month = selectedIndex + 1;
                        updateJdn();
                        refreshDisplay();
                    }
                })
                .show();
    }

    /**
     * Displays a dialog allowing the user to select the calendar type
     * (Persian, Islamic/Arabic or Gregorian).
     * When a type is selected, the internal calendarType is updated,
     * and the display is refreshed accordingly.
     */
    private void showCalendarTypeDialog() {
        ArrayList<NDialogSelectOptions.StructureItems> options = new ArrayList<>();

        for (String item : calendarTypeNames) {
            options.add(new NDialogSelectOptions.StructureItems(item, null));
        }

        new NDialogSelectOptions(getActivity())
                .setMessage(getString(2131886179))
                .setItems(options)
                .setSelectedIndex(calendarType)
                .setTextColor(2131101008)
                .setTextSize(NHelperTextSize.getDimensionOr(getContext(), 2131166076, 16))
                .setShowRadio(true).setBottomSheet(true).setDismissOnSelect(true)
                .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int selectedIndex) {
                        // Only the calendar changes and currentJdn is kept, so refreshDisplay
                        // shows the same day expressed in the newly chosen calendar.
                        calendarType = selectedIndex;
                        refreshDisplay();
                    }
                })
                .show();
    }


    /**
     * Read from the "config" preferences on every call, so a changed offset takes effect on the
     * next conversion. When the key is absent it returns 0, which the callers treat as no shift.
     */
    private int getOwghatArabicOffset() {
        SharedPreferences preferences = getContext().getSharedPreferences("config", MODE_PRIVATE);
        int selectedArabicOwghat = preferences.getInt("OwghatArabicEdit", 0);
        return selectedArabicOwghat;
    }

    /**
     * Reference data and today's fields are set before refreshDisplay, and the listeners are
     * attached last so the first display cannot trigger the year watcher.
     */
    private void initData() {
        setupActionBar();
        today = new PersianCalendar();
        NLog.printSeparator();
        NLog.print("DateConverterActivity persianCalendar " + today.getPersianLongDateAndTime());
        NLog.printSeparator();

        calendarTypeNames = CalendarUtils.getCalendarTypeNames(getContext());
        persianMonthNames = CalendarUtils.getPersianMonthNames(false);
        islamicMonthNames = CalendarUtils.getIslamicMonthNames();
        civilMonthNames = CalendarUtils.getCivilMonthNames();
        calendarType = 0;
        month = today.getPersianMonth();
        day = today.getPersianDay();
        weekdayName = today.getPersianWeekDayName();
        year = today.getPersianYear();
        ui.differenceText.setText("---");
        ui.dateText.setText(today.getPersianLongDate());

        // currentJdn and baseJdn start equal, so the first display shows a difference of zero.
        PersianDate baseDate = new PersianDate(today.getPersianYear(), today.getPersianMonth(), today.getPersianDay());
        currentJdn = baseDate.toJdn();
        baseJdn = baseDate.toJdn();

        refreshDisplay();

        setListeners();

    }

    /**
     * The theme is applied before setContentView so the inflated views use it. All view lookups
     * happen here, so this must run before anything reads ui.
     */
    private void bindViews() {
        applyTheme(); //Apply app Theme
        setContentView(2131558432);
        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext())); //If you want the screen don't dimmed.

        ui = new Ui();
        ui.llCalendarType = findViewById(R.id.llCalendarType);
        ui.calendarTypeText = findViewById(R.id.calendarTypeText);
        ui.dayEditText = findViewById(R.id.dayEditText);
        ui.llCalendarMonth = findViewById(R.id.llCalendarMonth);
        ui.monthText = findViewById(R.id.monthText);
        ui.llCalendarDay = findViewById(R.id.llCalendarDay);
        ui.dayText = findViewById(R.id.dayText);
        ui.dateText = findViewById(R.id.dateText);
        ui.leapYearBadge = findViewById(R.id.leapYearBadge);
        ui.convertedDate2Text = findViewById(R.id.convertedDate2Text);
        ui.tvConvertedDate1 = findViewById(R.id.tvConvertedDate1);
        ui.differenceText = findViewById(R.id.differenceText);
    }

    /**
     * Accepts the parts only when all three parse as integers greater than zero; text that is not
     * a number returns false instead of throwing.
     */
    private boolean isValidDate(String[] dateParts) {
        try {
            int year = Integer.parseInt(dateParts[2]);
            int month = Integer.parseInt(dateParts[1]);
            int day = Integer.parseInt(dateParts[0]);
            return day > 0 && month > 0 && year > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void onCalendarTypeClick(View view) {
        showCalendarTypeDialog();
    }

    private void onMonthClick(View view) {
        showMonthDialog();
    }

    private void onDayClick(View view) {
        showDayDialog();
    }

    /**
     * Each row opens its own selection dialog; the editable field handles the year.
     */
    private void setListeners() {
        ui.llCalendarType.setOnClickListener(this::onCalendarTypeClick);
        ui.llCalendarMonth.setOnClickListener(this::onMonthClick);
        ui.llCalendarDay.setOnClickListener(this::onDayClick);
        ui.dayEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a trimmed entry of exactly four characters is used, so the partial input
                // typed on the way to a year is ignored.
                if (!ignoreTextChange && ui.dayEditText.getText().toString().trim().length() == 4) {
                    year = Integer.parseInt(ui.dayEditText.getText().toString().trim());
                    updateJdn();
                    refreshDisplay();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        initData();
    }

    /**
     * Holds the view references found in bindViews, so the rest of the class reads views through
     * ui rather than by id.
     */
    private class Ui {
        LinearLayout llCalendarType;
        ThemedAppCompatTextView calendarTypeText;
        ThemedAppCompatEditText dayEditText;
        LinearLayout llCalendarMonth;
        ThemedAppCompatTextView monthText;
        LinearLayout llCalendarDay;
        ThemedAppCompatTextView dayText;
        ThemedAppCompatTextView dateText;
        ThemedAppCompatTextView leapYearBadge;
        ThemedAppCompatTextView convertedDate2Text;
        TextView tvConvertedDate1;
        ThemedAppCompatTextView differenceText;
    }

}
