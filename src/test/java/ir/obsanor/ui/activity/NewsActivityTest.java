/*
 * Opens NewsActivity against the StandIn server and checks the list it builds from the reply. The
 * checks cover titles, view counts, the unread mark, a banner row, sharing and opening an item.
 * openList waits until the RecyclerView is visible with two children, so each test using it starts
 * from the same two rows; the second row carries both an item card and an ad banner. The header
 * test needs no reply and uses setupActivity directly.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ir.obsanor.R;
import ir.obsanor.news.data.model.NewsModel;
import ir.obsanor.ui.customview.ImageLoaderCustomView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;
import standin.StandInServer;

/** The news list from the stand-in, and sharing an item. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    private NewsActivity openList() {
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Tests below index children 0 and 1, so both rows must be bound before they run.
        StandIn.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        return activity;
    }

    @Test
    public void listLoadsAndShows() {
        NewsActivity activity = openList();
        View row = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("اوقات شرعی ماه رجب", ((TextView) row.findViewById(R.id.adapter_news_tvTitle)).getText().toString());
        assertEquals(activity.getString(R.string.adapter_news_views, "120"),
                ((TextView) row.findViewById(R.id.adapter_news_tvView)).getText().toString());
        // not opened yet: the unread mark shows
        assertEquals(View.VISIBLE, row.findViewById(R.id.adapter_news_vwUnreded).getVisibility());
        // The list request to /news/ must carry event=news_get.
        assertTrue(standIn.server.received("/news/").stream().anyMatch(r -> "news_get".equals(r.params.get("event"))));
    }

    /** A row rebound to an item without a picture shows the empty picture, not the one it had. */
    @Test
    public void aRowReboundToAnItemWithoutAPictureShowsNoOldPicture() {
        NewsActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ImageLoaderCustomView picture = list.getChildAt(0).findViewById(R.id.adapter_news_imgView);
        // Waits until the first row's picture has loaded, so its drawable is no longer ic_no_image
        // before the rebind is tested.
        StandIn.await(() -> shadowOf(picture.getImgPicture().getDrawable()).getCreatedFromResId() != R.drawable.ic_no_image);

        // With no item animator, notifyItemChanged rebinds the same view holder in place, so the
        // same picture view can be checked.
        list.setItemAnimator(null);
        // The activity's private newsList is reached by reflection, and emptying img gives the
        // first item no picture.
        ArrayList<NewsModel> news = ReflectionHelpers.getField(activity, "newsList");
        news.get(0).setImg("");
        list.getAdapter().notifyItemChanged(0);
        // An await on true lets the pending rebind run before the checks.
        StandIn.await(() -> true);
        // The row keeps the same view, so an image from its earlier bind would still be on it
        // unless the bind reset it.
        assertEquals(picture, list.getChildAt(0).findViewById(R.id.adapter_news_imgView));
        assertEquals(View.VISIBLE, picture.getImgPicture().getVisibility());
        assertEquals(R.drawable.ic_no_image, shadowOf(picture.getImgPicture().getDrawable()).getCreatedFromResId());
    }

    /** In the news list, the second row carries an ad banner for a user without an account. */
    @Test
    public void secondRowShowsAnAdBanner() {
        NewsActivity activity = openList();
        View banner = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.adapter_banner);
        StandIn.await(() -> banner.getVisibility() == View.VISIBLE);
        // the news row's banner asks for one item of size type 2 (an earlier test's late request may come first)
        assertTrue(standIn.server.received("/ads/banner/get").stream()
                .anyMatch(r -> "2".equals(r.params.get("sizeType")) && "1".equals(r.params.get("num"))));
    }

    /** One header, the app's own: no system action bar; the title, and a back arrow that closes the screen. */
    @Test
    public void ownHeaderShowsTheTitleAndGoesBack() {
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        assertNull(activity.getSupportActionBar());
        assertEquals("اخبار", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.action_bar_icon_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareStartsTheShareIntentWithTheNewsText() {
        NewsActivity activity = openList();
        View row = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0);
        row.findViewById(R.id.adapter_news_imgView_share).performClick();

        // Sharing starts a chooser through the application context, with the ACTION_SEND intent
        // carried in EXTRA_INTENT.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the title, a blank line and the body, and it ends with the item's web
        // address.
        assertTrue(text, text.startsWith("اوقات شرعی ماه رجب\n\nجدول اوقات شرعی ماه رجب منتشر شد."));
        assertTrue(text, text.endsWith("https://app.example/news/view/1"));
    }

    @Test
    public void openingAnItemStartsItsDetailScreen() {
        NewsActivity activity = openList();
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(1)
                .findViewById(R.id.adapter_news_cardView).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the item as a JSON string in the info extra, and the second row's
        // id is 2.
        assertTrue(detail.getStringExtra("info").contains("\"id\":2"));
    }
}
