/*
 * Hosts a screen with four tab fragments behind a bottom navigation bar; onCreate builds only the
 * starting fragment, and each other fragment is created the first time its tab is selected.
 * onCreate applies theme and layout, then setupTabs picks the start tab from an optional
 * "position" extra, schedules the azan services, copies two bundled audio files and attaches the
 * start fragment. Tab changes pass through onNavigationItemSelected or selectTab, which recolor
 * the bar, rewrite the toolbar through updateActionBar and post showFragment. showFragment hides
 * the current fragment and adds or shows the target. The fragments map and currentFragment are
 * shared between showFragment, setupTabs and onBackPressed, and a background News task fills the
 * news badge.
 */
package ir.obsanor.ui.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperFile;
import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperNumber;
import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.azan.AzanAlertScheduler;
import ir.obsanor.azan.AzanScheduler;
import ir.obsanor.azan.data.api.preference.AzanAudioManager;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.core.ApplicationLoader;
import ir.obsanor.core.TaskRunner;
import ir.obsanor.news.data.api.remote.NewsApiRemote;
import ir.obsanor.news.ui.listeners.ListenerNewsCheck;
import ir.obsanor.notify.NotifyUtil;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.customview.DialogRating;
import ir.obsanor.ui.fragment.TabHomeFragment;
import ir.obsanor.ui.fragment.TabMenuFragment;
import ir.obsanor.ui.fragment.TabTasksFragment;
import ir.obsanor.ui.fragment.TabToolsFragment;
import ir.obsanor.utils.Preference;
import ir.obsanor.utils.app.NDirectory;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Callable;

public class MainActivity extends EnhancedActivity {
    /**
     * Cache of tab fragments keyed by boxed tab id; the raw type means showFragment must cast on
     * read, and each entry is reused on later selections.
     */
    private final HashMap fragments = new HashMap<>();
    /**
     * Fragment now on screen; showFragment hides it before switching, and onBackPressed compares
     * its tag with the home tab id.
     */
    private Fragment currentFragment = null;
    /**
     * Navigation menu item ids; the same ids, as strings, serve as the fragment tags.
     */
    int menuTabId = R.id.navigation_menu;
    int tasksTabId = R.id.navigation_tasks;
    int homeTabId = R.id.navigation_home;
    int toolsTabId = R.id.navigation_tools;
    private BottomNavigationView bottomNavigation;
    /**
     * Time in ms of the last home-tab back press; starting at 0 makes the first press always fall
     * outside the one-second window.
     */
    private long lastBackPressTime = 0;
    private Ui ui;

    /**
     * Unknown ids fall back to a new home fragment, so callers never receive null.
     */
    private Fragment createTabFragment(int tabId) {
        if (tabId == menuTabId) {
            return new TabMenuFragment();
        } else if (tabId == tasksTabId) {
            return new TabTasksFragment();
        } else if (tabId == homeTabId) {
            return new TabHomeFragment();
        } else if (tabId == toolsTabId) {
            return new TabToolsFragment();
        }
        return new TabHomeFragment();
    }

