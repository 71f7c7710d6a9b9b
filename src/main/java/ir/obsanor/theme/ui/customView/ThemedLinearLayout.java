/*
 * A LinearLayout that, when inflated from XML, reads three boolean styled attributes and sets its
 * background from the current theme: a themed drawable takes precedence, otherwise one of two
 * themed colors, otherwise the inflated background stays. Any exception while reading or resolving
 * is logged, and the view keeps whatever background it already had.
 */
package ir.obsanor.theme.ui.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.theme.utils.ThemeUtils;

public class ThemedLinearLayout extends LinearLayout {
    public ThemedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }

    public ThemedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground(context, attrs);
    }

    /**
     * Returns without change for views built without XML attributes. The TypedArray is recycled in
     * finally, so it is released even when resolving a theme value throws.
     */
    private void applyBackground(@NonNull Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = null;
        try {
            a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.ThemedLinearLayout, 0, 0);
            // Index 2 is checked first, so when it is true the color flags at indices 0 and 1 are
            // never read.
            boolean useDrawable = a.getBoolean(2, false);
            if (useDrawable) {
                // Drawable background
                Drawable bg = ThemeUtils.getThemeDrawable(context, 2130968667);
                // A null drawable, from an unresolved attribute or one without a resource id,
                // leaves the existing background in place.
                if (bg != null) {
                    setBackground(bg);
                }
            } else {
                // Color background
                boolean usePrimary = a.getBoolean(0, false);
                boolean useSecondary = a.getBoolean(1, false);
                // If both color flags are true, index 0 wins; if neither is set, no background
                // call is made.
                if (usePrimary) {
                    int bgColor = ThemeUtils.getThemeColor(context, 2130968666);
                    setBackgroundColor(bgColor);
                } else if (useSecondary) {
                    int bgColor = ThemeUtils.getThemeColor(context, 2130968868);
                    setBackgroundColor(bgColor);
                }
            }
        } catch (Exception e) {
            NLog.logError("ThemedLinearLayout Error: " + e);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Replaces any themed background applied at inflation with a plain color.
     */
    public void applyBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
