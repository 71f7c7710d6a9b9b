/*
 * Picks the second colour in ThemeActivity's list and confirms it, then checks every place the
 * choice reaches. It checks the stored theme name, the notification background colour and its
 * reposted notification, and the MainActivity relaunch. A newly opened ConfigActivity must draw
 * its action bar in the new primary colour. The settings singletons are reset first, so they bind
 * to this test's Application.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.NotifyManager;
import ir.obsanor.theme.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Choosing a theme stores it, recolours the notification and the next screen uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeActivityTest {

    @Before
    public void freshSingletons() throws Exception {
        SettingsTests.resetSingletons();
    }

    @Test
    public void confirmedThemeIsStoredAndDrawsTheNextScreen() {
        ThemeActivity a = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        RecyclerView colors = a.findViewById(R.id.color_list);
        // The list is measured and laid out by hand at 1080x400, so that its first rows are bound
        // as children and can be clicked.
        colors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        colors.layout(0, 0, 1080, 400);
        // Before any choice, the first row carries the check mark.
        assertEquals(View.VISIBLE, colors.getChildAt(0).findViewById(R.id.check_icon).getVisibility());

        colors.getChildAt(1).findViewById(R.id.fl_theme_color).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
        // Runs the work the apply click posted, such as storing the theme, before it is checked.
        ShadowLooper.idleMainLooper();

        assertEquals("Theme.Obsanor.Blue", ThemeUtils.getSelectedTheme(a));
        int blue = a.getColor(R.color.themeBluePrimary);
        assertEquals(blue, NotifyManager.getInstance(a).getBgColor());
        // After the change, a notification with id 999 must be present.
        assertNotNull(shadowOf(a.getSystemService(NotificationManager.class)).getNotification(999));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        ConfigActivity next = ConfigActivityTest.open(0);
        // Reads the background of the title's parent view, which is expected to be a plain
        // ColorDrawable in the blue primary colour.
        View actionBar = (View) next.findViewById(R.id.txt_action_bar_title).getParent();
        assertEquals(blue, ((ColorDrawable) actionBar.getBackground()).getColor());
    }
}
