/*
 * Runs MainActivity on its menu tab and checks where each menu row leads, then when the main
 * screen's rating prompt appears. row() clicks a row by adapter position, drains the main looper
 * and returns the started intent. It returns null when the row only shows a dialog. The update row
 * is checked against a local HTTP server started and stopped around it.
 */
package ir.obsanor.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import info.bramevik.framework.helper.NHelperPreference;
import ir.obsanor.R;
import ir.obsanor.ui.activity.ConfigActivity;
import ir.obsanor.ui.activity.LiveActivity;
import ir.obsanor.ui.activity.MainActivity;
import ir.obsanor.ui.activity.ThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.StandInServer;

/** The menu tab's rows, and the automatic rating prompt of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class TabMenuFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /**
     * Needs a bound view holder at position; rows down to position 9 are tapped, on the tall
     * screen set by the class qualifiers.
     */
    private Intent row(int position) {
        RecyclerView rv = main.findViewById(R.id.rvMenu);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llAdapter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rowsOpenSettingsThemeShareUpdateFaqSupportRateAndAbout() throws Exception {
        // The position extra 3 opens the main screen on the menu tab.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", 3)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConfigActivity.class.getName(), row(1).getComponent().getClassName());
        assertEquals(ThemeActivity.class.getName(), row(2).getComponent().getClassName());
        // Row 4 starts a chooser whose wrapped intent carries text that contains the app's package
        // name.
        Intent share = row(4);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains(context.getPackageName()));
        assertEquals("https://faq.appsite.example/question/info/37", row(6).getStringExtra("URL"));
        assertEquals(LiveActivity.class.getName(), row(7).getComponent().getClassName());

        StandInServer server = new StandInServer().start();
        try {
            // The update row starts no activity; it shows a loading dialog while it asks the
            // server.
            assertNull(row(5));                    // update check: a loading dialog while it asks
            Dialog loading = ShadowDialog.getLatestDialog();
            // Only the dialog's closing is awaited, since the reply can arrive before this line
            // runs.
            StandIn.await(() -> !loading.isShowing());   // (the answer may already have closed it)
            // Exactly one request must reach the status/check/ path.
            assertEquals(1, server.received("status/check/").size());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }

        // The rate row shows its dialog instead of starting anything, and btn_no then closes it
        // without rating.
        assertNull(row(8));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btn_no).performClick();

        assertNull(row(9));
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.tvCurrentVersion);
        // The about dialog must show the app version.
        assertTrue(version.getText().toString().contains("1.2.0"));
    }

    @Test
    public void ratingPromptComesFromTheSecondUseOnlineUntilRated() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved for restoring later, then cleared so the app sees no
        // network.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        // Twenty offline resumes must never bring up the prompt.
        for (int i = 0; i < 20; i++) c.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(cm).setActiveNetworkInfo(online);
        Dialog rate = null;
        // Resumes up to 40 times until a showing dialog with btn_ok appears; if none does, rate
        // stays null and the click below fails the test.
        for (int i = 0; i < 40 && rate == null; i++) {
            c.pause().resume();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.btn_ok) != null) rate = d;
        }
        rate.findViewById(R.id.btn_ok).performClick();
        // Agreeing stores 1 under rateApp and opens the store page for the app's package.
        assertEquals(1, NHelperPreference.getInt(context, "rateApp", 0));
        assertEquals("https://cafebazaar.ir/app/" + context.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());

        // Reset so the check below sees only dialogs shown after rating.
        ShadowDialog.reset();
        for (int i = 0; i < 20; i++) c.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
