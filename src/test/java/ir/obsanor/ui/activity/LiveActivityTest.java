/*
 * Checks that LiveActivity, started with a URL extra, launches an ACTION_VIEW intent for that URL
 * and finishes during setup.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web-page screen hands its URL to the browser and closes. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    @Test
    public void opensTheUrlAndFinishes() {
        Intent intent = new Intent().putExtra("URL", "https://shop.calendar-app.example");
        LiveActivity a = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        // getNextStartedActivity takes the earliest intent the activity started, here the view
        // intent fired during setup.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.calendar-app.example", view.getDataString());
        assertTrue(a.isFinishing());
    }
}
