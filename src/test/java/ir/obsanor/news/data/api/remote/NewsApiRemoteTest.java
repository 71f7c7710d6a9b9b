package ir.obsanor.news.data.api.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import ir.obsanor.R;
import ir.obsanor.news.data.api.local.NewsApiLocal;
import ir.obsanor.news.data.model.NewsModel;
import ir.obsanor.news.ui.listeners.ListenerNewsCheck;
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
    private final List<String> results = new ArrayList<>();
    private ArrayList<NewsModel> news;

    private void seen(int id) {
        NewsApiLocal local = new NewsApiLocal(context);
        local.insertNews(id);
        local.close();
    }

    /** J22: the badge count is the stand-in's news not yet opened here, handed over on the main thread. */
    @Test
    public void checkCountsUnseenNews() {
        seen(1);
        new NewsApiRemote(context).checkNews(new ListenerNewsCheck() {
            public void onNewsCount(int newItems) {
                results.add(newItems + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker"));
            }
            public void onFail(String error) { results.add(error); }
        });
        StandIn.await(() -> !results.isEmpty());
        assertEquals("[1 main]", results.toString());
        assertEquals("news_check", standIn.server.received("/news/").get(0).params.get("event"));
    }

    /** J23: the list with its counts, and the read mark from the local store. */
    @Test
    public void listIsParsedWithLocalReadMarks() {
        seen(2);
        new NewsApiRemote(context).fetchNewsList(new ListenerNewsGetList() {
            public void onNewsListReceived(ArrayList<NewsModel> list) { news = list; }
            public void onFail(String error) { results.add(error); }
        });
        StandIn.await(() -> news != null || !results.isEmpty());
        assertEquals(2, news.size());
        assertEquals("دعای روز", news.get(1).getTitle());
        assertEquals(45, news.get(1).getView());
        assertFalse(news.get(0).getRead());
        assertTrue(news.get(1).getRead());
    }

    /** An id the server does not know, and a server that fails, give the code's messages. */
    @Test
    public void failedAnswersGiveTheCodesMessages() throws Exception {
        TaskCompletedChangeListener listener = new TaskCompletedChangeListener() {
            public void onTaskCompleted() { results.add("done"); }
            public void onFail(String error) { results.add(error); }
        };
        new NewsApiRemote(context).likeNews(listener, 99);
        StandIn.await(() -> !results.isEmpty());
        assertEquals(context.getString(R.string.txtErrorTryAgin), results.get(0));

        standIn.server.stop();
        standIn.server = new StandInServer(StandInServer.DEFAULT_PORT, StandIn.dataWith("news.tsv", "1\tbroken")).start();
        new NewsApiRemote(context).fetchNewsList(new ListenerNewsGetList() {
            public void onNewsListReceived(ArrayList<NewsModel> list) { results.add("list"); }
            public void onFail(String error) { results.add(error); }
        });
        StandIn.await(() -> results.size() == 2);
        assertEquals("500: " + context.getString(2131886405), results.get(1));
    }
}
