/*
 * Resolves a dimension resource to whole pixels, returning the fallback when the context is null
 * or the resource is missing. The float from getDimension is truncated, so 14.7 becomes 14.
 */
package info.bramevik.framework.helper;

import android.content.Context;
import android.content.res.Resources;

public abstract class NHelperTextSize {

    public static int getDimensionOr(Context context, int resourceDimension, int fallbackValue) {

        int value = fallbackValue;

        try {

            if (context == null) {
                return value;
            }

            value = (int) context.getResources().getDimension(resourceDimension);

        } catch (Resources.NotFoundException ignored) {
            // Fallback value is already set
        }

        return value;
    }
}
