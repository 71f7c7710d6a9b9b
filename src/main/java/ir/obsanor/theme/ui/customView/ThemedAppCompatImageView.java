/*
 * An image view that remembers a tint color and mode and reapplies them to images set later. At
 * inflation, XML attributes can pick the accent or secondary theme color. setImageTint stores the
 * color, the mode and an applied flag, then tints the current drawable. From then on,
 * setImageResource and both setImageDrawable variants tint each new drawable the same way. Until a
 * tint is set, images are shown unchanged.
 */
package ir.obsanor.theme.ui.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.theme.utils.ThemeUtils;

public class ThemedAppCompatImageView extends AppCompatImageView {

    /**
     * Stays TRANSPARENT until setImageTint runs, and getCurrentTintColor returns it as is.
     */
    private int tintColor = Color.TRANSPARENT;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    /**
     * Becomes true on the first setImageTint and is never reset, so every later image gets the
     * last stored color and mode.
     */
    private boolean tintApplied = false;

    public ThemedAppCompatImageView(@NonNull Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public ThemedAppCompatImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public ThemedAppCompatImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;

        TypedArray ta = null;
        try {
            ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ThemedAppCompatImageView, 0, 0);

            // Index 0 asks for the accent color and index 1 for the secondary one; when both are
            // set, the accent wins.
            boolean useAccent = ta.getBoolean(0, false);
            boolean useSecondary = ta.getBoolean(1, false);

            int colorToUse = Color.TRANSPARENT;
            if (useAccent)
                colorToUse = ThemeUtils.getThemeColor(context, R.attr.colorAccent);
            else if (useSecondary)
                colorToUse = ThemeUtils.getThemeColor(context, R.attr.colorSecondry);

            // TRANSPARENT doubles as the marker for no tint, so a theme color that resolves to 0
            // also leaves the image untinted and tintApplied false.
            if (colorToUse != Color.TRANSPARENT)
                setImageTint(colorToUse);
        } catch (Exception e) {
            NLog.logError("ThemedAppCompatImageView Error: " + e);
        } finally {
            if (ta != null) ta.recycle();
        }
    }

    public int getCurrentTintColor() {
        return tintColor;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (tintApplied) {
            setImageTint(tintColor, tintMode);
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (drawable != null && tintApplied) {
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // users of the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, tintColor);
            DrawableCompat.setTintMode(drawable, tintMode);
        }
        super.setImageDrawable(drawable);
    }

    public void setImageDrawable(Context context, int drawable) {
        Drawable draw = ContextCompat.getDrawable(context, drawable);

        if (draw != null && tintApplied) {
            draw = DrawableCompat.wrap(draw).mutate();
            DrawableCompat.setTint(draw, tintColor);
            DrawableCompat.setTintMode(draw, tintMode);
        }
        // This calls the superclass directly, so the drawable is wrapped and tinted once here
        // rather than again by the override above.
        super.setImageDrawable(draw);
    }

    public void setTintToColorAccent(Context context) {
        setImageTint(ThemeUtils.getThemeColor(context, R.attr.colorAccent));
    }

    public void setTintToColorSecondry(Context context) {
        // Reads the colorSecondryFont color resource, not the colorSecondry theme attribute that
        // applyAttributes uses.
        setImageTint(context.getResources().getColor(R.color.colorSecondryFont));
    }

    public void setImageTint(int color) {
        setImageTint(color, PorterDuff.Mode.SRC_IN);
    }

    public void setImageTint(int color, PorterDuff.Mode mode) {
        this.tintColor = color;
        this.tintMode = mode;
        this.tintApplied = true;

        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, color);
            DrawableCompat.setTintMode(drawable, mode);
            // Passing the drawable through the override wraps and tints it again with the values
            // just stored, so the color stays the same.
            setImageDrawable(drawable);
        }
    }

}
