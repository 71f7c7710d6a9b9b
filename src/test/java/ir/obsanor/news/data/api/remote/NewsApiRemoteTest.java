/*
 * Checks the messages NewsApiRemote passes to onFail. Liking a news id the server does not know
 * gives the generic try-again text. Listing news from a server whose data it cannot serve gives
 * the HTTP status followed by the transport-failure text.
 */
package ir.obsanor.news.data.api.remote;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import ir.obsanor.R;
import ir.obsanor.news.data.model.NewsModel;
import ir.obsanor.news.ui.listeners.ListenerNewsGetList;
import ir.obsanor.ui.listeners.TaskCompletedChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsApiRemoteTest {
    @Rule
    public StandIn standIn = new StandIn();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds both requests' callback outputs in order; the second wait relies on the first entry
     * already being there.
     */
    private final List<String> results = new ArrayList<>();

    /** An id the server does not know, and a server that fails, give the code's messages. */
    @Test
    public void failedAnswersGiveTheCodesMessages() throws Exception {
        TaskCompletedChangeListener listener = new TaskCompletedChangeListener() {
            public void onTaskCompleted() { results.add("done"); }
            public void onFail(String error) { results.add(error); }
        };
        // For this failure the code's own try-again text is reported, without a status prefix.
        new NewsApiRemote(context).likeNews(listener, 99);
        StandIn.await(() -> !results.isEmpty());
        assertEquals(context.getString(R.string.txtErrorTryAgin), results.get(0));

        standIn.server.stop();
        // The server is restarted with a one-line news file holding only an id and one field, and
        // the list request then fails with status 500.
        standIn.server = new StandInServer(StandInServer.DEFAULT_PORT, StandIn.dataWith("news.tsv", "1\tbroken")).start();
        new NewsApiRemote(context).fetchNewsList(new ListenerNewsGetList() {
            public void onNewsListReceived(ArrayList<NewsModel> list) { results.add("list"); }
            public void onFail(String error) { results.add(error); }
        });
        StandIn.await(() -> results.size() == 2);
        // The listing failure is formatted as the status code, a colon and a space, then the text.
        assertEquals("500: " + context.getString(2131886405), results.get(1));
    }
}
