/*
 * Starts MainActivity once after resetting the azan singletons. It checks that the bundled muezzin
 * and alert sounds were copied into the folders NDirectory names, with the muezzin file
 * byte-identical to its asset.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.obsanor.azan.AzanTestSupport;
import ir.obsanor.utils.app.NDirectory;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The first start of the main screen puts the bundled azan and alert sounds in their folders. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySoundsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCopiesTheBundledSounds() throws Exception {
        // Resetting first makes this start count as the first, so the copy step runs.
        AzanTestSupport.resetSingletons();
        Robolectric.buildActivity(MainActivity.class).setup();

        File muezzin = new File(new NDirectory().getMuezzinDirectory(app), "moazenzade.mp3");
        File alert = new File(new NDirectory().getAlertDirectory(app), "rabanaa.mp3");
        assertTrue(muezzin.exists() && alert.exists());
        // Comparing every byte with the asset rules out an empty or cut-off copy.
        try (InputStream bundled = app.getAssets().open("moazenzade.mp3")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(muezzin.toPath()));
        }
    }
}
