/*
 * Checks ThemeUtils end to end: a theme name is stored with setSelectedTheme, applied with
 * applyTheme, and then read back through getThemeColor, getThemeResourceId and getThemeDrawable.
 * The themed helper keeps that order on a bare activity and skips storing when given null, so the
 * default theme applies.
 */
package ir.obsanor.theme.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import ir.obsanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {

    /** The themes ThemeActivity offers, by the names it stores in selected_theme. */
    private static final String[] OFFERED = {"Default", "Blue", "Orange", "Pink", "Texture1", "Texture2", "Texture3",
            "Scenery1", "Scenery2", "Scenery3", "Scenery4", "Scenery5", "Scenery6", "Scenery7", "Scenery8",
            "Islamic1", "Islamic2", "Islamic3", "Islamic4", "Islamic5"};

    private Activity themed(String theme) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The name must be stored before applyTheme, which applies whatever is stored at that
        // moment.
        if (theme != null) ThemeUtils.setSelectedTheme(activity, theme);
        ThemeUtils.applyTheme(activity);
        return activity;
    }

    @Test
    public void everyOfferedThemeAppliesWithItsOwnPrimaryColour() {
        for (String name : OFFERED) {
            Activity activity = themed("Theme.Obsanor." + name);
            // The colour is looked up by name, e.g. Blue gives themeBluePrimary; if a theme had no
            // such colour, getIdentifier would return 0 and getColor would throw
            // Resources.NotFoundException.
            int primary = activity.getResources().getIdentifier("theme" + name + "Primary", "color", activity.getPackageName());
            // 2130968836 is the literal attr id the code reads the highlight colour with.
            assertEquals(name, activity.getColor(primary), ThemeUtils.getThemeColor(activity, 2130968836));
            assertNotEquals(name, 0, ThemeUtils.getThemeColor(activity, R.attr.tm_colorAccent));
            assertNotEquals(name, 0, ThemeUtils.getThemeResourceId(activity, R.attr.bottomNavigationBack));
        }
    }

    @Test
    public void nothingStoredGivesTheDefaultAndPictureThemesCarryTheirPicture() {
        // Two separate activities with nothing stored, one for the expected colour and one for the
        // themed value.
        assertEquals(themed(null).getColor(R.color.themeDefaultPrimary), ThemeUtils.getThemeColor(themed(null), 2130968836));
        Activity scenery = themed("Theme.Obsanor.Scenery2");
        // For Scenery2 this attr must resolve to the bsc3 drawable, and that drawable must also
        // load.
        assertEquals(R.drawable.bsc3, ThemeUtils.getThemeResourceId(scenery, 2130968667));
        assertNotNull(ThemeUtils.getThemeDrawable(scenery, 2130968667));
    }
}
