/*
 * Opens the wizard's date-and-time page, the second page of InitialConfigActivity's ViewPager2,
 * and checks its comparison of the phone clock with the time from a local StandIn server. One test
 * checks the time request and the hidden warning rows. The other stops the server and expects the
 * error toast with the date left empty. The Persian qualifier makes the application context's
 * texts match the expected strings.
 */
package ir.obsanor.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import ir.obsanor.R;
import ir.obsanor.WizardTestUtil;
import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.ui.activity.InitialConfigActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandIn;
import standin.StandInServer;

/** The date/time page checks the phone's clock against the server's. */
@RunWith(RobolectricTestRunner.class)
// A phone set to Persian: the texts these tests expect come through the application context,
// which takes the phone's language (the screens take the app's, Persian by default).
@Config(qualifiers = "fa")
public class InitialConfig3FragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        WizardTestUtil.resetSingletons();
    }

    /**
     * Jumps to page 1 without animation. ViewPager2 tags its fragments "f" plus the item id, so
     * the page appears as "f1" once it has been created.
     */
    private View openDateTimePage() {
        InitialConfigActivity activity = Robolectric.buildActivity(InitialConfigActivity.class).setup().get();
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentByTag("f1") != null);
        return activity.getSupportFragmentManager().findFragmentByTag("f1").requireView();
    }

    @Test
    public void phoneClockMatchingTheServerShowsBothRowsRight() {
        // The minute is taken before the page opens, so the time-row checks below can be skipped
        // if the minute changes during the test.
        String minute = new SimpleDateFormat("HH:mm").format(new Date());
        View page = openDateTimePage();
        TextView dateValue = page.findViewById(R.id.tvCurrentDateValue);
        StandIn.await(() -> dateValue.length() > 0);

        // an earlier test's banner request may still reach the stand-in; only the time request counts
        StandInServer.Received request = standIn.server.received("/initial/gettime/").get(0);
        assertEquals("/initial/gettime/", request.path);
        // The gettime request must carry the city in its c parameter.
        assertEquals("تهران", request.params.get("c"));
        assertEquals(View.GONE, page.findViewById(R.id.tvCurrentDateHint).getVisibility());
        // Only when the clock minute has not changed can the phone and server times be expected to
        // agree, so only then are the time hint and status row required to be hidden.
        if (minute.equals(new SimpleDateFormat("HH:mm").format(new Date()))) {
            assertEquals(View.GONE, page.findViewById(R.id.tvCurrentTimeHint).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.tvConfigStatus).getVisibility());
        }
    }

    @Test
    public void serverDownShowsTheErrorMessage() throws Exception {
        standIn.server.stop();
        try (Closeable down = StandIn.down()) {
            View page = openDateTimePage();
            // Waits until the latest toast is the message ErrorHandlerRemote gives, then requires
            // the date field to have stayed empty.
            String expected = ErrorHandlerRemote.getErrorMessage(app, "");
            StandIn.await(() -> expected.equals(WizardTestUtil.lastToast()));
            assertFalse(((TextView) page.findViewById(R.id.tvCurrentDateValue)).length() > 0);
        }
    }
}
