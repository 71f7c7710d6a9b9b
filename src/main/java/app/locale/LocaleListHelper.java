/*
 * Builds an Android LocaleList from a Locale array, keeping the array's order.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListHelper {
    public static LocaleList toLocaleList(Locale[] localeArray) {
        return new LocaleList(localeArray);
    }
}
