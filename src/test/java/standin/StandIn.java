package standin;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Starts the stand-in server (stubs/standin) on the port the app's setting names for each test and
 * stops it after; down() takes the server's place with one that never answers; await() runs the
 * main looper until the app's answer has arrived.
 */
public class StandIn extends ExternalResource {
    public StandInServer server;
    private final Path dataDir;

    public StandIn() {
        this(Paths.get("stubs", "standin", "data"));
    }

    public StandIn(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** A copy of the shipped data with one file's content replaced, e.g. a newer status. */
    public static Path dataWith(String file, String content) throws Exception {
        Path dir = Files.createTempDirectory("standin");
        Path src = Paths.get("stubs", "standin", "data");
        try (var files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = dir.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        Files.writeString(dir.resolve(file), content);
        return dir;
    }

    /** Builds on this machine run side by side: one test at a time holds the port, across processes. */
    private FileChannel lockFile;

    @Override
    protected void before() throws Throwable {
        lockFile = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "standin-" + StandInServer.DEFAULT_PORT + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        lockFile.lock();
        online();
        server = new StandInServer(StandInServer.DEFAULT_PORT, dataDir).start();
    }

    /** The device's network reaches the internet (Robolectric's default network lacks the capability). */
    public static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Override
    protected void after() {
        server.stop();
        try {
            lockFile.close();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The server down: the port is held by a socket that closes every connection unanswered (so a
     * stand-in of another build on this machine can't answer either). Close it when done.
     */
    public static java.io.Closeable down() throws Exception {
        refused.set(0);
        java.net.ServerSocket socket = null;
        for (int tries = 0; socket == null; tries++) {
            try {
                socket = new java.net.ServerSocket(StandInServer.DEFAULT_PORT, 50, java.net.InetAddress.getByName("127.0.0.1"));
            } catch (java.net.BindException e) {
                if (tries > 120) throw e;
                Thread.sleep(500);
            }
        }
        java.net.ServerSocket held = socket;
        Thread t = new Thread(() -> {
            while (!held.isClosed()) {
                try {
                    held.accept().close();
                    refused.incrementAndGet();
                } catch (java.io.IOException ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return held;
    }

    /** Connections the server-down socket has turned away since down(). */
    public static final java.util.concurrent.atomic.AtomicInteger refused = new java.util.concurrent.atomic.AtomicInteger();

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
