/*
 * Drives the news detail screen through Robolectric, passing a JSON news item as the "info" extra.
 * It checks three things. Opening the item stores it locally and reports one view to the server
 * held by the standIn rule. The like button counts once and is rolled back when the server
 * refuses. Links in the HTML body open either the in-app web screen or a store page. Server-side
 * effects arrive asynchronously, so they are polled with StandIn.await rather than asserted at
 * once.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import ir.obsanor.R;
import ir.obsanor.news.data.api.local.NewsApiLocal;
import ir.obsanor.news.data.model.NewsModel;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** Opening a news item reports the view, a like is counted, in-text links start their intents. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    /**
     * The rule supplies the server whose view and like counters the tests read back.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private NewsDetailActivity open(int id, String text) throws Exception {
        // The item starts with 120 views and 8 likes; every like assertion counts from that 8.
        String info = new JSONObject().put("id", id).put("title", "عنوان خبر").put("desc", "")
                .put("text", text).put("img", "").put("view", 120).put("like", 8).put("dateStart", 1735689600).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("info", info);
        // setup() carries the screen through create, start and resume, so the view report and the
        // text rendering have already been triggered when it returns.
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    /**
     * A fresh local API on each call, so every check reads the currently stored state.
     */
    private NewsApiLocal local() {
        return new NewsApiLocal(RuntimeEnvironment.getApplication());
    }

    @Test
    public void viewIsReportedAndLikeCounted() throws Exception {
        NewsDetailActivity activity = open(1, "<p>متن</p>");
        assertTrue(local().hasNews(1));
        StandIn.await(() -> standIn.server.newsViews(1) == 1);

        TextView likes = activity.findViewById(R.id.tvNewsLike);
        assertEquals("8", likes.getText().toString());
        // The count rises from 8 to 9 at once, before any server answer arrives.
        activity.findViewById(R.id.imgNewsImageLike).performClick();
        assertEquals("9", likes.getText().toString());
        // a second tap before the server answers counts and sends nothing more
        activity.findViewById(R.id.imgNewsImageLike).performClick();
        assertEquals("9", likes.getText().toString());
        // Waiting for the local liked flag first makes sure the request has finished before the
        // server count is read; exactly one like proves the second tap sent nothing.
        StandIn.await(() -> local().isLiked(1));
        assertEquals(1, standIn.server.newsLikes(1));
    }

    /** A like the server refuses (it knows no news 99) is taken back, and can be given again. */
    @Test
    public void aRefusedLikeIsTakenBack() throws Exception {
        NewsDetailActivity activity = open(99, "<p>متن</p>");
        TextView likes = activity.findViewById(R.id.tvNewsLike);
        activity.findViewById(R.id.imgNewsImageLike).performClick();
        assertEquals("9", likes.getText().toString());
        // The refusal comes back asynchronously, so the test polls until the count returns to 8.
        StandIn.await(() -> likes.getText().toString().equals("8"));
        assertFalse(local().isLiked(99));
        // After the rollback a new like is accepted again and shows 9.
        activity.findViewById(R.id.imgNewsImageLike).performClick();
        assertEquals("9", likes.getText().toString());
    }

    private void clickLink(NewsDetailActivity activity, String label) {
        TextView text = activity.findViewById(R.id.tvNewsText);
        Spanned spanned = (Spanned) text.getText();
        // The label's first character is where its ClickableSpan sits; the helper assumes the
        // label is present and linked, and clicks the first span found there.
        int at = spanned.toString().indexOf(label);
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void inTextLinksStartTheirIntents() throws Exception {
        NewsDetailActivity activity = open(2, "<p>بخوانید <a href=\"https://app.example/rajab\">جدول</a>"
                + " یا <a href=\"app://com.example.quran\">قرآن</a></p>");

        clickLink(activity, "جدول");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/rajab", web.getStringExtra("URL"));

        // an app that is not installed: its store page
        clickLink(activity, "قرآن");
        // The store intent is read from the application's record of started activities, unlike the
        // web link, which is read from the activity.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.quran", store.getDataString());
    }
}
