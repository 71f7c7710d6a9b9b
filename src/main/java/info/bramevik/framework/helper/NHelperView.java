/*
 * Static setters that apply colors and images to views, either from resource IDs resolved through
 * the context or from ready ARGB ints. Tinting goes through the background tint list, a
 * MaterialButton stroke ColorStateList, or an ImageView color filter.
 */
package info.bramevik.framework.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.button.MaterialButton;

public abstract class NHelperView {

    public static void setBackgroundColorRes(Context context, View view, int colorResID) {
        // A resource ID of 0 is replaced by the platform transparent color, so the lookup never
        // receives an unset ID.
        int finalColor = colorResID;
        if (finalColor == 0) {
            finalColor = android.R.color.transparent;
        }
        view.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), finalColor, null));
    }

    public static void setBackgroundTintRes(Context context, View view, int colorResID) {
        view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorResID)));
    }

    public static void setBackgroundTint(View view, int color) {
        view.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public static void setStrokeColor(MaterialButton button, int color) {
        button.setStrokeColor(ColorStateList.valueOf(color));
    }

    public static void setImageRes(Context context, ImageView imageView, int imgID) {
        imageView.setImageDrawable(ContextCompat.getDrawable(context, imgID));
    }

    public static void setImageTintRes(Context context, ImageView imageView, int colorResId) {

        // SRC_IN paints the color only where the image has pixels and keeps its alpha shape, so
        // icons recolor without their transparent areas being filled.
        imageView.setColorFilter(
                ContextCompat.getColor(context, colorResId),
                PorterDuff.Mode.SRC_IN);
    }

    public static void setImageTint(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
