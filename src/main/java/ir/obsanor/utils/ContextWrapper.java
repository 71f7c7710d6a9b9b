/*
 * Wraps a Context in a new one whose resources use a given locale. wrapWithLocale sets the locale
 * on the configuration and builds the new context with createConfigurationContext.
 */
package ir.obsanor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class ContextWrapper extends android.content.ContextWrapper {
    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrapWithLocale(Context context, Locale newLocale) {
        Context newContext;
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(newLocale);

            LocaleList localeList = new LocaleList(newLocale);
            // On N and later this also changes the process-wide default LocaleList, not just the
            // returned context.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);

            newContext = context.createConfigurationContext(config);

        } else {
            // LocaleList exists only from N on, so older versions set just the single locale.
            config.setLocale(newLocale);
            newContext = context.createConfigurationContext(config);
        }

        return new ContextWrapper(newContext);
    }
}
