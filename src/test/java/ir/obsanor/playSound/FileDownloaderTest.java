package ir.obsanor.playSound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import info.bramevik.framework.lib.NBlib;
import ir.obsanor.R;
import ir.obsanor.data.model.AzanMuezzinModel;
import ir.obsanor.utils.app.NDirectory;
import standin.StandIn;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;

/**
 * J44/J45 download step: a muezzin file from the stand-in download host, as AzanMuezzinActivity
 * asks for it, and the error when the host does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();
    private final String[] result = new String[1];
    private File finished;

    private void download(String fileName) {
        // The device is online.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // ... and has room on its storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        String dir = new NDirectory().getMuezzinDirectory(context);
        new File(dir).mkdirs();
        String link = NBlib.de("KhB0MdyVl2BSlwrsLgvTLs5zMs9uIHBrlW==") + "example-app/muezzin/";
        new FileDownloader(context, new FileDownloader.FileDownloaderListener() {
            @Override public void onStart() {}
            @Override public void onProgress(long contentLength, long loadedLength, int progress) {}
            @Override public void onFinished(int soundType, File file) { finished = file; result[0] = "done"; }
            @Override public void onError(String error) { result[0] = error; }
        }, 1, link, dir, fileName).start();
        StandIn.await(() -> result[0] != null);
    }

    @Test
    public void downloadedMuezzinLandsInItsFolderAndCountsAsDownloaded() {
        download("muezzin_short.mp3");

        assertEquals("done", result[0]);
        assertTrue(finished.length() > 0);
        assertEquals("/example-app/muezzin/muezzin_short.mp3", standIn.server.received("/muezzin/").get(0).path);
        ArrayList<AzanMuezzinModel> models = new AzanMuezzinModel().loadModels(context);
        assertEquals("muezzin_short.mp3", models.get(0).getFileName());
        assertTrue(models.get(0).isDownloaded());
    }

    @Test
    public void unansweredDownloadReportsTheErrorAndWritesNothing() throws Exception {
        standIn.server.stop();
        try (Closeable down = StandIn.down()) {
            download("muezzin_calm.mp3");
        }
        assertEquals(context.getString(R.string.n_show_error_internet), result[0]);
        assertFalse(new File(new NDirectory().getMuezzinDirectory(context), "muezzin_calm.mp3").exists());
    }
}
