/*
 * Lets the user pick an app theme from four hardcoded categories (colour, texture, scenery and
 * islamic), each shown in its own horizontal RecyclerView. onCreate runs initViews, which applies
 * the current theme, inflates the layout and fills the ui holder, and then loadThemes, which fills
 * the four lists and hands each one to its adapter. On start each list is scrolled to the
 * currently selected theme if it contains it. Tapping an item asks for confirmation before the
 * theme is stored, the notification colours are updated, the notification is reissued and the main
 * activity is opened.
 */
package ir.obsanor.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperApp;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.NotifyManager;
import ir.obsanor.notify.NotificationCalendar;
import ir.obsanor.theme.data.model.ThemeModel;
import ir.obsanor.theme.ui.adapter.RecyclerViewAdapterThemeColor;
import ir.obsanor.theme.ui.adapter.RecyclerViewAdapterThemeImage;
import ir.obsanor.theme.ui.adapter.RecyclerViewAdapterThemeTexture;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.customview.NDialogError;
import ir.obsanor.utils.Preference;

import java.util.ArrayList;

/**
 * The category lists and their adapters are built once in onCreate and live for the activity's
 * lifetime; nothing here reloads them afterwards.
 */
public class ThemeActivity extends NAppCompatActivity {

    /**
     * Each list holds the ThemeModel items of one category. The same instance is passed to its
     * adapter, indexed by position in the click handler and searched by scrollToTheme, so list
     * order is both display order and click index.
     */
    ArrayList colorThemes = new ArrayList<>();
    ArrayList textureThemes = new ArrayList<>();
    ArrayList sceneryThemes = new ArrayList<>();
    ArrayList islamicThemes = new ArrayList<>();
    /**
     * Scenery and islamic share the image adapter class but each has its own instance and list.
     */
    private RecyclerViewAdapterThemeColor colorAdapter;
    private RecyclerViewAdapterThemeTexture textureAdapter;
    private RecyclerViewAdapterThemeImage sceneryAdapter;
    private RecyclerViewAdapterThemeImage islamicAdapter;
    private Ui ui;

