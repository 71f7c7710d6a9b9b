/*
 * Opens ReminderAddActivity with a dateDue extra, taps the start-date label and drives the Persian
 * date picker's NumberPickers directly. The wheels come from a pre-order walk of the dialog's
 * decor view, so indexes 0, 1 and 2 are the year, month and day only because of their order in the
 * layout. After confirming, the label must show the chosen day and the dialog must be closed.
 * PersianCalendar then converts that day to the Gregorian date and weekday code.
 */
package ir.obsanor.widget.persiandatepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ir.obsanor.R;
import ir.obsanor.ui.activity.ReminderAddActivity;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

@RunWith(RobolectricTestRunner.class)
public class PersianDatePickerDialogTest {

    @Test
    public void reminderDatePickerHandsBackTheChosenDay() {
        // The extra is written with dashes and no zero padding; the label shows day, Persian month
        // name and year.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReminderAddActivity.class).putExtra("dateDue", "1403-1-1");
        Activity activity = Robolectric.buildActivity(ReminderAddActivity.class, intent).setup().get();
        TextView dateStart = activity.findViewById(R.id.tvReminderDateStart);
        assertEquals("1 فروردین 1403", dateStart.getText().toString());

        dateStart.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        for (View v : views) if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
        assertEquals(1403, wheels.get(0).getValue());
        // The year wheel's upper bound here is one past the preselected year.
        assertEquals(1404, wheels.get(0).getMaxValue());
        assertTrue(hasText(views, "1 فروردین 1403"));

        // Esfand 30 of the leap year 1403 is 20 March 2025.
        wheels.get(1).setValue(12);
        // NumberPicker.setValue clamps to the wheel's range. If the day wheel stopped at 29 for
        // Esfand, the label would read 29 and the assertion below would fail.
        wheels.get(2).setValue(30);
        click(views, "باشه");
        assertEquals("30 اسفند 1403", dateStart.getText().toString());
        assertFalse(dialog.isShowing());

        PersianCalendar chosen = new PersianCalendar();
        chosen.parseDate("1403/12/30");
        assertEquals(2025, chosen.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, chosen.get(Calendar.MONTH));
        assertEquals(20, chosen.get(Calendar.DAY_OF_MONTH));
        assertEquals("THU", chosen.getWeekDayCode());
    }

    private static void collect(View view, List<View> out) {
        // Adds each view before its children, and that order decides which NumberPicker is which
        // index for the caller.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static boolean hasText(List<View> views, String text) {
        for (View v : views) if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        return false;
    }

    private static void click(List<View> views, String text) {
        // Clicks every TextView with the text, not only the first, then idles the main looper so
        // click handlers and the dialog dismissal finish before the caller asserts.
        for (View v : views) if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
