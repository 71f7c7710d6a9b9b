/*
 * Exercises DialogCalendar by opening it, answering through its year, month and day popups and
 * collecting each date passed to its listener. It then hands the picked date to a
 * PersianCalendarView and searches its views for the selected cell. Both answers use the
 * "yyyy-mm-dd" form with dashes.
 */
package ir.obsanor.ui.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import info.bramevik.framework.helper.NHelperDateUltimate;
import ir.brarano.persiancalendar.PersianCalendarView;
import ir.obsanor.R;

@RunWith(RobolectricTestRunner.class)
public class DialogCalendarTest {

    /**
     * A new activity per test instance. Each open() shows another dialog on it, and every answer
     * is appended to picked.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> picked = new ArrayList<>();

    private Dialog open() {
        new DialogCalendar(activity).setOnItemSelectedListener(picked::add).show();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The click opens a ListPopupWindow, which is found as the latest one on the application. The
     * idle lets the dialog update its fields after the item click.
     */
    private void pick(Dialog dialog, int viewId, int index) {
        dialog.findViewById(viewId).performClick();
        ListPopupWindow popup = shadowOf(activity.getApplication()).getLatestListPopupWindow();
        popup.performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todayAndAPickedDayGoToTheMonthGrid() {
        NHelperDateUltimate today = new NHelperDateUltimate();
        Dialog dialog = open();
        assertEquals(String.valueOf(today.getYear()), ((TextView) dialog.findViewById(R.id.txt_year)).getText().toString());
        dialog.findViewById(R.id.btn_calendar_today).performClick();
        // The today button answers with today's date, with slashes turned into dashes.
        assertEquals(today.getDate().replace("/", "-"), picked.get(0));

        // 1403 (index 43 from 1360), Esfand, and the 30th that only a leap year has.
        dialog = open();
        pick(dialog, R.id.txt_year, 43);
        pick(dialog, R.id.txt_month, 11);
        // Index 29 is the 30th day, and 11 is the 12th month, counting from zero. The expected
        // answer is "1403-12-30".
        pick(dialog, R.id.txt_day, 29);
        assertEquals("اسفند", ((TextView) dialog.findViewById(R.id.txt_month)).getText().toString());
        dialog.findViewById(R.id.btn_calendar_ok).performClick();
        assertEquals("1403-12-30", picked.get(1));

        // The home tab hands the answer to its month grid.
        PersianCalendarView grid = new PersianCalendarView(activity);
        grid.goToDate(picked.get(1));
        List<TextView> cells = new ArrayList<>();
        collect(grid, cells);
        // Searches every TextView in the grid for one that shows "30" and is selected.
        boolean shown = false;
        for (TextView t : cells) {
            if ("30".equals(t.getText().toString()) && t.isSelected()) shown = true;
        }
        assertTrue(shown);
    }

    /**
     * Walks the view tree depth first and adds each TextView it meets to out.
     */
    private static void collect(android.view.View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }
}
