package info.bramevik.framework.lib;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

import ir.obsanor.core.ApplicationLoader;

/**
 * Server addresses are kept as opaque tokens in the code. de(token) looks the token up in
 * assets/hosts.properties (token=address), the setting that points the app at its server.
 * A token that is not listed gives null.
 */
public final class NBlib {

    public static final String HOSTS_FILE = "hosts.properties";
    private static Properties hosts;

    private NBlib() {
    }

    public static String de(String token) {
        if (token == null) {
            return null;
        }
        return hosts().getProperty(token.trim());
    }

    private static synchronized Properties hosts() {
        if (hosts == null) {
            Properties loaded = new Properties();
            Context context = ApplicationLoader.applicationContext;
            if (context != null) {
                try (InputStream in = context.getAssets().open(HOSTS_FILE)) {
                    loaded.load(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hosts = loaded;
            }
            return loaded;
        }
        return hosts;
    }
}
