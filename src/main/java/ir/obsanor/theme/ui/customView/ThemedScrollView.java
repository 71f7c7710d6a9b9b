/*
 * A ScrollView that sets its background from the current theme when inflated from XML, using the
 * same three boolean flags and precedence as the themed layouts: drawable first, then the first
 * color, then the second.
 */
package ir.obsanor.theme.ui.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.theme.utils.ThemeUtils;

public class ThemedScrollView extends ScrollView {
    public ThemedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }

    /**
     * Skipped when no attributes are given. Indices follow R.styleable.ThemedLinearLayout; errors
     * are logged under this class's name, and the TypedArray is recycled in finally.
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
                // An unresolved drawable leaves the background untouched rather than clearing it.
                if (bg != null) {
                    setBackground(bg);
                }
            } else {
                // Color background
                boolean usePrimary = a.getBoolean(0, false);
                boolean useSecondary = a.getBoolean(1, false);
                // When both color flags are set, index 0 wins; when neither is, the background is
                // not changed.
                if (usePrimary) {
                    int bgColor = ThemeUtils.getThemeColor(context, 2130968666);
                    setBackgroundColor(bgColor);
                } else if (useSecondary) {
                    int bgColor = ThemeUtils.getThemeColor(context, 2130968868);
                    setBackgroundColor(bgColor);
                }
            }
        } catch (Exception e) {
            NLog.logError("ThemedScrollView Error: " + e);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

}
