/*
 * Opens MainActivity on the tools tab, taps cells of its two grids and checks the intent each tap
 * starts. Taps lead to screens of this app, a live page with a URL, or launches into a companion
 * package when it is installed. When it is not installed, a confirm dialog leads to a market link
 * instead. tap() clicks a cell by adapter position, drains the main looper and returns the next
 * started intent.
 */
package ir.obsanor.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import ir.obsanor.R;
import ir.obsanor.ui.activity.LiveActivity;
import ir.obsanor.ui.activity.MainActivity;
import ir.obsanor.ui.activity.NamazGhazaActivity;
import ir.obsanor.ui.activity.QiblaActivity;
import ir.obsanor.ui.activity.RakatShomarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The tools tab opens each tool: screens, web pages, and the companion app or its store page. */
@RunWith(RobolectricTestRunner.class)
public class TabToolsFragmentTest {
    private MainActivity main;

    private Intent tap(int grid, int index) {
        RecyclerView rv = main.findViewById(grid);
        rv.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.llShortcut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private void openToolsTab() {
        // The position extra 2 opens the main screen on the tools tab.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolsOpenTheirScreensPagesAndTheCompanionApp() {
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.negahetazehco.brarano";
        // Registers the companion package with Robolectric's package manager so the app finds it
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
        openToolsTab();
        assertEquals(RakatShomarActivity.class.getName(), tap(R.id.rvToolsShortcut, 2).getComponent().getClassName());
        assertEquals(NamazGhazaActivity.class.getName(), tap(R.id.rvToolsShortcut, 3).getComponent().getClassName());
        assertEquals(QiblaActivity.class.getName(), tap(R.id.rvToolsShortcut, 6).getComponent().getClassName());

        // Cell 0 launches a screen in the companion package at page 0, in a new task.
        Intent quran = tap(R.id.rvToolsShortcut, 0);
        assertEquals("com.negahetazehco.brarano.ui.activity.ActivitySureList", quran.getComponent().getClassName());
        assertEquals(0, quran.getIntExtra("page", -1));
        assertTrue((quran.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("com.negahetazehco.brarano.ui.activity.ActivityZekrShomar",
                tap(R.id.rvToolsShortcut, 5).getComponent().getClassName());

        Intent live = tap(R.id.rvToolsShortcutSecondary, 2);
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("https://live.appsite.example", live.getStringExtra("URL"));
        // Cell 1 of the second grid restarts MainActivity with gotoDate set and finishes the
        // current one.
        Intent gotoDate = tap(R.id.rvToolsShortcutSecondary, 1);
        assertEquals(MainActivity.class.getName(), gotoDate.getComponent().getClassName());
        assertTrue(gotoDate.getBooleanExtra("gotoDate", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutTheCompanionAppItOffersItsStorePage() {
        openToolsTab();
        // With no companion package, cell 4 starts nothing and asks first.
        tap(R.id.rvToolsShortcut, 4);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Applying opens a market details link with ACTION_VIEW.
        confirm.findViewById(R.id.apply).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.negahetazheco.brarano", store.getDataString());
    }
}
