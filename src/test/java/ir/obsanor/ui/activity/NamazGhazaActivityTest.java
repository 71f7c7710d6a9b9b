/*
 * Taps the plus and minus buttons of NamazGhazaActivity and checks three things: the
 * comma-separated counts stored under NamazGhaza, the bar chart values and the count text. bar
 * reads the first entry of data set i, one set per count.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import info.bramevik.framework.helper.NHelperPreference;
import ir.obsanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The +/- buttons change a missed-prayer count, store it and redraw its bar. */
@RunWith(RobolectricTestRunner.class)
public class NamazGhazaActivityTest {

    private static float bar(NamazGhazaActivity a, int i) {
        BarChart chart = a.findViewById(R.id.chart);
        return chart.getData().getDataSetByIndex(i).getEntryForIndex(0).getY();
    }

    @Test
    public void plusAndMinusUpdateStoredCountsAndChart() {
        NamazGhazaActivity a = Robolectric.setupActivity(NamazGhazaActivity.class);
        a.findViewById(R.id.plusButton1).performClick();
        a.findViewById(R.id.plusButton1).performClick();
        a.findViewById(R.id.plusButton3).performClick();
        a.findViewById(R.id.minusButton1).performClick();

        // Two pluses and one minus on the first count leave 1, and one plus on the third leaves 1.
        // All eight slots are written even when untouched.
        assertEquals("1,0,1,0,0,0,0,0", NHelperPreference.getString(a, "NamazGhaza", ""));
        assertEquals(1f, bar(a, 0), 0f);
        assertEquals(1f, bar(a, 2), 0f);
        // The count text is expected with the number in Persian digits.
        assertEquals(a.getString(R.string.namazTextCount1, "۱"),
                ((TextView) a.findViewById(R.id.txtNamazGhaza1)).getText().toString());
    }

    @Test
    public void countsNeverGoBelowZeroAndReloadFromStore() {
        NHelperPreference.putString(
                RuntimeEnvironment.getApplication(), "NamazGhaza", "0,2,x");
        NamazGhazaActivity a = Robolectric.setupActivity(NamazGhazaActivity.class);
        a.findViewById(R.id.minusButton1).performClick();
        a.findViewById(R.id.minusButton2).performClick();

        assertEquals("0,1,0", NHelperPreference.getString(a, "NamazGhaza", ""));
        assertEquals(1f, bar(a, 1), 0f);
    }
}
