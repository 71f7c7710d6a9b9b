/*
 * Callback that delivers a fetched list of NewsModel items, with failure reporting inherited from
 * OnFailListener.
 */
package ir.obsanor.news.ui.listeners;

import ir.obsanor.news.data.model.NewsModel;
import ir.obsanor.ui.listeners.AppListener;

import java.util.ArrayList;

public interface ListenerNewsGetList extends AppListener.OnFailListener {
    void onNewsListReceived(ArrayList<NewsModel> listNews);
}
