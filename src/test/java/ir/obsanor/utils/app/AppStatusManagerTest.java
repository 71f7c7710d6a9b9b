package ir.obsanor.utils.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import ir.obsanor.R;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.StandInServer;

/** J08: the status check against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStatusManagerTest {
    private final List<String> events = new ArrayList<>();

    private void check(Activity activity) {
        AppStatusManager manager = new AppStatusManager(activity, false);
        manager.setOnAppStatusCheckedListener(new AppStatusManager.OnAppStatusCheckedListener() {
            public void onAppUpToDate() { events.add("up to date"); }
            public void onUpdateLater() { events.add("later"); }
            public void onOpenMarket(String url) { events.add("market " + url); }
            public void onUpdateCanceled() { events.add("canceled"); }
            public void onCheckError(String error) { events.add("error " + error); }
        });
        manager.checkAppStatus();
    }

    @Test
    public void upToDateGoesOn() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            check(Robolectric.setupActivity(Activity.class));
            StandIn.await(() -> !events.isEmpty());
            assertEquals("[up to date]", events.toString());
            StandInServer.Received request = server.received("status/check/").get(0);
            assertEquals("1", request.params.get("ver"));
            assertEquals("Cafebazaar", request.params.get("mrt"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void newerVersionShowsUpdateDialogWithLink() throws Exception {
        StandInServer server = new StandInServer(StandInServer.DEFAULT_PORT,
                StandIn.dataWith("status.properties", "latest=2\nminimum=1\nlink=https://app.example/lnk\nmsg_optional=new version\n")).start();
        try {
            check(Robolectric.setupActivity(Activity.class));
            StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("new version", ((TextView) dialog.findViewById(R.id.tvUpdateMessage)).getText().toString());
            Button update = dialog.findViewById(R.id.btnUpdatePositive);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update), update.getText().toString());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_now),
                    ((Button) dialog.findViewById(R.id.btnUpdateNegative)).getText().toString());
            update.performClick();

            String link = "https://app.example/lnk?p=ir.obsanor&market=Cafebazaar";
            assertEquals("[market " + link + "]", events.toString());
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link, started.getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownGoesOn() throws Exception {
        try (Closeable down = StandIn.down()) {
            check(Robolectric.setupActivity(Activity.class));
            StandIn.await(() -> !events.isEmpty());
            assertTrue(events.toString(), events.get(0).startsWith("error "));
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
    }
}
