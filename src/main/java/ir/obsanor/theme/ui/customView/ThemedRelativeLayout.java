/*
 * A RelativeLayout that applies a theme-driven background at inflation, using the same attribute
 * indices and decision order as ThemedLinearLayout: the drawable flag first, then the first or
 * second color flag. Only the two-argument constructor exists, so the background is set once,
 * during XML inflation.
 */
package ir.obsanor.theme.ui.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.theme.utils.ThemeUtils;

public class ThemedRelativeLayout extends RelativeLayout {
    public ThemedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }


    /**
     * Reads the ThemedLinearLayout styleable, so this view takes that set's attributes in layouts.
     * Exceptions are logged under this class's name, and the TypedArray is recycled in finally.
     */
    private void applyBackground(@NonNull Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = null;
        try {
            a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.ThemedLinearLayout, 0, 0);
            boolean useDrawable = a.getBoolean(2, false);
            if (useDrawable) {
                // Drawable background
                Drawable bg = ThemeUtils.getThemeDrawable(context, 2130968667);
                // A null drawable keeps the inflated background rather than clearing it.
                if (bg != null) {
                    setBackground(bg);
                }
            } else {
                // Color background
                boolean usePrimary = a.getBoolean(0, false);
                boolean useSecondary = a.getBoolean(1, false);
                // Index 0 takes precedence over index 1; with neither set, the inflated background
                // is kept.
                if (usePrimary) {
                    int bgColor = ThemeUtils.getThemeColor(context, 2130968666);
                    setBackgroundColor(bgColor);
                } else if (useSecondary) {
                    int bgColor = ThemeUtils.getThemeColor(context, 2130968868);
                    setBackgroundColor(bgColor);
                }
            }
        } catch (Exception e) {
            NLog.logError("ThemedRelativeLayout Error: " + e);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

}
