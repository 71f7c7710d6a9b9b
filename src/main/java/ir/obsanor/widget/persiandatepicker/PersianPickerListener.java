package ir.obsanor.widget.persiandatepicker;

import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

/**
 * Answers of PersianDatePickerDialog: the confirmed day, or a close without one.
 */
public interface PersianPickerListener {

    void onDateSelected(PersianCalendar persianCalendar);

    void onDismissed();
}
