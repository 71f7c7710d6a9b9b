/*
 * Resets the settings singletons and turns clock text into minutes for the azan tests.
 */
package ir.obsanor.azan;

import org.robolectric.util.ReflectionHelpers;

import ir.obsanor.azan.data.api.preference.AzanAlertManager;
import ir.obsanor.azan.data.api.preference.AzanAlertSoundManager;
import ir.obsanor.azan.data.api.preference.AzanAudioManager;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.azan.data.api.preference.AzanMuezzinManager;
import ir.obsanor.data.api.preferences.NLocationManager;

/** The settings singletons keep the first test's application; each test starts them afresh. */
public final class AzanTestSupport {
    private AzanTestSupport() {
    }

    public static void resetSingletons() {
        for (Class<?> c : new Class<?>[]{AzanManager.class, AzanAlertManager.class, AzanAudioManager.class,
                AzanMuezzinManager.class, AzanAlertSoundManager.class, NLocationManager.class}) {
            // With the static instance cleared, the next getInstance builds a new singleton on the
            // current test's application.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    /** Minutes since midnight of "HH:mm". */
    public static int minutes(String hhmm) {
        // Each part is trimmed, so "05: 30" gives 330 and "11:5" gives 665. Text without a colon
        // throws ArrayIndexOutOfBoundsException.
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }
}
