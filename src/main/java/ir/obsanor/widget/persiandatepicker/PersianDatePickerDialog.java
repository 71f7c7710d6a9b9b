/*
 * Setters, some under two names, fill the fields. show() then builds the whole view in code: an
 * optional title, three NumberPicker wheels and three buttons, placed in a bottom sheet or in a
 * plain dialog. Any wheel change runs onWheelChanged, which caps the day wheel at the month's
 * length and rewrites the title from selectedDate(). The positive button marks the choice as made,
 * hands selectedDate() to the listener and dismisses. Every other way of closing reaches
 * onDismissed through the dismiss listener. The view fields hold the widgets of the latest show(),
 * so setters take effect only on the next show().
 */
package ir.obsanor.widget.persiandatepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.obsanor.utils.CalendarUtils;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

/**
 * Picks a Persian day with three wheels (year, month, day). The confirmed day goes to the listener
 * as a PersianCalendar that keeps the time of day of the initial date.
 */
public class PersianDatePickerDialog {

    /** Title types: none, the day with its week day, or the day alone ("1 فروردین 1403"). */
    public static final int NO_TITLE = 0;
    public static final int WEEKDAY_DAY_MONTH_YEAR = 1;
    public static final int DAY_MONTH_YEAR = 2;

    private final Context context;
    private String positiveText = "تایید";
    private String negativeText = "انصراف";
    private String todayText = "امروز";
    private boolean todayVisible;
    // The years of the lookup table, unless the caller narrows them.
    private int minYear = 1206;
    /**
     * A minYear above maxYear is tolerated: show() lifts the wheel's top to minYear, which gives a
     * wheel with a single year.
     */
    private int maxYear = 1497;
    /**
     * Every returned date takes its time of day from this value. The default is created with the
     * dialog object, so that moment's time is used unless setInitDate replaces it.
     */
    private PersianCalendar initDate = new PersianCalendar();
    /**
     * 0 means unset, and addButton then keeps the button's default colour.
     */
    private int actionTextColor;
    private Typeface typeface;
    private int titleType = DAY_MONTH_YEAR;
    private boolean showInBottomSheet;
    private PersianPickerListener listener;

    /**
     * show() creates these, and the click and change callbacks read them. They are null until
     * show() runs, which is why moveTo and onWheelChanged must not run before it.
     */
    private Dialog dialog;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private TextView titleView;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveText(String text) {
        positiveText = text;
        return this;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        return setPositiveText(text);
    }

    public PersianDatePickerDialog setNegativeText(String text) {
        negativeText = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        return setNegativeText(text);
    }

    public PersianDatePickerDialog setTodayText(String text) {
        todayText = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String text) {
        return setTodayText(text);
    }

