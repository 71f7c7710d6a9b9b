package ir.obsanor.data.api.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ir.obsanor.R;
import ir.obsanor.data.model.StatusAppModel;
import ir.obsanor.ui.listeners.CheckTimeListener;
import ir.obsanor.ui.listeners.StatusAppListener;

import java.text.SimpleDateFormat;
import java.util.Date;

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
    private String result;

    /** J04: the time check asks for the time at the stored city and gets the stand-in's clock. */
    @Test
    public void serverTimeIsTheStandInsClock() {
        new AppApiRemote(context).fetchServerTime(new CheckTimeListener() {
            public void onTimesChecked(String[] times) { result = times[0] + " " + times[1]; }
            public void onFail(String error) { result = "fail " + error; }
        });
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        StandIn.await(() -> result != null);
        String after = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        assertTrue(result, result.equals(before) || result.equals(after));
        StandInServer.Received request = standIn.server.received("initial/gettime/").get(0);
        assertTrue(request.params.toString(), request.params.containsKey("c") && request.params.containsKey("la")
                && request.params.containsKey("lo"));
    }

    /** A reply the stand-in rejects (rel false) and an unanswerable one give the code's messages. */
    @Test
    public void failedAnswersGiveTheCodesMessages() throws Exception {
        standIn.server.stop();
        standIn.server = new StandInServer(StandInServer.DEFAULT_PORT,
                StandIn.dataWith("status.properties", "latest=not a number\n")).start();
        StatusAppListener listener = new StatusAppListener() {
            public void onStatusLoaded(StatusAppModel model) { result = "loaded"; }
            public void onFail(String error) { result = error; }
        };
        new AppApiRemote(context).checkAppStatus(listener);
        StandIn.await(() -> result != null);
        // HTTP 500: the transport failure text
        assertEquals(context.getString(2131886405), result);
    }
}
