/*
 * Loads typefaces from the app's assets under fonts/, with one getter per font weight. Each call
 * creates a new Typeface rather than reusing an earlier one.
 */
package ir.obsanor.ui.customview.customtextview;

import android.content.Context;
import android.graphics.Typeface;

public abstract class TypefaceCustom
{
    public static Typeface loadTypeface(Context context, String customTFPath)
    {
        try
        {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + customTFPath);
        }
        catch(Exception e)
        {
            // Any exception while loading is printed and turned into a null return, so callers
            // must accept a null typeface.
            e.printStackTrace();
            return null;
        }
    }

    public static Typeface getLightTypeface(Context context)
    {
        return TypefaceCustom.loadTypeface(context, "iransans_fa_light.ttf");
    }

    public static Typeface getMediumTypeface(Context context)
    {
        return TypefaceCustom.loadTypeface(context, "iransans_fa_medium.ttf");
    }

    public static Typeface getRegularTypeface(Context context)
    {
        return TypefaceCustom.loadTypeface(context, "iransans_fa.ttf");
    }
}
