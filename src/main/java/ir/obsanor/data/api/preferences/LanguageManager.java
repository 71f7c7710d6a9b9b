/*
 * Stores the chosen language code in preferences and derives a Locale and a right-to-left flag
 * from it, using "fa" when none is stored. One lazily created instance serves every caller.
 */
package ir.obsanor.data.api.preferences;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;

import java.util.Locale;

public class LanguageManager {

    private static LanguageManager instance = null;
    private final Context context;
    private final String key = "Language";
    private final String defaultLanguage = "fa";

    private LanguageManager(Context context) {
        this.context = context;
    }

    public static synchronized LanguageManager getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageManager(context);
        }
        return instance;
    }

    public String getLanguage() {
        return NHelperPreference.getString(context, key, defaultLanguage);
    }

    public void setLanguage(String language) {
        NHelperPreference.putString(context, key, language);
    }

    public Locale getLocale() {
        return new Locale(getLanguage());
    }

    public boolean isRtl() {
        // Only "fa" and "ar" count as right-to-left; any other code, including one stored through
        // setLanguage, gives false.
        return getLanguage().equals("fa") || getLanguage().equals("ar");
    }

}
