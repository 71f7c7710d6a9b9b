/*
 * Drives MainActivity under Robolectric and checks the home tab. It covers the shortcut grid
 * opening, adding and removing tools; a long press on today's calendar cell leading to a
 * new-reminder screen for that date; card menus hiding cards until preferences bring them back;
 * and the prayer card's labels. Each test builds the activity through open(), which keeps the
 * controller for later pause and resume calls. The helpers drain the main looper before views or
 * the started-activity queue are read, so posted work has already run.
 */
package ir.obsanor.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import info.bramevik.framework.helper.NHelperPreference;
import ir.brarano.persiancalendar.PersianCalendarView;
import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.obsanor.Gestures;
import ir.obsanor.R;
import ir.obsanor.ui.activity.ConfigActivity;
import ir.obsanor.ui.activity.LiveActivity;
import ir.obsanor.ui.activity.MainActivity;
import ir.obsanor.ui.activity.RakatShomarActivity;
import ir.obsanor.ui.activity.ReminderAddActivity;
import ir.obsanor.utils.MyPrayTime;
import ir.obsanor.utils.Preference;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Home tab: shortcut grid, long press on a day, card menus. */
@RunWith(RobolectricTestRunner.class)
public class TabHomeFragmentTest {
    /**
     * Preferences written through this context before open() are what the activity finds when it
     * starts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive later lifecycle steps, such as the pause and resume that make the
     * home tab reread its card preferences.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Builds, starts and resumes MainActivity, then runs everything queued on the main looper so
     * the home tab's views exist before a test looks them up.
     */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the root view of the grid cell at an adapter position. The looper clock moves on 100
     * ms first so delayed posts run and the cell gets bound. findViewHolderForAdapterPosition
     * gives null for a position with no bound holder, and this call would then fail with a
     * NullPointerException.
     */
    private View shortcut(int index) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = main.findViewById(R.id.shortcutsRecycler);
        return rv.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * Takes the next intent the activity started off Robolectric's queue, or null when none was
     * started; each call consumes one, so launches are checked in the order they happen.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shortcutGridOpensToolsAddsAndRemoves() {
        // The stored list starts with a comma and names tools 3, 8 and 6, which fill cells 0 to 2
        // in that order; cell 3 is left as the add cell.
        Preference.setHomePageShortcut(context, ",3,8,6");
        open();
        shortcut(0).findViewById(R.id.llShortcut).performClick();
        assertEquals(RakatShomarActivity.class.getName(), started().getComponent().getClassName());
        shortcut(1).findViewById(R.id.llShortcut).performClick();
        assertEquals(main.getString(R.string.ayatAlKorsiTitle), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.appDialogTitle)).getText().toString());
        shortcut(2).findViewById(R.id.llShortcut).performClick();
        assertEquals("https://live.calendar-app.example", started().getStringExtra("URL"));

        // The empty fourth cell opens the picker; its first entry is the first tool not yet on the grid.
        shortcut(3).findViewById(R.id.llShortcutAdd).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rows = picker.findViewById(R.id.rcDialog);
        // The dialog's list is measured at an exact width of 1000 px with an unspecified height
        // and laid out by hand, so its first row exists as a child to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 1000, 3000);
        rows.getChildAt(0).findViewById(R.id.llSelectRow).performClick();
        // The raw stored string now has the picked tool, 2, appended after 6.
        assertEquals(",3,8,6,2", NHelperPreference.getString(context, "HomePageshortcut", ""));

        // A long press offers the removal and opens no tool.
        Gestures.longPress(shortcut(0).findViewById(R.id.llShortcut));
        // A null from started() means the long press launched nothing.
        assertNull(started());
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
        // Confirming drops the entry of cell 0, so ",3" leaves the front and the rest keep their
        // order.
        assertEquals(",8,6,2", NHelperPreference.getString(context, "HomePageshortcut", ""));
    }

    @Test
    public void longPressOnTodayOffersANewReminderForThatDate() {
        open();
        PersianCalendarView calendar = main.findViewById(R.id.calendarView);
        PersianDate today = calendar.getCalendar().getToday();
        // dayCell returns the first long-clickable text view in tree order whose text is today's
        // day number.
        dayCell(calendar, String.valueOf(today.getDayOfMonth())).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
        Intent add = started();
        assertEquals(ReminderAddActivity.class.getName(), add.getComponent().getClassName());
        // The date extra joins year, month and day with dashes and no zero padding, so year 1403,
        // month 1, day 5 gives 1403-1-5.
        assertEquals(today.getYear() + "-" + today.getMonth() + "-" + today.getDayOfMonth(),
                add.getStringExtra("dateDue"));
    }

    @Test
    public void cardMenusHideCardsAndSettingsShowThemAgain() {
        open();
        // Item 0 of each card's popup menu hides that card; all three menus are driven before any
        // visibility is checked.
        main.findViewById(R.id.imgOwghatMore).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        main.findViewById(R.id.imgEventMore).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        main.findViewById(R.id.imgZekrDayMore).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals(View.GONE, main.findViewById(R.id.owghatCard).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.eventsCard).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.zekrCard).getVisibility());
        // Hiding the prayer-times card is also stored as a preference, and that is what the second
        // half turns back on.
        assertFalse(Preference.isShowOwghatHome(context));

        Preference.setShowOwghatHome(context, true);
        Preference.setShowEventsHome(context, true);
        // Pausing and resuming makes the tab reread the show preferences; the Zekr card stays gone
        // because only two of the three were set back to true.
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.owghatCard).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.eventsCard).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.zekrCard).getVisibility());

        main.findViewById(R.id.imgOwghatMore).performClick();
        // Item 1 of the prayer-times menu opens the settings screen at position 2.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        Intent settings = started();
        assertEquals(ConfigActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(2, settings.getIntExtra("position", -1));
    }

    /** Each time on the card stands under its name; sunset comes before Maghrib. */
    @Test
    public void prayerCardNamesEachTime() {
        open();
        MyPrayTime pt = new MyPrayTime(context, "");
        pt.updateTimes();
        TextView sunset = main.findViewById(R.id.prayerTime5Text);
        assertEquals(pt.getSunset(), sunset.getText().toString());
        assertEquals(pt.getMaghrib(), ((TextView) main.findViewById(R.id.prayerTime6Text)).getText().toString());
        // This string comparison orders times correctly only while both are in the same
        // zero-padded HH:mm form.
        assertTrue(pt.getSunset().compareTo(pt.getMaghrib()) < 0);
        View row = (View) sunset.getParent();
        ViewGroup card = (ViewGroup) row.getParent();
        // The row of names sits just before the row of times in the same card, so the sibling one
        // index lower is taken.
        ViewGroup names = (ViewGroup) card.getChildAt(card.indexOfChild(row) - 1);
        assertEquals("غروب آفتاب", ((TextView) names.getChildAt(0)).getText().toString());
        assertEquals("اذان مغرب", ((TextView) names.getChildAt(1)).getText().toString());
    }

    /**
     * Searches the whole tree under v and returns the first long-clickable TextView whose text
     * equals text. When none matches, it fails the test with an AssertionError naming the day.
     */
    private static TextView dayCell(View v, String text) {
        List<View> all = new ArrayList<>();
        collect(v, all);
        for (View c : all)
            if (c instanceof TextView && c.isLongClickable() && text.contentEquals(((TextView) c).getText()))
                return (TextView) c;
        throw new AssertionError("no day " + text);
    }

    /**
     * Adds v and then every descendant, depth first, to out; a view that is not a ViewGroup adds
     * only itself.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