    /**
     * Applies the model only when the dialog returns true; a false answer leaves the stored theme
     * and notification settings unchanged. The model's getPreviewWidth and getPreviewHeight values
     * are passed to NotifyManager as background and text colour.
     */
    private void showApplyThemeDialog(ThemeModel model) {
        new NDialogError(getActivity())
                .setMessage(R.string.common_dlg_sure)
                .setTitle(R.string.auth_login_title)
                .setCancelable(true)
                .setListener(new NDialogError.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Boolean aBoolean) {
                        if (aBoolean) {

                            // The id saved here is what setupAdapters later reads through
                            // getSelectedTheme to decide which list item to scroll to.
                            ThemeUtils.setSelectedTheme(getContext(), model.getThemeId());

                            NotifyManager.getInstance(getContext()).setBgColor(model.getPreviewWidth());
                            NotifyManager.getInstance(getContext()).setTextColor(model.getPreviewHeight());
                            // The notification is reissued only after both colour setters have
                            // run, so it is built after the new values are stored.
                            NotificationCalendar.issueNotification(ThemeActivity.this.getContext());
                            NHelperApp.openMainActivity(ThemeActivity.this.getActivity());
                        }
                    }
                })
                .show();
    }

    /**
     * Builds a new list for one category: 1 colour, 2 texture, 3 scenery, 4 islamic; any other
     * type falls through every branch and returns an empty list. The third constructor argument of
     * every model repeats the type it was built under.
     */
    private ArrayList createThemes(Context context, int type) {
        ArrayList themes = new ArrayList<ThemeModel>();
        Resources res = context.getResources();

        // Colour themes use the six-argument constructor with the primary colour passed twice,
        // first and last. The other categories use the seven-argument form, which takes two
        // strings in place of that last colour.
        if (type == 1) {
            themes.add(new ThemeModel(
                    "Theme.Obsanor.Default",
                    "",
                    1,
                    res.getColor(R.color.themeDefaultPrimary),
                    res.getColor(R.color.themeDefaultDialog),
                    res.getColor(R.color.themeDefaultPrimary)
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Blue",
                    "",
                    1,
                    res.getColor(R.color.themeBluePrimary),
                    res.getColor(R.color.themeBlueDialog),
                    res.getColor(R.color.themeBluePrimary)
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Orange",
                    "",
                    1,
                    res.getColor(R.color.themeOrangePrimary),
                    res.getColor(R.color.themeOrangeDialog),
                    res.getColor(R.color.themeOrangePrimary)
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Pink",
                    "",
                    1,
                    res.getColor(R.color.themePinkPrimary),
                    res.getColor(R.color.themePinkDialog),
                    res.getColor(R.color.themePinkPrimary)
            ));

        } else if (type == 2) {

            // The add order, not the number in the id, sets on-screen order and click index:
            // Texture3 is position 0 and Texture1 is position 2. Texture entries give a non-empty
            // first string, while scenery and islamic entries pass it empty.
            themes.add(new ThemeModel(
                    "Theme.Obsanor.Texture3",
                    "",
                    2,
                    res.getColor(R.color.themeTexture3Primary),
                    res.getColor(R.color.themeTexture3Dialog),
                    "btx3_thum",
                    "btx3"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Texture2",
                    "",
                    2,
                    res.getColor(R.color.themeTexture2Primary),
                    res.getColor(R.color.themeTexture2Dialog),
                    "btx2_thum",
                    "btx2"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Texture1",
                    "",
                    2,
                    res.getColor(R.color.themeTexture1Primary),
                    res.getColor(R.color.themeTexture1Dialog),
                    "btx1_thum",
                    "btx1"
            ));

        } else if (type == 3) {

            // Scenery entries are added in the order 5, 6, 1, 2, 4, 8, 7, 3. So Scenery1 sits at
            // position 2, which is where scrollToTheme lands when it is the selected theme.
            themes.add(new ThemeModel(
                    "Theme.Obsanor.Scenery5",
                    "",
                    3,
                    res.getColor(R.color.themeScenery5Primary),
                    res.getColor(R.color.themeScenery5Dialog),
                    "",
                    "bsc5"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Scenery6",
                    "",
                    3,
                    res.getColor(R.color.themeScenery6Primary),
                    res.getColor(R.color.themeScenery6Dialog),
                    "",
                    "bsc6"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Scenery1",
                    "",
                    3,
                    res.getColor(R.color.themeScenery1Primary),
                    res.getColor(R.color.themeScenery1Dialog),
                    "",
                    "bsc1"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Scenery2",
                    "",
                    3,
                    res.getColor(R.color.themeScenery2Primary),
                    res.getColor(R.color.themeScenery2Dialog),
                    "",
                    "bsc3"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Scenery4",
                    "",
                    3,
                    res.getColor(R.color.themeScenery4Primary),
                    res.getColor(R.color.themeScenery4Dialog),
                    "",
                    "bsc4"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Scenery8",
                    "",
                    3,
                    res.getColor(R.color.themeScenery8Primary),
                    res.getColor(R.color.themeScenery8Dialog),
                    "",
                    "bsc8"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Scenery7",
                    "",
                    3,
                    res.getColor(R.color.themeScenery7Primary),
                    res.getColor(R.color.themeScenery7Dialog),
                    "",
                    "bsc7"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Scenery3",
                    "",
                    3,
                    res.getColor(R.color.themeScenery3Primary),
                    res.getColor(R.color.themeScenery3Dialog),
                    "",
                    "bsc2"
            ));


        } else if (type == 4) {

            // Islamic entries are added in the order 3, 4, 5, 2, 1, so Islamic1 is the last item,
            // at position 4.
            themes.add(new ThemeModel(
                    "Theme.Obsanor.Islamic3",
                    "",
                    4,
                    res.getColor(R.color.themeIslamic3Primary),
                    res.getColor(R.color.themeIslamic3Dialog),
                    "",
                    "bis3"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Islamic4",
                    "",
                    4,
                    res.getColor(R.color.themeIslamic4Primary),
                    res.getColor(R.color.themeIslamic4Dialog),
                    "",
                    "bis4"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Islamic5",
                    "",
                    4,
                    res.getColor(R.color.themeIslamic5Primary),
                    res.getColor(R.color.themeIslamic5Dialog),
                    "",
                    "bis5"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Islamic2",
                    "",
                    4,
                    res.getColor(R.color.themeIslamic2Primary),
                    res.getColor(R.color.themeIslamic2Dialog),
                    "",
                    "bis2"
            ));

            themes.add(new ThemeModel(
                    "Theme.Obsanor.Islamic1",
                    "",
                    4,
                    res.getColor(R.color.themeIslamic1Primary),
                    res.getColor(R.color.themeIslamic1Dialog),
                    "",
                    "bis1"
            ));

        }


        // A new list is returned on every call; loadThemes copies its contents into the matching
        // field.
        return themes;
    }

    /**
     * The fields are filled by appending, so a second call would duplicate every entry. The
     * adapters are set up only after all four lists are full, because setupAdapters searches them
     * to scroll.
     */
    private void loadThemes() {
        colorThemes.addAll(createThemes(getContext(), 1));
        textureThemes.addAll(createThemes(getContext(), 2));
        sceneryThemes.addAll(createThemes(getContext(), 3));
        islamicThemes.addAll(createThemes(getContext(), 4));

        this.actionBarSetTitle(R.string.profile_theme_settings);
        this.actionBarBackIconShow();


        onLoadThemesDone();
        setupAdapters();
    }

    /**
     * applyTheme runs before setContentView, so its effect is already in place when the layout is
     * inflated. findViewById can resolve the four lists only after the layout is set.
     */
    private void initViews() {
        applyTheme();

        setContentView(R.layout.activity_theme_main);
        // Fullscreen and keep-screen-on follow the stored preferences each time the activity is
        // created.
        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));

        ui = new Ui();

        ui.colorList = findViewById(R.id.color_list);
        ui.textureList = findViewById(R.id.texture_list);
        ui.sceneryList = findViewById(R.id.scenery_list);
        ui.islamicList = findViewById(R.id.islamic_list);
    }

    /**
     * Does a linear search for the first item whose theme id equals themeId and scrolls rv to that
     * index. It returns without scrolling when rv is null, the list is empty, the id is empty or
     * nothing matches, and themeId must be non-null. Example: with Theme.Obsanor.Orange selected,
     * colorThemes matches at index 2 and the colour list scrolls there, while the other three
     * lists find no match and stay at their start.
     */
    private void scrollToTheme(String themeId, ArrayList data, RecyclerView rv) {
        if (rv == null || data.isEmpty() || themeId.isEmpty()) return;
        for (int i = 0; i < data.size(); i++) {
            ThemeModel item = (ThemeModel) data.get(i);
            if (item.getThemeId().equals(themeId)) {
                rv.scrollToPosition(i);
                // Every id built in createThemes is distinct, so stopping at the first match skips
                // nothing.
                break;
            }
        }
    }

    private void onLoadThemesDone() {

    }

    /**
     * Reads the selected theme once and, for each category, builds an adapter over the list its
     * click handler indexes, attaches a horizontal layout manager and scrolls. An id appears in at
     * most one category, so at most one list scrolls.
     */
    private void setupAdapters() {
        String currentThemeId = ThemeUtils.getSelectedTheme(getActivity());

        //color
        colorAdapter = new RecyclerViewAdapterThemeColor(getActivity(), colorThemes, new RecyclerViewAdapterThemeColor.OnItemClickListener() {



            @Override
            public void onItemClick(View view, int position) {
                // position is the adapter position and indexes colorThemes directly, so it must lie
                // within that list's bounds.
                ThemeModel item = (ThemeModel) colorThemes.get(position);
                showApplyThemeDialog(item);
            }


        });
        // The layout manager and adapter are attached before scrollToTheme runs, because
        // RecyclerView ignores scrollToPosition when it has no layout manager.
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        ui.colorList.setLayoutManager(colorLayoutManager);
        ui.colorList.setAdapter(colorAdapter);
        scrollToTheme(currentThemeId, colorThemes, ui.colorList);

        //texture
        textureAdapter = new RecyclerViewAdapterThemeTexture(getActivity(), textureThemes, new RecyclerViewAdapterThemeTexture.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                ThemeModel item = (ThemeModel) textureThemes.get(position);
                showApplyThemeDialog(item);
            }

        });
        LinearLayoutManager textureLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        ui.textureList.setLayoutManager(textureLayoutManager);
        ui.textureList.setAdapter(textureAdapter);
        scrollToTheme(currentThemeId, textureThemes, ui.textureList);


        //scenery
        sceneryAdapter = new RecyclerViewAdapterThemeImage(getActivity(), sceneryThemes, new RecyclerViewAdapterThemeImage.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                ThemeModel item = (ThemeModel) sceneryThemes.get(position);
                showApplyThemeDialog(item);
            }

        });
        LinearLayoutManager sceneryLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        ui.sceneryList.setLayoutManager(sceneryLayoutManager);
        ui.sceneryList.setAdapter(sceneryAdapter);
        scrollToTheme(currentThemeId, sceneryThemes, ui.sceneryList);


        //islamic
        islamicAdapter = new RecyclerViewAdapterThemeImage(getActivity(), islamicThemes, new RecyclerViewAdapterThemeImage.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                ThemeModel item = (ThemeModel) islamicThemes.get(position);
                showApplyThemeDialog(item);
            }

        });
        LinearLayoutManager islamicLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        ui.islamicList.setLayoutManager(islamicLayoutManager);
        ui.islamicList.setAdapter(islamicAdapter);
        scrollToTheme(currentThemeId, islamicThemes, ui.islamicList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must come before loadThemes, because setupAdapters dereferences the ui fields
        // that initViews assigns.
        super.onCreate(savedInstanceState);


        initViews();

        loadThemes();
    }

    /**
     * Holds the four RecyclerViews found in initViews; ui stays null, and with it all four fields,
     * until that method runs.
     */
    private class Ui {
        RecyclerView colorList;
        RecyclerView textureList;
        RecyclerView sceneryList;
        RecyclerView islamicList;
    }

}
