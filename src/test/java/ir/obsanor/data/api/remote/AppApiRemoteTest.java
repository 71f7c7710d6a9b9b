/*
 * Checks that checkAppStatus reports a server failure through the listener's onFail, using the
 * app's transport-failure text. The StandIn rule runs a local HTTP server. The test replaces it
 * with one whose status data has a non-numeric latest value, so the status request fails with HTTP
 * 500.
 */
package ir.obsanor.data.api.remote;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import ir.obsanor.R;
import ir.obsanor.data.model.StatusAppModel;
import ir.obsanor.ui.listeners.StatusAppListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppApiRemoteTest {
    @Rule
    public StandIn standIn = new StandIn();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set from whichever listener callback fires, and null until then, so the await below can poll
     * it.
     */
    private String result;

    /** A status the stand-in can't compute (HTTP 500) gives the transport failure text. */
    @Test
    public void failedStatusGivesTheTransportMessage() throws Exception {
        // The rule's running server is stopped first so the replacement can bind the same default
        // port.
        standIn.server.stop();
        standIn.server = new StandInServer(StandInServer.DEFAULT_PORT,
                StandIn.dataWith("status.properties", "latest=not a number\n")).start();
        StatusAppListener listener = new StatusAppListener() {
            public void onStatusLoaded(StatusAppModel model) { result = "loaded"; }
            public void onFail(String error) { result = error; }
        };
        // The request completes asynchronously. The test thread waits for a callback instead of
        // checking right away.
        new AppApiRemote(context).checkAppStatus(listener);
        StandIn.await(() -> result != null);
        // HTTP 500: the transport failure text
        assertEquals(context.getString(2131886405), result);
    }
}
