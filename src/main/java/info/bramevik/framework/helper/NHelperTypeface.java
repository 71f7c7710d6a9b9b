package info.bramevik.framework.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a font from the app's assets (e.g. "fonts/iransans_fa.ttf") once and keeps it.
 * A font that cannot be loaded gives Typeface.DEFAULT.
 */
public abstract class NHelperTypeface {

    private static final Map<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(Context context, String assetPath) {
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (RuntimeException e) {
                    NLog.logError("font not found: " + assetPath);
                    return Typeface.DEFAULT;
                }
            }
            return typeface;
        }
    }
}
