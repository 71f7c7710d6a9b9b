/*
 * Shows a list of news items fetched from the server, switching between a loading panel, an error
 * panel with a reload button, and the list itself through showLoading, showError and showList.
 * onCreate builds the views and the adapter once. onResume and the reload button call loadNews,
 * which requests the list and refills the shared newsList in place before notifying the adapter.
 * Tapping an item opens NewsDetailActivity with the item as JSON under the "info" extra. The share
 * action sends a text message built from the item.
 */
package ir.obsanor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperShare;
import info.bramevik.framework.helper.NHelperString;

import ir.obsanor.R;
import ir.obsanor.core.ApplicationLoader;
import ir.obsanor.news.data.api.remote.NewsApiRemote;
import ir.obsanor.news.data.model.NewsModel;
import ir.obsanor.news.ui.adapters.RecyclerViewAdapterNews;
import ir.obsanor.news.ui.listeners.ListenerNewsGetList;
import ir.obsanor.ui.adapters.SpeedyLinearLayoutManager;
import ir.obsanor.utils.Preference;

import java.util.ArrayList;

public class NewsActivity extends NAppCompatActivity {
    private Ui ui;
    /**
     * The adapter holds this same list object, so loads must clear and refill it rather than
     * assign a new list; otherwise the adapter would keep showing the old items.
     */
    private ArrayList<NewsModel> newsList = new ArrayList<>();
    private RecyclerViewAdapterNews adapter = null;
    private RecyclerViewAdapterNews.OnItemClickListener itemClickListener;

    /**
     * When offline, it shows the error and returns before showLoading, so no request is made and
     * the reload button stays visible.
     */
    private void loadNews() {
        if (!NHelperNetwork.isConnected(getContext())) {
            showError(getString(R.string.no_connection));
            return;
        }
        showLoading();

        ListenerNewsGetList listener = new ListenerNewsGetList() {
            @Override
            public void onFail(String errorMessage) {
                newsList.clear();
                showError(errorMessage);
            }

            @Override
            public void onNewsListReceived(ArrayList<NewsModel> models) {
                // The list change, the panel switch and notifyDataSetChanged are all posted to the
                // application handler, the same one the show methods post to, so they run in one
                // sequence with those panel updates.
                ApplicationLoader.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            newsList.clear();

                            // A null result shows the not-found error, while an empty list still
                            // counts as success and shows an empty list panel.
                            // notifyDataSetChanged runs in both cases, after the list was cleared.
                            if (models != null) {
                                newsList.addAll(models);
                                showList();
                            } else {
                                showError(getString(R.string.news_not_found));
                            }

                            // adapter is set by setupList in onCreate, which always runs before
                            // onResume first calls loadNews.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        NewsApiRemote remote = new NewsApiRemote(getContext());
        remote.fetchNewsList(listener);
    }

    private void setupList() {
        actionBarSetTitle(R.string.news_title);
        actionBarBackIconShow();
        ui.btnErrorReload.setOnClickListener(this::onRetryClick);

        itemClickListener = new RecyclerViewAdapterNews.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Both callbacks ignore positions outside the list, null items, and items whose id
                // is zero or negative.
                if (newsList == null || position < 0 || position >= newsList.size()) return;

                NewsModel news = newsList.get(position);

                if (news == null || news.getId() <= 0)
                    return;

                Bundle bundle = new Bundle();

                // NewsDetailActivity reads this key in loadNewsFromIntent and closes itself if the
                // parsed item has an id below 1.
                bundle.putString("info", news.toJson());

                NHelperApp.startActivityWithExtras(getActivity(), NewsDetailActivity.class, bundle, false);
            }

            @Override
            public void onShareClick(int position) {
                if (newsList == null || position < 0 || position >= newsList.size()) return;

                NewsModel news = newsList.get(position);

                if (news == null || news.getId() <= 0) return;

                String shareTitle = news.getTitle();
                // The description is shortened with a limit of 80, then joined to the title, a
                // fixed lead-in label and a link whose last path segment is the id; for id 42 the
                // link ends in /42.
                String shareDesc = NHelperString.ellipsize(news.getDesc(), 80);
                int newsId = news.getId();

                String message = shareTitle + "\n\n" + shareDesc +
                        "\n\n" +
                        "ادامه مطلب: " +
                        "\nhttps://app.example/news/view/" + newsId;

                NHelperShare.shareText(getContext(), "news", message);
            }

        };

        adapter = new RecyclerViewAdapterNews(getActivity(), newsList, itemClickListener);

        SpeedyLinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(getContext());
        ui.recyclerView.setLayoutManager(layoutManager);
        ui.recyclerView.setAdapter(adapter);
    }

    private void initUi() {
        applyTheme();

        setContentView(R.layout.activity_news);

        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));

        // The view fields are filled here and read by setupList and the show methods, so initUi
        // must run before both.
        ui = new Ui();

        ui.btnErrorReload = findViewById(R.id.btnErrorReload);
        ui.recyclerView = findViewById(R.id.recyclerView);
        ui.llLoading = findViewById(R.id.llLoading);
        ui.llError = findViewById(R.id.llError);
        ui.tvError = findViewById(R.id.tvError);
    }

    private void onRetryClick(View view) {
        loadNews();
    }

    private void showError(String message) {
        ApplicationLoader.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ui.llLoading.setVisibility(View.GONE);
                ui.recyclerView.setVisibility(View.GONE);

                ui.llError.setVisibility(View.VISIBLE);
                // The reload button is shown only here; showLoading hides it again, so it can't be
                // tapped while a load is under way.
                ui.btnErrorReload.setVisibility(View.VISIBLE);
                ui.tvError.setText(message);
            }
        });
    }

    private void showLoading() {
        ApplicationLoader.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ui.recyclerView.setVisibility(View.GONE);
                ui.llError.setVisibility(View.GONE);
                ui.btnErrorReload.setVisibility(View.GONE);
                ui.llLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showList() {
        ApplicationLoader.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ui.llLoading.setVisibility(View.GONE);
                ui.recyclerView.setVisibility(View.VISIBLE);
                ui.llError.setVisibility(View.GONE);
            }
        });
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
        setupList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the detail screen reloads the list.
        loadNews();
    }

    /**
     * Holds the view references looked up in initUi.
     */
    private class Ui {
        LinearLayout llLoading;
        RecyclerView recyclerView;
        LinearLayout llError;
        Button btnErrorReload;
        TextView tvError;

    }
}
