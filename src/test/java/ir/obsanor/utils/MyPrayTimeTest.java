package ir.obsanor.utils;

import static ir.obsanor.azan.AzanTestSupport.minutes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.obsanor.azan.AzanTestSupport;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.data.api.preferences.NLocationManager;
import ir.obsanor.data.model.CityModel;

/**
 * The day's times as the home card gets them, for the default city (Tehran, 35.7029 N
 * 51.3498 E) with the default settings (Tehran institute method, +3:30). Expected values: the
 * Tehran method (Fajr 17.7, Maghrib 4.5, Isha 14 degrees) computed independently with the adhan
 * library for 2024-03-20.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPrayTimeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AzanTestSupport.resetSingletons();
    }

    private static void near(String expected, String actual) {
        assertTrue("expected " + expected + " got " + actual,
                Math.abs(minutes(expected) - minutes(actual)) <= 2);
        assertEquals(5, actual.length());
    }

    @Test
    public void tehranTimesOfAFixedDayMatchTheTimetable() {
        MyPrayTime times = new MyPrayTime(context, "2024/03/20");
        times.updateTimes();
        near("04:44", times.getFajr());
        near("06:08", times.getSunrise());
        near("12:12", times.getDhuhr());
        near("15:40", times.getAsr());
        near("18:17", times.getSunset());
        near("18:35", times.getMaghrib());
        near("19:22", times.getIsha());
        near("23:30", times.getMidnight()); // halfway from sunset 18:17 to fajr 04:44
    }

    @Test
    public void midnightOfTheSecondTypeHalvesSunsetToSunriseAndNeedsANightEnd() {
        AzanManager.getInstance(context).setNimeshabType(2);
        MyPrayTime times = new MyPrayTime(context, "2024/03/20");
        times.updateTimes();
        near("00:12", times.getMidnight());

        // Oslo at midsummer with no high-latitude rule: no Fajr, so no midnight either.
        NLocationManager.getInstance(context).storeLocation(new CityModel("", "Oslo", "10.75", "59.91"));
        AzanManager.getInstance(context).setNimeshabType(1);
        AzanManager.getInstance(context).setArzeJografi(0);
        AzanManager.getInstance(context).setLocalHour(2);
        times = new MyPrayTime(context, "2024/06/21");
        times.updateTimes();
        assertEquals("-----", times.getMidnight());
    }
}
