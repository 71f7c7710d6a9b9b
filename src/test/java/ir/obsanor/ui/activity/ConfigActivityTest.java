/*
 * Tests ConfigActivity, its three tabs and the rows that toggle settings. open starts the screen
 * on the tab given by the "position" extra and drains the main looper. selectTab picks a tab by
 * its shown title and lays out the window so the pager's page views exist. ConfigAppearanceTest
 * reuses both helpers, and every test starts from singletons reset by SettingsTests.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.NotifyManager;
import ir.obsanor.data.api.preferences.WidgetManager;
import ir.obsanor.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen, its tabs and switches. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ConfigActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSingletons() throws Exception {
        // Reset before each test so settings changed by one test are not read by the next.
        SettingsTests.resetSingletons();
    }

    static ConfigActivity open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class).putExtra("position", position);
        ConfigActivity a = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
        // Drains work the activity posted during setup before any view is looked up.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Selects the tab with this title and lets the pager lay its page out. */
    static void selectTab(ConfigActivity a, int titleRes) {
        TabLayout tabs = a.findViewById(R.id.config_tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their visible title text, so the lookup follows the strings of
            // the current locale.
            if (tabTitle(tabs, i).equals(a.getString(titleRes))) tabs.getTabAt(i).select();
        }
        ShadowLooper.idleMainLooper();
        View decor = a.getWindow().getDecorView();
        // A 1080x1920 measure and layout makes ViewPager2 lay out the selected page, so its views
        // can be found; the second idle runs what that layout posts.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    private static String tabTitle(TabLayout tabs, int i) {
        // Titles live in each tab's custom view, under item_title.
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void opensOnTheRequestedTabWithItsTitle() {
        ConfigActivity a = open(2);
        TabLayout tabs = a.findViewById(R.id.config_tabLayout);
        ViewPager2 pager = a.findViewById(R.id.config_viewpager);
        // Three tabs, with position 2 opening on the location tab.
        assertEquals(3, tabs.getTabCount());
        assertEquals("تنظیمات", ((TextView) a.findViewById(R.id.txt_action_bar_title)).getText().toString());
        int current = pager.getCurrentItem();
        assertEquals(a.getString(R.string.config_tab_location_title), tabTitle(tabs, current));
        // The location page's azan toggle is already in the view tree after open.
        assertNotNull(a.findViewById(R.id.btnToggleAzan));
    }

    @Test
    public void eachSwitchSavesItsPreference() {
        ConfigActivity a = open(0);
        selectTab(a, R.string.config_tab_calendar_title);
        // Current values are read first and each click is expected to flip them, so the test holds
        // whatever the defaults are.
        boolean events = Preference.isShowEventsHome(a), owghat = Preference.isShowOwghatHome(a), zekr = Preference.isShowZekrDayHome(a);
        a.findViewById(R.id.llConfigEvent).performClick();
        a.findViewById(R.id.llConfigOwghat).performClick();
        a.findViewById(R.id.llConfigZekrDay).performClick();
        assertEquals(!events, Preference.isShowEventsHome(a));
        assertEquals(!owghat, Preference.isShowOwghatHome(a));
        assertEquals(!zekr, Preference.isShowZekrDayHome(a));

        selectTab(a, R.string.config_tab_widget_title);
        boolean digits = WidgetManager.getInstance(a).isShowPersianNumber();
        a.findViewById(R.id.tv_widget_toggle_icon).performClick();
        assertEquals(!digits, WidgetManager.getInstance(a).isShowPersianNumber());

        // switching the calendar notification off removes it
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        // After the reset, the calendar notification starts switched on.
        assertTrue(NotifyManager.getInstance(a).isShowNotification());
        a.findViewById(R.id.ll_config_app_calendarNotify).performClick();
        assertFalse(NotifyManager.getInstance(a).isShowNotification());
        // Switching it off cancels notification 999 and hides the rows for its settings.
        assertNull(shadowOf(nm).getNotification(999));
        assertEquals(View.GONE, a.findViewById(R.id.ll_config_app_calendarNotify_value).getVisibility());
        a.findViewById(R.id.ll_config_app_calendarNotify).performClick();
        // Switching it back on posts notification 999 again.
        assertNotNull(shadowOf(nm).getNotification(999));
    }
}
