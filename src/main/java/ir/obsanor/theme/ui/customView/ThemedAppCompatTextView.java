/*
 * A text view that, when inflated, picks a theme-based text color and a font from its XML
 * attributes. It also offers helpers to load asset fonts, replace one compound drawable and tint
 * all of them. Fonts come from the fonts asset folder and are kept in a static cache shared by
 * every instance. With a non-RTL language, inflated views always get roboto; with RTL, they get it
 * only when attribute index 9 is set, and otherwise get the default asset font. Views built in
 * code skip attribute handling.
 */
package ir.obsanor.theme.ui.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.theme.utils.ThemeUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("AppCompatCustomView")
public class ThemedAppCompatTextView extends AppCompatTextView {

    /**
     * Keyed by file name. A failed load is not stored, so a missing font is retried on every call.
     */
    private static final Map typefaceCache = new HashMap();

    public ThemedAppCompatTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public ThemedAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public ThemedAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private int resolveTextColor(Context context, TypedArray ta) {
        // Checked in this order, so the first flag that is set wins. Index 5 resolves
        // colorPrimaryFont, 4 resolves colorSecondry, and 3 resolves the attribute whose id is
        // written as a number. With none set, the colorPrimary color resource is used.
        if (ta.getBoolean(5, false))
            return ThemeUtils.getThemeColor(context, R.attr.colorPrimaryFont);
        else if (ta.getBoolean(4, false))
            return ThemeUtils.getThemeColor(context, R.attr.colorSecondry);
        else if (ta.getBoolean(3, false))
            return ThemeUtils.getThemeColor(context, 2130968845);
        else
            return context.getResources().getColor(R.color.colorPrimary);
    }

    private Typeface loadTypeface(Context context, String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            fontName = "iransans_fa.ttf";
        }
        // Null and empty names were already mapped to the default file, so they share one cache
        // entry with explicit requests for that file.
        if (typefaceCache.containsKey(fontName)) {
            return (Typeface) typefaceCache.get(fontName);
        }

        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            typefaceCache.put(fontName, typeface);
            return typeface;
        } catch (Exception e) {
            NLog.logError("ThemedAppCompatTextView Error loading typeface: " + e);
            return null;
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;

        TypedArray ta = null;
        try {
            // The color check below uses Integer.MIN_VALUE as its marker for absent, so a layout
            // color of exactly #80000000 counts as none and gets the themed color.
            ta = context.obtainStyledAttributes(attrs, R.styleable.ThemedAppCompatTextView);

            // only pick a themed color when no text color was given in the layout
            if (ta.getColor(0, Integer.MIN_VALUE) == Integer.MIN_VALUE)
                setTextColor(resolveTextColor(context, ta));

            // Example: an LTR language gives true whatever index 9 says; in RTL, only index 9 set
            // to true gives roboto.
            boolean useRoboto = ta.getBoolean(9, false)
                    || !LanguageManager.getInstance(context).isRtl();
            setRobotoOrDefault(context, useRoboto);
        } catch (Exception e) {
            NLog.logError("ThemedAppCompatTextView Error: " + e);
        } finally {
            if (ta != null) ta.recycle();
        }
    }

    /**
     * Replaces the drawable in one relative slot (0 start, 1 top, 2 end, 3 bottom) and keeps the
     * other three. A resource id of 0 clears that slot, and any other position changes nothing.
     * Example: (context, 0, 2) removes the end drawable.
     */
    public void setCustomDrawable(Context context, int drawable, int position) {

        Drawable drawableEnd = null;

        if (drawable != 0)
            drawableEnd = ContextCompat.getDrawable(context, drawable);

        Drawable[] drawables = getCompoundDrawablesRelative();

        switch (position) {
            case 0:
                setCompoundDrawablesRelativeWithIntrinsicBounds(drawableEnd, drawables[1], drawables[2], drawables[3]);
                break;
            case 1:
                setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawableEnd, drawables[2], drawables[3]);
                break;
            case 2:
                setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawableEnd, drawables[3]);
                break;
            case 3:
                setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawableEnd);
                break;
        }

    }

    /**
     * Follows the same slot rules as the resource overload; a null drawable clears the slot.
     */
    public void setCustomDrawable(Drawable drawable, int position) {

        Drawable[] drawables = getCompoundDrawablesRelative();

        switch (position) {
            case 0:
                setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
                break;
            case 1:
                setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawable, drawables[2], drawables[3]);
                break;
            case 2:
                setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
                break;
            case 3:
                setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawable);
                break;
        }

    }

    private void tintCompoundDrawables(int color) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Slots that hold no drawable stay null here, so empty slots remain empty after the reset
        // below.
        Drawable[] tintedDrawables = new Drawable[4];

        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = drawables[i];
            if (drawable != null) {
                // mutate before wrapping keeps the tint from reaching other views that share the
                // same drawable resource.
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
                DrawableCompat.setTint(wrappedDrawable, color);
                tintedDrawables[i] = wrappedDrawable;
            }
        }

        setCompoundDrawablesRelativeWithIntrinsicBounds(
                tintedDrawables[0], // Start
                tintedDrawables[1], // Top
                tintedDrawables[2], // End
                tintedDrawables[3]  // Bottom
        );
    }

    /**
     * Only drawables present now are tinted; ones added later through setCustomDrawable keep their
     * own colors.
     */
    public void setDrawableTintColor(@ColorInt int color) {
        tintCompoundDrawables(color);
    }

    public void setFontByName(Context context, String fontName) {
        // A failed load passes null on to setTypeface.
        setTypeface(loadTypeface(context, fontName));
    }

    /**
     * Both branches go through loadTypeface, so roboto.ttf and the default file are each cached
     * after their first successful load.
     */
    public void setRobotoOrDefault(Context context, boolean useRoboto) {
        if (useRoboto) {
            setTypeface(loadTypeface(context, "roboto.ttf"));
        }
        else {
            setFontByName(context, "");
        }
    }

}
