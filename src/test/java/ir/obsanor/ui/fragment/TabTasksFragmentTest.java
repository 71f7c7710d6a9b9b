/*
 * Hosts the tasks fragment in a bare AppCompatActivity and checks its two reminder lists. Upcoming
 * reminders in rvReminderList2 come nearest first, and past ones in rvReminderList1 most recent
 * first. It also checks that deleting one removes its alarm, and that the colour chosen on the add
 * screen reaches the upcoming card. Data goes in through ReminderApiLocal and alarms through
 * ReminderScheduler. open() builds, expands and lays out the tab before titles() or any card view
 * is read.
 */
package ir.obsanor.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ir.obsanor.R;
import ir.obsanor.reminder.api.local.ReminderApiLocal;
import ir.obsanor.reminder.util.ReminderScheduler;
import ir.obsanor.ui.activity.ReminderAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The upcoming and past lists, and deleting from a list. */
@RunWith(RobolectricTestRunner.class)
public class TabTasksFragmentTest {
    /**
     * One hour in milliseconds; due times are set as multiples of it around the current time.
     */
    private static final long HOUR = 3600000L;
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the title of each child the list has laid out, in child order; items that are not laid
     * out are missing, so open() gives the lists a large area first.
     */
    private static List<String> titles(View root) {
        RecyclerView list = (RecyclerView) root;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_reminder_title)).getText().toString());
        }
        return out;
    }

    /** The tasks tab with both lists open and laid out. */
    private static View open() {
        // commitNow attaches the fragment at once, so its views can be found right after.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TabTasksFragment()).commitNow();
        idle();
        View root = host.findViewById(R.id.swipeRefresh);
        // Opens the first list, the past one, so both lists show together.
        root.findViewById(R.id.btnToggleListOne).performClick();
        // Measured exactly at 1080 by 4000 px and laid out so both lists bind their rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return root;
    }

    @Test
    public void listsUpcomingAndPastInOrderAndDeletesWithTheAlarm() {
        long now = System.currentTimeMillis();
        ReminderApiLocal api = new ReminderApiLocal(app);
        // Four events, due a day ago, in two days, in one day and a week ago, go in out of order
        // so the lists must sort them.
        api.insertEvent(1, "دیروز", "", "", 0, 0, now - 24 * HOUR, 1);
        api.insertEvent(2, "پس‌فردا", "", "", 0, 0, now + 48 * HOUR, 1);
        api.insertEvent(3, "فردا", "", "", 0, 0, now + 24 * HOUR, 1);
        api.insertEvent(4, "هفته پیش", "", "", 0, 0, now - 168 * HOUR, 1);
        // Event 3, due in a day, also gets a reminder entry.
        api.insertRemind(3, 10);
        new ReminderScheduler(app).scheduleAll();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Two alarms for this data; deleting event 3 below leaves one, so one of the two belongs
        // to it.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        View root = open();
        // Upcoming puts 24 h before 48 h; past puts -24 h before -168 h.
        assertEquals(Arrays.asList("فردا", "پس‌فردا"), titles(root.findViewById(R.id.rvReminderList2)));
        assertEquals(Arrays.asList("دیروز", "هفته پیش"), titles(root.findViewById(R.id.rvReminderList1)));

        RecyclerView upcoming = root.findViewById(R.id.rvReminderList2);
        // the upcoming titles are light: their card must not be
        MaterialCardView card = (MaterialCardView) upcoming.getChildAt(0);
        int title = ((TextView) card.findViewById(R.id.tv_reminder_title)).getCurrentTextColor();
        // 4.5 is the WCAG contrast ratio for normal text, measured against the card's default
        // background colour.
        assertTrue(ColorUtils.calculateContrast(title, card.getCardBackgroundColor().getDefaultColor()) >= 4.5);
        // Deletes the first upcoming card, which is event 3.
        upcoming.getChildAt(0).findViewById(R.id.ll_reminder_action_delete).performClick();
        idle();
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirm button is found by its text anywhere in the dialog's view tree and clicked.
        for (View v : all(confirm)) {
            if (v instanceof TextView && app.getString(R.string.txt_confirm_delete_yes).equals(((TextView) v).getText().toString())) v.performClick();
        }
        idle();
        assertEquals(1, upcoming.getAdapter().getItemCount());
        // After deletion, looking up id 3 gives an empty title.
        assertEquals("", api.getReminder(3).getTitle());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        api.close();
    }

    @Test
    public void redPickedOnTheAddScreenIsRedInTheUpcomingStrip() {
        ReminderApiLocal api = new ReminderApiLocal(app);
        api.insertEvent(1, "فردا", "", "", 0, 0, System.currentTimeMillis() + 24 * HOUR, 0);
        // The edit screen gets the stored reminder as JSON; the api is closed before the activity
        // opens.
        Intent edit = new Intent(app, ReminderAddActivity.class).putExtra("reminder", api.getReminder(1).toJson());
        api.close();
        ReminderAddActivity add = Robolectric.buildActivity(ReminderAddActivity.class, edit).setup().get();
        // Picking red and saving writes the colour through the add screen before the tab is
        // opened.
        add.findViewById(R.id.vwColorRed).performClick();
        add.findViewById(R.id.btnDone).performClick();
        idle();

        RecyclerView upcoming = open().findViewById(R.id.rvReminderList2);
        View strip = upcoming.getChildAt(0).findViewById(R.id.vw_remiander_category_color);
        // The category strip's background fill must be exactly this opaque ARGB value.
        assertEquals(0xFFE53935, ((GradientDrawable) strip.getBackground()).getColor().getDefaultColor());
    }

    /**
     * Returns root and every descendant in pre-order; the loop's instanceof check makes a plain
     * View return only itself.
     */
    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