    public PersianDatePickerDialog setTodayVisible(boolean visible) {
        todayVisible = visible;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        return setTodayVisible(visible);
    }

    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int year) {
        maxYear = year;
        return this;
    }

    public PersianDatePickerDialog setInitDate(PersianCalendar date) {
        initDate = date;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    public PersianDatePickerDialog setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeface) {
        return setTypeface(typeface);
    }

    public PersianDatePickerDialog setTitleType(int titleType) {
        this.titleType = titleType;
        return this;
    }

    public PersianDatePickerDialog setShowInBottomSheet(boolean bottomSheet) {
        showInBottomSheet = bottomSheet;
        return this;
    }

    public PersianDatePickerDialog setListener(PersianPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setVisibility(titleType == NO_TITLE ? View.GONE : View.VISIBLE);
        root.addView(titleView);

        // Left to right: year, month, day, so the day comes first when read from the right.
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = addWheel(wheels);
        monthPicker = addWheel(wheels);
        dayPicker = addWheel(wheels);
        root.addView(wheels);

        yearPicker.setMinValue(minYear);
        // Math.max keeps the top at least at the bottom; for example, min 1400 and max 1390 give a
        // wheel holding only 1400.
        yearPicker.setMaxValue(Math.max(minYear, maxYear));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The twelve names line up with the values 1 to 12. The Iranian names are always used
        // here, never the Afghan ones.
        monthPicker.setDisplayedValues(CalendarUtils.getPersianMonthNames(false));
        // The day wheel's maximum is set later by moveTo and onWheelChanged, not here.
        dayPicker.setMinValue(1);
        // This sets the starting day and writes the first title before any change listener is
        // attached.
        moveTo(initDate);
        // One listener is shared by all three wheels: any change recomputes the day range and the
        // title.
        NumberPicker.OnValueChangeListener onChange = (picker, oldValue, newValue) -> onWheelChanged();
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker.setOnValueChangedListener(onChange);

        LinearLayout buttons = new LinearLayout(context);
        Button positive = addButton(buttons, positiveText);
        Button negative = addButton(buttons, negativeText);
        Button today = addButton(buttons, todayText);
        // The today button is always built but stays GONE unless enabled, and then the other two
        // buttons split the row between them.
        today.setVisibility(todayVisible ? View.VISIBLE : View.GONE);
        root.addView(buttons);

        dialog = showInBottomSheet ? new BottomSheetDialog(context) : new AppCompatDialog(context);
        dialog.setContentView(root);
        // Closing without the positive button tells the listener the picker was dismissed.
        final boolean[] selected = {false};
        dialog.setOnDismissListener(d -> {
            if (!selected[0] && listener != null) {
                listener.onDismissed();
            }
        });
        positive.setOnClickListener(v -> {
            // Set before dismiss(), so the dismiss listener already sees the choice when it runs.
            selected[0] = true;
            if (listener != null) {
                // The listener gets the date while the dialog is still open.
                listener.onDateSelected(selectedDate());
            }
            dialog.dismiss();
        });
        negative.setOnClickListener(v -> dialog.dismiss());
        // Jumps the wheels to the current day without closing; the year is clamped into range like
        // any other date.
        today.setOnClickListener(v -> moveTo(new PersianCalendar()));
        dialog.show();
    }

    private NumberPicker addWheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        // A width of 0 with weight 1 gives the wheels equal shares of the row; addButton does the
        // same for the buttons.
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(context);
        button.setText(text);
        // With no background the buttons look like flat text actions.
        button.setBackground(null);
        if (actionTextColor != 0) {
            button.setTextColor(actionTextColor);
        }
        if (typeface != null) {
            button.setTypeface(typeface);
        }
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /** Sets the wheels to the given day; a year outside the range goes to its nearest end. */
    private void moveTo(PersianCalendar date) {
        // Example with the range 1206 to 1497: the year 1500 shows as 1497, and 1100 as 1206.
        yearPicker.setValue(Math.min(Math.max(date.getPersianYear(), yearPicker.getMinValue()), yearPicker.getMaxValue()));
        monthPicker.setValue(date.getPersianMonth());
        // The maximum is widened to 31 first, so any day from 1 to 31 can be set. Otherwise a 29-
        // or 30-day maximum left from an earlier month would clamp a day 31 before onWheelChanged
        // narrows the range again.
        dayPicker.setMaxValue(31);
        dayPicker.setValue(date.getPersianDay());
        onWheelChanged();
    }

    /** Keeps the day within the month's length and shows the chosen day in the title. */
    private void onWheelChanged() {
        // The length comes from the month's first day. Lowering the maximum makes NumberPicker
        // pull a larger current day down: day 31 becomes 30 when month 7, which has 30 days, is
        // picked.
        dayPicker.setMaxValue(new PersianDate(yearPicker.getValue(), monthPicker.getValue(), 1).getMonthLength());
        // Read after the day is bounded, so the title never names a day past the month's end.
        PersianCalendar date = selectedDate();
        // Any other type, NO_TITLE included, builds the short form, so a hidden title still gets
        // text.
        String title = titleType == WEEKDAY_DAY_MONTH_YEAR ? date.getPersianLongDate()
                : date.getPersianDay() + " " + date.getPersianMonthName() + " " + date.getPersianYear();
        titleView.setText(title);
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }
    }

    private PersianCalendar selectedDate() {
        // Copying initDate's instant keeps its time of day, and only year, month and day are
        // replaced. Each call makes a new object, so later wheel moves cannot change a date the
        // listener already holds.
        PersianCalendar date = new PersianCalendar(initDate.getTimeInMillis());
        date.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        return date;
    }
}
