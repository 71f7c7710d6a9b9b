/*
 * Static helpers that keep the chosen theme's style name in preferences and resolve theme
 * attributes against a Context's current theme. applyTheme reads the stored name and maps it to a
 * style resource id, so it only affects views inflated after it runs. The three resolvers share
 * one pattern: a null context or theme, an unresolved attribute, or an exception gives a neutral
 * result (0 or null) instead of throwing.
 */
package ir.obsanor.theme.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NLog;

public abstract class ThemeUtils {
    public static void applyTheme(Activity activity) {
        String theme = getSelectedTheme(activity);
        // The stored string is looked up at runtime as a style in the app's own package, so it
        // must match a style name exactly.
        activity.setTheme(activity.getResources().getIdentifier(theme, "style", activity.getPackageName()));
    }

    public static String getSelectedTheme(@Nullable Context context) {
        // A null context and a missing preference both give the same default style name.
        if (context == null) return "Theme.Obsanor.Default";
        return NHelperPreference.getString(context, "selected_theme", "Theme.Obsanor.Default");
    }

    public static void setSelectedTheme(@Nullable Context context, @Nullable String theme) {
        if (context == null) return;
        NHelperPreference.putString(context, "selected_theme", theme);
    }

    public static int getThemeColor(@Nullable Context context, int color) {
        if (context == null) return 0;
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            if (theme == null) return 0;
            // resolveAttribute with resolveRefs true follows references, so data holds the final
            // value; a resolved value of 0 and a failure both yield 0.
            if (theme.resolveAttribute(color, typedValue, true)) {
                return typedValue.data;
            }
            NLog.print("ThemeUtils getData is null ");
        } catch (Exception e) {
            NLog.logError("ThemeUtils getData Error: Unable to resolve attribute - " + e.getMessage());
        }
        return 0;
    }

    public static Drawable getThemeDrawable(@Nullable Context context, int drawableAttr) {
        if (context == null) return null;
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            if (theme == null) return null;

            // Resolve the attribute to get the drawable resource ID
            if (theme.resolveAttribute(drawableAttr, typedValue, true)) {
                int resId = typedValue.resourceId;
                // An attribute that resolves to an inline value rather than a resource has
                // resourceId 0 and falls through to null.
                if (resId != 0) {
                    return ContextCompat.getDrawable(context, resId);
                }
            }
        } catch (Exception e) {
            NLog.logError("ThemeUtils getDrawable Error: Unable to resolve drawable attribute - " + e.getMessage());
        }
        return null;
    }

    /**
     * Resolves a theme attribute to a resource id.
     */
    public static int getThemeResourceId(Context context, int drawableAttr) {
        if (context == null) return 0;
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            if (theme == null) return 0;
            // Same resolution as getThemeDrawable, but returns the id instead of loading it; 0
            // means unresolved.
            if (theme.resolveAttribute(drawableAttr, typedValue, true)) {
                int resId = typedValue.resourceId;
                if (resId != 0) return resId;
            }
        } catch (Exception e) {
            NLog.logError("ThemeUtils getResourceId Error: Unable to resolve drawable attribute - " + e.getMessage());
        }
        return 0;
    }
}
