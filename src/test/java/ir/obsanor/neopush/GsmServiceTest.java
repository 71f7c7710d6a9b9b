/*
 * Drives GsmService.onMessageReceived with a built FCM message whose "extra" data carries an end
 * date and a JSON notification config. The test then inspects the posted notification, its pending
 * intents, and the reports sent to the StandIn server's push/view endpoint. A live push is shown
 * under the config id with its title, text and colours, and push_delivery is reported; a push
 * whose end date has passed is dropped with no report. Sending the content intent runs the click
 * action and reports push_click: opening a URL, starting an app screen with typed extras, or
 * launching another app. Sending the delete intent reports push_dismiss.
 */
package ir.obsanor.neopush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import ir.obsanor.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandIn;
import standin.StandInServer;

/** A push from FCM is shown and reported; its click and dismissal run and report. */
@RunWith(RobolectricTestRunner.class)
public class GsmServiceTest {
    @Rule
    public StandIn standIn = new StandIn();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the system notification manager lets tests fetch posted notifications by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * The default click action opens a link in a viewer.
     */
    private void receive(long dateEnd) throws Exception {
        receive(dateEnd, new JSONObject().put("click_action_type", "open_url").put("click_action", "https://app.example/offer"));
    }

    private void receive(long dateEnd, JSONObject click) throws Exception {
        // put adds to the caller's click object and returns it. The config therefore holds the
        // click fields as well as id 42, title, text and colours, which are written as six hex
        // digits with no alpha.
        String config = click.put("id", 42).put("title", "عنوان").put("text", "متن پیام")
                .put("bg_color", "ff0000").put("text_color", "00ff00").toString();
        // The end date is in seconds, which is why callers divide the current millis by 1000. The
        // config is nested as a JSON string, not an object.
        String extra = new JSONObject().put("date_end", dateEnd).put("notification_config", config).toString();
        // setupService creates the service through its lifecycle, so the message is handled as on
        // a device.
        Robolectric.setupService(GsmService.class)
                .onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com").addData("extra", extra).build());
    }

    /**
     * Reports arrive asynchronously. This waits until a push/view request with the given event
     * parameter has arrived, then returns the first such request.
     */
    private StandInServer.Received report(String event) {
        StandIn.await(() -> standIn.server.received("push/view").stream().anyMatch(r -> event.equals(r.params.get("event"))));
        return standIn.server.received("push/view").stream().filter(r -> event.equals(r.params.get("event"))).findFirst().get();
    }

    @Test
    public void pushIsShownWithItsColoursAndDeliveryReported() throws Exception {
        // An end one hour ahead keeps the push live.
        receive(System.currentTimeMillis() / 1000 + 3600);

        Notification notification = notifications.getNotification(42);
        assertEquals("عنوان", notification.extras.getString(Notification.EXTRA_TITLE));
        // The big content view is inflated into a frame so the text and background the service set
        // can be read.
        View big = notification.bigContentView.apply(context, new FrameLayout(context));
        TextView text = big.findViewById(R.id.content);
        assertEquals("متن پیام", text.getText().toString());
        // Text colour "00ff00" arrives as 0xff00ff00, and background "ff0000" as 0xffff0000: an
        // opaque alpha is added to each.
        assertEquals(0xff00ff00, text.getCurrentTextColor());
        assertEquals(0xffff0000, ((ColorDrawable) big.findViewById(R.id.topView).getBackground()).getColor());
        // The delivery report carries only the id, written as a string.
        assertEquals("{\"id\":\"42\"}", report("push_delivery").params.get("jsonStr"));
    }

    @Test
    public void expiredPushIsDropped() throws Exception {
        // The end is a minute in the past. The sleep gives any report time to arrive before the
        // checks that nothing was shown or sent.
        receive(System.currentTimeMillis() / 1000 - 60);
        Thread.sleep(300);
        assertEquals(0, notifications.size());
        assertTrue(standIn.server.received("push/view").isEmpty());
    }

    @Test
    public void clickOpensTheLinkAndDismissReports() throws Exception {
        receive(System.currentTimeMillis() / 1000 + 3600);
        Notification notification = notifications.getNotification(42);

        // Click handling may finish after send returns, so the test waits for a started activity.
        notification.contentIntent.send();
        StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://app.example/offer", opened.getDataString());
        assertEquals("{\"id\":\"42\"}", report("push_click").params.get("jsonStr"));

        notification.deleteIntent.send();
        assertEquals("{\"id\":\"42\"}", report("push_dismiss").params.get("jsonStr"));
    }

    /** start_activity opens a screen of the app with the extras the push names. */
    @Test
    public void clickOpensAScreenWithItsExtras() throws Exception {
        // click_action_bundle is a JSON array of title, type and value entries. Here "3" typed
        // Integer must arrive as the int extra page with value 3.
        receive(System.currentTimeMillis() / 1000 + 3600, new JSONObject().put("click_action_type", "start_activity")
                .put("click_action", "ir.obsanor.ui.activity.NewsActivity")
                .put("click_action_bundle", "[{\"title\":\"page\",\"type\":\"Integer\",\"value\":\"3\"}]"));
        notifications.getNotification(42).contentIntent.send();
        StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("ir.obsanor.ui.activity.NewsActivity", opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("page", 0));
        // The click is still reported when the action starts an app screen.
        report("push_click");
    }

    /** launch_application for an installed app without a launcher screen opens nothing. */
    @Test
    public void clickForAnAppWithoutLauncherOpensNothing() throws Exception {
        // The package is installed with no activities, so it has no launcher screen to open.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.nolauncher";
        shadowOf(context.getPackageManager()).installPackage(app);
        receive(System.currentTimeMillis() / 1000 + 3600, new JSONObject().put("click_action_type", "launch_application")
                .put("click_action", "com.example.nolauncher"));
        notifications.getNotification(42).contentIntent.send();
        // Waiting for the click report first ensures click handling has finished before checking
        // that nothing was started.
        report("push_click");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
