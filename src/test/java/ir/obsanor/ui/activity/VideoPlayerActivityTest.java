/*
 * Serves a generated WAV clip from a local HTTP server and starts VideoPlayerActivity with its
 * address in the "url" extra. It polls until the player's state is ready. It then checks the media
 * item's URI, the hidden loading view and the repeat-one mode. The server is stopped after each
 * test.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpServer;

import ir.obsanor.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The player loads and plays the media file named in the "url" extra. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private HttpServer server;

    /** One second of 8 kHz mono 16-bit silence as a WAV file. */
    private static byte[] wav() {
        // 8000 samples of 2 bytes each, so the data chunk is 16000 bytes, and the buffer is 44 +
        // 16000 = 16044 bytes.
        int samples = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Writes the standard 44-byte header. The RIFF size is 36 + 16000 = 16036, followed by a
        // 16-byte fmt chunk: PCM format 1, one channel and 8000 Hz. The byte rate is 8000 × 1 × 2
        // = 16000, the block align is 2 and the sample size is 16 bits. The sample bytes stay
        // zero, which gives silence.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        return b.array();
    }

    @After
    public void stop() {
        // Stops with no delay. The guard covers a test that failed before the server was created.
        if (server != null) server.stop(0);
    }

    @Test
    public void playsTheLocalFileGivenInTheIntent() throws Exception {
        byte[] body = wav();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path ends in .mp4, but the body is WAV, so the player must recognise the format from
        // the content rather than the name.
        server.createContext("/clip.mp4", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";

        Intent intent = new Intent().putExtra("url", url);
        ActivityController<VideoPlayerActivity> c =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        Player player = ((PlayerView) c.get().findViewById(R.id.playerView)).getPlayer();
        assertEquals(url, player.getCurrentMediaItem().localConfiguration.uri.toString());

        // Waits up to 10 s of real time. Each round idles the main looper and also sleeps, so the
        // player's background loading can progress.
        long end = System.currentTimeMillis() + 10000;
        while (player.getPlaybackState() != Player.STATE_READY && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertEquals(View.GONE, c.get().findViewById(R.id.loading).getVisibility());
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        // Destroys the activity so that the player it holds is released before the next test.
        c.destroy();
    }
}
