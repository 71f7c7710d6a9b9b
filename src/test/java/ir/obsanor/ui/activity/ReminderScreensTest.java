/*
 * Walks the reminder add, view and edit screens the way a user would, through dialogs found with
 * ShadowDialog and views located by text or id. Each test then checks what ReminderApiLocal stored
 * and which alarms the screen's AlarmManager holds. The add test fills every field, saves, and
 * reopens the saved reminder's JSON to edit it in place. The view test seeds a row directly,
 * schedules its alarms, then follows the edit and delete actions. Two smaller tests cover a
 * reminder JSON without an id and the view screen opened without any reminder.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import ir.obsanor.R;
import ir.obsanor.reminder.api.local.ReminderApiLocal;
import ir.obsanor.reminder.data.StructureReminder;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding, editing and viewing a reminder through the screens as the tasks tab opens them. */
@RunWith(RobolectricTestRunner.class)
// A phone set to Persian: the texts these tests expect come through the application context,
// which takes the phone's language (the screens take the app's, Persian by default).
@Config(qualifiers = "fa")
public class ReminderScreensTest {
    /**
     * One minute in milliseconds, so 1440 * MIN is one day.
     */
    private static final long MIN = 60000L;
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> views(View root) {
        // Depth-first pre-order: the root comes first, then each child's whole subtree in child
        // order.
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static View withText(View root, String text) {
        for (View v : views(root)) {
            // Returns the first match in that order; if no view shows the text, the test fails
            // with an AssertionError.
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        }
        throw new AssertionError("no view shows " + text);
    }

    private static View dialogView(int id) {
        // Despite its name, this clicks the found view and lets the main looper run, so the
        // click's effects are in place when it returns.
        View v = ShadowDialog.getLatestDialog().findViewById(id);
        v.performClick();
        idle();
        return v;
    }

    private static String toastText() {
        // The toast's text is taken from the first TextView in its view.
        for (View v : views(ShadowToast.getLatestToast().getView())) {
            if (v instanceof TextView) return ((TextView) v).getText().toString();
        }
        return null;
    }

    /** The alarms as the screen's own AlarmManager holds them. */
    private static List<Long> alarmTimes(Activity screen) {
        List<Long> times = new ArrayList<>();
        // Reads the shadow of the AlarmManager obtained from the given screen.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(screen.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            times.add(a.getTriggerAtMs());
        }
        // Sorted ascending, so a reminder with an alarm 30 minutes early yields [start − 30 min,
        // start].
        Collections.sort(times);
        return times;
    }

