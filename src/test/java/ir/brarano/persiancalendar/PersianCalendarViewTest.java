/*
 * Drives a PersianCalendarView on a fresh Robolectric activity and inspects the TextViews it
 * holds: the month title, one cell per day, the activated today cell and the selected cell. The
 * view's PersianCalendarHandler supplies today, each day's events and the day-click and
 * month-change listeners, while goToDate moves the grid. The helpers walk the view tree anew on
 * each call, so they see the grid as it stands after every step.
 */
package ir.brarano.persiancalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ir.brarano.persiancalendar.core.PersianCalendarHandler;
import ir.brarano.persiancalendar.core.models.CalendarEvent;
import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.obsanor.utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class PersianCalendarViewTest {

    /**
     * setup takes the activity through its lifecycle so the view gets a live context. JUnit makes
     * a new test instance per test, so each test has its own activity and view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PersianCalendarView view = new PersianCalendarView(activity);
    private final PersianCalendarHandler handler = view.getCalendar();

    @Test
    public void showsTodaysMonthWithTodayMarked() {
        PersianDate today = handler.getToday();
        assertTrue(texts().contains(today.getMonthTitle()));
        TextView todayCell = cell(String.valueOf(today.getDayOfMonth()));
        assertTrue(todayCell.isActivated());
        assertTrue(todayCell.isSelected());
        // Day cells are the TextViews tagged with a PersianDate, so week-day headers and the title
        // are not counted.
        assertEquals(today.getMonthLength(), dayCells().size());
        // Only today is activated, while selection follows the chosen day.
        assertEquals(1, dayCells().stream().filter(View::isActivated).count());
    }

    @Test
    public void tappedDayReportsItsEvents() {
        List<List<CalendarEvent>> shown = new ArrayList<>();
        // The listener stores the events of the tapped date, so shown.get(0) holds those of the
        // first click.
        handler.setOnDayClickedListener(date -> shown.add(handler.getEvents(date)));
        view.goToDate("1403-1-1");
        cell("22").performClick();
        // 22 Farvardin 1403 is 1 Shawwal 1445, Eid al-Fitr.
        assertEquals("عید سعید فطر", shown.get(0).get(0).getTitle());
        assertTrue(shown.get(0).get(0).isHoliday());
        assertTrue(cell("22").isSelected());

        List<CalendarEvent> nowruz = handler.getEvents(new PersianDate(1403, 1, 1));
        assertEquals(1, nowruz.size());
        assertTrue(nowruz.get(0).isHoliday());
        assertFalse(handler.getEvents(new PersianDate(1403, 9, 30)).get(0).isHoliday());
        // Calendars left out of the setting bring no events.
        Preference.setCalendarTypes(activity, ",International,Iran");
        assertTrue(handler.getEvents(new PersianDate(1403, 1, 22)).isEmpty());
    }

    @Test
    public void goToDateShowsThatMonthAndReportsTheDay() {
        List<PersianDate> changed = new ArrayList<>();
        handler.setOnMonthChangedListener(changed::add);
        view.goToDate("1402-12-29");
        assertTrue(texts().contains("اسفند 1402"));
        // 1402 is not a leap year, so Esfand has 29 days and the grid holds 29 cells.
        assertEquals(29, dayCells().size());
        assertTrue(cell("29").isSelected());
        // The month listener receives the target day itself, not the first of the month.
        assertEquals("1402-12-29", changed.get(0).toString());
    }

    /** In a right-to-left screen Saturday stands at the right edge and Friday at the left. */
    @Test
    public void weekRunsFromTheRightInRtl() {
        activity.setContentView(view);
        activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Idling the main looper lets layout run, so widths and screen positions are set.
        shadowOf(Looper.getMainLooper()).idle();
        // Saturday's header must start in the right half of the view and Friday's at the left
        // edge, x 0.
        assertTrue(x("ش") > view.getWidth() / 2);
        assertEquals(0, x("ج"));
    }

    /**
     * When no TextView has the text, at stays {0, 0} and 0 is returned. When several match, the
     * last in tree order wins.
     */
    private int x(String text) {
        int[] at = new int[2];
        for (TextView t : all()) if (t.getText().toString().equals(text)) t.getLocationOnScreen(at);
        return at[0];
    }

    private List<TextView> all() {
        List<TextView> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        for (TextView t : all()) out.add(t.getText().toString());
        return out;
    }

    private List<TextView> dayCells() {
        List<TextView> out = new ArrayList<>();
        for (TextView t : all()) if (t.getTag() instanceof PersianDate) out.add(t);
        return out;
    }

    /**
     * Returns the first day cell with that number in tree order and fails the test when none
     * matches.
     */
    private TextView cell(String day) {
        for (TextView t : dayCells()) if (t.getText().toString().equals(day)) return t;
        throw new AssertionError("no day " + day);
    }

    /**
     * Depth-first, checking a view before its children, so every TextView in the subtree is
     * collected.
     */
    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
