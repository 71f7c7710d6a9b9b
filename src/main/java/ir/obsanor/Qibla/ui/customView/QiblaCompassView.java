/*
 * Draws a compass dial with a needle turned toward a target bearing. setHeading rotates the whole
 * view by the negative device heading with a short animation and stores the target angle. onDraw
 * draws the dial in the largest centred square, then draws the needle rotated by the stored angle
 * around the centre. The view rotation and the needle's canvas rotation add up, so the needle's
 * direction combines both angles.
 */
package ir.obsanor.Qibla.ui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import ir.obsanor.Qibla.R;
import ir.obsanor.theme.utils.ThemeUtils;

public class QiblaCompassView extends View {

    private Drawable dialDrawable;
    private Drawable needleDrawable;
    private float currentAngle = 0;
    private float previousAngle = 0;

    private void setup(Context context) {
        // Tinting with the theme accent color in SRC_IN mode keeps the drawable's shape and
        // replaces its colors.
        dialDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_qibla_compass, null);
        if (dialDrawable != null) {
            int themColor = ThemeUtils.getThemeColor(context, R.attr.shmColor_accent);
            DrawableCompat.setTint(dialDrawable, themColor);
            DrawableCompat.setTintMode(dialDrawable, PorterDuff.Mode.SRC_IN);
        }

        needleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_qibla_needle, null);
    }

    public QiblaCompassView(Context context) {
        super(context);
        setup(context);
    }

    public QiblaCompassView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public QiblaCompassView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public void setHeading(float deviceHeading, float qiblaAngle) {
        currentAngle = qiblaAngle;
        // Rotating the view opposite to the heading counters the device's turn. Each animation
        // starts from the previous end angle so successive calls chain, and fill-after holds the
        // final angle once it ends.
        float newAngle = -deviceHeading;
        RotateAnimation ra = new RotateAnimation(
                previousAngle,
                newAngle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(210);
        ra.setFillAfter(true);
        this.startAnimation(ra);
        previousAngle = newAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        int cx = w / 2;
        int cy = h / 2;
        // The radius is half the shorter side; a 400 by 300 view gives centre 200,150, radius 150
        // and dial bounds from 50,0 to 350,300.
        int radius = Math.min(cx, cy);

        dialDrawable.setBounds(cx - radius, cy - radius, cx + radius, cy + radius);
        dialDrawable.draw(canvas);

        // Saving and restoring limits the rotation to the needle, leaving later drawing unrotated.
        canvas.save();
        canvas.rotate(currentAngle, cx, cy);
        int nw = needleDrawable.getIntrinsicWidth();
        int nh = needleDrawable.getIntrinsicHeight();
        // The needle starts 50 pixels below the dial's top edge and is centred horizontally at its
        // intrinsic size.
        int needleTop = cy - radius + 50;
        needleDrawable.setBounds(cx - nw / 2, needleTop, cx + nw / 2, needleTop + nh);
        needleDrawable.draw(canvas);

        canvas.restore();

    }
}
