package ir.obsanor.news.ui.listeners;

import ir.obsanor.ui.listeners.AppListener.OnFailListener;

import java.util.ArrayList;

public interface ListenerNewsGetList extends AppListener.OnFailListener {
    /**
     * Delivers the loaded list; failures arrive through the inherited fail callback.
     */
    void onListLoaded(ArrayList listNews);
}