    @Test
    public void addRefusesAnEmptyTitleThenSavesTheReminderAndItsAlarms() {
        ReminderAddActivity add = Robolectric.buildActivity(ReminderAddActivity.class).setup().get();
        add.findViewById(R.id.btnDone).performClick();
        // Done with no title must be refused with a toast.
        assertEquals(app.getString(2131886445), toastText());

        ((EditText) add.findViewById(R.id.edtReminderTitle)).setText("جلسه کاری");
        ((EditText) add.findViewById(R.id.edtReminderDesc)).setText("با تیم فنی");
        // the date: tomorrow on the Persian picker's wheels
        PersianCalendar tomorrow = new PersianCalendar(System.currentTimeMillis() + 1440 * MIN);
        add.findViewById(R.id.tvReminderDateStart).performClick();
        idle();
        // The date picker is a dialog whose wheels are found by walking its decor view.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        for (View v : views(picker)) if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
        // The wheels are taken in tree order as year, month and day.
        wheels.get(0).setValue(tomorrow.getPersianYear());
        wheels.get(1).setValue(tomorrow.getPersianMonth());
        wheels.get(2).setValue(tomorrow.getPersianDay());
        // The picker is confirmed through the button labelled "باشه".
        withText(picker, "باشه").performClick();
        idle();
        // the time: 10:30
        add.findViewById(R.id.tvReminderTimeStart).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // category "work", colour green
        add.findViewById(R.id.tvReminderCategory).performClick();
        idle();
        View categories = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) withText(categories, app.getString(R.string.category_work)).getParent()).performClick();
        // The click above went to the label's parent row; btnPositive then confirms the choice.
        dialogView(R.id.btnPositive);
        add.findViewById(R.id.vwColorGreen).performClick();
        // repeat weekly on Monday and Wednesday, four times
        add.findViewById(R.id.tvReminderRepeat).performClick();
        idle();
        // Every week first, then Monday and Wednesday, with the looper idled after each click.
        dialogView(R.id.tvDialogRepeatEveryWeek);
        dialogView(R.id.tvDialogRepeatWeekDayMon);
        dialogView(R.id.tvDialogRepeatWeekDayWen);
        Dialog repeat = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) repeat.findViewById(R.id.spinDialogRepeat)).setSelection(1);
        // Spinner position 1 together with the count 4 gives the COUNT=4 part of the stored rule,
        // as the later assertion shows.
        idle();
        ((EditText) repeat.findViewById(R.id.edtDialogRepeat)).setText("4");
        // Saving closes the repeat dialog with the chosen rule.
        dialogView(R.id.btnSave);
        // remind at the time and 30 minutes before
        add.findViewById(R.id.tvReminderRemine).performClick();
        idle();
        // The two remind rows are located by their labels and clicked through their parent rows.
        View reminds = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) withText(reminds, app.getString(2131887053)).getParent()).performClick();
        ((View) withText(reminds, app.getString(2131887052)).getParent()).performClick();
        dialogView(R.id.btnPositive);
        // The clear icon becomes visible once remind times have been chosen.
        assertEquals(View.VISIBLE, add.findViewById(R.id.imgReminderRemineClear).getVisibility());

        add.findViewById(R.id.btnDone).performClick();
        idle();

        // A valid save finishes the screen with RESULT_OK.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ReminderApiLocal api = new ReminderApiLocal(app);
        // The only reminder saved in this test is read back by id 1.
        StructureReminder saved = api.getReminder(1);
        assertEquals("جلسه کاری", saved.getTitle());
        assertEquals("با تیم فنی", saved.getDesc());
        assertEquals("FREQ=WEEKLY;DAYS=MON,WEN,;COUNT=4", saved.getRrule());
        // Category and colour are stored as numbers: 2 for the work choice and 1 for green.
        assertEquals(2, saved.getCategory());
        assertEquals(1, saved.getColor());
        PersianCalendar start = new PersianCalendar(saved.getStartTime());
        // Comparing the formatted Persian date and time avoids depending on seconds in the stored
        // millis.
        assertEquals(tomorrow.getPersianShortDate() + " 10:30", start.getPersianShortDate() + " " + start.getTimeText());
        assertEquals(java.util.Arrays.asList(0, 30), api.getRemindMinutes(1));
        // Two alarms are expected, one 30 minutes before the start and one at the start itself, in
        // ascending order.
        assertEquals(java.util.Arrays.asList(saved.getStartTime() - 30 * MIN, saved.getStartTime()), alarmTimes(add));

        // editing it from its list row updates the same row
        Intent edit = new Intent(app, ReminderAddActivity.class).putExtra("reminder", saved.toJson());
        // Passing the saved reminder's JSON as the "reminder" extra reopens the add screen with
        // its fields filled.
        ReminderAddActivity again = Robolectric.buildActivity(ReminderAddActivity.class, edit).setup().get();
        assertEquals("جلسه کاری", ((EditText) again.findViewById(R.id.edtReminderTitle)).getText().toString());
        ((EditText) again.findViewById(R.id.edtReminderTitle)).setText("جلسه با مدیر");
        again.findViewById(R.id.btnDone).performClick();
        idle();
        assertEquals("جلسه با مدیر", api.getReminder(1).getTitle());
        // The start time is kept and the row count stays at one, so the same row was updated
        // rather than a new one added.
        assertEquals(saved.getStartTime(), api.getReminder(1).getStartTime());
        assertEquals(1, api.getReminders(true).size());
        api.close();
    }

    private StructureReminder saveOne(long start) {
        ReminderApiLocal api = new ReminderApiLocal(app);
        // Seeds id 3 with a yearly rule directly through the local API, without going through the
        // add screen.
        api.insertEvent(3, "تولد مریم", "کیک بگیرم", "FREQ=YEARLY", 4, 3, start, 1);
        // One remind entry of 1440 minutes, that is, one day before the start.
        api.insertRemind(3, 1440);
        StructureReminder r = api.getReminder(3);
        api.close();
        return r;
    }

    @Test
    public void viewShowsTheFieldsAndDeletesTheReminderWithItsAlarm() {
        PersianCalendar at = new PersianCalendar();
        // Month 2, day 10 at 18:00 of the next Persian year is always in the future, so scheduling
        // has a time to set an alarm for.
        at.setDateTime(at.getPersianYear() + 1, 2, 10, 18, 0);
        StructureReminder r = saveOne(at.getTimeInMillis());
        Intent open = new Intent(app, ReminderViewActivity.class).putExtra("reminder", r.toJson());
        ReminderViewActivity view = Robolectric.buildActivity(ReminderViewActivity.class, open).setup().get();
        // Alarms are scheduled explicitly because the reminder was inserted without the add
        // screen; its single remind entry gives a single alarm.
        new ir.obsanor.reminder.util.ReminderScheduler(view).scheduleAll();
        assertEquals(1, alarmTimes(view).size());
        assertEquals("تولد مریم", ((TextView) view.findViewById(R.id.tv_reminder_title)).getText().toString());
        assertEquals("کیک بگیرم", ((TextView) view.findViewById(R.id.tv_reminder_desc)).getText().toString());
        assertEquals(app.getString(R.string.category_birthday), ((TextView) view.findViewById(R.id.tv_reminder_category)).getText().toString());
        // The start date is shown as day, month name and Persian year.
        assertEquals("10 " + at.getPersianMonthName() + " " + at.getPersianYear(), ((TextView) view.findViewById(R.id.tv_reminder_start_date)).getText().toString());
        assertEquals("18:00", ((TextView) view.findViewById(R.id.tv_reminder_start_time)).getText().toString());
        assertEquals(app.getString(2131887048), ((TextView) view.findViewById(R.id.tv_reminder_remind)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.tv_reminder_repeat)).getText().toString().startsWith(app.getString(2131886453)));

        view.findViewById(R.id.ll_edit).performClick();
        // Edit starts the add screen for a result, carrying the same JSON the view was opened
        // with.
        Intent started = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(ReminderAddActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(r.toJson(), started.getStringExtra("reminder"));

        view.findViewById(R.id.ll_delete).performClick();
        idle();
        // The delete confirmation is answered with the value_yes button, found by its text.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.value_yes)).performClick();
        idle();
        // After deletion the screen closes, and the row, its remind minutes and its alarm are all
        // gone.
        assertTrue(view.isFinishing());
        ReminderApiLocal api = new ReminderApiLocal(app);
        assertEquals(0, api.getReminders(true).size());
        assertEquals(0, api.getRemindMinutes(3).size());
        api.close();
        assertEquals(0, alarmTimes(view).size());
    }

    @Test
    public void aReminderWithoutAnIdIsSavedAsANewOne() {
        PersianCalendar tomorrow = new PersianCalendar(System.currentTimeMillis() + 1440 * MIN);
        // JSON from an empty StructureReminder has no id. dateDue gives the day as year-month-day
        // in Persian calendar numbers, without padding.
        Intent open = new Intent(app, ReminderAddActivity.class)
                .putExtra("reminder", new StructureReminder().toJson())
                .putExtra("dateDue", tomorrow.getPersianYear() + "-" + tomorrow.getPersianMonth() + "-" + tomorrow.getPersianDay());
        ReminderAddActivity add = Robolectric.buildActivity(ReminderAddActivity.class, open).setup().get();
        ((EditText) add.findViewById(R.id.edtReminderTitle)).setText("خرید نان");
        add.findViewById(R.id.btnDone).performClick();
        idle();
        ReminderApiLocal api = new ReminderApiLocal(app);
        // The screen inserted a new row, the first in this test, so it reads back as id 1.
        assertEquals("خرید نان", api.getReminder(1).getTitle());
        api.close();
    }

    @Test
    public void viewWithoutAReminderClosesWithItsMessage() {
        // With no "reminder" extra, the screen finishes during setup and shows its not-found
        // toast.
        ReminderViewActivity view = Robolectric.buildActivity(ReminderViewActivity.class).setup().get();
        assertTrue(view.isFinishing());
        assertEquals(app.getString(R.string.toast_reminder_not_found), toastText());
    }
}
