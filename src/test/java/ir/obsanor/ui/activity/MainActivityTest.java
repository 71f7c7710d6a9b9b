/*
 * Checks MainActivity's bottom navigation. select sets a tab, idles the looper and finds the
 * fragment tagged with that tab's menu id as a string. Tests confirm each tab gets its own
 * fragment class and that returning to a tab reuses the same instance, hidden and shown rather
 * than replaced. The position extra at start chooses which tab opens first.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ir.obsanor.R;
import ir.obsanor.ui.fragment.TabHomeFragment;
import ir.obsanor.ui.fragment.TabMenuFragment;
import ir.obsanor.ui.fragment.TabTasksFragment;
import ir.obsanor.ui.fragment.TabToolsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Four bottom tabs switch, each fragment is made once and kept; "position" picks the first tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Fragment select(MainActivity a, int tab) {
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments are tagged with the decimal text of the menu item id, which is how they are
        // found here.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        assertTrue(f.isVisible());
        return f;
    }

    @Test
    public void tabsSwitchAndKeepTheirFragments() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment home = fm.findFragmentByTag(String.valueOf(R.id.navigation_home));
        assertTrue(home instanceof TabHomeFragment && home.isVisible());

        assertTrue(select(a, R.id.navigation_tools) instanceof TabToolsFragment);
        // Switching away hides the home fragment instead of removing it.
        assertTrue(home.isHidden());
        Fragment menu = select(a, R.id.navigation_menu);
        assertTrue(menu instanceof TabMenuFragment);
        assertTrue(select(a, R.id.navigation_tasks) instanceof TabTasksFragment);
        // assertSame shows the fragment was kept, not rebuilt, when its tab is chosen again.
        assertSame(home, select(a, R.id.navigation_home));
        assertSame(menu, select(a, R.id.navigation_menu));
    }

    @Test
    public void positionExtraOpensThatTab() {
        // A position of 2 is expected to open the tools tab, whose fragment must exist right after
        // setup.
        Intent intent = new Intent().putExtra("position", 2);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.navigation_tools)) instanceof TabToolsFragment);
    }
}
