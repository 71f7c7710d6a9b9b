package ir.obsanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import info.bramevik.framework.helper.NHelperPreference;
import ir.obsanor.ui.activity.StartupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIn;
import standin.StandInServer;

/**
 * Starts the app as a phone would (README: "Start the app"): the stand-in server on the port the
 * app's setting names and the device online, then the Application and the launcher activity, the
 * main looper running; follows every activity the app starts, prints its name and each request the
 * server answered, and saves the last screen as target/start-screen.png. -Dconfigured=true starts
 * it as after the first-run wizard. Not part of the test suite (run it with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("configured"))
            NHelperPreference.putBoolean(RuntimeEnvironment.getApplication(), "InitialConfig", true);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        System.out.println("Activity: " + current.getClass().getName());
        // the server answers on other threads: the looper (and its clock) runs until for 2 s no
        // activity has started and no request has come in
        int seen = 0;
        long quietSince = System.currentTimeMillis(), end = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(cls, next).setup().get();
                System.out.println("Activity: " + cls.getName());
                quietSince = System.currentTimeMillis();
            }
            int count = standIn.server.received().size();
            if (count != seen) {
                seen = count;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        for (StandInServer.Received request : standIn.server.received())
            System.out.println("Request: " + request);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = current.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
