/*
 * Drives the settings screen's language choice end to end under Robolectric. The choose helper
 * opens ConfigActivity on its calendar tab, taps the language row and then a language in the
 * dialog that appears, and runs the main looper. It returns the activity the old screen started as
 * it finished. The test then reads the stored language from LanguageManager and reopens
 * ConfigActivity, so each fresh open shows the strings of the language chosen before it.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The calendar tab shows the language; choosing one restarts the app into its strings. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLanguageTest {

    @Before
    public void freshSingletons() throws Exception {
        // Clears the shared singletons before each test so the starting language does not carry
        // over from an earlier test. The first assertion below expects the Persian default.
        SettingsTests.resetSingletons();
    }

    /** Opens the calendar tab, picks a language in DialogLanguage, returns the restart intent. */
    private Intent choose(int languageView) {
        ConfigActivity a = ConfigActivityTest.open(0);
        ConfigActivityTest.selectTab(a, R.string.config_tab_calendar_title);
        a.findViewById(R.id.llConfigLang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(languageView).performClick();
        // Runs whatever the click queued on the main looper, so the finish and the restart have
        // happened before they are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    private String title(ConfigActivity a) {
        return ((TextView) a.findViewById(R.id.txt_action_bar_title)).getText().toString();
    }

    @Test
    public void englishRestartsIntoEnglishAndPersianBack() {
        ConfigActivity fa = ConfigActivityTest.open(0);
        ConfigActivityTest.selectTab(fa, R.string.config_tab_calendar_title);
        assertEquals("فارسی", ((TextView) fa.findViewById(R.id.tvConfigLangCurrent)).getText().toString());

        Intent restart = choose(R.id.txt_language_en);
        // Checks the persisted code first, then the restart target: StartupActivity with
        // FLAG_ACTIVITY_CLEAR_TASK, so the old task is dropped rather than stacked under the new
        // one.
        assertEquals("en", LanguageManager.getInstance(fa).getLanguage());
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A freshly opened ConfigActivity picks up the new language, so its header reads the
        // English title and the calendar tab lists English as current.
        ConfigActivity en = ConfigActivityTest.open(0);
        assertEquals("Settings", title(en));
        ConfigActivityTest.selectTab(en, R.string.config_tab_calendar_title);
        assertEquals("English", ((TextView) en.findViewById(R.id.tvConfigLangCurrent)).getText().toString());

        // Switching back to Persian takes the same restart path. Its intent is not checked again,
        // only the stored code and the reopened title.
        choose(R.id.txt_language_fa);
        assertEquals("fa", LanguageManager.getInstance(fa).getLanguage());
        assertEquals("تنظیمات", title(ConfigActivityTest.open(0)));
    }
}
