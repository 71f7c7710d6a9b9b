package ir.meltefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ir.obsanor.R;

import java.io.Closeable;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.StandInServer;

/** J21: ad banners and the popup against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class MeltefenTest {
    @Rule
    public StandIn standIn = new StandIn();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private ArrayList<?> items;
    private String error;

    private Meltefen meltefen() {
        return new Meltefen(activity, "device-1").setListener(new MeltefenListener() {
            public void onSuccess(ArrayList result) { items = result; }
            public void onError(String message) { error = message; }
        });
    }

    @Test
    public void bannersLoadReportViewsAndClicksOpenLinkOrStore() {
        meltefen().loadAds(2, 3);
        StandIn.await(() -> items != null || error != null);
        StandInServer.Received request = standIn.server.received("/ads/banner/get").get(0);
        assertEquals("2", request.params.get("sizeType"));
        assertEquals("3", request.params.get("num"));
        assertEquals("device-1", request.params.get("deviceid"));

        RecyclerViewBanner banner = new RecyclerViewBanner(activity);
        activity.setContentView(banner);
        banner.setBanners((ArrayList<StructureMeltefen>) items);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(3, banner.getChildCount());
        StandIn.await(() -> standIn.server.adViews(21) == 1 && standIn.server.adViews(23) == 1);

        // onclick_type 1: its web address
        banner.getChildAt(0).findViewById(R.id.imgAdapterMeltefen).performClick();
        Intent web = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://ads.example/news", web.getDataString());
        // onclick_type 2: its store page
        banner.getChildAt(1).findViewById(R.id.imgAdapterMeltefen).performClick();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("myket://details?id=com.example.doa", store.getDataString());
        StandIn.await(() -> standIn.server.adClicks(21) == 1 && standIn.server.adClicks(22) == 1);
    }

    @Test
    public void popupShowsOnceAndReportsItsView() {
        new Meltefen(activity, "device-1").showPopup(activity);
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("پیشنهاد ویژه امروز", ((TextView) popup.findViewById(R.id.tvMeltefen)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.llMeltefenSelect).getVisibility());
        StandIn.await(() -> standIn.server.adViews(41) == 1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void serverDownGivesNoItems() throws Exception {
        standIn.server.stop();
        try (Closeable down = StandIn.down()) {
            meltefen().loadAds(1, 1);
            StandIn.await(() -> items != null || error != null);
            assertEquals("Exception error", error);
            assertEquals(null, items);
        } finally {
            standIn.server.start();
        }
    }
}
