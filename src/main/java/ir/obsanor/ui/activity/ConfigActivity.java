/*
 * Builds the configuration screen: a pager of three settings fragments under a custom action bar,
 * shown in the user's chosen locale. attachBaseContext wraps the base context with the locale from
 * LanguageManager before any resources are read. onCreate then applies the theme and window flags,
 * wires the action bar, reads the starting tab from the launching intent into currentItem, and
 * builds the pager and its tabs. extractIntentExtras must run before initialTabs, because
 * initialTabs hands currentItem to the pager. A failure while building the screen or its tabs is
 * logged, shown as a short toast and ends the activity.
 */
package ir.obsanor.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.adapters.RtlAdapterViewPager2;
import ir.obsanor.ui.customview.RtlViewPager2;
import ir.obsanor.ui.fragment.ConfigCalendarFragment;
import ir.obsanor.ui.fragment.ConfigLocationFragment;
import ir.obsanor.ui.fragment.ConfigWidgetFragment;
import ir.obsanor.utils.ContextWrapper;
import ir.obsanor.utils.Preference;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends FragmentActivity {

    /**
     * Index of the tab to open first. It is taken from the "position" intent extra and stays 0
     * when the extra is absent or cannot be read.
     */
    private int currentItem = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // If building the localized context throws, the activity still attaches to the unwrapped
        // context, so it starts in newBase's own locale instead of failing.
        try {
            super.attachBaseContext(ContextWrapper.wrapWithLocale(newBase, LanguageManager.getInstance(newBase).getLocale()));
        } catch (Exception e) {
            NLog.print("Error in attachBaseContext: " + e.getMessage());
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onBackPressed() {
        // When this activity is embedded in a parent activity, back is forwarded to the parent, so
        // the parent decides the navigation instead of only this child closing.
        if (getParent() == null) {
            super.onBackPressed();
        } else {
            getParent().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            NLog.print("onCreate ActivityPayment");

            // Runs before setContentView, so any theme it sets is already in effect when the
            // layout is inflated.
            ThemeUtils.applyTheme(this);

            setContentView(R.layout.activity_config);

            // Keep-screen-on and full-screen are separate user preferences, and each one is
            // applied on its own as a window flag.
            if (Preference.isScreenOn(this))
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (Preference.isFullScreen(this))
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setupActionBar();
            extractIntentExtras();
            initialTabs();

        } catch (Exception e) {
            NLog.print("Error in onCreate: " + e.getMessage());
            e.printStackTrace();
            NToster.showShortToast(this,
                    "\u062e\u0637\u0627 \u062f\u0631 \u0631\u0627\u0647\u200c\u0627\u0646\u062f\u0627\u0632\u06cc \u0635\u0641\u062d\u0647 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a");
            finish();
        }
    }

    private void extractIntentExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            // Without the key, currentItem keeps its initial 0, so the first tab opens.
            if (extras != null && extras.containsKey("position")) {
                currentItem = extras.getInt("position");
            }
            NLog.print("currentItem " + currentItem);
        } catch (Exception e) {
            NLog.print("Error in extractIntentExtras: " + e.getMessage());
            currentItem = 0;
        }
    }

    private void initialTabs() {
        try {
            final TabLayout tabLayout = findViewById(R.id.config_tabLayout);
            ViewPager2 viewPager = findViewById(R.id.config_viewpager);

            // The wrapper is given the adapter and the start position. The TabLayoutMediator below
            // is attached to the raw viewPager, not to the wrapper.
            RtlViewPager2 viewPager2 = new RtlViewPager2(viewPager);

            // The order here must match tabTitles, so a fragment added without a matching title
            // throws ArrayIndexOutOfBoundsException.
            List<Fragment> fragmentList = new ArrayList<>();
            fragmentList.add(ConfigLocationFragment.newInstance());
            fragmentList.add(ConfigWidgetFragment.newInstance());
            fragmentList.add(ConfigCalendarFragment.newInstance());

            String[] tabTitles = {
                    getString(R.string.config_tab_location_title),
                    getString(R.string.config_tab_widget_title),
                    getString(R.string.config_tab_calendar_title),
            };

            RtlAdapterViewPager2 pagerAdapter = new RtlAdapterViewPager2(this, fragmentList);
            viewPager2.setAdapter(pagerAdapter);
            // Set after the adapter, so the wrapper has its three items when it positions the
            // pager. For example, a position extra of 2 is passed here as 2.
            viewPager2.setCurrentItem(currentItem);
            NLog.print("rtlWrapper getCurrentItem " + viewPager2.getCurrentItem());

            // The adapter serves the fragments in reverse, so the tab at a pager position takes the
            // title of the fragment shown there.
            new TabLayoutMediator(tabLayout, viewPager,
                    (tab, position) -> setupTab(tabLayout, tabTitles, tab, tabTitles.length - 1 - position)).attach();

        } catch (Exception e) {
            NLog.print("Error in initialTabs: " + e.getMessage());
            e.printStackTrace();
            NToster.showShortToast(this,
                    "\u062e\u0637\u0627 \u062f\u0631 \u0631\u0627\u0647\u200c\u0627\u0646\u062f\u0627\u0632\u06cc \u062a\u0628\u200c\u0647\u0627");
            finish();
        }
    }

    /**
     * Inflates the custom tab layout as a detached view (attachToRoot false), writes the title at
     * an index the caller has already mapped from the pager position, and gives that view to the
     * tab.
     */
    private void setupTab(TabLayout tabLayout, String[] tabTitles, TabLayout.Tab tab, int position) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.item_tablayout, tabLayout, false);
        ThemedAppCompatTextView tvTitle = tabView.findViewById(R.id.item_title);
        tvTitle.setText(tabTitles[position]);
        tab.setCustomView(tabView);
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private void setupActionBar() {
        try {
            TextView tvTitle = findViewById(R.id.txt_action_bar_title);
            ImageView imgBack = findViewById(R.id.img_action_bar_back);

            // Missing views are turned into an exception so that the catch below reports them.
            // Unlike failures in onCreate, this one shows a toast but does not finish the
            // activity.
            if (tvTitle == null || imgBack == null) {
                throw new IllegalStateException("Action bar views not found");
            }

            // In left-to-right languages the back icon is replaced with the forward-arrow
            // drawable. In RTL the icon from the layout is kept.
            if (!LanguageManager.getInstance(this).isRtl()) {
                NHelperView.setImageRes(this, imgBack, R.drawable.ic_arrow_forward_black_24dp);
            }
            tvTitle.setText(getString(R.string.Configuration));
            imgBack.setOnClickListener(this::onBackButtonClick);

        } catch (Exception e) {
            NLog.print("Error in setupActionBar: " + e.getMessage());
            NToster.showShortToast(this,
                    "\u062e\u0637\u0627 \u062f\u0631 \u0631\u0627\u0647\u200c\u0627\u0646\u062f\u0627\u0632\u06cc \u0646\u0648\u0627\u0631 \u0639\u0645\u0644\u06cc\u0627\u062a");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.print("onResume ConfigActivity");
    }


}
