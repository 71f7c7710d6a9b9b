package ir.obsanor.ui.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.meltefen.HelperImageLoader;
import ir.meltefen.HelperUtil;
import ir.obsanor.R;
import ir.obsanor.news.data.api.local.NewsApiLocal;
import ir.obsanor.news.data.api.remote.NewsApiRemote;
import ir.obsanor.news.data.model.NewsModel;
import ir.obsanor.ui.customview.ImageLoaderCustomView;
import ir.obsanor.ui.listeners.TaskCompletedChangeListener;
import ir.obsanor.utils.Preference;
import ir.obsanor.utils.handlers.BraranoHandler;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsDetailActivity extends NAppCompatActivity {
    private Ui ui;
    /**
     * Null until loadNewsFromIntent finds the "info" extra; bindNews closes the screen when it is
     * still null or its id is below 1.
     */
    private NewsModel news;

    private void bindNews() {
        if (news == null || news.getId() < 1) {
            finish();
            return;
        }

        actionBarSetTitle(R.string.news_title);
        actionBarBackIconShow();

        NLog.print(news.toJson());

        ui.tvNewsTitle.setText(news.getTitle());
        setHtmlText(ui.tvNewsText, news.getText());

        // Multiplying by the long literal 1000 turns the seconds value into milliseconds computed
        // in long. A count of 3,000,000 seconds gives 3,000,000,000 ms, which would overflow an
        // int.
        PersianCalendar persianCalendar = new PersianCalendar(news.getDateStart() * 1000l);
        ui.tvNewsDate.setText(persianCalendar.getPersianLongDate());

        ui.tvNewsView.setText(getString(R.string.see_view, String.valueOf(news.getView())));

        // The heart icon and the count start from the item's own liked flag and like count;
        // likeNews changes both later.
        ui.imgNewsImageLike.setImageDrawable(ContextCompat.getDrawable(getContext(), news.getLiked() ? R.drawable.ic_heart_fill_red_24_0 : R.drawable.ic_favorite_border_red_24dp));
        ui.tvNewsLike.setText(String.valueOf(news.getLike()));

        // A null or empty image path hides the image view. Otherwise the image is loaded and the
        // view's width is set to the display width in pixels. A failure while reading the display
        // size is printed and leaves the width as it was.
        if (!NHelperString.isNullOrEmpty(news.getImg())) {
            ui.imgNewsImage.setVisibility(View.VISIBLE);
            HelperImageLoader.getInstance().loadImage(getActivity(), news.getImg(), ui.imgNewsImage);

            try {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                ui.imgNewsImage.getLayoutParams().width = size.x;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ui.imgNewsImage.setVisibility(View.GONE);
        }

        // The view is recorded on every bind, and the like listener is attached only after the
        // views are filled.
        recordView();

        ui.imgNewsImageLike.setOnClickListener(this::onLikeClick);
    }

    private void loadNewsFromIntent() {
        Bundle bundle = getIntent().getExtras();
        // Without the extra, news keeps its previous value, which on a fresh start is null.
        if (bundle != null && bundle.containsKey("info")) {
            String info = bundle.getString("info");
            news = new NewsModel(info);
        }
    }

    private void initUi() {
        applyTheme();

        setContentView(R.layout.activity_news_detail);

        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));

        ui = new Ui();

        ui.llLoading = findViewById(R.id.llLoading);
        ui.tvNewsLike = findViewById(R.id.tvNewsLike);
        ui.tvNewsText = findViewById(R.id.tvNewsText);
        ui.tvNewsDate = findViewById(R.id.tvNewsDate);
        ui.tvNewsView = findViewById(R.id.tvNewsView);
        ui.tvNewsTitle = findViewById(R.id.tvNewsTitle);
        ui.imgNewsImageLike = findViewById(R.id.imgNewsImageLike);
        ui.imgNewsImage = findViewById(R.id.imgNewsImage);
    }

    private void onLikeClick(View view) {
        likeNews();
    }

    private static void onFounderComplete() {

    }

    private void openLink(String link) {
        // replace strips every occurrence of the prefix, not only the leading one. The rest is
        // taken as a package name, which is launched if installed; otherwise its store page is
        // opened.
        if (link.startsWith("app://")) {
            String package_name = link.replace("app://", "");

            if (NHelperApp.isPackageInstalled(getContext(), package_name)) {
                NHelperApp.launchPackage(getContext(), package_name);
            } else {
                HelperUtil.openStorePage(getContext(), "", package_name);
            }
        } else if (link.startsWith("habl://")) {
            try {
                BraranoHandler braranoHandler = new BraranoHandler(getActivity());
                String strHabl = link.replace("habl://", "");
                if (strHabl.isEmpty()) return;

                NLog.print("strHabl " + strHabl);

                String[] strHablSplit = strHabl.split("&");

                if (strHablSplit.length == 0) return;

                String className = "";
                int itemid = 0;
                int pos = 0;

                for (String strItem : strHablSplit) {
                    String[] split = strItem.split("=");

                    // Pairs without exactly one '=' are skipped and unknown keys are ignored; a
                    // missing itemid or pos stays 0.
                    if (split.length != 2)
                        continue;

                    if ("ac".equals(split[0])) {
                        className = split[1];
                    } else if ("itemid".equals(split[0])) {
                        // A non-numeric value throws NumberFormatException, which the outer catch
                        // prints, so nothing is opened.
                        itemid = Integer.parseInt(split[1]);
                    } else if ("pos".equals(split[0])) {
                        pos = Integer.parseInt(split[1]);
                    }
                }

                NLog.print("className " + className + " itemid " + itemid + " pos " + pos);

                // Without an ac value no tool is opened.
                if (className.isEmpty())
                    return;

                // Maps the link's "ac" value to the handler's tool type; unknown values stay 0
                int type = 0;

                switch (className) {
                    case "mafatih":
                        type = 1;
                        break;
                    case "doa":
                        type = 5;
                        break;
                    case "quran":
                        type = 2;
                        break;
                    case "sahife":
                        type = 6;
                        break;
                    case "zekr":
                        type = 3;
                        break;
                }

                braranoHandler.openToolAt(type, itemid, pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other link, whatever its scheme, opens LiveActivity with the link under the
            // "URL" extra.
            Bundle bundle = new Bundle();

            bundle.putString("URL", link);
            NHelperApp.startActivityWithExtras(getActivity(), LiveActivity.class, bundle, false);
        }
    }

    /**
     * Does nothing when offline or already liked. The liked flag, count and icon change before the
     * request is sent, so a second tap sends nothing; a failed call takes them back. The local
     * record is set only when the server call completes.
     */
    private void likeNews() {
        if (!NHelperNetwork.isConnected(getContext())) {
            NToster.showShortToast(getActivity(), R.string.no_connection);
            return;
        }

        if (news.getLiked()) return;

        news.setLiked(true);
        news.setLike(news.getLike() + 1);
        ui.tvNewsLike.setText(String.valueOf(news.getLike()));
        ui.imgNewsImageLike.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_heart_fill_red_24_0));

        TaskCompletedChangeListener completedListener = new TaskCompletedChangeListener() {
            @Override
            public void onFail(String errorMessage) {
                news.setLiked(false);
                // Reverses the change made before the request: the count goes back down by one and
                // the empty heart returns.
                news.setLike(news.getLike() - 1);
                ui.tvNewsLike.setText(String.valueOf(news.getLike()));
                ui.imgNewsImageLike.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_favorite_border_red_24dp));
            }

            @Override
            public void onTaskCompleted() {
                // The like is written to the local store only after the server accepts it, and the
                // store is closed right after.
                NewsApiLocal newsApi = new NewsApiLocal(getContext());

                newsApi.setLiked(news.getId());
                newsApi.close();
            }
        };

        NewsApiRemote newsApiRemote = new NewsApiRemote(getContext());
        newsApiRemote.likeNews(completedListener, news.getId());
    }

    private void setHtmlText(TextView textView, String html) {
        try {
            // Matches anchors whose href is in double quotes. Group 1 is the href and group 2 the
            // lazily matched link text, so each match stops at the first closing tag. Without
            // DOTALL, an anchor whose text spans a line break is not matched and is left to
            // Html.fromHtml.
            Pattern pattern = Pattern.compile("<a\\b[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>");
            Matcher matcher = pattern.matcher(html);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int lastEnd = 0;

            while (matcher.find()) {
                ssb.append(Html.fromHtml(html.substring(lastEnd, matcher.start())));
                final String href = matcher.group(1);
                final String text = matcher.group(2);
                final int start = ssb.length();
                ssb.append(Html.fromHtml(text));
                final int end = ssb.length();

                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openLink(href);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Links are drawn in blue without an underline.
                        ds.setColor(Color.BLUE);
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                lastEnd = matcher.end();
            }

            // Appends whatever follows the last anchor; with no anchors at all, lastEnd is 0 and
            // the whole text is converted here.
            if (lastEnd < html.length()) ssb.append(Html.fromHtml(html.substring(lastEnd)));
            // LinkMovementMethod is what delivers taps to the ClickableSpan instances.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ssb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordView() {
        // When offline, nothing is recorded locally or remotely.
        if (!NHelperNetwork.isConnected(getContext())) return;

        NewsApiLocal newsApi = new NewsApiLocal(getContext());

        // The local record is inserted once per id, before the server call and whatever its
        // result.
        if (!newsApi.hasNews(news.getId()))
            newsApi.insertNews(news.getId());

        newsApi.close();

        TaskCompletedChangeListener completedListener = new TaskCompletedChangeListener() {
            @Override
            public void onFail(String errorMessage) {}

            @Override
            public void onTaskCompleted() {
                // Only the in-memory model is marked read; a server failure is ignored.
                news.setRead(true);
            }
        };

        NewsApiRemote newsApiRemote = new NewsApiRemote(getContext());
        newsApiRemote.markNewsViewed(completedListener, news.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ui = new Ui();

        new Founder(this)
                .requestFeatures()
                .setContentView(R.layout.activity_news_detail)
                .fullscreen(Preference.isFullScreen(getContext()))
                .keepScreenOn(Preference.isScreenOn(getContext()))
                .extractUi(ui)
                .setOnCompleteListener(NewsDetailActivity::onFounderComplete)
                .build();

        // initUi must run before bindNews uses the view fields, and loadNewsFromIntent must set
        // news before bindNews checks it.
        initUi();
        loadNewsFromIntent();
        bindNews();
    }

    /**
     * Holds the view references looked up in initUi.
     */
    private class Ui {
        TextView tvNewsView;
        TextView tvNewsDate;
        TextView tvNewsTitle;
        TextView tvNewsLike;
        TextView tvNewsText;
        ImageView imgNewsImageLike;
        ImageLoaderCustomView imgNewsImage;
        LinearLayout llLoading;

    }
}
