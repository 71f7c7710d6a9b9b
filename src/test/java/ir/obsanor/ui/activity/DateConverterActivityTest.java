/*
 * Exercises the date converter screen by typing a year and picking month, day and calendar type
 * from list dialogs. It then reads the main date, the two converted dates, the leap-year badge and
 * the distance from today. Switching the calendar type keeps the same day and re-expresses it in
 * the new calendar. Every pick goes through the choose helper, and each test gets a newly built
 * activity.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.obsanor.R;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateConverterActivityTest {

    /**
     * JUnit makes a new instance for each test method, so each test drives its own activity built
     * before any of its steps run.
     */
    private final DateConverterActivity activity = Robolectric.buildActivity(DateConverterActivity.class).setup().get();

    @Test
    public void convertsADayBetweenPersianIslamicAndGregorian() {
        // Before any date is picked, the difference line shows dashes.
        assertEquals("---", text(R.id.differenceText));

        // Persian 1 Farvardin 1403 (a leap year), 800-odd days before today.
        ((EditText) activity.findViewById(R.id.dayEditText)).setText("1403");
        // Index 0 in the month and day lists is the first month and the first day, giving 1
        // Farvardin of the typed year.
        choose(R.id.llCalendarMonth, 0);
        choose(R.id.llCalendarDay, 0);
        assertEquals("چهارشنبه 1 فروردین 1403", text(R.id.dateText));
        assertEquals("10 رمضان 1445", text(R.id.tvConvertedDate1));
        assertEquals("20 مارس 2024", text(R.id.convertedDate2Text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.leapYearBadge).getVisibility());
        PersianCalendar today = new PersianCalendar();
        // Expected gap: today's day number from PersianDate.toJdn minus the constant 2460390 the
        // test uses for the chosen day. A positive count is formatted with date_diff_earlier, so
        // this assertion follows the real date each time it runs.
        long days = new PersianDate(today.getPersianYear(), today.getPersianMonth(), today.getPersianDay()).toJdn() - 2460390;
        assertEquals(activity.getString(R.string.date_diff_earlier, days), text(R.id.differenceText));

        // The same day in Gregorian.
        choose(R.id.llCalendarType, 2);
        // Index 2 of the type list is Gregorian. The year field is rewritten to 2024 and month and
        // day to 20 March, and the Persian and Islamic forms move to the two converted lines.
        assertEquals("2024", text(R.id.dayEditText));
        assertEquals("مارس", text(R.id.monthText));
        assertEquals("20", text(R.id.dayText));
        assertEquals("1 فروردین 1403", text(R.id.tvConvertedDate1));
        assertEquals("10 رمضان 1445", text(R.id.convertedDate2Text));

        // Islamic 1 Shawwal 1445 (Eid al-Fitr).
        choose(R.id.llCalendarType, 1);
        // Index 9 is the tenth month of the Islamic list. No year is typed because the field
        // already holds 1445 from the switch to Islamic.
        choose(R.id.llCalendarMonth, 9);
        choose(R.id.llCalendarDay, 0);
        assertEquals("22 فروردین 1403", text(R.id.tvConvertedDate1));
        assertEquals("10 آوریل 2024", text(R.id.convertedDate2Text));
    }

    @Test
    public void anIslamicDayChosenUnderTheOffsetSettingStaysAsChosen() {
        // commit writes synchronously, so the offset is stored before the type click makes the
        // screen convert with it.
        activity.getSharedPreferences("config", 0).edit().putInt("OwghatArabicEdit", 1).commit();
        choose(R.id.llCalendarType, 1);
        ((EditText) activity.findViewById(R.id.dayEditText)).setText("1445");
        choose(R.id.llCalendarMonth, 9);
        choose(R.id.llCalendarDay, 0);
        // 1 Shawwal 1445 as shown with a one-day offset is the tabular 30 Ramadan.
        assertEquals("1", text(R.id.dayText));
        // With the offset, the same displayed day lands one Persian day earlier than in the first
        // test: 21 rather than 22 Farvardin.
        assertEquals("21 فروردین 1403", text(R.id.tvConvertedDate1));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the row's list dialog and taps the item at index. */
    private void choose(int rowId, int index) {
        activity.findViewById(rowId).performClick();
        // Lets the click's queued work run so the dialog exists before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rcDialog);
        // The list is measured and laid out by hand, tall enough for all items, so it binds view
        // holders. Otherwise findViewHolderForAdapterPosition can return null for the index.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 10000);
        // The tap goes to the row's llSelectRow child. The looper is then idled again so the pick
        // reaches the screen before the caller reads any text.
        list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.llSelectRow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
