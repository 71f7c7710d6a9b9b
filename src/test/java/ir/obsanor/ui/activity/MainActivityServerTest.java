/*
 * Runs MainActivity against the server held by the StandIn rule and checks what the screen does
 * with its replies. These are the unseen-news badge, two ad banner lists, a popup dialog, and the
 * view and click reports sent back. StandIn.await waits until a condition holds while background
 * work completes. standIn.server lists the requests it received, so assertions cover both the
 * screen and the parameters the app sent. The last test stops the server and expects hidden
 * banners and no popup.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.obsanor.R;
import ir.obsanor.news.data.api.local.NewsApiLocal;

import java.io.Closeable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.StandInServer;

/** The main screen against the stand-in: news badge, the home tab's ads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityServerTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void badgeShowsUnseenNews() {
        NewsApiLocal local = new NewsApiLocal(RuntimeEnvironment.getApplication());
        local.insertNews(2);
        // The store is closed before the activity opens it. Two local rows yet a badge of 1 shows
        // the count is not simply the number of stored rows.
        local.close();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView badge = activity.findViewById(R.id.actionBarNewsIcon);
        StandIn.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void homeTabBannersAndPopupFromTheStandIn() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Both banner lists are found by raw view id. The first is expected to hold one item and
        // the second three.
        RecyclerView top = activity.findViewById(2131362537);
        RecyclerView bottom = activity.findViewById(2131362538);
        StandIn.await(() -> top.getVisibility() == View.VISIBLE && bottom.getVisibility() == View.VISIBLE
                && ShadowDialog.getLatestDialog() != null);
        assertEquals(1, top.getAdapter().getItemCount());
        assertEquals(3, bottom.getAdapter().getItemCount());
        // Of the banner requests, the one with sizeType 2 belongs to the bottom list, and it asked
        // for num 3, matching the three items shown.
        StandInServer.Received bottomRequest = standIn.server.received("/ads/banner/get").stream()
                .filter(r -> "2".equals(r.params.get("sizeType"))).findFirst().get();
        assertEquals("3", bottomRequest.params.get("num"));

        // the popup: its text, shown once, its view reported
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("پیشنهاد ویژه امروز", ((TextView) popup.findViewById(R.id.tvMeltefen)).getText().toString());
        // Only one dialog is shown during the whole start, so the popup appears once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        StandIn.await(() -> standIn.server.adViews(41) == 1);

        // a banner item of onclick_type 1 opens its address and reports the click
        top.getChildAt(0).findViewById(R.id.imgAdapterMeltefen).performClick();
        // The adapter starts intents through the application context, so they are read from the
        // application's shadow rather than the activity's.
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://ads.example/calendar", opened.getDataString());
        // one of onclick_type 2 opens its store page
        bottom.getChildAt(1).findViewById(R.id.imgAdapterMeltefen).performClick();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("myket://details?id=com.example.doa", store.getDataString());
        // Click reports go out in the background, so the test waits until 11 and 22 each have
        // exactly one.
        StandIn.await(() -> standIn.server.adClicks(11) == 1 && standIn.server.adClicks(22) == 1);
    }

    @Test
    public void standInDownLeavesTheBannersHidden() throws Exception {
        // The server is stopped and StandIn.down counts refused attempts in StandIn.refused until
        // closed. finally restarts the server so the rule and later tests find it running.
        standIn.server.stop();
        try (Closeable down = StandIn.down()) {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            // both banners and the popup asked and were turned away
            StandIn.await(() -> StandIn.refused.get() >= 3);
            // The short sleep and an await on true let the failure handling finish before
            // visibility is read. Waiting only for the refusals could read the views before the
            // app reacts.
            Thread.sleep(200);
            StandIn.await(() -> true);
            // A failed request leaves both lists GONE and creates no dialog.
            assertEquals(View.GONE, activity.findViewById(2131362537).getVisibility());
            assertEquals(View.GONE, activity.findViewById(2131362538).getVisibility());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            standIn.server.start();
        }
    }
}
