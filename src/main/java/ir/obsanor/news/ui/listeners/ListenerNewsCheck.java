/*
 * Callback for a count of new news items, with inherited failure reporting.
 */
package ir.obsanor.news.ui.listeners;

import ir.obsanor.ui.listeners.AppListener;

public interface ListenerNewsCheck extends AppListener.OnFailListener {
    void onNewsCount(int newItems);

}