    /**
     * Extra "position" maps 1 to tasks, 2 to tools and 3 to menu; 0, a missing extra or any other
     * value keeps the home tab, e.g. position 2 selects toolsTabId.
     */
    private void setupTabs() {
        Bundle extras = getIntent().getExtras();
        int currentTabPosition = 0;
        if (extras != null && extras.containsKey("position")) {
            currentTabPosition = extras.getInt("position", 0);
        }
        int currentTabId = homeTabId;
        switch (currentTabPosition) {
            case 1:
                currentTabId = tasksTabId;
                break;
            case 2:
                currentTabId = toolsTabId;
                break;
            case 3:
                currentTabId = menuTabId;
                break;
        }
        // These two calls run outside the try block below, so its catch does not cover them.
        startAzanServices();
        copyAudioFiles();


        try {
            initBottomNavigation();
            // This local shadows the field, which is assigned at the end of the block.
            Fragment currentFragment = createTabFragment(currentTabId);
            // The whole intent extras bundle, possibly null, becomes the start fragment's
            // arguments.
            currentFragment.setArguments(extras);
            // Caching it under its id lets a later showFragment for this tab find it and show it
            // instead of adding a second copy.
            fragments.put(currentTabId, currentFragment);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.tabcontent, currentFragment, String.valueOf(currentTabId)).commit();
            this.currentFragment = currentFragment;
            // Selecting before the listener is attached keeps this initial selection from
            // triggering onNavigationItemSelected and a second transaction.
            bottomNavigation.setSelectedItemId(currentTabId);
            bottomNavigation.setOnNavigationItemSelectedListener(
                    this::onNavigationItemSelected);
            // Needed because the listener did not run for the start tab, so colors and toolbar are
            // set here.
            applyNavigationColors(currentTabId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callable's boolean result reaches onNewsChecked; the badge itself is updated by the
        // listener inside News.
        new TaskRunner().executeAsync(
                new News(), MainActivity::onNewsChecked);


    }

    /**
     * Runs on every onCreate, so the daily notification and every azan and alert schedule are
     * requested again each time the activity is created.
     */
    private void startAzanServices() {
        NotifyUtil.scheduleDailyNotification(getContext());
        AzanAudioManager.getInstance(getContext()).initDefaults();
        AzanAudioManager.getInstance(getContext()).loadSettings();
        AzanAudioManager.getInstance(getContext()).stopAzan();
        new AzanScheduler(getContext()).scheduleAllAzan();
        new AzanAlertScheduler(getContext()).scheduleAllAlerts();


    }

    /**
     * Sets one tint for every state; applyNavigationColors later replaces it with a
     * checked/unchecked list.
     */
    private void initBottomNavigation() {
        bottomNavigation = findViewById(R.id.navigation);
        ColorStateList colorStateList =
                ColorStateList.valueOf(ThemeUtils.getThemeColor(getContext(), R.attr.iconTint));
        bottomNavigation.setItemIconTintList(colorStateList);
        bottomNavigation.setItemTextColor(colorStateList);
        int drawable = ThemeUtils.getThemeResourceId(getContext(), R.attr.bottomNavigationBack);

        // The theme lookup yields 0 when no background is defined, so a transparent color is used
        // to give getDrawable a real resource id.
        if (drawable == 0) drawable = android.R.color.transparent;
        bottomNavigation.setBackground(
                ResourcesCompat.getDrawable(getContext().getResources(), drawable, null));

    }

    /**
     * Each asset is copied only when its target file is missing, so an existing file is kept; the
     * file name is appended straight to the directory string, so that string must end with a
     * separator.
     */
    private void copyAudioFiles() {
        File mazeneDir = new File(new NDirectory().getMuezzinDirectory(getContext()));
        mazeneDir.mkdirs();
        String mazeneFilePath = new NDirectory().getMuezzinDirectory(getContext()) + "moazenzade.mp3";
        if (!NHelperFile.fileExists(mazeneFilePath)) {
            NHelperFile.copyAsset(getContext(), "moazenzade.mp3", mazeneFilePath);
        }
        File ghamatDir = new File(new NDirectory().getAlertDirectory(getContext()));
        ghamatDir.mkdirs();
        String ghamatFilePath = new NDirectory().getAlertDirectory(getContext()) + "rabanaa.mp3";
        if (!NHelperFile.fileExists(ghamatFilePath)) {
            NHelperFile.copyAsset(getContext(), "rabanaa.mp3", ghamatFilePath);
        }
    }

    /**
     * Returning true tells the navigation view to mark the item as selected.
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        applyNavigationColors(item.getItemId());
        showFragment(item.getItemId());
        return true;
    }


    /**
     * The task result is ignored here.
     */
    private static void onNewsChecked(Boolean aBoolean) {

    }

    /**
     * Click action for the config icon shown on the tasks tab.
     */
    private void openReminderSettings() {
        NHelperApp.startActivityMaybeFinish(getActivity(), ReminderSettingActivity.class, false);
    }

    /**
     * Every tab shows the toolbar; only the tasks tab gives the config icon a click action, home
     * shows it without one, tools and any other id hide it, and the menu branch leaves it as the
     * previous tab set it.
     */
    private void updateActionBar(int tabId) {
        if (tabId == menuTabId) {
            setToolbarVisible(true);
            actionBarSetTitle("");
            actionBarLogoIconShow(true);
            actionBarNewsIconShow(false);
        } else if (tabId == tasksTabId) {
            setToolbarVisible(true);
            actionBarSetTitle(R.string.title_reminder);
            actionBarLogoIconShow(false);
            actionBarConfigIconShow(getActivity(), true, this::openReminderSettings);
            actionBarNewsIconShow(false);
        } else if (tabId == homeTabId) {
            setToolbarVisible(true);
            actionBarSetTitle("");
            actionBarLogoIconShow(true);
            actionBarConfigIconShow(getActivity(), true, null);
            actionBarNewsIconShow(true);
        } else {
            setToolbarVisible(true);
            actionBarSetTitle(R.string.title_masael_shariati);
            actionBarLogoIconShow(false);
            actionBarConfigIconShow(getActivity(), false, null);
            actionBarNewsIconShow(false);
        }
    }

    /**
     * The work is posted to the application handler, so it runs after the caller returns; an
     * exception before commit leaves the fragments as they were because the transaction is never
     * committed, and it is only logged.
     */
    private void showFragment(int tabId) {
        ApplicationLoader.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Fragment fragment = (Fragment) fragments.get(tabId);
                    if (fragment == null) {
                        fragment = createTabFragment(tabId);
                        fragments.put(tabId, fragment);
                    }
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction =
                            supportFragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.fragment_slide_right_enter,
                                            R.anim.fragment_slide_left_exit);
                    if (currentFragment != null) {
                        transaction.hide(currentFragment);
                    }
                    // The tag lookup also catches a fragment already in the manager under this
                    // tab's tag but missing from the map.
                    Fragment f = supportFragmentManager.findFragmentByTag(String.valueOf(tabId));

                    // The fragment is added only when it is not added yet and no fragment with this
                    // tag is found. Otherwise the cached fragment is shown.
                    if (!fragment.isAdded() && f == null) {
                        transaction.add(android.R.id.tabcontent, fragment,
                                String.valueOf(tabId));
                    } else {
                        transaction.show(fragment);
                    }
                    // Updated before commit so the next switch hides this fragment.
                    currentFragment = fragment;
                    transaction.commit();


                } catch (Exception e) {
                    NLog.logError(e.toString());
                }


            }
        });
    }

    /**
     * Checked items take iconSelectedTint and all others iconTint; the checked state is listed
     * first because a ColorStateList uses the first matching state.
     */
    private void applyNavigationColors(int tabId) {
        int selectedColor = ThemeUtils.getThemeColor(getContext(), R.attr.iconSelectedTint);
        int unSelectedColor = ThemeUtils.getThemeColor(getContext(), R.attr.iconTint);
        int[] colors = new int[]{selectedColor, unSelectedColor};
        int[][] states = new int[][]{
                {android.R.attr.state_checked},
                {-android.R.attr.state_checked}
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        bottomNavigation.setItemIconTintList(colorStateList);
        bottomNavigation.setItemTextColor(colorStateList);
        updateActionBar(tabId);
    }

    /**
     * Once the listener is attached, setSelectedItemId also triggers onNavigationItemSelected;
     * exceptions, such as a call before bottomNavigation is set, are only printed.
     */
    public void selectTab(int id) {
        try {
            bottomNavigation.setSelectedItemId(id);

            showFragment(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the layout has no toolbar.
     */
    protected void setToolbarVisible(boolean visible) {
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (visible) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Outside the home tab, back returns to home instead of leaving. Example: a press at 5000 ms
     * shows the toast and stores 5000; a press at 5600 gives 600 < 1000 and exits; one at 6200
     * instead gives 1200, so the toast shows again and 6200 is stored.
     */
    @Override
    public void onBackPressed() {
        try {
            // On the home tab a second back press within one second exits the app
            if (currentFragment != null &&
                    Objects.equals(currentFragment.getTag(), String.valueOf(homeTabId))) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastBackPressTime < 1000) {
                    super.onBackPressed();
                    finish();
                    // After finish, System.exit ends the whole process as well.
                    System.exit(0);
                } else {
                    NToster.showDefaultToast(getContext());
                    lastBackPressTime = currentTime;
                }
            } else {
                selectTab(homeTabId);
            }
        } catch (Exception e) {
            // Any exception in the back handling also closes the activity and exits.
            e.printStackTrace();
            finish();
            System.exit(0);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtils.applyTheme(getActivity());
        setContentView(R.layout.activity_main);
        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));
        ui = new Ui();
        // The badge view must be set before setupTabs starts the News task that writes to it.
        ui.tvActionBarNews = findViewById(R.id.actionBarNewsIcon);
        setupTabs();

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.print("onResume ActivityMain");
        // The counter grows on every resume, not only on launch; the first resume reads the
        // default 1 and stores 2.
        int mainUse = NHelperPreference.getInt(getBaseContext(), "MainUse", 1);
        NLog.print("mainUse " + mainUse);
        NHelperPreference.putInt(getBaseContext(), "MainUse", mainUse + 1);
        // From the second launch on, randomly offer the rating dialog when online
        if (NHelperNetwork.isConnected(getActivity()) && mainUse >= 2 &&
                NHelperNumber.randomInt(1, 10) < 5) {
            NLog.print("mainUse " + mainUse);
            NHelperPreference.putBoolean(getContext(), "cds", true);
            if (NHelperPreference.getBoolean(getContext(), "cds", false)) {
                NLog.print("show DialogRating ");
                new DialogRating(getActivity()).setRateOnlyOnce(true).show();
            }
        }
    }

    /**
     * Callable run through TaskRunner; call hands a listener to NewsApiRemote.checkNews and
     * returns true at once, whatever the check later reports. onFail posts its change through the
     * application handler, while onNewsCount changes the view on whatever thread calls it.
     */
    private class News implements Callable<Boolean> {
        public News() {
            NLog.print("News Start ");
        }


        @Override
        public Boolean call() {
            ListenerNewsCheck listenerNewsCheck = new ListenerNewsCheck() {
                @Override
                public void onFail(String error) {
                    ApplicationLoader.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ui.tvActionBarNews.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onNewsCount(int newsCount) {
                    // Zero or a negative count hides the badge; 3, for example, shows the text
                    // "3".
                    if (newsCount > 0) {
                        ui.tvActionBarNews.setVisibility(View.VISIBLE);
                        ui.tvActionBarNews.setText(String.valueOf(newsCount));
                    } else {
                        ui.tvActionBarNews.setVisibility(View.GONE);
                    }
                }
            };

            NewsApiRemote remote = new NewsApiRemote(getContext());

            remote.checkNews(listenerNewsCheck);

            return true;
        }


    }

    /**
     * Holds views looked up in onCreate.
     */
    private class Ui {
        TextView tvActionBarNews;
    }
}
