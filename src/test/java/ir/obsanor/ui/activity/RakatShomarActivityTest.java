/*
 * Exercises the rakat counter screen by feeding it proximity events or taps after a prayer has
 * been chosen. After each input it lets delayed UI work run, then reads the shown rakat and step
 * texts. The first test checks that nothing counts before a prayer is chosen and that a repeat
 * within two seconds is dropped. The second turns on touch mode from the options dialog and counts
 * a tap on the root layout.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import ir.obsanor.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Proximity events (or taps in touch mode) count sajde and tashahhud per rakat, 2 s apart. */
@RunWith(RobolectricTestRunner.class)
public class RakatShomarActivityTest {
    /**
     * One sensor per test instance; it is registered with the SensorManager only in the test that
     * needs it.
     */
    private final Sensor prox = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private RakatShomarActivity a;

    private String shown() {
        // Half a second of main-looper time lets posted display updates land before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ((TextView) a.findViewById(R.id.tvRakat)).getText() + " / "
                + ((TextView) a.findViewById(R.id.tvSejde)).getText();
    }

    private void near() {
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // The value 5 is sent as the proximity reading; whether that counts as near is decided by
        // the screen.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(prox, new float[]{5f}).build());
    }

    @Test
    public void proximityCountsTwoStepsPerRakatAndIgnoresQuickRepeats() throws InterruptedException {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The sensor must be registered before the activity starts, so the screen can attach its
        // listener to it.
        shadowOf(sm).addSensor(prox);
        a = Robolectric.setupActivity(RakatShomarActivity.class);
        near();                                    // no prayer chosen yet: not counted
        a.findViewById(R.id.tvNamazFajr).performClick();
        near();
        assertEquals("رکعت اول / سجده", shown());
        near();                                    // within two seconds: ignored
        assertEquals("رکعت اول / سجده", shown());
        Thread.sleep(2000);                        // the gap is measured on the wall clock
        near();
        assertEquals("رکعت اول / تشهد", shown());
    }

    @Test
    public void inTouchModeTapsOnTheScreenCount() {
        a = Robolectric.setupActivity(RakatShomarActivity.class);
        a.findViewById(R.id.action_bar_icon_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog options = ShadowDialog.getLatestDialog();
        RecyclerView rows = options.findViewById(R.id.rcDialog);
        // The dialog's list gets no real layout pass here. It is measured at 1000 px wide with
        // unlimited height (spec 0 is UNSPECIFIED) and then laid out, so its rows exist as
        // children.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 1000, 2000);
        // The third row is the one that turns touch mode on, as the touch hint that becomes
        // visible shows.
        rows.getChildAt(2).findViewById(R.id.llSelectRow).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvTochDesc).getVisibility());

        a.findViewById(R.id.tvNamazMaghrib).performClick();
        a.findViewById(R.id.layout_root).performClick();
        assertEquals("رکعت اول / سجده", shown());
    }
}
