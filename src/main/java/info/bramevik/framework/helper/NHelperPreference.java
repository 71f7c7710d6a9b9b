/*
 * Typed get, put and remove access to SharedPreferences, where the key itself picks the file.
 * splitKey maps each key to a file name and an inner key, and every public method runs through it
 * before opening that file. Writes use apply, so they are committed in memory at once and stored
 * to disk asynchronously.
 */
package info.bramevik.framework.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public abstract class NHelperPreference {

    /**
     * Each call looks the named file up through the context; MODE_PRIVATE limits it to this app.
     */
    private static SharedPreferences getPreferences(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context, String fileName) {
        return getPreferences(context, fileName).edit();
    }

    public static void remove(Context context, String key) {

        String[] nameArray = splitKey(key);
        getEditor(context, nameArray[0]).remove(nameArray[1]).apply();
    }

    /**
     * Keys starting with FCMCONFIG_ or APPCONFIG_ go to the file named by that prefix, with the
     * prefix and underscore (10 characters either way) cut off. Anything else goes to config
     * unchanged. Example: APPCONFIG_theme becomes file APPCONFIG, key theme.
     */
    private static String[] splitKey(String key) {
        String[] value = new String[2];

        if (!NHelperString.isNullOrEmpty(key)) {
            if (key.startsWith("FCMCONFIG_")) {
                value[0] = "FCMCONFIG";
                value[1] = key.substring(10) + "";

            } else if (key.startsWith("APPCONFIG_")) {
                value[0] = "APPCONFIG";
                value[1] = key.substring(10) + "";

            } else {
                value[0] = "config";
                value[1] = key + "";
            }

        } else {
            value[0] = "config";
            // A null key becomes the text "null" through string concatenation, so it is read and
            // written under that literal key in config.
            value[1] = key + "";
        }

        return value;
    }

    public static String getString(Context context, String name, String defaultValue) {

        String[] nameArray = splitKey(name);
        return getPreferences(context, nameArray[0]).getString(nameArray[1], defaultValue);
    }

    public static boolean getBoolean(Context context, String name, boolean defaultValue) {

        String[] nameArray = splitKey(name);
        return getPreferences(context, nameArray[0]).getBoolean(nameArray[1], defaultValue);
    }

    public static Set getStringSet(Context context, String name, Set defaultValue) {

        String[] nameArray = splitKey(name);
        return getPreferences(context, nameArray[0]).getStringSet(nameArray[1], defaultValue);
    }

    public static int getInt(Context context, String name, int defaultValue) {

        String[] nameArray = splitKey(name);
        return getPreferences(context, nameArray[0]).getInt(nameArray[1], defaultValue);
    }

    public static long getLong(Context context, String name, long defaultValue) {

        String[] nameArray = splitKey(name);
        return getPreferences(context, nameArray[0]).getLong(nameArray[1], defaultValue);
    }

    public static void putString(Context context, String name, String value) {

        String[] nameArray = splitKey(name);
        getEditor(context, nameArray[0]).putString(nameArray[1], value).apply();
    }

    public static void putBoolean(Context context, String name, boolean value) {

        String[] nameArray = splitKey(name);
        getEditor(context, nameArray[0]).putBoolean(nameArray[1], value).apply();
    }

    public static void putStringSet(Context context, String name, Set value) {

        String[] nameArray = splitKey(name);
        SharedPreferences.Editor editor = getEditor(context, nameArray[0]);
        // The key is cleared and applied first, then the set is written and applied again through
        // the same editor.
        editor.remove(nameArray[1]).apply();
        editor.putStringSet(nameArray[1], value).apply();
    }

    public static void putInt(Context context, String name, int value) {

        String[] nameArray = splitKey(name);
        getEditor(context, nameArray[0]).putInt(nameArray[1], value).apply();
    }

    public static void putLong(Context context, String name, long value) {

        String[] nameArray = splitKey(name);
        getEditor(context, nameArray[0]).putLong(nameArray[1], value).apply();
    }


}
