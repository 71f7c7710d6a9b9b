/*
 * Drives ConfigLocationFragment, hosted in a bare AppCompatActivity, and checks the effect of its
 * azan and alert settings. The tests look at the AzanManager and AzanAlertManager singletons and
 * at the alarms the shadow AlarmManager holds. Expected trigger times come from MyPrayTime
 * computed after each change, through next(), which moves a clock time to its next occurrence.
 * Every test resets the azan singletons first and sets any starting preferences before the
 * fragment is opened.
 */
package ir.obsanor.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import ir.obsanor.R;
import ir.obsanor.azan.AzanTestSupport;
import ir.obsanor.azan.data.api.preference.AzanAlertManager;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.utils.MyPrayTime;

import java.util.Calendar;
import java.util.List;

/** Through the settings screen: the choices change the times and the alarms set. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLocationFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The dialog's list has no size of its own in the test, so it is laid out at 1000x2000 to bind
     * its rows. findViewHolderForAdapterPosition returns null for a row that is not laid out.
     */
    private static void clickRow(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rcDialog);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llSelectRow).performClick();
    }

    /**
     * Turns "HH:mm" into today's time at that minute, or into the same time tomorrow if it has
     * already passed. For example, "05:30" asked at 10:00 gives 05:30 on the next day. The check
     * is strictly earlier than now.
     */
    private static long next(String hhmm) {
        Calendar c = Calendar.getInstance();
        String[] p = hhmm.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    private static AppCompatActivity open() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found as soon as this
        // returns.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ConfigLocationFragment.newInstance()).commitNow();
        return host;
    }

    @Test
    public void chosenPrayersAndMethodSetTheAzanAlarms() {
        AzanTestSupport.resetSingletons();
        AppCompatActivity host = open();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        host.findViewById(2131362276).performClick(); // azans: tick Fajr and Asr
        clickRow(0);
        clickRow(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // The stored list starts with a comma before each name, and one alarm is set for each
        // ticked prayer.
        assertEquals(",Fajr,Asr", AzanManager.getInstance(app).getAzanList());
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        host.findViewById(2131362351).performClick(); // method: ISNA, Fajr at 15 degrees
        clickRow(3);
        assertEquals(app.getString(2131886947), ((TextView) host.findViewById(2131362843)).getText().toString());
        // Built after the method change, so its times use the new method. The two alarms must be
        // moved to those times rather than added, and the count stays 2.
        MyPrayTime isna = new MyPrayTime(app, null);
        isna.updateTimes();
        List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, set.size());
        for (ScheduledAlarm alarm : set) {
            // The request code tells the two alarms apart: the test treats one code as the Fajr
            // alarm and the other as Asr.
            boolean fajr = shadowOf(alarm.operation).getRequestCode() == 3001;
            assertEquals(next(fajr ? isna.getFajr() : isna.getAsr()), alarm.getTriggerAtMs());
        }

        host.findViewById(2131362718).performClick(); // azan sound off
        assertFalse(AzanManager.getInstance(app).isSoundEnabled());
    }

    @Test
    public void alertListNamesMidnightApartFromIsha() {
        AzanTestSupport.resetSingletons();
        AzanAlertManager.getInstance(app).setAlertList(",Isha,Midnight");
        AppCompatActivity host = open();
        // The label drops the leading comma and joins the names with ", ".
        assertEquals("Isha, Midnight", ((TextView) host.findViewById(2131362720)).getText().toString());
    }

    @Test
    public void minusMovesTheAlertBeforeTheTimeAndSetsItsAlarmAgain() {
        AzanTestSupport.resetSingletons();
        AzanAlertManager.getInstance(app).setAlertList(",Asr");
        // Starts one minute short of -30, so a single press of the minus button must reach exactly
        // -30.
        AzanAlertManager.getInstance(app).setAlertTime(-29);
        AppCompatActivity host = open();

        host.findViewById(2131362162).performClick(); // alert time "-"
        assertEquals(-30, AzanAlertManager.getInstance(app).getAlertTime());
        MyPrayTime times = new MyPrayTime(app, null);
        times.updateTimes();
        // The alert falls 30 minutes before Asr. If Asr is 15:45, for example, 945 − 30 = 915
        // gives "15:15". A minute below 10 is written without padding, such as "15:5", which
        // Integer.parseInt in next() still reads correctly.
        int alert = AzanTestSupport.minutes(times.getAsr()) - 30;
        ScheduledAlarm set = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getRequestCode() == 4004).findFirst().get();
        assertEquals(next(alert / 60 + ":" + alert % 60), set.getTriggerAtMs());
    }
}
