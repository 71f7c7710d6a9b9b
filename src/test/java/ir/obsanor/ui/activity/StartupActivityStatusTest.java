/*
 * Checks the update-status request StartupActivity makes at launch, against a local StandIn server
 * that a JUnit rule provides. Each test either keeps the rule's default server or replaces it with
 * one serving a custom status.properties. It then watches the activity for its next started screen
 * or for the update dialog. An up-to-date answer or an unreachable server lets the app move on to
 * InitialConfigActivity. A newer version shows a dialog that holds the route, and the forced
 * variant ends the app when the user ignores it.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import ir.obsanor.R;

import java.io.Closeable;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.StandInServer;

/** The status check at start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityStatusTest {
    /**
     * A new StandIn per test. Tests may stop its server and assign a different one to the public
     * field.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private StartupActivity start() {
        return Robolectric.buildActivity(StartupActivity.class).setup().get();
    }

    /** The next screen the app opens, once the answer and the splash delay are through. */
    private Intent nextScreen(StartupActivity activity) {
        // Advances the main looper 50 ms at a time until a start is queued. The peek leaves the
        // start in place, so getNextStartedActivity below can still take it.
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void upToDateGoesOn() throws Exception {
        StartupActivity activity = start();
        assertEquals(InitialConfigActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        // Besides the route, checks that exactly the ver parameter the app sent on the status
        // request is "1".
        assertEquals("1", standIn.server.received("status/check/").get(0).params.get("ver"));
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWithItsLink() throws Exception {
        standIn.server.stop();
        // Replaces the default server with one whose latest version is above the app's current one
        // and whose minimum is not, so the update is offered but not forced.
        standIn.server = new StandInServer(StandInServer.DEFAULT_PORT,
                StandIn.dataWith("status.properties", "latest=2\nminimum=1\nlink=https://app.example/lnk\nmsg_optional=new version\n")).start();
        StartupActivity activity = start();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("new version", ((TextView) dialog.findViewById(R.id.tvUpdateMessage)).getText().toString());
        assertEquals(activity.getString(R.string.not_now),
                ((Button) dialog.findViewById(R.id.btnUpdateNegative)).getText().toString());
        // Moves well past the splash delay: while the dialog is open, no next screen may be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        dialog.findViewById(R.id.btnUpdatePositive).performClick();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is the configured link with the package and market query parameters
        // appended.
        assertEquals("https://app.example/lnk?p=ir.obsanor&market=Cafebazaar", store.getDataString());
    }

    /** A version below the stand-in's minimum: update or ignore, and ignoring closes the app. */
    @Test
    public void forcedUpdateIgnoredClosesTheApp() throws Exception {
        standIn.server.stop();
        // Both the minimum and the latest version are above the app's version here, so the dialog
        // offers only update or ignore.
        standIn.server = new StandInServer(StandInServer.DEFAULT_PORT,
                StandIn.dataWith("status.properties", "latest=3\nminimum=2\nlink=https://app.example/lnk\nmsg_forced=update needed\n")).start();
        StartupActivity activity = start();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        Button ignore = ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdateNegative);
        assertEquals(activity.getString(R.string.ignore), ignore.getText().toString());
        ignore.performClick();
        // Ignoring a forced update finishes the activity at once, and the idle below confirms that
        // no other screen is started afterwards.
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void serverDownGoesOn() throws Exception {
        standIn.server.stop();
        // The default server is stopped before StandIn.down() is entered. The finally block
        // restarts the server, so the rule finds it running as it was when the test began.
        try (Closeable down = StandIn.down()) {
            StartupActivity activity = start();
            assertEquals(InitialConfigActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            standIn.server.start();
        }
    }
}
