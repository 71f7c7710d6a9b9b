/*
 * Times the launcher screen's route with the network reported absent. Each run builds a fresh
 * StartupActivity, advances the main looper past the splash delay and reads which activity it
 * started. The stored "InitialConfig" flag decides the target. A second test covers the double
 * back press: the first press only shows a hint toast.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import info.bramevik.framework.helper.NHelperPreference;
import ir.obsanor.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen routes after 200 ms to the wizard on a first run, else to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void offline() {
        // Reports no active network for every test, so startup runs offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    private String routeOf() {
        StartupActivity a = Robolectric.setupActivity(StartupActivity.class);
        // 100 ms is short of the 200 ms delay, so the activity must still be open. After 150 ms
        // more, 250 ms have passed in total, and it must be finishing with its next screen queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesToWizardFirstThenToMainScreen() {
        assertEquals(InitialConfigActivity.class.getName(), routeOf());
        // Once the wizard has been completed, the same launch goes to the main screen instead.
        NHelperPreference.putBoolean(context, "InitialConfig", true);
        assertEquals(MainActivity.class.getName(), routeOf());
    }

    @Test
    public void oneBackShowsTheHintASecondWithinTwoSecondsExits() {
        StartupActivity a = Robolectric.setupActivity(StartupActivity.class);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // Looks up the hint text inside the toast's custom view by its raw id.
        TextView hint = ShadowToast.getLatestToast().getView().findViewById(2131362910);
        assertEquals(a.getString(R.string.double_press_exit), hint.getText().toString());
        // The second press comes right away, well within the window, so it finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
